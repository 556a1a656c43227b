package languages;

import core.data.exception.FlowchartException;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.Program;

import i18n.utils.EditorI18N;
import i18n.utils.FTranslator;

/**
 * Pseudo-code with the key words of a natural language: the algorithms one
 * after the other (the global memory, the main algorithm, the functions),
 * separated by an empty line. It is the text the user edits, and
 * <code>NaturalLanguageParser</code> reads it back.
 */
public class LanguagePseudoCode extends AbstractLang {

    @Override
    public String getLanguageName() {
        return EditorI18N.get("LANGUAGES.pseudoCode");
    }

    @Override
    public String getFileExtension() {
        return "pcode";
    }

    @Override
    public String getSourceCode(Program program) {
        return getSourceCodeToEdit(program);
    }

    @Override
    public String getSourceCode(Program program, FTranslator translator) {
        return getSourceCodeToEdit(program, translator);
    }

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the pseudo-code, in the current key
     * words.
     */
    public String getSourceCodeToEdit(Program program) {
        StringBuilder code = new StringBuilder();
        for (AlgorithmGraph graph : program.getGraphs()) {
            try {
                // One newline is added after the code of each algorithm.
                code.append(graph.getBegin().getPseudoCode()).append('\n');
            } catch (FlowchartException ex) {
                // An algorithm that cannot be written becomes a line with its error after "//",
                // and the next algorithms are still written. FTranslator keeps what follows "//"
                // as it is.
                code.append("// ").append(ex.getTxtMessage()).append("\n\n");
            }
        }
        return code.toString();
    }

    /**
     * @param program <code>Program</code> : the program.
     * @param translator <code>FTranslator</code> : the natural language.
     * @return <code>String</code> : the pseudo-code in that language.
     */
    public String getSourceCodeToEdit(Program program, FTranslator translator) {
        // Translated after the pseudo-code is built, so only whole key words outside quotes and
        // comments change.
        return translator.translate(getSourceCodeToEdit(program));
    }
}
