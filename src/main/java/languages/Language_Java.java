/*
 * Writes a program as one Java class by compiling it and turning each shape the compiler reports
 * into Java lines. The compile callback passes the shape, its tag, its nesting depth and the frame
 * and global memories; line picks the Java text by the kind of shape or tag, and
 * getProgramSourceCode indents it and appends it inside the class. Expressions are converted by
 * CoreCalculator.toJava, which learns the type of a call from the return type of the called
 * function. Global declarations become static fields, and each read consumes one input line from a
 * shared static Scanner.
 */
package languages;

import core.CoreCalculator;
import core.Memory;
import core.data.Fsymbol;
import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.GlobalMemoryGraph;
import flowchart.algorithm.Program;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.shape.Begin;
import flowchart.shape.Define;
import flowchart.shape.End;
import flowchart.shape.Execute;
import flowchart.shape.Fshape;
import flowchart.shape.Read;
import flowchart.shape.Write;
import flowchart.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import languages.syntaxStyle.SyntaxStyle;
import languages.syntaxStyle.SyntaxStyleJava;

import ui.components.FTextPane;

/**
 * A program as a Java class that writes what the flowchart writes: integers
 * are <code>long</code>, reals <code>double</code>, texts
 * <code>String</code> and logic values <code>boolean</code>; each read takes
 * a line of the input.
 */
public class Language_Java extends AbstractLang {

    @Override
    public String getLanguageName() {
        return "Java";
    }

    @Override
    public String getFileExtension() {
        return "java";
    }

