/*
 * Builds a shorter pseudo-code from the full one: each line loses its comment and the spaces left
 * before it, and the whole text then goes through NaturalLanguageParser.removeDeclareExecute.
 */
package languages;

import core.parser.naturalLanguage.NaturalLanguageParser;

import flowchart.algorithm.Program;
import flowchart.utils.TextUtils;

import i18n.utils.EditorI18N;

/**
 * The pseudo-code in short: without the key words of declarations and
 * calculations, and without comments.
 */
public class LanguageSimplifiedPseudoCode extends AbstractLang {

    @Override
    public String getLanguageName() {
        return EditorI18N.get("LANGUAGES.simplifiedPseudoCode");
    }

    @Override
    public String getFileExtension() {
        return "spcode";
    }

    @Override
    public String getSourceCode(Program program) {
        StringBuilder code = new StringBuilder();
        // The limit -1 keeps trailing empty strings, so blank lines survive and the text keeps its
        // line count.
        for (String line : new LanguagePseudoCode().getSourceCode(program).split("\n", -1)) {
            int comment = NaturalLanguageParser.commentStart(line);
            code.append(comment < 0 ? line : TextUtils.rTrim(line.substring(0, comment))).append('\n');
        }
        // Each part got a newline, so dropping the last character takes off the one after the
        // final part, and the text ends as the pseudo-code ended.
        return NaturalLanguageParser.removeDeclareExecute(null, code.substring(0, code.length() - 1));
    }
}
