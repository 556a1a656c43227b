package core;

import core.data.Flogic;
import core.data.Fsymbol;
import core.data.Ftext;
import core.data.exception.FlowchartException;
import core.evaluate.CoreCalculatorElement;

import i18n.utils.FTranslator;
import i18n.utils.FkeyWord;
import i18n.utils.I18N_Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Evaluates the expressions of the programs against the memory.
 * <br>Values are integers, reals, texts and logic values; the operators, by
 * precedence from the lowest, are <code>|| or</code>, <code>&amp;&amp; and</code>,
 * <code>! not</code>, the comparisons <code>== = != &lt; &gt; &lt;= &gt;=</code>,
 * <code>+ -</code>, <code>* / %</code> and the unary <code>-</code>. An
 * integer with a real gives a real, the division of two integers an integer,
 * and <code>+</code> with a text joins texts. The words of the operators,
 * the logic values and the functions are those of the current key words or
 * of English.
 */
public final class CoreCalculator {

    /**
     * Characters the operators are made of.
     */
    private static final String OPERATOR_CHARS = "+-*/%<>=!&|(),";
    /**
     * Operators written with symbols, the longest first.
     */
    private static final String[] SYMBOL_OPERATORS = {"==", "!=", "<=", ">=", "&&", "||",
        "+", "-", "*", "/", "%", "<", ">", "=", "!"};
    /**
     * Operators that are words: their key and the symbol they stand for.
     */
    private static final String[][] WORD_OPERATORS = {
        {"OPERATOR.and", "&&"}, {"OPERATOR.or", "||"}, {"OPERATOR.not", "!"}};
    /**
     * The functions: their key and their number of arguments.
     */
    private static final String[] FUNCTIONS = {"FUNCTION.abs", "FUNCTION.sqrt", "FUNCTION.pow", "FUNCTION.length"};
    /**
     * This array matches FUNCTIONS by index. A new built-in needs an entry in both arrays and a
     * case in builtIn.
     */
    private static final int[] FUNCTION_ARGUMENTS = {1, 1, 2, 1};

    /**
     * The key words in English, understood in every language.
     */
    private static final ResourceBundle ENGLISH = I18N_Utils.getBundle("lang",
            I18N_Utils.DEFAULT_LANGUAGE.getLanguage(), I18N_Utils.DEFAULT_LANGUAGE.getCountry());

    /**
     * Calls the functions of the program; the execution of the program gives
     * it to the calculator.
     */
    public interface FunctionCaller {

        /**
         * @param name <code>String</code> : name of the function.
         * @param arguments <code>List&lt;Fsymbol&gt;</code> : the values of
         * the arguments.
         * @return <code>Fsymbol</code> : the value the function returns.
         * @throws FlowchartException if there is no such function or it
         * fails.
         */
        Fsymbol call(String name, List<Fsymbol> arguments) throws FlowchartException;
    }

    /**
     * The characters of the operators; the first call loads the calculator.
     *
     * @return <code>String</code> : the characters.
     */
    public static String getOperatorCharSet() {
        return OPERATOR_CHARS;
    }

