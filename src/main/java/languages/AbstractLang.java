package languages;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;

import i18n.utils.FTranslator;
import i18n.utils.Fi18N;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import languages.syntaxStyle.SyntaxStyle;
import languages.syntaxStyle.SyntaxStyleAlgorithmi;

import ui.NorrenoLogger;
import ui.components.FTextPane;
import ui.dialogs.DialogSearchList;

/**
 * A language a program can be seen in.
 */
public abstract class AbstractLang {

    /**
     * Folder of the images of the languages, named by their extension.
     */
    private static final String IMAGES_PATH = "/ui/images/languages/";

    /**
     * @return <code>List&lt;AbstractLang&gt;</code> : a new list of the
     * languages: pseudo-code and Java.
     */
    public static List<AbstractLang> getLanguages() {
        // New instances each time, so callers can keep or change the list.
        List<AbstractLang> languages = new ArrayList<>();
        languages.add(new LanguagePseudoCode());
        languages.add(new Language_Java());
        return languages;
    }

    /**
     * The languages with their images, for a <code>ChooserWithSearch</code>,
     * in the same order.
     *
     * @param languages <code>List&lt;AbstractLang&gt;</code> : the languages.
     * @return <code>List</code> : a <code>ListItemWithImage</code> for each.
     */
    public static List getLanguagesWithImages(List<AbstractLang> languages) {
        List<DialogSearchList.ListItemWithImage> items = new ArrayList<>();
        for (AbstractLang language : languages) {
            items.add(new DialogSearchList.ListItemWithImage(language.getLanguageName(),
                    Fi18N.loadIcon(IMAGES_PATH + language.getFileExtension() + ".png", 16)));
        }
        return items;
    }

    public abstract String getLanguageName();

    /**
     * @return <code>String</code> : the extension of the files of the
     * language, different for each language.
     */
    public abstract String getFileExtension();

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : its code in this language.
     */
    public abstract String getSourceCode(Program program);

    /**
     * The code with the key words of another natural language; only
     * pseudo-code has them.
     *
     * @param program <code>Program</code> : the program.
     * @param translator <code>FTranslator</code> : the natural language.
     * @return <code>String</code> : the code.
     */
    public String getSourceCode(Program program, FTranslator translator) {
        // The translator is ignored here; LanguagePseudoCode overrides this to use it.
        return getSourceCode(program);
    }

    /**
     * The colours of the code of this language; pseudo-code in the current
     * key words unless the language has its own.
     *
     * @param pane <code>FTextPane</code> : the text coloured.
     * @param program <code>Program</code> : the program shown.
     * @return <code>SyntaxStyle</code> : the colours.
     */
    public SyntaxStyle getSyntaxColor(FTextPane pane, Program program) {
        return new SyntaxStyleAlgorithmi(pane, null);
    }

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the name of its file in this language.
     */
    public String getOnlyFileName(Program program) {
        // The name of the program's file without its extension, then the extension of this
        // language.
        return FileUtils.getFileWithoutExtension(program.getFileName()) + "." + getFileExtension();
    }

    /**
     * Writes the code beside the file of the program; an error is logged.
     *
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the path of the file.
     */
    public String save(Program program) {
        File file = new File(FileUtils.getFullPath(program.getFileName()), getOnlyFileName(program));
        try {
            // The result of mkdirs is not checked; a folder that cannot be made shows up as the
            // IOException of the write.
            file.getParentFile().mkdirs();
            // Written in UTF-8, overwriting any file of that name.
            Files.write(file.toPath(), getSourceCode(program).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            NorrenoLogger.logException(file.getPath(), ex);
        }
        // The path is returned even when the write failed and only the log tells.
        return file.getPath();
    }

    @Override
    public String toString() {
        return getLanguageName();
    }
}
