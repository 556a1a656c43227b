package norreno;

import i18n.utils.EditorI18N;
import i18n.utils.Fi18N;
import i18n.utils.FkeyWord;
import i18n.utils.I18N_Utils;
import i18n.utils.LanguageCode;
import i18n.utils.LanguagesOfSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import ui.FProperties;
import ui.FloatingBarWithScroller;
import ui.components.ChooserWithSearch;
import ui.dialogs.FMessages;

/**
 * Translation GUI for the language.
 * <br>A translator editor for the program.
 */
public final class NorrenoTranslator extends JFrame {

    private FloatingBarWithScroller scrollToolBar;

    /**
     * Locals (languages) installed into Java system.
     */
    private final List<LanguageCode> newLocals;
    /**
     * Locals (languages) that are currently instaled into APP.
     */
    private final List<LanguageCode> actLocals;

    /**
     * Saving thread to autosave the changes.
     */
    private Thread autoSaveThread;
    /**
     * Add time to save the changes. If this thread dies without to save, we
     * don't update the files. We need to wait for a new change to restore this
     * thread.
     */
    private Thread waitToSave;
    /**
     * If this is true, then the autosave thread runs.
     */
    private boolean autoThread;
    /**
     * Flag to start the temporary save, when was modifed something.
     */
    private final AtomicBoolean start_autosave;

    /**
     * When was done modifications will wait this number of millis to autosave
     * the changes.
     */
    private final static long AUTO_SAVE_TIME = 2000;

    /**
     * Last index used for the
     * <code>TYPES_FILE_PREFIX (String[])</code>.
     */
    private int lastIndexType;
    /**
     * File name used to store the temporary translations.
     */
    private static final String FILE_NAME = "TEMP_LOCAL_EDIT.BAK";
    /**
     * Identificator for store the <code>lastIndexType</code>. It will be stored
     * with the temporary translations.
     */
    private final static String TYPE_USED_KEY = "___F___TYPE_FYLE";

    /**
     * File name prefix for each translation type, in the same order as the
     * entries of <code>cWsTypes</code>.
     */
    private final static String[] TYPES_FILE_PREFIX = {
        "editor",
        "flowchart",
        "lang"
    };

    //I18N
    private String copy_field;
    private String key_word;
    private String from_word;
    private String translation_word;
    private String copyTooltip;
    private String no_autosave;

    private ImageIcon save_ok;
    private ImageIcon save_ing;
    private ImageIcon save_error;
    private ImageIcon save_warning;
    private String are_you_sure;
    private String save_title;
    private String cant_save;
    private String something_went_wrong;
    private String load_title;
    private String autoSave_saved;
    private String autoSave_saving;
    private String autoSave_not_saved;
    private String autoSave_cant_save;
    private String trying_to_restart;
    private String translate;

    /**
     * Load the components and other data to start the translator.
     */
    public NorrenoTranslator() {
        save_ok = EditorI18N.loadIcon("VIEW.save.ok.icon", 32);
        save_ing = EditorI18N.loadIcon("TRANSLATE.autosave.saving.icon", 0);
        save_error = EditorI18N.loadIcon("VIEW.save.error.icon", 32);
        save_warning = EditorI18N.loadIcon("VIEW.save.warning.icon", 32);

        initComponents();

        setIconImage(EditorI18N.loadIcon("APPLICATION.icon", 24).getImage());
        I18N();

        ArrayList<LanguageCode> local = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String code = locale.getCountry();
            // Only locales that have a country are listed, because a LanguageCode needs both parts
            // and saved file names carry both.
            if (!code.isEmpty()) {
                local.add(new LanguageCode(locale.getLanguage(), code));
            }
        }

        newLocals = local;

        actLocals = LanguagesOfSystem.getLanguages();

        int ind = actLocals.indexOf(new LanguageCode(EditorI18N.getLanguage(), EditorI18N.getCountry()));
        // If the language in use is not among the installed ones, the chooser falls back to the
        // first entry.
        cWsActLangs.setList(translate, LanguagesOfSystem.getLanguagesWithIcons(actLocals), ind == -1 ? 0 : ind);
        cWsNewLang.setList(translate, LanguagesOfSystem.getLanguagesWithIcons(newLocals), 0);

        scrollToolBar = new FloatingBarWithScroller(jToolBar1, jScrollPane1, this, this, new Dimension(900, 60), new Dimension(60, 900), FloatingBarWithScroller.POSITION.TOP);
        scrollToolBar.addOrientationChangeEventListener(orientation -> {
            cWsNewLang.setOrientation(orientation);
            cWsActLangs.setOrientation(orientation);
            cWsTypes.setOrientation(orientation);
        });