    /**
     * The functions and the operators named in a language.
     *
     * @param translator <code>FTranslator</code> : the language, or null for
     * the current key words.
     * @return <code>FunctionsAndOperators</code> : the functions and
     * operators.
     */
    public static FunctionsAndOperators getFunctionsAndOperatorsList(FTranslator translator) {
        // getString throws MissingResourceException if the bundle lacks a key.
        ResourceBundle rb = translator == null ? FkeyWord.resourceBundle : translator.resourceBundle;
        FunctionsAndOperators fao = new FunctionsAndOperators();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            fao.functions.add(new CoreCalculatorElement(FUNCTIONS[i], rb.getString(FUNCTIONS[i]), FUNCTION_ARGUMENTS[i]));
        }
        for (String op : SYMBOL_OPERATORS) {
            // Only "!" is unary here; "-" and "+" are listed with two operands, even though the
            // parser also reads them as signs.
            fao.operators.add(new CoreCalculatorElement(null, op, op.equals("!") ? 1 : 2));
        }
        for (String[] op : WORD_OPERATORS) {
            fao.operators.add(new CoreCalculatorElement(op[0], rb.getString(op[0]), op[1].equals("!") ? 1 : 2));
        }
        return fao;
    }

    /**
     * Evaluates an expression.
     *
     * @param expression <code>String</code> : the expression.
     * @param functions <code>FunctionCaller</code> : the functions of the
     * program, or null.
     * @param memories <code>Memory...</code> : where the variables are
     * looked for, in this order.
     * @return <code>Fsymbol</code> : the value, without name.
     * @throws FlowchartException on any error of the expression.
     */
    public static Fsymbol calculate(String expression, FunctionCaller functions, Memory... memories)
            throws FlowchartException {
        // Here "and" and "or" stop at the first side that decides, and dividing by zero is an
        // error.
        return new Parser(expression, functions, memories, false).parse().eval();
    }

    /**
     * Checks an expression whose variables have any value: both sides of
     * <code>and</code> and <code>or</code> are evaluated, and a division by
     * zero is no error.
     *
     * @param expression <code>String</code> : the expression.
     * @param functions <code>FunctionCaller</code> : the functions of the
     * program, or null.
     * @param memories <code>Memory...</code> : where the variables are
     * looked for, in this order.
     * @return <code>Fsymbol</code> : a value of the type of the expression.
     * @throws FlowchartException on any error of the expression.
     */
    public static Fsymbol check(String expression, FunctionCaller functions, Memory... memories)
            throws FlowchartException {
        return new Parser(expression, functions, memories, true).parse().eval();
    }

    /**
     * Writes an expression in Java: integers are <code>long</code>, reals
     * <code>double</code>, texts <code>String</code> and logic values
     * <code>boolean</code>.
     *
     * @param expression <code>String</code> : the expression.
     * @param functions <code>FunctionCaller</code> : gives a value of the
     * type of each function of the program.
     * @param memories <code>Memory...</code> : the variables, for their
     * types.
     * @return <code>String</code> : the Java expression.
     * @throws FlowchartException on any error of the expression.
     */
    public static String toJava(String expression, FunctionCaller functions, Memory... memories)
            throws FlowchartException {
        // Reading the Java code evaluates the comparisons, to learn whether they compare texts. So
        // variables must be found in memories and the functions must answer.
        return new Parser(expression, functions, memories, true).parse().java();
    }

    /**
     * Tells if a word is a key word, in the current key words or in English.
     */
    private static boolean isWord(String word, String key) {
        // Case is ignored, so "AND", "And" and "and" are the same word.
        return word.equalsIgnoreCase(FkeyWord.get(key))
                || word.equalsIgnoreCase(ENGLISH.getString(key));
    }

    /**
     * A part of an expression, evaluated when its value is needed.
     */
    private interface Eval {

        Fsymbol eval() throws FlowchartException;
    }

    /**
     * The Java code of a part of an expression.
     */
    private interface Code {

        String java() throws FlowchartException;
    }

    /**
     * A part of an expression: its value and its Java code.
     */
    private static final class Node {

        /**
         * Nothing is evaluated while parsing; eval runs only when a value is asked for, and runs
         * again on each call.
         */
        private final Eval value;
        private final Code code;

        Node(Eval value, Code code) {
            this.value = value;
            this.code = code;
        }

        Fsymbol eval() throws FlowchartException {
            return value.eval();
        }

        String java() throws FlowchartException {
            return code.java();
        }
    }

    /**
     * A level of the precedence of the operators.
     */
    private interface Level {

        Node parse() throws FlowchartException;
    }

    /**
     * A word, number, text, logic value or operator of an expression.
     */
    private static final class Token {

        /**
         * 'n' number, 't' text, 'l' logic, 'w' word, 'o' operator.
         */
        final char kind;
        final String text;

        Token(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String op) {
            // Only operator tokens match, so a text token containing "+" is never taken as the
            // operator.
            return kind == 'o' && text.equals(op);
        }
    }

    /**
     * Reads an expression into nodes, by precedence.
     */
    private static final class Parser {

        private final String expression;
        private final FunctionCaller functions;
        private final Memory[] memories;
        private final boolean checking;
        private final List<Token> tokens = new ArrayList<>();
        private int pos;

        Parser(String expression, FunctionCaller functions, Memory[] memories, boolean checking)
                throws FlowchartException {
            this.expression = expression;
            this.functions = functions;
            this.memories = memories;
            this.checking = checking;
            tokenize();
        }

        private FlowchartException syntax(String detail) {
            return new FlowchartException("CALCULATOR.syntax", expression, detail);
        }

        private void tokenize() throws FlowchartException {
            int i = 0;
            while (i < expression.length()) {
                char c = expression.charAt(i);
                int start = i;
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (Character.isDigit(c)) {
                    while (i < expression.length() && Character.isDigit(expression.charAt(i))) {
                        i++;
                    }
                    // A point counts only with a digit after it. "12.50" is one real, while "3."
                    // and ".5" stop at the point, which is no operator, and cause a syntax error.
                    if (i + 1 < expression.length() && expression.charAt(i) == '.'
                            && Character.isDigit(expression.charAt(i + 1))) {
                        i++;
                        while (i < expression.length() && Character.isDigit(expression.charAt(i))) {
                            i++;
                        }
                    }
                    // Numbers carry no sign; "-" is always a separate operator token.
                    tokens.add(new Token('n', expression.substring(start, i)));
                } else if (c == Ftext.TERMINATOR) {
                    StringBuilder text = new StringBuilder();
                    i++;
                    while (i < expression.length() && expression.charAt(i) != Ftext.TERMINATOR) {
                        // A backslash makes the next character literal, including the terminator.
                        // For example, \n gives the letter n, not a new line.
                        if (expression.charAt(i) == '\\' && i + 1 < expression.length()) {
                            i++;
                        }
                        text.append(expression.charAt(i++));
                    }
                    // A text with no closing terminator is reported with the rest of the
                    // expression from its start.
                    if (i >= expression.length()) {
                        throw syntax(expression.substring(start));
                    }
                    i++;
                    tokens.add(new Token('t', text.toString()));
                } else if (Character.isLetter(c) || c == '_') {
                    while (i < expression.length()
                            && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_')) {
                        i++;
                    }
                    tokens.add(word(expression.substring(start, i)));
                } else {
                    String op = null;
                    // The longer symbols come first in SYMBOL_OPERATORS, so "<=" is not read as
                    // "<" followed by "=".
                    for (String symbol : SYMBOL_OPERATORS) {
                        if (expression.startsWith(symbol, i)) {
                            op = symbol;
                            break;
                        }
                    }
                    // Parentheses and the comma are not in SYMBOL_OPERATORS, so they are handled
                    // here.
                    if (op == null && (c == '(' || c == ')' || c == ',')) {
                        op = String.valueOf(c);
                    }
                    if (op == null) {
                        throw syntax(String.valueOf(c));
                    }
                    i += op.length();
                    tokens.add(new Token('o', op));
                }
            }
        }

        /**
         * A word: an operator, a logic value, or a name.
         */
        private Token word(String word) {
            // Operator words are checked before logic values. A variable named like either, in the
            // current language or in English, cannot be written.
            for (String[] op : WORD_OPERATORS) {
                if (isWord(word, op[0])) {
                    return new Token('o', op[1]);
                }
            }
            if (isWord(word, "LOGIC.true")) {
                return new Token('l', Flogic.TRUE);
            }
            if (isWord(word, "LOGIC.false")) {
                return new Token('l', Flogic.FALSE);
            }
            return new Token('w', word);
        }

        private Token peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private boolean accept(String op) {
            if (peek() != null && peek().is(op)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String op) throws FlowchartException {
            if (!accept(op)) {
                // The error shows the token found, or the operator expected when the expression
                // has ended.
                throw syntax(peek() == null ? op : peek().text);
            }
        }

        Node parse() throws FlowchartException {
            // An empty or blank expression is a syntax error.
            if (tokens.isEmpty()) {
                throw syntax("");
            }
            Node node = or();
            // Tokens left over are an error. For example, in "1 2" the error points at "2".
            if (peek() != null) {
                throw syntax(peek().text);
            }
            return node;
        }

        private Node or() throws FlowchartException {
            Node left = and();
            while (accept("||")) {
                Node a = left;
                Node b = and();
                // When checking, the non-short-circuit | evaluates both sides, so a type error on
                // the right is found even when the left side is true.
                left = new Node(() -> Fsymbol.valueOf(checking ? logic(a.eval(), "||") | logic(b.eval(), "||")
                        : logic(a.eval(), "||") || logic(b.eval(), "||")),
                        () -> "(" + a.java() + " || " + b.java() + ")");
            }
            return left;
        }

        private Node and() throws FlowchartException {
            Node left = not();
            while (accept("&&")) {
                Node a = left;
                Node b = not();
                // When checking, & evaluates both sides for the same reason as in or().
                left = new Node(() -> Fsymbol.valueOf(checking ? logic(a.eval(), "&&") & logic(b.eval(), "&&")
                        : logic(a.eval(), "&&") && logic(b.eval(), "&&")),
                        () -> "(" + a.java() + " && " + b.java() + ")");
            }
            return left;
        }

        private Node not() throws FlowchartException {
            if (accept("!")) {
                // "!" binds more loosely than comparisons, so "!a == b" means !(a == b), and "!!a"
                // is allowed.
                Node a = not();
                return new Node(() -> Fsymbol.valueOf(!logic(a.eval(), "!")), () -> "!" + a.java());
            }
            return comparison();
        }

        private Node comparison() throws FlowchartException {
            Node left = additive();
            // At most one comparison is read. In "1 < 2 < 3" the second "<" is left over, and
            // parse reports it.
            for (String op : new String[]{"==", "!=", "<=", ">=", "<", ">", "="}) {
                if (accept(op)) {
                    Node a = left;
                    Node b = additive();
                    return new Node(() -> compare(a.eval(), op, b.eval()), () -> compareJava(a, op, b));
                }
            }
            return left;
        }

        private Node additive() throws FlowchartException {
            return arithmetic(this::term, "+", "-");
        }

        private Node term() throws FlowchartException {
            return arithmetic(this::unary, "*", "/", "%");
        }

        /**
         * The operands that the next level reads, joined by the operators,
         * from the left.
         */
        private Node arithmetic(Level next, String... operators) throws FlowchartException {
            Node left = next.parse();
            // Operators of the same level group from the left: "8 - 3 - 2" is (8 - 3) - 2, which
            // is 3.
            while (peek() != null && java.util.Arrays.stream(operators).anyMatch(peek()::is)) {
                String op = tokens.get(pos++).text;
                Node a = left;
                Node b = next.parse();
                left = new Node(() -> arithmetic(a.eval(), op, b.eval()),
                        () -> "(" + a.java() + " " + op + " " + b.java() + ")");
            }
            return left;
        }

        private Node unary() throws FlowchartException {
            if (accept("-")) {
                Node a = unary();
                // A sign is 0 minus or plus the operand, so "-" on a text is an invalid operand.
                // Signs bind tighter than "*", so "-2 * 3" is (-2) * 3.
                return new Node(() -> arithmetic(Fsymbol.valueOf(0L), "-", a.eval()), () -> "(-" + a.java() + ")");
            }
            if (accept("+")) {
                Node a = unary();
                return new Node(() -> arithmetic(Fsymbol.valueOf(0L), "+", a.eval()), () -> "(+" + a.java() + ")");
            }
            return primary();
        }

        private Node primary() throws FlowchartException {
            Token token = peek();
            if (token == null) {
                throw syntax("");
            }
            pos++;
            switch (token.kind) {
                case 'n':
                    // A point makes a real; otherwise the number is a long. An integer too large
                    // for a long becomes a syntax error in parseInteger.
                    Fsymbol number = Fsymbol.valueOf(token.text.contains(".")
                            ? (Object) Double.valueOf(token.text) : (Object) parseInteger(token.text));
                    // The "L" suffix keeps an integer literal as a Java long.
                    return new Node(() -> number, () -> token.text + (token.text.contains(".") ? "" : "L"));
                case 't':
                    return new Node(() -> Fsymbol.valueOf(token.text),
                            () -> Ftext.addTerminators(token.text).replace("\n", "\\n"));
                case 'l':
                    boolean logic = token.text.equals(Flogic.TRUE);
                    return new Node(() -> Fsymbol.valueOf(logic), () -> String.valueOf(logic));
                case 'w':
                    // A word followed by "(" is a call. Otherwise it is a variable, looked up only
                    // when evaluated.
                    if (accept("(")) {
                        return call(token.text);
                    }
                    return new Node(() -> variable(token.text), () -> token.text);
                default:
                    if (token.is("(")) {
                        // Inside parentheses, parsing starts again from the lowest precedence.
                        Node node = or();
                        expect(")");
                        return node;
                    }
                    throw syntax(token.text);
            }
        }

        private Long parseInteger(String text) throws FlowchartException {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException ex) {
                throw syntax(text);
            }
        }

        private Node call(String name) throws FlowchartException {
            List<Node> args = new ArrayList<>();
            // "f()" is a call with no arguments.
            if (!accept(")")) {
                do {
                    args.add(or());
                } while (accept(","));
                expect(")");
            }
            // Built-ins are found by name, in either language, when parsing. A program function
            // with the same name as a built-in is never called.
            int index = builtInIndex(name);
            return new Node(() -> {
                List<Fsymbol> values = new ArrayList<>();
                for (Node arg : args) {
                    values.add(arg.eval());
                }
                return function(name, index, values);
            }, () -> {
                List<String> code = new ArrayList<>();
                for (Node arg : args) {
                    code.add(arg.java());
                }
                if (index >= 0) {
                    // The Math method is named after the English key word, so the English names of
                    // abs, sqrt and pow must match Math methods. length is cast to long to keep
                    // integers long.
                    return FUNCTIONS[index].equals("FUNCTION.length") ? "(long) " + code.get(0) + ".length()"
                            : "Math." + ENGLISH.getString(FUNCTIONS[index]) + "(" + String.join(", ", code) + ")";
                }
                return name + "(" + String.join(", ", code) + ")";
            });
        }

        /**
         * @return <code>int</code> : the index of the built-in function of the
         * name in FUNCTIONS, or -1.
         */
        private int builtInIndex(String name) {
            for (int i = 0; i < FUNCTIONS.length; i++) {
                if (isWord(name, FUNCTIONS[i])) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A comparison in Java: texts compare with <code>equals</code> and
         * <code>compareTo</code>.
         */
        private String compareJava(Node a, String op, Node b) throws FlowchartException {
            // Evaluating both sides checks the operand types and gives the left side's type. Only
            // a text on the left changes the Java form, because compare has already rejected mixed
            // types.
            Fsymbol left = a.eval();
            compare(left, op, b.eval());
            String javaOp = op.equals("=") ? "==" : op;
            if (left.getType() != Fsymbol.TYPE.TEXT) {
                return "(" + a.java() + " " + javaOp + " " + b.java() + ")";
            }
            if (javaOp.equals("==") || javaOp.equals("!=")) {
                // "!=" becomes !a.equals(b).
                return (javaOp.equals("!=") ? "!" : "") + a.java() + ".equals(" + b.java() + ")";
            }
            return "(" + a.java() + ".compareTo(" + b.java() + ") " + javaOp + " 0)";
        }

        private Fsymbol variable(String name) throws FlowchartException {
            // The first memory that has the name wins, in the order the memories were given.
            return Fsymbol.valueOf(Memory.find(name, memories).getValue());
        }

        private Fsymbol function(String name, int index, List<Fsymbol> args) throws FlowchartException {
            if (index >= 0) {
                // The argument count is checked only for built-ins. Program functions get whatever
                // arguments were written.
                if (args.size() != FUNCTION_ARGUMENTS[index]) {
                    throw new FlowchartException("CALCULATOR.wrongArguments", name, FUNCTION_ARGUMENTS[index] + "");
                }
                return builtIn(FUNCTIONS[index], name, args);
            }
            if (functions == null) {
                throw new FlowchartException("CALCULATOR.unknownFunction", name);
            }
            return functions.call(name, args);
        }

        private Fsymbol builtIn(String key, String name, List<Fsymbol> args) throws FlowchartException {
            // The count check in function guarantees at least one argument here.
            Fsymbol a = args.get(0);
            if (key.equals("FUNCTION.length")) {
                if (a.getType() != Fsymbol.TYPE.TEXT) {
                    throw invalid(name, a, a);
                }
                return Fsymbol.valueOf((long) ((String) a.getValue()).length());
            }
            for (Fsymbol arg : args) {
                if (!arg.isNumber()) {
                    throw invalid(name, arg, arg);
                }
            }
            switch (key) {
                case "FUNCTION.abs":
                    return a.getType() == Fsymbol.TYPE.INTEGER
                            ? Fsymbol.valueOf(Math.abs((Long) a.getValue())) : Fsymbol.valueOf(Math.abs(a.toDouble()));
                case "FUNCTION.sqrt":
                    // sqrt and pow always give reals. sqrt of a negative number gives NaN, with no
                    // error.
                    return Fsymbol.valueOf(Math.sqrt(a.toDouble()));
                default:
                    return Fsymbol.valueOf(Math.pow(a.toDouble(), args.get(1).toDouble()));
            }
        }

        private FlowchartException invalid(String op, Fsymbol a, Fsymbol b) {
            return new FlowchartException("CALCULATOR.invalidOperands", op, a.getType().getName(), b.getType().getName());
        }

        private boolean logic(Fsymbol value, String op) throws FlowchartException {
            if (value.getType() != Fsymbol.TYPE.LOGIC) {
                throw invalid(op, value, value);
            }
            return (Boolean) value.getValue();
        }

        private Fsymbol arithmetic(Fsymbol a, String op, Fsymbol b) throws FlowchartException {
            // "+" with a text on either side joins the text forms, whatever the other type is.
            if (op.equals("+") && (a.getType() == Fsymbol.TYPE.TEXT || b.getType() == Fsymbol.TYPE.TEXT)) {
                return Fsymbol.valueOf(a.getTextValue() + b.getTextValue());
            }
            if (!a.isNumber() || !b.isNumber()) {
                throw invalid(op, a, b);
            }
            // Two integers give an integer. The long arithmetic wraps on overflow without an
            // error.
            if (a.getType() == Fsymbol.TYPE.INTEGER && b.getType() == Fsymbol.TYPE.INTEGER) {
                long x = (Long) a.getValue();
                long y = (Long) b.getValue();
                switch (op) {
                    case "+":
                        return Fsymbol.valueOf(x + y);
                    case "-":
                        return Fsymbol.valueOf(x - y);
                    case "*":
                        return Fsymbol.valueOf(x * y);
                    default:
                        // When checking, a zero divisor gives 0 instead of an error, because the
                        // variables may not hold real values.
                        if (y == 0 && !checking) {
                            throw new FlowchartException("CALCULATOR.divisionByZero", expression);
                        }
                        // Integer division truncates toward zero: 7 / 2 is 3, -7 / 2 is -3 and -7
                        // % 2 is -1.
                        return Fsymbol.valueOf(y == 0 ? 0L : op.equals("/") ? x / y : x % y);
                }
            }
            double x = a.toDouble();
            double y = b.toDouble();
            switch (op) {
                case "+":
                    return Fsymbol.valueOf(x + y);
                case "-":
                    return Fsymbol.valueOf(x - y);
                case "*":
                    return Fsymbol.valueOf(x * y);
                default:
                    // When checking, dividing reals by zero gives Infinity or NaN instead of an
                    // error.
                    if (y == 0 && !checking) {
                        throw new FlowchartException("CALCULATOR.divisionByZero", expression);
                    }
                    return Fsymbol.valueOf(op.equals("/") ? x / y : x % y);
            }
        }

        private Fsymbol compare(Fsymbol a, String op, Fsymbol b) throws FlowchartException {
            int order;
            if (a.isNumber() && b.isNumber()) {
                // An integer and a real compare as doubles, so 2 == 2.0 is true.
                order = Double.compare(a.toDouble(), b.toDouble());
            } else if (a.getType() == b.getType() && a.getType() == Fsymbol.TYPE.TEXT) {
                order = ((String) a.getValue()).compareTo((String) b.getValue());
            } else if (a.getType() == b.getType() && (op.equals("==") || op.equals("=") || op.equals("!="))) {
                // Other values of the same type, such as logic values, support only equality. Here
                // 1 just means "different", and "<" on them is an invalid operand.
                order = a.getValue().equals(b.getValue()) ? 0 : 1;
            } else {
                throw invalid(op, a, b);
            }
            switch (op) {
                case "<":
                    return Fsymbol.valueOf(order < 0);
                case ">":
                    return Fsymbol.valueOf(order > 0);
                case "<=":
                    return Fsymbol.valueOf(order <= 0);
                case ">=":
                    return Fsymbol.valueOf(order >= 0);
                case "!=":
                    return Fsymbol.valueOf(order != 0);
                default:
                    // Both "==" and "=" test equality.
                    return Fsymbol.valueOf(order == 0);
            }
        }
    }
}
