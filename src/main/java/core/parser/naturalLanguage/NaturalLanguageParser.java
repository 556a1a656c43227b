package core.parser.naturalLanguage;

import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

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
import flowchart.utils.ProgramFile;

import i18n.utils.FTranslator;
import i18n.utils.Fi18N;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Reads pseudo-code into a program. A line holds one instruction, and may
 * end with a comment after "//"; the first word tells the instruction. The
 * algorithms are <code>memory ... end</code>, <code>begin ... end</code> and
 * <code>function type name(type p) ... return expression</code>; the blocks
 * are <code>if condition then ... else ... endif</code> and
 * <code>do ... while condition</code>. Declarations and calculations start
 * with <code>define</code> and <code>execute</code>, which may be left out.
 */
public class NaturalLanguageParser {

    /**
     * Reads pseudo-code.
     *
     * @param text <code>String</code> : the pseudo-code.
     * @param translator <code>NaturalTokensTranslator</code> : the natural
     * language of the text, or null for the current key words.
     * @return <code>Program</code> : the program, not compiled.
     * @throws FlowchartCompileException at a line that is not valid, with its
     * number.
     */
    public static Program parse(String text, NaturalTokensTranslator translator) throws FlowchartCompileException {
        if (translator != null) {
            text = translator.getTranslator().toCurrent(text);
        }
        // The limit -1 keeps the empty lines at the end, so every index stays the number of its
        // text line, counted from 0; "\r?\n" also splits lines that end in "\r\n".
        String[] lines = text.split("\r?\n", -1);
        // The same header that Program.getTokens writes, so that ProgramFile.buildFromTokens reads
        // both texts the same way.
        StringBuilder tokens = new StringBuilder(ProgramFile.PROGRAM + "\t1\n");
        // For each algorithm, the text lines it takes, in the order the compilation goes through
        // its shapes; graphKinds keeps its kind at the same index.
        List<List<Integer>> graphLines = new ArrayList<>();
        List<String> graphKinds = new ArrayList<>();
        List<Integer> current = null;
        String end = null;
        String start = null;
        Deque<String> blocks = new ArrayDeque<>();
        Deque<Boolean> withElse = new ArrayDeque<>();
        int n = 0;
        try {
            for (n = 0; n < lines.length; n++) {
                int comment = commentStart(lines[n]);
                String code = (comment < 0 ? lines[n] : lines[n].substring(0, comment)).trim();
                // The comment starts 2 characters after its start, past the "//".
                String comments = comment < 0 ? "" : lines[n].substring(comment + 2).trim();
                if (code.isEmpty()) {
                    continue;
                }
                // The first word ends at the first space; a line with no space is a single word
                // and has an empty rest.
                int space = code.indexOf(' ');
                String word = space < 0 ? code : code.substring(0, space);
                String rest = space < 0 ? "" : code.substring(space + 1).trim();
                // Outside an algorithm, a line can only open one with begin, memory or function.
                if (current == null) {
                    String kind = is(word, "KEYWORD.begin") ? ProgramFile.MAIN : is(word, "KEYWORD.memory")
                            ? ProgramFile.MEMORY : is(word, "KEYWORD.function") ? ProgramFile.FUNCTION : null;
                    if (kind == null) {
                        throw new FlowchartException("PARSER.outsideAlgorithm", code);
                    }
                    current = new ArrayList<>();
                    start = code;
                    graphLines.add(current);
                    graphKinds.add(kind);
                    // A function closes at its return line; main and memory close at end.
                    end = kind.equals(ProgramFile.FUNCTION) ? "KEYWORD.return" : "KEYWORD.end";
                    tokens.append(ProgramFile.GRAPH).append('\t').append(kind).append('\n');
                    // The rest of the opening line is the expression of the first shape, such as
                    // the header of a function.
                    ProgramFile.token(tokens, kind.equals(ProgramFile.FUNCTION) ? Function.TAG : Begin.TAG, rest, comments);
                    current.add(n);
                    continue;
                }
                String tag;
                // An algorithm can close only when every if and do in it is closed.
                if (is(word, end)) {
                    if (!blocks.isEmpty()) {
                        throw new FlowchartException("PARSER.unexpected", code);
                    }
                    ProgramFile.token(tokens, End.TAG, rest, comments);
                    current.add(n);
                    current = null;
                    continue;
                } else if (is(word, "KEYWORD.if")) {
                    String then = Fshape.keyWord("KEYWORD.then");
                    // "then" must be the last word and follow a space, in any case: "if x > 0
                    // then" leaves the condition "x > 0".
                    if (!rest.toLowerCase().endsWith(" " + then.toLowerCase())) {
                        throw new FlowchartException("PARSER.unexpected", code);
                    }
                    rest = rest.substring(0, rest.length() - then.length()).trim();
                    blocks.push(IfThenElse.TAG);
                    withElse.push(false);
                    tag = IfThenElse.TAG;
                } else if (is(word, "KEYWORD.else") && rest.isEmpty()) {
                    // The pop runs only when the open block is an if; a second else in the same if
                    // is an error.
                    if (!IfThenElse.TAG.equals(blocks.peek()) || withElse.pop()) {
                        throw new FlowchartException("PARSER.unexpected", code);
                    }
                    withElse.push(true);
                    tag = IfThenElse.ELSE;
                } else if (is(word, "KEYWORD.endif") && rest.isEmpty()) {
                    if (!IfThenElse.TAG.equals(blocks.peek())) {
                        throw new FlowchartException("PARSER.unexpected", code);
                    }
                    blocks.pop();
                    // An if without else still has the line of its else in the compilation.
                    if (!withElse.pop()) {
                        current.add(n);
                    }
                    tag = IfThenElse.ENDIF;
                } else if (is(word, "KEYWORD.do") && rest.isEmpty()) {
                    blocks.push(Do_Connector.TAG);
                    tag = Do_Connector.TAG;
                } else if (is(word, "KEYWORD.while")) {
                    if (!Do_Connector.TAG.equals(blocks.peek())) {
                        throw new FlowchartException("PARSER.unexpected", code);
                    }
                    blocks.pop();
                    tag = Do_While.TAG;
                } else if (is(word, "KEYWORD.read")) {
                    tag = Read.TAG;
                } else if (is(word, "KEYWORD.write")) {
                    tag = Write.TAG;
                } else if (is(word, "KEYWORD.define")) {
                    tag = Define.TAG;
                } else if (is(word, "KEYWORD.execute")) {
                    tag = Execute.TAG;
                } else if (Define.getType(word) != null) {
                    tag = Define.TAG;
                    rest = code;
                } else if (code.contains(Define.ASSIGN)) {
                    tag = Execute.TAG;
                    rest = code;
                } else {
                    throw new FlowchartException("PARSER.unknownInstruction", code);
                }
                ProgramFile.token(tokens, tag, rest, comments);
                current.add(n);
            }
            // The text ended inside an algorithm; the error names the line that opened it.
            if (current != null) {
                throw new FlowchartException("PARSER.missingEnd", start);
            }
        } catch (FlowchartException ex) {
            // After the loop n is the count of lines, so it is clamped to the last line; the
            // number is counted from 1.
            throw new FlowchartCompileException(ex, Math.min(n, lines.length - 1) + 1, null);
        }
        Program program;
        try {
            program = ProgramFile.buildFromTokens(tokens.toString());
        } catch (FlowchartException ex) {
            throw new FlowchartCompileException(ex, 1, null);
        }
        // The lines of each algorithm, in the order the compilation goes through the algorithms,
        // with the line that separates them.
        List<Integer> textLines = new ArrayList<>();
        for (String kind : new String[]{ProgramFile.MEMORY, ProgramFile.MAIN, ProgramFile.FUNCTION}) {
            for (int i = 0; i < graphKinds.size(); i++) {
                if (graphKinds.get(i).equals(kind)) {
                    textLines.addAll(graphLines.get(i));
                    List<Integer> last = graphLines.get(i);
                    textLines.add(last.get(last.size() - 1) + 1);
                }
            }
        }
        program.setTextLines(textLines);
        return program;
    }

