package i18n.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loading of the bundles and other helpers for the languages of the system.
 */
public final class I18N_Utils {

    /**
     * Folder of the bundles in the class path.
     */
    public static final String BUNDLES_FOLDER = "i18n/";

    /**
     * The bundles are written in this language; a key missing in another
     * language falls back to it.
     */
    public static final LanguageCode DEFAULT_LANGUAGE = new LanguageCode("en", "US");

    /**
     * Languages written from right to left.
     */
    private static final String[] RTL_LANGUAGES = {"ar", "fa", "he", "iw", "ur", "yi"};

    /**
     * Looks a bundle up in its language and then in the default language, and
     * nowhere else: the language of the machine does not take part.
     */
    private static final ResourceBundle.Control CONTROL = new ResourceBundle.Control() {
        @Override
        public List<String> getFormats(String baseName) {
            // Only .properties files are read; no class is looked up as a bundle.
            return ResourceBundle.Control.FORMAT_PROPERTIES;
        }

        @Override
        public List<Locale> getCandidateLocales(String baseName, Locale locale) {
            List<Locale> candidates = new ArrayList<>();
            // Only the exact language and country, then English: for "pt_PT" this is pt_PT then
            // en_US, with no "pt" alone and no bundle without a language.
            candidates.add(locale);
            Locale english = new Locale(DEFAULT_LANGUAGE.getLanguage(), DEFAULT_LANGUAGE.getCountry());
            // English is not added twice when it is the language asked for.
            if (!locale.equals(english)) {
                candidates.add(english);
            }
            return candidates;
        }

        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            // null stops the usual fallback to the language of the machine.
            return null;
        }
    };

    /**
     * Loads the bundle <code>i18n/&lt;prefix&gt;_&lt;language&gt;_&lt;country&gt;</code>;
     * its missing keys are taken from the English bundle.
     *
     * @param prefix <code>String</code> : "editor", "flowchart" or "lang".
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     * @return <code>ResourceBundle</code> : the bundle of that language.
     */
    public static ResourceBundle getBundle(String prefix, String language, String country) {
        // The en_US bundle becomes the parent of the one found, which gives the missing keys. When
        // neither file exists, a MissingResourceException is thrown. Bundles are cached by
        // ResourceBundle, so a file changed while the program runs is not read again.
        return ResourceBundle.getBundle(BUNDLES_FOLDER + prefix, new Locale(language, country), CONTROL);
    }

    /**
     * Puts the parameters in a message in the places marked {0}, {1}, ...
     *
     * @param message <code>String</code> : the message.
     * @param params <code>String[]</code> : the parameters.
     * @return <code>String</code> : the message with the parameters.
     */
    public static String format(String message, String... params) {
        for (int i = 0; params != null && i < params.length; i++) {
            // Each "{i}" is replaced everywhere it appears, in order: format("{0} of {1}", "3",
            // "5") gives "3 of 5". A null parameter becomes "null", places with no parameter stay
            // as they are, and a parameter that holds "{1}" is replaced again by the next one.
            message = message.replace("{" + i + "}", String.valueOf(params[i]));
        }
        return message;
    }

    /**
     * Aligns every paragraph of the text pane.
     *
     * @param pane <code>JTextPane</code> : the text pane.
     * @param alignment <code>int</code> : <code>StyleConstants.ALIGN_LEFT</code>
     * or <code>StyleConstants.ALIGN_RIGHT</code>.
     */
    public static void setTextPaneAlignmentByLanguage(JTextPane pane, int alignment) {
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(attributes, alignment);
        // false adds the alignment to the attributes the paragraphs already have instead of
        // replacing them.
        doc.setParagraphAttributes(0, doc.getLength(), attributes, false);
    }

    /**
     * Tells if a language is written from right to left.
     *
     * @param languageCode <code>String</code> : language code.
     * @return <code>boolean</code> : true for a right-to-left language.
     */
    public static boolean isTextRTL(String languageCode) {
        for (String lang : RTL_LANGUAGES) {
            // Case is ignored, and a null code gives false.
            if (lang.equalsIgnoreCase(languageCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the properties as XML, in the form that
     * <code>Properties.loadFromXML</code> reads back.
     *
     * @param props <code>Properties</code> : the properties to save.
     * @param filePath <code>String</code> : the file to write.
     * @throws ParserConfigurationException if the document can't be built.
     * @throws TransformerException if the file can't be written.
     */
    public static void saveConvertPropertiesToXML(Properties props, String filePath)
            throws ParserConfigurationException, TransformerException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("properties");
        doc.appendChild(root);
        // Sorted by key, so the same properties always give the same file; default properties are
        // written too.
        for (String key : new java.util.TreeSet<>(props.stringPropertyNames())) {
            Element entry = doc.createElement("entry");
            entry.setAttribute("key", key);
            entry.setTextContent(props.getProperty(key));
            root.appendChild(entry);
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // loadFromXML reads back only a document with this DOCTYPE.
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://java.sun.com/dtd/properties.dtd");
        // An existing file is overwritten.
        transformer.transform(new DOMSource(doc), new StreamResult(new File(filePath)));
    }
}
