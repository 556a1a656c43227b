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
        return getSourceCode(program);
    }

    /**
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the name of its file in this language.
     */
    public String getOnlyFileName(Program program) {
        return FileUtils.getFileWithoutExtension(program.getFileName()) + "." + getFileExtension();
    }

    /**
     * Writes the code beside the file of the program.
     *
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : the path of the file written.
     * @throws IOException if it can't be written.
     */
    public String save(Program program) throws IOException {
        File file = new File(FileUtils.getFullPath(program.getFileName()), getOnlyFileName(program));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), getSourceCode(program).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Override
    public String toString() {
        return getLanguageName();
    }
}