        ArrayList<String> tipos = new ArrayList<>();
        tipos.add("Editor");
        tipos.add("Flowchart");
        tipos.add("Language");

        cWsTypes.setList(translate, tipos, 0);
        lastIndexType = 0;

        // If a temporary file from an earlier session can be read, its values fill the translation
        // column; otherwise the list is built with empty translations.
        try {
            reloadPropsTemp(FILE_NAME);
        } catch (IOException | ClassNotFoundException ex) {
            reloadLanguage(actLocals.get(cWsActLangs.getSelectedIndex()), null);
        }

        cWsActLangs.addOnChangeEventListener(new ChooserWithSearch.OnChangeListener() {
            @Override
            public void onOrientationChange(int orientation) {
            }

            @Override
            public void onSelectedChange(int index, Object obj) {
                reload(false);
            }
        });

        cWsTypes.addOnChangeEventListener(new ChooserWithSearch.OnChangeListener() {
            @Override
            public void onOrientationChange(int orientation) {
            }

            @Override
            public void onSelectedChange(int index, Object obj) {
                reload(true);
            }
        });

        start_autosave = new AtomicBoolean();
        autoSaveThread = null;
        startAutoSave();
    }

    /**
     * Starts the translator.
     *
     * @param args <code>String[]</code> : not used.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(() -> new NorrenoTranslator().setVisible(true));
    }

    /**
     * Start the Thread for autosaving the new items.
     */
    public void startAutoSave() {
        // Only one autosave thread may exist; a second call while one is running does nothing.
        if (autoSaveThread != null) {
            return;
        }

        jlblAutoSave.setIcon(save_warning);
        jlblAutoSave.setToolTipText(autoSave_not_saved);
        jlblAutoSave.repaint();
        this.waitToSave = null;
        start_autosave.set(true);
        autoThread = true;
        autoSaveThread = new Thread(() -> {
            do {
                try {
                    // The autosave thread parks here until a debounce thread calls notify; a
                    // notify that arrives before this wait is lost, so that change is only saved
                    // after the next edit.
                    synchronized (start_autosave) {
                        start_autosave.wait();
                    }

                    jlblAutoSave.setIcon(save_ing);
                    jlblAutoSave.setToolTipText(autoSave_saving);
                    jlblAutoSave.repaint();

                    try {
                        savePropsTemp(pnlListValues, FILE_NAME);
                    } catch (IOException ex) {
                        // A failed write ends the loop after this pass and leaves autoSaveThread
                        // null, which lets a click on the autosave label start a fresh thread.
                        autoThread = false;
                        jlblAutoSave.setIcon(save_error);
                        jlblAutoSave.setToolTipText(autoSave_cant_save);
                        jlblAutoSave.repaint();
                        FMessages.showMessage(this, no_autosave, "warning");
                    }
                } catch (InterruptedException ex) {
                }
            } while (autoThread);
            // Clearing the reference is what lets startAutoSave and jlblAutoSaveMouseClicked tell
            // that no autosave thread is running.
            this.autoSaveThread = null;
        });
        autoSaveThread.start();
    }

    /**
     * Load the language for the translations.
     *
     * @param lang <code>LanguageCode</code>: Language Code, It is a set of
     * language and country.
     *
     * @param props <code>Properties</code> : if from a File it is loaded,
     * otherwise this is
     * <code>null</code>.
     */
    public void reloadLanguage(LanguageCode lang, Properties props) {
        if (props == null) {
            props = new Properties();
        }
        // Load the properties of the selected language
        FProperties.load(lang.getLanguage(), lang.getCountry());
        I18N();

        clearList();

        ResourceBundle rb;
        switch (cWsTypes.getSelectedText()) {
            case "Editor":
                rb = EditorI18N.resourcesI18n;
                break;
            case "Flowchart":
                rb = Fi18N.resourceBundle;
                break;
            case "Language":
                rb = FkeyWord.resourceBundle;
                break;
            default:
                return;
        }
        List<String> list = Collections.list(rb.getKeys());
        // The keys are sorted in reverse so that keys sharing a prefix come next to each other,
        // and the loop below can put a separator between groups.
        Collections.sort(list, Collections.reverseOrder());

        String temp;
        String lastKey = "";
        for (String key : list) {
            // The group is the key without its last segment, for example "VIEW.save.ok" gives
            // "VIEW.save". A key with only one dot, such as "VIEW.save", forms its own group. A
            // key with no dot makes lastIndexOf return -1, and substring then throws.
            temp = key.substring(0, key.lastIndexOf("."));
            if (!temp.contains(".")) {
                temp = key;
            }

            // A separator goes before every ".title" key and at each change of group; addEmpty
            // skips the separator when the list already ends with one or with the header.
            if (key.endsWith(".title") || !temp.equals(lastKey)) {
                addEmpty();
            }

            lastKey = temp;

            // Keys missing from props get an empty translation, so a null props only means that
            // every translation starts empty.
            addTranslate(key, rb.getString(key), props.getProperty(key, ""));

            if (key.endsWith(".help")) {
                addEmpty();
            }

        }
        addEmpty();

        jScrollPane2.getViewport().setViewPosition(new Point(0, 0));
        // The rows are new components: without a repaint a list at the same position keeps
        // showing the old ones.
        pnlList.repaint();
    }

    /**
     * Clear the list and add the Heading with the correspondent keyWords.
     */
    public void clearList() {
        pnlListKeys.removeAll();
        pnlListValues.removeAll();
        addHeader(key_word, from_word, translation_word);
    }

    /**
     * Add a component with a translation call it.
     * <br>The message to translate into the new language will be empty.
     *
     * @param key <code>String</code> : with the key_word.
     * @param val <code>String</code> : the value_word.
     */
    public void addTranslate(String key, String val) {
        addTranslate(key, val, "");
    }

    /**
     * Add a separated line into the list with the translations.
     */
    public void addEmpty() {
        // This expects the panel to hold at least the header, which clearList always adds; on an
        // empty panel getComponent(-1) would throw.
        Component last = pnlListValues.getComponent(pnlListValues.getComponentCount() - 1);
        if (last instanceof JSeparator || last instanceof HeaderItemList) {
            return;
        }

        JSeparator jsep = new JSeparator(SwingConstants.HORIZONTAL);
        // Separators are added to both panels so the key column and the value column keep the same
        // number of rows in their one-column grids.
        pnlListValues.add(jsep);

        jsep = new JSeparator(SwingConstants.HORIZONTAL);
        pnlListKeys.add(jsep);
        validate();
    }

    /**
     * Add a translation into the panel.
     *
     * @param key <code>String</code> : with the key_word.
     * @param val <code>String</code> : the value_word.
     * @param val2 <code>String</code> : the new value_word.
     */
    public void addTranslate(String key, String val, String val2) {
        ItemList item = new ItemList(key, val, val2);
        pnlListValues.add(item);

        JTextField keyl = new JTextField(key);
        keyl.setEditable(false);
        keyl.setFont(new java.awt.Font("Dialog", 1, 14));

        JPanel temp = new JPanel();
        temp.setLayout(new GridLayout());
        temp.add(keyl);

        JScrollPane jsp = new JScrollPane(temp);
        jsp.setPreferredSize(new Dimension(150, 0));
        // Each item adds exactly one row to pnlListKeys and one to pnlListValues, so row n of the
        // key column belongs to row n of the value column.
        pnlListKeys.add(jsp);
        validate();
    }

    /**
     * Value to add a header with the topics: KEYWORD, DEFAULT TRANSLATION and
     * OVERWRITE TRANSLATION.
     *
     * @param key <code>String</code> : key_word.
     * @param val <code>String</code> : value_word.
     * @param val2 <code>String</code> : new value_word.
     */
    public void addHeader(String key, String val, String val2) {
        HeaderItemList head = new HeaderItemList(val, val2);
        head.setBorder(new MatteBorder(0, 0, 3, 0, Color.gray));
        pnlListValues.add(head);

        JLabel keyl = new JLabel(key);
        keyl.setBorder(new MatteBorder(0, 0, 3, 0, Color.gray));
        keyl.setHorizontalAlignment(SwingConstants.CENTER);
        keyl.setFont(new java.awt.Font("Dialog", 1, 14));
        pnlListKeys.add(keyl);
        validate();
    }

    /**
     *
     * JPanel that save the Header information. It will be added into
     * <code>pnlListValues</code> like any other
     * <code>ItemList (JPanel)</code>.
     *
     * @see #pnlListValues
     * @see ItemList
     */
    class HeaderItemList extends JPanel {

        private final JLabel from;
        private final JLabel to;

        /**
         * Use the Default Layout, the key_word with value_word and others
         * column for the new value_word.
         *
         * @param val <code>String</code> : value_word.
         * @param val2 <code>String</code> : new value_word.
         */
        public HeaderItemList(String val, String val2) {
            setLayout(new GridLayout(1, 0, 10, 0));
            setPreferredSize(new Dimension(300, 50));
            from = new JLabel(val);
            from.setFont(new java.awt.Font("Dialog", 1, 14));

            to = new JLabel(val2);
            to.setFont(new java.awt.Font("Dialog", 1, 14));

            add(from);
            JPanel jtemp = new JPanel();
            jtemp.setLayout(new BorderLayout(10, 0));
            final JButton jLbtCopy = new JButton(">>>");
            jLbtCopy.setToolTipText(copyTooltip);
            jLbtCopy.setFont(new java.awt.Font("Dialog", 1, 14));

            jLbtCopy.addActionListener(ae -> {
                // The header sits in pnlListValues next to the items, so its parent holds every
                // ItemList; this copies all default values into the translations without asking.
                for (Component component : getParent().getComponents()) {
                    if (component instanceof ItemList) {
                        ItemList c = (ItemList) component;
                        c.setNewValue(c.getOldValue());
                    }
                }
            });
            jtemp.add(jLbtCopy, BorderLayout.WEST);
            jtemp.add(to, BorderLayout.CENTER);
            add(jtemp);
        }
    }

    /**
     * JPanel to store the translations.
     * <br>It will be placed into <code>pnlListValues</code> like any other
     * <code>JPanel</code>.
     *
     * @see #pnlListValues
     */
    class ItemList extends JPanel {

        private final String key;
        private final JTextArea from;
        private final JTextArea to;

        /**
         * Use the Default Layout, the key_word with value_word and others
         * column for the new value_word.
         *
         * @param key <code>String</code> : key_word.
         * @param val <code>String</code> : value_word.
         */
        public ItemList(String key, String val) {
            this(key, val, "");
        }

        /**
         * Use the Default Layout, the key_word with value_word and others
         * column for the new value_word. Then we have the key_word, one column
         * with the value_word, one smaller with the >>> symbol that allows
         * change the value and one another with the new value.
         *
         * @param key <code>String</code> : key_work.
         * @param val <code>String</code> : value_work.
         * @param val2 <code>String</code> : new word.
         */
        public ItemList(String key, String val, String val2) {
            this.key = key;

            setLayout(new GridLayout(1, 0, 10, 0));
            setPreferredSize(new Dimension(300, 50));

            from = new JTextArea(val);
            from.setFont(new java.awt.Font("Dialog", 1, 14));
            from.setEditable(false);

            to = new JTextArea(val2);
            to.setFont(new java.awt.Font("Dialog", 1, 14));
            to.addKeyListener(new KeyListener() {
                private String lastVal = to.getText();

                private void testText() {
                    // All three key events call this, so comparing with the last seen text keeps a
                    // single keystroke from starting three debounce threads; keys that change
                    // nothing, such as arrows, are ignored.
                    if (lastVal.equals(to.getText())) {
                        return;
                    }
                    lastVal = to.getText();
                    // getAndSet clears the flag, so the "not saved" icon is set once per saved
                    // state rather than on every key; savePropsTemp sets the flag back to true
                    // after a successful write.
                    if (start_autosave.getAndSet(false)) {
                        jlblAutoSave.setIcon(save_warning);
                        jlblAutoSave.setToolTipText(autoSave_not_saved);
                        jlblAutoSave.repaint();
                    }
                    if (waitToSave != null) {
                        waitToSave.interrupt();
                        waitToSave = null;
                    }

                    // Each edit replaces the pending debounce thread, so a save fires only after
                    // AUTO_SAVE_TIME (2000 ms) with no further change; typing once a second never
                    // saves until the typing stops.
                    waitToSave = new Thread(() -> {
                        try {
                            Thread.sleep(AUTO_SAVE_TIME);
                            synchronized (start_autosave) {
                                start_autosave.notify();
                            }
                        } catch (InterruptedException ex) {
                        }
                    });
                    waitToSave.start();

                }

                @Override
                public void keyTyped(KeyEvent ke) {
                    testText();
                }

                @Override
                public void keyPressed(KeyEvent ke) {
                    testText();
                }

                @Override
                public void keyReleased(KeyEvent ke) {
                    testText();
                }
            });

            add(new JScrollPane(from));
            JPanel jtemp = new JPanel();
            jtemp.setLayout(new BorderLayout(10, 0));
            final JButton jBtCopy = new JButton(">>>");
            jBtCopy.setToolTipText(copyTooltip);
            jBtCopy.setFont(new java.awt.Font("Dialog", 1, 14));

            jBtCopy.addActionListener(ae -> {
                // A translation that is already filled is only overwritten after the user
                // confirms.
                if (to.getText().isEmpty()
                        || FMessages.warningYesNo(this, copy_field) == JOptionPane.OK_OPTION) {
                    to.setText(from.getText());
                }
            });
            jtemp.add(jBtCopy, BorderLayout.WEST);
            add(jtemp);

            // Icon keys cannot be edited: the translation is forced to the default path and the
            // icon is shown instead. A ".gif" is loaded with size 0 and any other image with size
            // 32.
            if (key.endsWith(".icon")) {
                jBtCopy.setEnabled(false);
                JLabel labeltemp = new JLabel("");
                if (val.toLowerCase().endsWith(".gif")) {
                    labeltemp.setIcon(Fi18N.loadIcon(val, 0));
                } else {
                    labeltemp.setIcon(Fi18N.loadIcon(val, 32));
                }

                to.setText(from.getText());

                jtemp.add(labeltemp);
            } else {
                jtemp.add(new JScrollPane(to), BorderLayout.CENTER);
            }
        }

        /**
         * Key_word of this component.
         *
         * @return <code>String</code> : key_word for search the value_word.
         */
        public String getKey() {
            return key;
        }

        /**
         * Old value_word that was translated.
         *
         * @return <code>String</code> : value_work translated.
         */
        public String getOldValue() {
            return from.getText();
        }

        /**
         * New value_word that is translated.
         *
         * @return <code>String</code> : value_word component NEW translated.
         */
        public String getNewValue() {
            return to.getText();
        }

        /**
         * Change the New value.
         *
         * @param nVal <code>String</code> : new value_work for this component.
         */
        public void setNewValue(String nVal) {
            to.setText(nVal);
        }
    }

    /**
     * Set the I18N with the current value.
     */
    public void I18N() {
        translate = EditorI18N.get("TRANSLATE.title");
        setTitle(translate);

        EditorI18N.loadButton(btSave, "VIEW.save");
        EditorI18N.loadButton(btReset, "VIEW.restore.default");
        EditorI18N.loadButton(btLoadXML, "VIEW.load");

        trying_to_restart = EditorI18N.get("TRANSLATE.autosave.trying_to_restart");
        autoSave_saved = EditorI18N.get("TRANSLATE.autosave.saved");
        autoSave_saving = EditorI18N.get("TRANSLATE.autosave.saving");
        autoSave_not_saved = EditorI18N.get("TRANSLATE.autosave.not_saved");
        autoSave_cant_save = EditorI18N.get("TRANSLATE.autosave.cant_save");
        load_title = EditorI18N.get("VIEW.load.title");
        something_went_wrong = EditorI18N.get("APPLICATION.dialog.something_went_wrong");
        cant_save = EditorI18N.get("TRANSLATE.cant_save");
        save_title = EditorI18N.get("VIEW.save.title");
        are_you_sure = EditorI18N.get("APPLICATION.dialog.are_you_sure");
        copy_field = EditorI18N.get("TRANSLATE.copy_field");
        key_word = EditorI18N.get("TRANSLATE.key_word");
        from_word = EditorI18N.get("TRANSLATE.from");
        translation_word = EditorI18N.get("TRANSLATE.translation");
        copyTooltip = EditorI18N.get("TRANSLATE.copy_field.help");
        no_autosave = EditorI18N.get("TRANSLATE.no_autosave");

        jlblAutoSave.setToolTipText(EditorI18N.get("TRANSLATE.autosave.help"));

        cWsActLangs.reloadI18N();
        cWsNewLang.reloadI18N();
        cWsTypes.reloadI18N();
    }

    /**
     * Reload the translations with the informations saved.
     * <p>If this flag is
     * <code> true</code> then all the data that was modificated will be
     * deleted.
     *
     * @param withDelete <code>boolean</code> : discard the current
     * translations after asking for confirmation.
     */
    public void reload(boolean withDelete) {
        Properties props = null;
        if (withDelete) {
            // If the user declines, the type chooser goes back to lastIndexType, so the displayed
            // list and the selected type stay the same.
            if (FMessages.warningYesNo(this, are_you_sure) != JOptionPane.OK_OPTION) {
                cWsTypes.setSelectedIndex(lastIndexType);
                return;
            }
        } else {
            // Changing the language keeps the translations typed so far; changing the type or
            // pressing reset clears them.
            props = getPropertiesFromContainer(pnlListValues);
        }

        lastIndexType = cWsTypes.getSelectedIndex();
        LanguageCode lang = actLocals.get(cWsActLangs.getSelectedIndex());

        reloadLanguage(lang, props);
    }

    /**
     * Convert the components stored into
     * <code>container</code> into
     * <code>Properties</code> and save them.
     *
     * @param cont <code>Container</code> : container with
     * <code>ItemList</code> components.
     *
     * @return <code>Properties</code> : with data stored into the container.
     *
     * @see ItemList
     */
    private Properties getPropertiesFromContainer(Container cont) {
        Properties props = new Properties();
        for (Component component : cont.getComponents()) {
            if (component instanceof ItemList) {
                ItemList il = (ItemList) component;
                props.put(il.getKey(), il.getNewValue());
            }
        }
        return props;
    }

    /**
     * Save temporary all data edited into the container inside of a file.
     * <br>If
     * a saved temporary file exists it becames a backup.
     *
     * @param cont <code>Container</code> : container with
     * <code>ItemList</code> components.
     * @param name <code>String</code> : temporary name.
     *
     * @throws java.io.IOException if exists any problem inside of the
     * <code>name File</code> while it is saving or gettings the container data.
     * @throws java.io.FileNotFoundException if <code>name File</code> can't
     * save/load data from.
     */
    private void savePropsTemp(Container cont, String name) throws IOException {
        Properties props = getPropertiesFromContainer(cont);
        // The selected type index is stored under a reserved key next to the translations, so
        // reloadPropsTemp can restore the same type.
        props.put(TYPE_USED_KEY, cWsTypes.getSelectedIndex() + "");
        File actF = new File(name);
        File tmpF = new File(name + ".TMP");

        File wFile;
        // When a saved file already exists, the new data goes to the ".TMP" file first, so the old
        // file is still there if the write fails.
        if (actF.exists()) {
            wFile = tmpF;
        } else {
            wFile = actF;
        }

        try (FileOutputStream f = new FileOutputStream(wFile); ObjectOutputStream o = new ObjectOutputStream(f)) {
            o.writeObject(props);
        }

        // The written file is read back only to check that it deserializes; the object itself is
        // not used.
        try (FileInputStream fi = new FileInputStream(wFile); ObjectInputStream oi = new ObjectInputStream(fi)) {
            Properties spt = (Properties) oi.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new IOException("Corrupted");
        }

        // The old file is deleted and replaced only after the temporary copy has passed the
        // read-back check; if the delete fails, the old file stays and an IOException is thrown,
        // and if the rename fails, the data stays in the ".TMP" file and an IOException is thrown.
        if (wFile.equals(tmpF)) {
            if (!actF.delete()) {
                throw new IOException("Corrupted");
            }

            if (!tmpF.renameTo(actF)) {
                throw new IOException("Corrupted");
            }
        }
        jlblAutoSave.setIcon(save_ok);
        jlblAutoSave.setToolTipText(autoSave_saved);
        jlblAutoSave.repaint();
        this.start_autosave.set(true);
    }

    /**
     * Reload the changes stored in the temporary file into the container.
     *
     * @param name <code>String</code> : new temporary name.
     *
     * @throws java.io.IOException if exists any problem inside of the
     * <code>name File</code> while it is saving or gettings the container data.
     * @throws java.io.FileNotFoundException could not read or create the
     * temporay file.
     * @throws ClassNotFoundException the file can't save the objects.
     */
    private void reloadPropsTemp(String name) throws IOException, ClassNotFoundException {
        Properties spt;
        try (FileInputStream fi = new FileInputStream(new File(name)); ObjectInputStream oi = new ObjectInputStream(fi)) {
            spt = (Properties) oi.readObject();
        }

        // A file without the type key restores type 0. A stored index is applied before the
        // language is loaded, because reloadLanguage chooses the resource bundle from the selected
        // type.
        lastIndexType = Integer.valueOf(spt.getProperty(TYPE_USED_KEY, "0"));
        cWsTypes.setSelectedIndex(lastIndexType);

        reloadLanguage(actLocals.get(cWsActLangs.getSelectedIndex()), spt);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jToolBar1 = new JToolBar();
        jlblAutoSave = new JLabel();
        cWsTypes = new ChooserWithSearch();
        jLabel3 = new JLabel();
        cWsActLangs = new ChooserWithSearch();
        jLabel2 = new JLabel();
        cWsNewLang = new ChooserWithSearch();
        jLabel4 = new JLabel();
        btReset = new JButton();
        jLabel1 = new JLabel();
        btLoadXML = new JButton();
        jLabel5 = new JLabel();
        btSave = new JButton();
        jScrollPane2 = new JScrollPane();
        pnlList = new JPanel();
        pnlListKeys = new JPanel();
        pnlListValues = new JPanel();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(200, 200));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jToolBar1.setRollover(true);
        jToolBar1.setPreferredSize(new Dimension(621, 78));

        jlblAutoSave.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 40));
        jlblAutoSave.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jlblAutoSaveMouseClicked(evt);
            }
        });
        jToolBar1.add(jlblAutoSave);

        cWsTypes.setFont(new java.awt.Font("Dialog", 1, 14));
        cWsTypes.setMaximumSize(new java.awt.Dimension(250, 250));
        cWsTypes.setMinimumSize(new java.awt.Dimension(0, 0));
        jToolBar1.add(cWsTypes);

        jLabel3.setText("       ::       ");
        jToolBar1.add(jLabel3);

        cWsActLangs.setFont(new java.awt.Font("Dialog", 1, 14));
        cWsActLangs.setMaximumSize(new java.awt.Dimension(250, 250));
        cWsActLangs.setMinimumSize(new java.awt.Dimension(0, 0));
        jToolBar1.add(cWsActLangs);

        jLabel2.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel2.setText("       >>>       ");
        jToolBar1.add(jLabel2);

        cWsNewLang.setFont(new java.awt.Font("Dialog", 1, 14));
        cWsNewLang.setMaximumSize(new java.awt.Dimension(250, 250));
        cWsNewLang.setMinimumSize(new java.awt.Dimension(0, 0));
        jToolBar1.add(cWsNewLang);

        jLabel4.setText("             ");
        jToolBar1.add(jLabel4);

        btReset.setFont(new java.awt.Font("Dialog", 1, 14));
        btReset.setText("RESET");
        btReset.setFocusable(false);
        btReset.setHorizontalTextPosition(SwingConstants.CENTER);
        btReset.setMaximumSize(new Dimension(60, 60));
        btReset.setMinimumSize(new Dimension(60, 60));
        btReset.setPreferredSize(new Dimension(60, 60));
        btReset.setVerticalTextPosition(SwingConstants.BOTTOM);
        btReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btResetActionPerformed(evt);
            }
        });
        jToolBar1.add(btReset);

        jLabel1.setText("             ");
        jToolBar1.add(jLabel1);

        btLoadXML.setText("LOAD");
        btLoadXML.setFocusable(false);
        btLoadXML.setHorizontalTextPosition(SwingConstants.CENTER);
        btLoadXML.setMaximumSize(new Dimension(60, 60));
        btLoadXML.setMinimumSize(new Dimension(60, 60));
        btLoadXML.setPreferredSize(new Dimension(60, 60));
        btLoadXML.setVerticalTextPosition(SwingConstants.BOTTOM);
        btLoadXML.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btLoadXMLActionPerformed(evt);
            }
        });
        jToolBar1.add(btLoadXML);

        jLabel5.setText("             ");
        jToolBar1.add(jLabel5);

        btSave.setFont(new java.awt.Font("Dialog", 1, 14));
        btSave.setText("SAVE NEW");
        btSave.setFocusable(false);
        btSave.setHorizontalTextPosition(SwingConstants.CENTER);
        btSave.setMaximumSize(new Dimension(60, 60));
        btSave.setMinimumSize(new Dimension(60, 60));
        btSave.setPreferredSize(new Dimension(60, 60));
        btSave.setVerticalTextPosition(SwingConstants.BOTTOM);
        btSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btSaveActionPerformed(evt);
            }
        });
        jToolBar1.add(btSave);

        jScrollPane1.setViewportView(jToolBar1);

        getContentPane().add(jScrollPane1, BorderLayout.NORTH);

        pnlList.setLayout(new BorderLayout());

        pnlListKeys.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        pnlListKeys.setLayout(new GridLayout(0, 1, 0, 10));
        pnlList.add(pnlListKeys, BorderLayout.WEST);

        pnlListValues.setLayout(new GridLayout(0, 1, 0, 10));
        pnlList.add(pnlListValues, BorderLayout.CENTER);

        jScrollPane2.setViewportView(pnlList);

        getContentPane().add(jScrollPane2, BorderLayout.CENTER);

        pack();
    }

    private void btSaveActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
        jfc.setDialogTitle(save_title);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (jfc.showSaveDialog(NorrenoTranslator.this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = jfc.getSelectedFile();

        if (file == null) {
            return;
        }

        LanguageCode lcode = newLocals.get(cWsNewLang.getSelectedIndex());
        // The output name is "<prefix>_<language>_<country>.xml", for example "editor_pt_PT.xml";
        // btLoadXMLActionPerformed splits file names in this same form.
        String filepath = file.getAbsolutePath() + File.separatorChar
                + TYPES_FILE_PREFIX[cWsTypes.getSelectedIndex()]
                + "_" + lcode.getLanguage() + "_" + lcode.getCountry() + ".xml";
        try {
            I18N_Utils.saveConvertPropertiesToXML(getPropertiesFromContainer(pnlListValues), filepath);
        } catch (ParserConfigurationException | TransformerException | MissingResourceException ex) {

            FMessages.showMessage(this, cant_save, "error");

        }
    }

    private void btResetActionPerformed(ActionEvent evt) {
        reload(true);
    }

    private void formWindowClosing(WindowEvent evt) {
        // This only ends the autosave loop once its current wait returns; a pending save can still
        // happen while the frame closes.
        this.autoThread = false;
    }

    private void btLoadXMLActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
        jfc.setDialogTitle(load_title);

        jfc.setFileFilter(new FileNameExtensionFilter("XML files", "xml"));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (jfc.showSaveDialog(NorrenoTranslator.this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = jfc.getSelectedFile();

        if (file == null) {
            return;
        }

        if (FMessages.warningYesNo(this, are_you_sure) == JOptionPane.OK_OPTION) {
            String filename = file.getName();
            // The name is split at the first "_" twice and then at the first "."; each part must
            // be present, or a warning is shown and nothing is loaded.
            int lastIndex = filename.indexOf("_");
            if (lastIndex == -1) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }

            // Getting the main TYPE_FILE
            String type = filename.substring(0, lastIndex);
            filename = filename.substring(lastIndex + 1);

            // Getting the LANGUAGE_FILE
            lastIndex = filename.indexOf("_");
            if (lastIndex == -1) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }

            String lang = filename.substring(0, lastIndex);
            filename = filename.substring(lastIndex + 1);

            // Getting the COUNTRY_FILE
            lastIndex = filename.indexOf(".");
            if (lastIndex == -1) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }

            String country = filename.substring(0, lastIndex);

            int typeIndex = -1;

            // Discover the correspondent TYPE_FILE.
            for (int i = 0; i < TYPES_FILE_PREFIX.length; i++) {
                if (type.equals(TYPES_FILE_PREFIX[i])) {
                    typeIndex = i;
                    break;
                }
            }

            if (typeIndex == -1) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }

            // Selecting the current selected Local
            lastIndex = newLocals.indexOf(new LanguageCode(lang, country));
            if (lastIndex == -1) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }

            try {
                LanguageCode lcode = newLocals.get(lastIndex);

                // The new language and the type are selected before the file is read; an
                // IOException later still leaves these selections changed.
                cWsNewLang.setSelectedIndex(lastIndex);
                cWsTypes.setSelectedIndex(typeIndex);

                // Retrives all fields and then show them into the forms
                Properties props = new Properties();
                try (FileInputStream fis = new FileInputStream(file)) {
                    props.loadFromXML(fis);
                }

                reloadLanguage(actLocals.get(cWsActLangs.getSelectedIndex()), props);
                lastIndexType = typeIndex;
            } catch (IOException ex) {
                FMessages.showMessage(this, something_went_wrong, "warning");
                return;
            }
        }
    }

    private void jlblAutoSaveMouseClicked(MouseEvent evt) {
        // The autosave thread is restarted only when it is no longer running, which happens after
        // a failed write.
        if (this.autoSaveThread == null) {
            FMessages.showMessage(this, this.trying_to_restart, "info");
            this.startAutoSave();
        }
    }

    private JButton btLoadXML;
    private JButton btReset;
    private JButton btSave;
    private ChooserWithSearch cWsActLangs;
    private ChooserWithSearch cWsNewLang;
    private ChooserWithSearch cWsTypes;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JToolBar jToolBar1;
    private JLabel jlblAutoSave;
    private JPanel pnlList;
    private JPanel pnlListKeys;
    private JPanel pnlListValues;
}