    private static boolean is(String word, String key) {
        // Key words match in any case, in the current language.
        return word.equalsIgnoreCase(Fshape.keyWord(key));
    }

    /**
     * @return <code>int</code> : where the comment of a line starts, outside
     * texts, or -1.
     */
    public static int commentStart(String line) {
        // An array, so the lambda can set it; only the first comment found counts.
        int[] comment = {-1};
        FTranslator.scan(line, (kind, start, end) -> {
            if (kind == FTranslator.COMMENT && comment[0] < 0) {
                comment[0] = start;
            }
        });
        return comment[0];
    }

    /**
     * Takes out the key words of declarations and calculations at the start
     * of the lines: the compact pseudo-code.
     *
     * @param translator <code>FTranslator</code> : the language of the text,
     * or null for the current key words.
     * @param text <code>String</code> : the pseudo-code.
     * @return <code>String</code> : the compact pseudo-code.
     */
    public static String removeDeclareExecute(FTranslator translator, String text) {
        StringBuilder out = new StringBuilder();
        // Lines are split on "\n" alone, so a "\r" stays at the end of its line.
        for (String line : text.split("\n", -1)) {
            String code = line.trim();
            for (String key : new String[]{"KEYWORD.define", "KEYWORD.execute"}) {
                String word = translator == null ? Fshape.keyWord(key)
                        : Fi18N.get(translator.resourceBundle, key, key);
                // The key word must be followed by a space and match in case; a line holding only
                // "define" stays as it is.
                if (code.startsWith(word + " ")) {
                    // The indentation before the code is kept, and the key word and its space are
                    // taken out.
                    line = line.substring(0, line.indexOf(code)) + code.substring(word.length() + 1);
                }
            }
            out.append(line).append('\n');
        }
        // Takes out the last "\n"; the split always gives at least one line, so the text is never
        // empty here.
        return out.substring(0, out.length() - 1);
    }
}