    @Override
    public String getSourceCode(Program program) {
        return getProgramSourceCode(program);
    }

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the name of the class: the name of the
     * file with only letters and digits, starting with a capital.
     */
    private static String getClassName(Program program) {
        // The regex also drops non-ASCII letters; for example "2nd test" becomes "2ndtest", which
        // starts with a digit and so becomes "Program2ndtest".
        String name = FileUtils.getFileWithoutExtension(program.getFileName()).replaceAll("[^A-Za-z0-9_]", "");
        // The empty check comes first so charAt(0) can't fail; after the prefix the name is never
        // empty.
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            name = "Program" + name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public String getOnlyFileName(Program program) {
        // A public Java class must sit in a file of the same name, so the class name is used
        // rather than the program's file name.
        return getClassName(program) + ".java";
    }

    @Override
    public SyntaxStyle getSyntaxColor(FTextPane pane, Program program) {
        return new SyntaxStyleJava(pane);
    }

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the class, or the error of the program
     * as a comment when it does not compile.
     */
    public String getProgramSourceCode(Program program) {
        StringBuilder code = new StringBuilder();
        code.append("public class ").append(getClassName(program)).append(" {\n\n");
        // One static Scanner shared by all methods, so successive reads take successive lines of
        // standard input.
        code.append(Indentation.SPACE).append("static java.util.Scanner in = new java.util.Scanner(System.in);\n");
        try {
            program.compile(false, (shape, tag, depth, frame, global) -> {
                String line = line(program, shape, tag, frame, global);
                if (line != null) {
                    // The algorithms are inside the class, and their instructions inside the methods.
                    String indent = Indentation.SPACE;
                    // One level is for the class; one more is added for instructions inside a
                    // method. For example a Write at depth 0 gets 8 spaces, while a Begin or a
                    // global declaration at depth 0 gets 4.
                    for (int i = 0; i < depth + (shape.algorithm instanceof GlobalMemoryGraph
                            || shape instanceof Begin || shape instanceof Function || shape instanceof End ? 0 : 1); i++) {
                        indent += Indentation.SPACE;
                    }
                    // Each returned text ends with a newline, which is cut before splitting. Empty
                    // parts, such as the leading newline of a method header, are written without
                    // indent, so blank lines carry no spaces.
                    for (String part : line.substring(0, line.length() - 1).split("\n", -1)) {
                        code.append(part.isEmpty() ? "" : indent + part).append('\n');
                    }
                }
            });
        } catch (FlowchartCompileException ex) {
            // On a compile error the partial class is thrown away, and the output is only the
            // error message as a comment.
            return "// " + ex.getErrorTxtMessage() + "\n";
        }
        return code.append("}\n").toString();
    }

    /**
     * @return <code>String</code> : the Java lines of a line of the program,
     * or null.
     */
    private static String line(Program program, Fshape shape, String tag, Memory frame, Memory global)
            throws FlowchartException {
        boolean isGlobal = shape.algorithm instanceof GlobalMemoryGraph;
        if (shape instanceof Begin) {
            // Global declarations are fields of the class, so their Begin only adds a blank line
            // and opens no method.
            return isGlobal ? "\n" : "\npublic static void main(String[] args) {\n";
        }
        if (shape instanceof Function) {
            Function function = (Function) shape;
            List<String> params = new ArrayList<>();
            for (Fsymbol param : function.getParameters()) {
                params.add(type(param.getType()) + " " + param.getName());
            }
            return "\nstatic " + type(function.getReturnType()) + " " + function.getFunctionName()
                    + "(" + String.join(", ", params) + ") {\n";
        }
        if (shape instanceof End) {
            // The End of the global memory writes nothing. A function's End returns its
            // expression, indented one level deeper than the closing brace.
            return isGlobal ? null : shape.algorithm instanceof FunctionGraph
                    ? Indentation.SPACE + "return " + java(program, shape.getExpression(), frame, global) + ";\n}\n" : "}\n";
        }
        if (shape instanceof Define) {
            return declaration(program, (Define) shape, isGlobal, frame, global);
        }
        if (shape instanceof Read) {
            // The variable is looked up in the frame and then the global memory, so that read
            // knows how to parse its type.
            return read(Memory.find(shape.getExpression(), frame, global));
        }
        if (shape instanceof Write) {
            return "System.out.println(" + java(program, shape.getExpression(), frame, global) + ");\n";
        }
        if (shape instanceof Execute) {
            // Text before the first Define.ASSIGN is copied as the target; only the right side is
            // converted.
            int assign = shape.getExpression().indexOf(Define.ASSIGN);
            return shape.getExpression().substring(0, assign).trim() + " = "
                    + java(program, shape.getExpression().substring(assign + Define.ASSIGN.length()), frame, global) + ";\n";
        }
        // Shapes not matched above are told apart by their tag; any other tag produces no line.
        switch (tag) {
            case IfThenElse.TAG:
                return "if (" + java(program, shape.getExpression(), frame, global) + ") {\n";
            case IfThenElse.ELSE:
                return "} else {\n";
            case IfThenElse.ENDIF:
                return "}\n";
            case Do_Connector.TAG:
                return "do {\n";
            case Do_While.TAG:
                return "} while (" + java(program, shape.getExpression(), frame, global) + ");\n";
            default:
                return null;
        }
    }

    /**
     * Any type other than INTEGER, REAL or TEXT becomes boolean.
     */
    private static String type(Fsymbol.TYPE type) {
        switch (type) {
            case INTEGER:
                return "long";
            case REAL:
                return "double";
            case TEXT:
                return "String";
            default:
                return "boolean";
        }
    }

    private static String java(Program program, String expression, Memory frame, Memory global)
            throws FlowchartException {
        // For a call by name, toJava gets an unnamed symbol whose type is the return type of the
        // Function shape that begins the called function's graph.
        return CoreCalculator.toJava(expression, (name, args) ->
                Fsymbol.create("", ((Function) program.getFunction(name).getBegin()).getReturnType()), frame, global);
    }

    /**
     * The variables of a declaration, with their initial values or the
     * default value of their type.
     */
    private static String declaration(Program program, Define define, boolean isGlobal, Memory frame, Memory global)
            throws FlowchartException {
        // The type comes from the first whitespace-separated word of the declaration; the rest
        // lists the variables.
        Fsymbol.TYPE type = Define.getType(define.getExpression().trim().split("\\s+")[0]);
        String defaultValue = type == Fsymbol.TYPE.INTEGER ? "0L" : type == Fsymbol.TYPE.REAL ? "0.0"
                : type == Fsymbol.TYPE.TEXT ? "\"\"" : "false";
        String list = define.getExpression().trim();
        List<String> vars = new ArrayList<>();
        for (String part : Define.split(list.substring(list.indexOf(' ') + 1))) {
            int assign = part.indexOf(Define.ASSIGN);
            // A variable without an initial value gets the default literal of its type. A global's
            // initial value is evaluated in the global memory, because no frame applies there.
            vars.add(assign < 0 ? part.trim() + " = " + defaultValue : part.substring(0, assign).trim() + " = "
                    + java(program, part.substring(assign + Define.ASSIGN.length()), isGlobal ? global : frame, global));
        }
        // All variables share one declaration, for example "static long a = 0L, b = ...;" for
        // globals.
        return (isGlobal ? "static " : "") + type(type) + " " + String.join(", ", vars) + ";\n";
    }

    private static String read(Fsymbol symbol) {
        String line = "in.nextLine()";
        switch (symbol.getType()) {
            case INTEGER:
                // Numbers are trimmed before parsing, so surrounding spaces are accepted, but a
                // non-numeric line throws at run time.
                line = "Long.parseLong(" + line + ".trim())";
                break;
            case REAL:
                line = "Double.parseDouble(" + line + ".trim())";
                break;
            case LOGIC:
                // Only "1" or "true", exactly and after trimming, give true; any other line gives
                // false.
                line = "java.util.Arrays.asList(\"1\", \"true\").contains(" + line + ".trim())";
                break;
            default:
                // Text takes the whole line untrimmed.
                break;
        }
        return symbol.getName() + " = " + line + ";\n";
    }
}
