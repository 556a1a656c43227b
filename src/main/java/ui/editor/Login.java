/*
 * Runs a modal dialog with four tabs through which the editor picks, signs in, signs out,
 * registers or recovers a user, and which also shows version and licence text. showDialog saves
 * the editor's open file and current user through FProperties, rebuilds the user list from the
 * user files in FProperties.PROPERTIES_PATH and resets the new-user form, then shows the dialog,
 * which blocks its caller until it is hidden. Picking a list entry stores it in the field user,
 * refreshes every translated text through I18N and shows that user's details; the login button
 * then checks the password of any non-default user, hands the user to the editor and leaves the
 * remote logout and login to a background thread. Registration and recovery validate their forms,
 * send them through AlgorithmiRemote and show the server's reply as HTML. The static langs list
 * and the language chooser share one order, and picking a language reloads the properties for it
 * and runs I18N again.
 */
package ui.editor;

import Services.Config;

import core.Info;

import flowchart.shape.Fshape;
import flowchart.shape.MenuPattern;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;

import i18n.utils.EditorI18N;
import i18n.utils.Fi18N;
import i18n.utils.LanguageCode;
import i18n.utils.LanguagesOfSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import server.AlgorithmiRemote;

import ui.FProperties;
import ui.components.ChooserWithSearch;
import ui.dialogs.FMessages;
import ui.flowchart.dialogs.ShapeMenuDialog;

import utils.PasswordUtils;

import Services.webservice.NorrenoMail;

/**
 * Each instance keeps the editor and the chosen user in fields between showings, and each
 * showDialog starts again from the editor's user; the static langs list is replaced whenever an
 * instance is built.
 */
public class Login extends ShapeMenuDialog implements MenuPattern {

    /**
     * Valid user codes
     */
    public static String[] userCodes = new String[]{
        "EXTERNAL",
        "IPT",
        "UNINTA"
    };
    /**
     * Index into userCodes of the code preselected in both code boxes; with the three codes listed
     * it picks "UNINTA". It must stay below userCodes.length, because I18N and updateNewUser pass
     * it to JComboBox.setSelectedIndex, which throws for an index past the end of the model.
     */
    public static int DEFAULT_USERCODE = 2;
    /**
     * Set by showDialog from its frame argument; login and logout read and change its user, so
     * showDialog must have run before either button is used.
     */
    Editor editor;
    /**
     * The user the login tab acts on: taken from the editor in showDialog, replaced by a list
     * selection or a loaded file, and handed to the editor on login.
     */
    UserName user;
    /**
     * Languages in the same order as the chooser's entries, since the code maps a chooser index
     * straight to langs.get(index); filled by the constructor and shared by all instances.
     */
    static List<LanguageCode> langs = null;
    private JButton btCreateNew;
    private JButton btLoadUser;
    private JButton btLogin;
    private JButton btLogout;
    private JButton btRecoverUser;
    private ChooserWithSearch cWsSelectLanguage;
    private JComboBox<String> cbRecoverUserCode;
    private JComboBox<String> cbUserCodeNew;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPnlPassword;
    private JPanel jPnlRecoverMail;
    private JPanel jPnlRecoverPassword;
    private JPanel jPnlRecoverUserCode;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JLabel lblAvatar;
    private JLabel lblVersion;
    private JLabel lblIcon;
    private JLabel lblLanguage;
    private JLabel lblPasswordNew;
    private JLabel lblRepeatPasswordNew;
    private JLabel lblUserCode;
    private JLabel lblUserCodeNew;
    private JLabel lblUserCountry;
    private JLabel lblUserEmail;
    private JLabel lblUserEmailNew;
    private JLabel lblUserFullName;
    private JLabel lblUserFullNameNew;
    private JLabel lblUserLang;
    private JLabel lblUserNameNew;
    private JList<UserName> lstUsers;
    private JPanel pnAbout;
    private JPanel pnData;
    private JPanel pnInformation;
    private JPanel pnInformationNewUser;
    private JPanel pnLogin;
    private JPanel pnNew;
    private JPanel pnNewUserAvatar;
    private JPanel pnRecover;
    private JPanel pnUsers;
    private JTabbedPane tabMain;
    private JPasswordField txtPassword;
    private JPasswordField txtPassword1New;
    private JPasswordField txtPassword2New;
    private JTextField txtRecoverEmail;
    private JPasswordField txtRecoverPassword;
    private JTextField txtRecoverUserCode;
    private JTextField txtUserCodeNew;
    private JLabel txtUserCountry;
    private JLabel txtUserEmail;
    private JTextField txtUserEmailNew;
    private JLabel txtUserFullName;
    private JTextField txtUserFullNameNew;
    private JLabel txtUserLanguage;
    private JTextField txtUserNameNew;
    private JLabel txtUserNumber;
    private JTextPane txtVersion;

    /**
     * Chooser title set in I18N; only the value present when the constructor calls setList reaches
     * the chooser.
     */
    private String stringTranslateLanguage;
    private static final long serialVersionUID = 201903100510L;

    /**
     * Builds the widgets, loads the language list, translates every text and fills the chooser, in
     * that order: I18N needs the widgets, and the chooser needs both langs and the translated
     * title. Any exception in this part is shown in an error box and construction goes on.
     */
    public Login() {
        try {
            initComponents();
            // setList below builds the chooser's entries from this list, so it must be loaded
            // before that call.
            langs = LanguagesOfSystem.getLanguages();
            I18N();
            // Entry 0 is selected at first; because the entries come from langs in its own order,
            // an index reported by the chooser can be used directly as an index into langs.
            cWsSelectLanguage.setList(stringTranslateLanguage,
                    LanguagesOfSystem.getLanguagesWithIcons(langs), 0);
            cWsSelectLanguage
                    .addOnChangeEventListener(new ChooserWithSearch.OnChangeListener() {
                        public void onOrientationChange(int orientation) {
                        }

                        // The index is read back from the chooser and mapped into langs;
                        // FProperties is reloaded for that language and country before I18N runs
                        // again, and reloadI18N then refreshes the chooser's own texts.
                        public void onSelectedChange(int index, Object obj) {
                            LanguageCode lang = langs.get(cWsSelectLanguage
                                    .getSelectedIndex());
                            FProperties
                                    .load(lang.getLanguage(), lang.getCountry());
                            I18N();
                            cWsSelectLanguage.reloadI18N();
                        }
                    });
        } catch (Exception e) {
            FMessages.showMessage(null, e.getMessage(), "Login initComponents",
                    "error");
        }
        setResizable(true);
        // Pressing Enter in the password field runs the same login as the button; passing null is
        // fine because btLoginActionPerformed never reads its argument.
        txtPassword.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                btLoginActionPerformed(null);
            }
        });
    }

    /**
     * Refreshes every visible text from the current translations. It runs again on each language
     * change and each list selection, so everything it sets must be safe to repeat: borders,
     * labels and tabs are simply replaced, and the about pane is rebuilt from scratch rather than
     * added to.
     */
    @Override
    public void I18N() {
        stringTranslateLanguage = Fi18N
                .get("PROPERTIES.tab.language");
        setTitle(EditorI18N.get("LOGIN.window.title"));
        // A failure to load the window icon is swallowed, and the previous icon stays.
        try {
            setIconImage(EditorI18N.loadIcon("LOGIN.window.icon", 16)
                    .getImage());
        } catch (Exception e) {
        }
        lblVersion.setText(Info.getVersion());
        pnUsers.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.users.list")));
        pnInformation.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.users.info")));
        EditorI18N.loadLabel(lblUserFullName, "LOGIN.label.fullName");
        EditorI18N.loadLabel(lblUserCode, "LOGIN.label.code");
        EditorI18N.loadLabel(lblUserEmail, "LOGIN.label.email");
        EditorI18N.loadLabel(lblUserLang, "LOGIN.label.language");
        EditorI18N.loadLabel(lblUserCountry, "LOGIN.label.country");
        jPnlPassword.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.label.password.title")));
        EditorI18N.loadLabel(lblUserNameNew, "LOGIN.label.username");
        EditorI18N.loadLabel(lblUserFullNameNew, "LOGIN.label.fullName");
        EditorI18N.loadLabel(lblUserCodeNew, "LOGIN.label.code");
        EditorI18N.loadLabel(lblUserEmailNew, "LOGIN.label.email");
        EditorI18N.loadLabel(lblUserFullName, "LOGIN.label.fullName");
        // The new-user form is filled with defaults only while the dialog is hidden. While it is
        // shown, a language picked in its chooser or a user picked in the list keeps what was typed.
        if (!isVisible()) {
            txtUserNameNew.setText(Fi18N.get("PROPERTIES.userName.default"));
            txtUserFullNameNew.setText(Fi18N.get("PROPERTIES.userFullName.default"));
            // A fresh model replaces the entries set in initComponents and resets the selection to
            // DEFAULT_USERCODE.
            DefaultComboBoxModel<String> codesModel = new DefaultComboBoxModel<>();
            for (int i = 0; i < userCodes.length; i++) {
                codesModel.addElement(userCodes[i]);
            }
            // Both code boxes get the same model object, so the selected code is stored once and a
            // choice made in either box shows in both.
            cbUserCodeNew.setModel(codesModel);
            cbUserCodeNew.setSelectedIndex(DEFAULT_USERCODE);
            cbRecoverUserCode.setModel(codesModel);
            cbRecoverUserCode.setSelectedIndex(DEFAULT_USERCODE);
            // The read-only text field mirrors the selected code, "UNINTA" for DEFAULT_USERCODE 2,
            // and getNewUser reads the code from this field.
            txtUserCodeNew.setText(cbUserCodeNew.getItemAt(cbUserCodeNew
                    .getSelectedIndex()));
            txtUserEmailNew.setText(Fi18N.get("PROPERTIES.userEmail.default"));
            lblAvatar.setIcon(Fi18N.loadKeyIcon(
                    "PROPERTIES.userAvatar.icon",
                    128));
            txtPassword1New.setText("");
            txtPassword2New.setText("");
        }
        jPnlRecoverMail.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.label.email.title")));
        jPnlRecoverPassword.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.label.password.title")));
        jPnlRecoverUserCode.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.label.code.title")));
        EditorI18N.loadLabel(lblUserCode, "LOGIN.label.code");
        EditorI18N.loadLabel(lblUserEmail, "LOGIN.label.email");
        EditorI18N.loadLabel(lblLanguage, "LOGIN.label.language");
        EditorI18N.loadLabel(lblPasswordNew, "LOGIN.label.password");
        EditorI18N.loadLabel(lblRepeatPasswordNew,
                "LOGIN.label.password2");
        // Tab indices 0 to 3 follow the order in which initComponents adds the login, new-user,
        // recover and about panels; reordering the tabs there means changing these indices too.
        EditorI18N.loadTab(tabMain, "LOGIN.tab.login", 0, SIZE_TABS);
        EditorI18N.loadTab(tabMain, "LOGIN.tab.newUser", 1,
                SIZE_TABS);
        EditorI18N.loadTab(tabMain, "LOGIN.tab.recoverUser", 2,
                SIZE_TABS);
        EditorI18N.loadTab(tabMain, "LOGIN.tab.about", 3, SIZE_TABS);
        pnNewUserAvatar.setBorder(BorderFactory.createTitledBorder(EditorI18N
                .get("LOGIN.users.photo")));
        EditorI18N.loadResource(btLoadUser,
                "LOGIN.button.loadUser", SIZE_BUTTONS * 2);
        EditorI18N.loadResource(btLogin, "LOGIN.button.login",
                SIZE_BUTTONS * 2);
        EditorI18N.loadResource(btLogout, "LOGIN.button.logout",
                SIZE_BUTTONS * 2);
        EditorI18N.loadResource(btCreateNew,
                "LOGIN.button.createUser", SIZE_BUTTONS * 2);
        EditorI18N.loadResource(btRecoverUser,
                "LOGIN.tab.recoverUser", SIZE_BUTTONS * 2);
        txtVersion.setText(Config.getTxtVersion());
        appendToPane(Info.getCopyright() + "\n\n\n", Color.DARK_GRAY);
        appendToPane(Info.getLicence() + "\n", Color.RED);
        appendToPane("\n\nLicence    : \n", Color.BLACK);
        appendToPane(Info.getVersion(), Color.RED);
        appendToPane("\nVersion     : ", Color.BLACK);
    }

    /**
     * Inserts bold coloured text at the start of the version pane
     *
     * @param msg text to insert
     * @param c foreground colour
     */
    private void appendToPane(String msg, Color c) {
        //Compose attributes
        StyleContext sc = StyleContext.getDefaultStyleContext();
        // Colour, white background and bold are layered onto the immutable empty set; each
        // addAttribute returns a new set, so the result must be reassigned every time.
        AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);

        aset = sc.addAttribute(aset, StyleConstants.Background, Color.WHITE);
        aset = sc.addAttribute(aset, StyleConstants.Bold, true);

        //Insert the text at the start
        // JTextComponent.replaceSelection does nothing on a non-editable component, so the pane is
        // made editable only for this insert and locked again right after.
        txtVersion.setEditable(true);
        txtVersion.setCaretPosition(0);
        // With no selection, setCharacterAttributes sets the pane's input attributes, which
        // replaceSelection then applies to the inserted text; false merges the new colour,
        // background and bold into the input attributes instead of clearing them first.
        txtVersion.setCharacterAttributes(aset, false);
        txtVersion.replaceSelection(msg);
        txtVersion.setEditable(false);
    }

    @Override
    public void showDialog(Fshape f, int x, int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Prepares and shows the dialog for the given window, which must be an Editor; a failed cast,
     * or any other exception before showing, is reported in an error box and the dialog is still
     * shown. Because initComponents makes the dialog application-modal, setVisible(true) returns
     * only after login or logout hides it or the window is closed.
     */
    public void showDialog(JFrame edt) {

        try {
            setLocationRelativeTo(edt);

            editor = (Editor) edt;
            user = editor.user;

            // The editor's open file and current user are saved before anything else, so they are
            // stored even if the dialog ends with a different user.
            FProperties.setLastOpenedFile(editor.myProgram.getFileName());
            FProperties.setUser(user);
            FProperties.save();

            // Runs while the dialog is still hidden, so the I18N call set off by the list
            // selection also resets the new-user form; updateNewUser then resets it once more and
            // picks the default user's language in the chooser.
            loadUsers();
            updateNewUser(UserName.getDefaultUser());
        } catch (Exception e) {
            FMessages.showMessage(null, e.getMessage(),
                    "Login showDialog", "error");
        }
        setVisible(true);

    }

    /**
     * Resets the new-user and recover forms to their default texts and preselects
     * DEFAULT_USERCODE. It then selects in the chooser the first language whose language and
     * country both equal, ignoring case, those of the given user. The parameter only drives that
     * language choice and hides the field user.
     */
    public void updateNewUser(UserName user) {
        txtUserNameNew.setText(Fi18N.get("PROPERTIES.userName.default"));
        txtUserFullNameNew.setText(Fi18N.get("PROPERTIES.userFullName.default"));
        cbUserCodeNew.setSelectedIndex(DEFAULT_USERCODE);
        txtUserCodeNew.setText(cbUserCodeNew.getItemAt(cbUserCodeNew
                .getSelectedIndex()));
        txtUserEmailNew.setText(Fi18N.get("PROPERTIES.userEmail.default"));
        lblAvatar.setIcon(Fi18N.loadKeyIcon(
                "PROPERTIES.userAvatar.icon",
                128));
        txtPassword1New.setText("");
        txtPassword2New.setText("");

        // Copies the code the recover box currently holds, so the read-only text field matches the
        // box.
        txtRecoverUserCode.setText(cbRecoverUserCode.getItemAt(cbRecoverUserCode
                .getSelectedIndex()));
        txtRecoverEmail.setText(Fi18N.get("PROPERTIES.userEmail.default"));

        // The first match wins, and with no match the chooser keeps its current entry. A user with
        // language "en" and country "US" matches an entry stored as "EN" and "us".
        for (int i = 0; i < langs.size(); i++) {
            LanguageCode lang = langs.get(i);
            if (lang.getCountry().equalsIgnoreCase(user.getCountry())
                    && lang.getLanguage().equalsIgnoreCase(user.getLanguageCode())) {
                cWsSelectLanguage.setSelectedIndex(i);
                break;
            }
        }

        txtUserNameNewCaretUpdate(null);
    }

    /**
     * Builds the login, new-user, recover and about tabs in that order, with placeholder texts
     * that I18N replaces later. The window disposes itself on close and blocks the whole
     * application while shown; pack at the end sizes it from the preferred sizes set here.
     */
    private void initComponents() {

        lblVersion = new JLabel();
        tabMain = new JTabbedPane();
        pnLogin = new JPanel();
        jPanel6 = new JPanel();
        btLogin = new JButton();
        btLogout = new JButton();
        btLoadUser = new JButton();
        jPanel7 = new JPanel();
        jScrollPane3 = new JScrollPane();
        pnInformation = new JPanel();
        lblIcon = new JLabel();
        jScrollPane6 = new JScrollPane();
        jPanel2 = new JPanel();
        jPanel17 = new JPanel();
        lblUserFullName = new JLabel();
        txtUserFullName = new JLabel();
        jPanel18 = new JPanel();
        lblUserCode = new JLabel();
        txtUserNumber = new JLabel();
        jPanel19 = new JPanel();
        lblUserEmail = new JLabel();
        txtUserEmail = new JLabel();
        jPanel20 = new JPanel();
        lblUserLang = new JLabel();
        txtUserLanguage = new JLabel();
        jPanel21 = new JPanel();
        lblUserCountry = new JLabel();
        txtUserCountry = new JLabel();
        jPanel16 = new JPanel();
        jPnlPassword = new JPanel();
        txtPassword = new JPasswordField();
        pnUsers = new JPanel();
        jScrollPane1 = new JScrollPane();
        lstUsers = new JList<>();
        pnNew = new JPanel();
        jScrollPane4 = new JScrollPane();
        pnInformationNewUser = new JPanel();
        pnData = new JPanel();
        jPanel8 = new JPanel();
        lblUserNameNew = new JLabel();
        txtUserNameNew = new JTextField();
        jPanel9 = new JPanel();
        lblUserFullNameNew = new JLabel();
        txtUserFullNameNew = new JTextField();
        jPanel10 = new JPanel();
        lblUserCodeNew = new JLabel();
        txtUserCodeNew = new JTextField();
        cbUserCodeNew = new JComboBox<>();
        jPanel11 = new JPanel();
        lblUserEmailNew = new JLabel();
        txtUserEmailNew = new JTextField();
        jPanel12 = new JPanel();
        lblLanguage = new JLabel();
        cWsSelectLanguage = new ChooserWithSearch();
        jPanel15 = new JPanel();
        jPanel13 = new JPanel();
        lblPasswordNew = new JLabel();
        txtPassword1New = new JPasswordField();
        jPanel14 = new JPanel();
        lblRepeatPasswordNew = new JLabel();
        txtPassword2New = new JPasswordField();
        pnNewUserAvatar = new JPanel();
        lblAvatar = new JLabel();
        btCreateNew = new JButton();
        pnRecover = new JPanel();
        jLabel8 = new JLabel();
        jPanel5 = new JPanel();
        jScrollPane5 = new JScrollPane();
        jPanel1 = new JPanel();
        btRecoverUser = new JButton();
        jPanel4 = new JPanel();
        jPnlRecoverMail = new JPanel();
        txtRecoverEmail = new JTextField();
        jPnlRecoverUserCode = new JPanel();
        cbRecoverUserCode = new JComboBox<>();
        txtRecoverUserCode = new JTextField();
        jPnlRecoverPassword = new JPanel();
        txtRecoverPassword = new JPasswordField();
        pnAbout = new JPanel();
        jScrollPane7 = new JScrollPane();
        txtVersion = new JTextPane();
        jLabel7 = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new Dimension(700, 500));
        setMinimumSize(new Dimension(400, 300));
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setPreferredSize(new Dimension(700, 500));

        lblVersion.setText("version");
        lblVersion.setMinimumSize(new Dimension(35, 20));
        lblVersion.setPreferredSize(new Dimension(35, 20));
        // The version label sits below the tabs; I18N replaces its placeholder with
        // Info.getVersion().
        getContentPane().add(lblVersion, BorderLayout.SOUTH);

        // Scroll layout keeps the four tabs on one row, scrolling instead of wrapping when the
        // window is narrow.
        tabMain.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabMain.setMinimumSize(new Dimension(200, 200));
        tabMain.setPreferredSize(new Dimension(775, 513));

        pnLogin.setLayout(new BorderLayout());

        jPanel6.setFocusable(false);
        jPanel6.setMinimumSize(new Dimension(209, 70));
        jPanel6.setPreferredSize(new Dimension(209, 70));
        // One row of three equal cells with 10-pixel gaps holds the login, logout and load
        // buttons.
        jPanel6.setLayout(new GridLayout(1, 3, 10, 10));

        btLogin.setText("login");
        btLogin.setFocusable(false);
        btLogin.setHorizontalTextPosition(SwingConstants.RIGHT);
        btLogin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btLoginActionPerformed(evt);
            }
        });
        jPanel6.add(btLogin);

        btLogout.setText("logout");
        btLogout.setFocusable(false);
        btLogout.setHorizontalTextPosition(SwingConstants.RIGHT);
        btLogout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btLogoutActionPerformed(evt);
            }
        });
        jPanel6.add(btLogout);

        btLoadUser.setText("load");
        btLoadUser.setFocusable(false);
        btLoadUser.setHorizontalTextPosition(SwingConstants.RIGHT);
        btLoadUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btLoadUserActionPerformed(evt);
            }
        });
        jPanel6.add(btLoadUser);

        pnLogin.add(jPanel6, BorderLayout.SOUTH);

        jPanel7.setMinimumSize(new Dimension(299, 290));
        jPanel7.setPreferredSize(new Dimension(606, 325));
        jPanel7.setLayout(new BorderLayout());

        pnInformation.setBorder(BorderFactory.createTitledBorder("Information"));
        pnInformation.setMinimumSize(new Dimension(200, 300));
        pnInformation.setPreferredSize(new Dimension(0, 300));
        pnInformation.setLayout(new BorderLayout(0, 5));

        lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
        lblIcon.setIcon(new ImageIcon(getClass().getResource("/ui/images/user/user.png"))); // NOI18N
        lblIcon.setVerticalAlignment(SwingConstants.BOTTOM);
        lblIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        lblIcon.setMinimumSize(new Dimension(34, 100));
        lblIcon.setPreferredSize(new Dimension(34, 100));
        lblIcon.setVerticalTextPosition(SwingConstants.BOTTOM);
        pnInformation.add(lblIcon, BorderLayout.NORTH);

        jPanel2.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        jPanel2.setMinimumSize(new Dimension(300, 150));
        jPanel2.setName(""); // NOI18N
        jPanel2.setPreferredSize(new Dimension(300, 150));
        // Five rows, one per user detail, each a BorderLayout with the caption on the west and the
        // value in the centre; the value labels start as two spaces and are filled by showUser.
        jPanel2.setLayout(new GridLayout(5, 1, 5, 5));

        jPanel17.setLayout(new BorderLayout());

        lblUserFullName.setText("name");
        lblUserFullName.setMinimumSize(new Dimension(85, 14));
        lblUserFullName.setPreferredSize(new Dimension(85, 14));
        jPanel17.add(lblUserFullName, BorderLayout.WEST);

        txtUserFullName.setText("  ");
        jPanel17.add(txtUserFullName, BorderLayout.CENTER);

        jPanel2.add(jPanel17);

        jPanel18.setLayout(new BorderLayout());

        lblUserCode.setText("code");
        lblUserCode.setMinimumSize(new Dimension(85, 14));
        lblUserCode.setPreferredSize(new Dimension(85, 14));
        jPanel18.add(lblUserCode, BorderLayout.WEST);

        txtUserNumber.setText("  ");
        jPanel18.add(txtUserNumber, BorderLayout.CENTER);

        jPanel2.add(jPanel18);

        jPanel19.setLayout(new BorderLayout());

        lblUserEmail.setText("email");
        lblUserEmail.setMinimumSize(new Dimension(85, 14));
        lblUserEmail.setPreferredSize(new Dimension(85, 14));
        jPanel19.add(lblUserEmail, BorderLayout.WEST);

        txtUserEmail.setText("  ");
        jPanel19.add(txtUserEmail, BorderLayout.CENTER);

        jPanel2.add(jPanel19);

        jPanel20.setLayout(new BorderLayout());

        lblUserLang.setText("Language          ");
        lblUserLang.setMinimumSize(new Dimension(85, 14));
        lblUserLang.setPreferredSize(new Dimension(85, 14));
        jPanel20.add(lblUserLang, BorderLayout.WEST);

        txtUserLanguage.setText("  ");
        jPanel20.add(txtUserLanguage, BorderLayout.CENTER);

        jPanel2.add(jPanel20);

        jPanel21.setLayout(new BorderLayout());

        lblUserCountry.setText("country");
        lblUserCountry.setMinimumSize(new Dimension(85, 14));
        lblUserCountry.setPreferredSize(new Dimension(85, 14));
        jPanel21.add(lblUserCountry, BorderLayout.WEST);

        txtUserCountry.setText("  ");
        jPanel21.add(txtUserCountry, BorderLayout.CENTER);

        jPanel2.add(jPanel21);

        jScrollPane6.setViewportView(jPanel2);

        pnInformation.add(jScrollPane6, BorderLayout.CENTER);

        jScrollPane3.setViewportView(pnInformation);

        jPanel7.add(jScrollPane3, BorderLayout.CENTER);

        jPanel16.setMinimumSize(new Dimension(200, 96));
        jPanel16.setPreferredSize(new Dimension(200, 245));
        jPanel16.setLayout(new BorderLayout());

        jPnlPassword.setBorder(BorderFactory.createTitledBorder("password"));
        jPnlPassword.setMinimumSize(new Dimension(18, 50));
        jPnlPassword.setPreferredSize(new Dimension(100, 50));
        jPnlPassword.setLayout(new GridLayout(1, 0));
        jPnlPassword.add(txtPassword);

        jPanel16.add(jPnlPassword, BorderLayout.SOUTH);

        pnUsers.setBorder(BorderFactory.createTitledBorder("users"));
        pnUsers.setLayout(new BorderLayout());

        // Single selection keeps the field user tied to one entry, and each settled selection
        // change goes through lstUsersValueChanged.
        lstUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstUsers.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstUsersValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(lstUsers);

        pnUsers.add(jScrollPane1, BorderLayout.CENTER);

        jPanel16.add(pnUsers, BorderLayout.CENTER);

        jPanel7.add(jPanel16, BorderLayout.WEST);

        pnLogin.add(jPanel7, BorderLayout.CENTER);

        tabMain.addTab("tab1", pnLogin);

        pnNew.setLayout(new BorderLayout());

        pnInformationNewUser.setBorder(BorderFactory.createTitledBorder("Information"));
        pnInformationNewUser.setMinimumSize(new Dimension(200, 250));
        pnInformationNewUser.setPreferredSize(new Dimension(200, 250));
        pnInformationNewUser.setLayout(new BorderLayout());

        // Zero rows and one column make every added panel a full-width row of equal height, the
        // blank spacer jPanel15 included.
        pnData.setLayout(new GridLayout(0, 1, 5, 5));

        jPanel8.setLayout(new BorderLayout());

        lblUserNameNew.setText("username");
        lblUserNameNew.setPreferredSize(new Dimension(85, 14));
        jPanel8.add(lblUserNameNew, BorderLayout.WEST);

        txtUserNameNew.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                txtUserNameNewCaretUpdate(evt);
            }
        });
        txtUserNameNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUserNameNewActionPerformed(evt);
            }
        });
        jPanel8.add(txtUserNameNew, BorderLayout.CENTER);

        pnData.add(jPanel8);

        jPanel9.setLayout(new BorderLayout());

        lblUserFullNameNew.setText("name");
        lblUserFullNameNew.setMinimumSize(new Dimension(85, 14));
        lblUserFullNameNew.setPreferredSize(new Dimension(85, 14));
        jPanel9.add(lblUserFullNameNew, BorderLayout.WEST);

        txtUserFullNameNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUserFullNameNewActionPerformed(evt);
            }
        });
        jPanel9.add(txtUserFullNameNew, BorderLayout.CENTER);

        pnData.add(jPanel9);

        jPanel10.setLayout(new BorderLayout());

        lblUserCodeNew.setText("Number");
        lblUserCodeNew.setMinimumSize(new Dimension(85, 14));
        lblUserCodeNew.setPreferredSize(new Dimension(85, 14));
        jPanel10.add(lblUserCodeNew, BorderLayout.WEST);

        // The code field cannot be typed into; it only mirrors the combo box through
        // cbUserCodeNewActionPerformed.
        txtUserCodeNew.setEditable(false);
        txtUserCodeNew.setAutoscrolls(false);
        jPanel10.add(txtUserCodeNew, BorderLayout.EAST);

        cbUserCodeNew.setModel(new DefaultComboBoxModel<>(new String[] { "EXTERNAL", "LEI2020", "TPSI2020", "IPT", " ", " " }));
        cbUserCodeNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbUserCodeNewActionPerformed(evt);
            }
        });
        jPanel10.add(cbUserCodeNew, BorderLayout.CENTER);

        pnData.add(jPanel10);

        jPanel11.setLayout(new BorderLayout());

        lblUserEmailNew.setText("email");
        lblUserEmailNew.setMinimumSize(new Dimension(85, 14));
        lblUserEmailNew.setPreferredSize(new Dimension(85, 14));
        jPanel11.add(lblUserEmailNew, BorderLayout.WEST);

        txtUserEmailNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUserEmailNewActionPerformed(evt);
            }
        });
        jPanel11.add(txtUserEmailNew, BorderLayout.CENTER);

        pnData.add(jPanel11);

        jPanel12.setLayout(new BorderLayout());

        lblLanguage.setText("Language");
        lblLanguage.setMinimumSize(new Dimension(85, 14));
        lblLanguage.setPreferredSize(new Dimension(85, 14));
        jPanel12.add(lblLanguage, BorderLayout.WEST);

        jPanel12.add(cWsSelectLanguage, BorderLayout.CENTER);

        pnData.add(jPanel12);

        // jPanel15 holds no components; its GroupLayout only sets a stretchable gap of 329 by 35
        // pixels, so it shows as an empty row between the language and password rows.
        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 329, Short.MAX_VALUE)
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
        );

        pnData.add(jPanel15);

        jPanel13.setLayout(new BorderLayout());

        lblPasswordNew.setText(" Password");
        lblPasswordNew.setMinimumSize(new Dimension(85, 14));
        lblPasswordNew.setPreferredSize(new Dimension(85, 14));
        jPanel13.add(lblPasswordNew, BorderLayout.WEST);

        jPanel13.add(txtPassword1New, BorderLayout.CENTER);

        pnData.add(jPanel13);

        jPanel14.setLayout(new BorderLayout());

        lblRepeatPasswordNew.setText("Repeat Password");
        lblRepeatPasswordNew.setMinimumSize(new Dimension(85, 14));
        lblRepeatPasswordNew.setPreferredSize(new Dimension(85, 14));
        jPanel14.add(lblRepeatPasswordNew, BorderLayout.WEST);

        jPanel14.add(txtPassword2New, BorderLayout.CENTER);

        pnData.add(jPanel14);

        pnInformationNewUser.add(pnData, BorderLayout.CENTER);

        pnNewUserAvatar.setBorder(BorderFactory.createTitledBorder("Foto"));
        pnNewUserAvatar.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        pnNewUserAvatar.setMinimumSize(new Dimension(150, 151));
        pnNewUserAvatar.setPreferredSize(new Dimension(150, 163));
        // A click on the photo panel opens the image picker in pnNewUserAvatarMouseClicked.
        pnNewUserAvatar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                pnNewUserAvatarMouseClicked(evt);
            }
        });
        pnNewUserAvatar.setLayout(new BorderLayout());

        lblAvatar.setHorizontalAlignment(SwingConstants.CENTER);
        // This icon is only the starting photo: I18N while hidden and updateNewUser replace it
        // with the translated default, and the picker with a chosen image.
        lblAvatar.setIcon(new ImageIcon(getClass().getResource("/ui/images/user/pirate2_user.png"))); // NOI18N
        lblAvatar.setPreferredSize(new Dimension(140, 140));
        pnNewUserAvatar.add(lblAvatar, BorderLayout.CENTER);

        pnInformationNewUser.add(pnNewUserAvatar, BorderLayout.EAST);

        jScrollPane4.setViewportView(pnInformationNewUser);

        pnNew.add(jScrollPane4, BorderLayout.CENTER);

        btCreateNew.setText("create");
        btCreateNew.setFocusable(false);
        btCreateNew.setHorizontalTextPosition(SwingConstants.RIGHT);
        btCreateNew.setMinimumSize(new Dimension(63, 70));
        btCreateNew.setPreferredSize(new Dimension(63, 70));
        btCreateNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCreateNewActionPerformed(evt);
            }
        });
        pnNew.add(btCreateNew, BorderLayout.SOUTH);

        tabMain.addTab("tab2", pnNew);

        pnRecover.setLayout(new BorderLayout());

        jLabel8.setBackground(new Color(255, 255, 255));
        jLabel8.setIcon(new ImageIcon(getClass().getResource("/ui/images/ipt/ipttlong.png"))); // NOI18N
        jLabel8.setOpaque(true);
        pnRecover.add(jLabel8, BorderLayout.SOUTH);

        jPanel5.setLayout(new BorderLayout());

        jPanel1.setMinimumSize(new Dimension(200, 300));
        jPanel1.setPreferredSize(new Dimension(200, 200));
        jPanel1.setLayout(new BorderLayout());

        btRecoverUser.setText("Recover User");
        btRecoverUser.setHorizontalTextPosition(SwingConstants.RIGHT);
        btRecoverUser.setMinimumSize(new Dimension(97, 70));
        btRecoverUser.setPreferredSize(new Dimension(97, 70));
        btRecoverUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRecoverUserActionPerformed(evt);
            }
        });
        jPanel1.add(btRecoverUser, BorderLayout.SOUTH);

        jPanel4.setMinimumSize(new Dimension(18, 150));
        jPanel4.setPreferredSize(new Dimension(200, 150));
        jPanel4.setRequestFocusEnabled(false);
        jPanel4.setLayout(new GridLayout(0, 1));

        jPnlRecoverMail.setBorder(BorderFactory.createTitledBorder("Email"));
        jPnlRecoverMail.setLayout(new GridLayout(1, 0));
        jPnlRecoverMail.add(txtRecoverEmail);

        jPanel4.add(jPnlRecoverMail);

        jPnlRecoverUserCode.setBorder(BorderFactory.createTitledBorder("Number"));
        jPnlRecoverUserCode.setLayout(new BorderLayout());

        cbRecoverUserCode.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbRecoverUserCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbRecoverUserCodeActionPerformed(evt);
            }
        });
        jPnlRecoverUserCode.add(cbRecoverUserCode, BorderLayout.CENTER);

        // Read-only and skipped by focus traversal; its text comes from the recover code box and
        // goes into the recovery request.
        txtRecoverUserCode.setEditable(false);
        txtRecoverUserCode.setFocusable(false);
        jPnlRecoverUserCode.add(txtRecoverUserCode, BorderLayout.EAST);

        jPanel4.add(jPnlRecoverUserCode);

        jPnlRecoverPassword.setBorder(BorderFactory.createTitledBorder(" Password"));
        jPnlRecoverPassword.setLayout(new GridLayout(1, 0));
        jPnlRecoverPassword.add(txtRecoverPassword);

        jPanel4.add(jPnlRecoverPassword);

        jPanel1.add(jPanel4, BorderLayout.CENTER);

        jScrollPane5.setViewportView(jPanel1);

        jPanel5.add(jScrollPane5, BorderLayout.CENTER);

        pnRecover.add(jPanel5, BorderLayout.CENTER);

        tabMain.addTab("tab3", pnRecover);

        pnAbout.setBackground(new Color(255, 255, 255));
        pnAbout.setLayout(new BorderLayout());

        // The about pane is read-only; appendToPane lifts this only around each insert.
        txtVersion.setEditable(false);
        jScrollPane7.setViewportView(txtVersion);

        pnAbout.add(jScrollPane7, BorderLayout.CENTER);

        jLabel7.setIcon(new ImageIcon(getClass().getResource("/ui/images/logo_large.png"))); // NOI18N
        pnAbout.add(jLabel7, BorderLayout.SOUTH);

        tabMain.addTab("tab4", pnAbout);

        getContentPane().add(tabMain, BorderLayout.CENTER);

        pack();
    }

    /**
     * Logs in the user selected in the list. Only a non-default user has the typed password
     * checked; a wrong one shows a warning and keeps the dialog open. The editor gets the new user
     * at once and the dialog hides, while the remote logout, login and save run on a separate
     * thread, so the dialog does not wait for the server.
     */
    private void btLoginActionPerformed(ActionEvent evt) {
        String pss = new String(txtPassword.getPassword());
        if (!user.isDefaultUser() && !user.isPasswordOK(pss)) {
            FMessages.showMessage(this, Fi18N.get("PROPERTIES.passwordWrong"),
                    FMessages.getDefaultTitle(), "warning");
            return;
        }
        // The editor's current user is captured before editor.setUser below changes it, so the
        // thread logs out the earlier user even if it starts only after that call.
        UserName previous = editor.user;
        new Thread(() -> {
            if (!previous.isDefaultUser()) {
                AlgorithmiRemote.logoutUser(previous);
            }
            // The lambda reads the field user when the thread runs, not when it is created, and
            // what the server returns is what FProperties.save stores.
            UserName remoteUser = AlgorithmiRemote.loginUser(user);
            FProperties.save(remoteUser);

        }).start();

        // The running version is stamped on the user before it reaches the editor.
        user.norrenoVersion = Info.getVersion();
        editor.setUser(user);
        setVisible(false);
    }

    private void lstUsersValueChanged(ListSelectionEvent evt) {
        // Acts only on the final event of a selection change and only while an entry is selected,
        // so a cleared selection or a drag across entries does not reset the forms.
        if (lstUsers.getSelectedIndex() >= 0 && !evt.getValueIsAdjusting()) {
            user = lstUsers.getSelectedValue();
            // Besides refreshing labels, I18N also resets the about pane, and, while the dialog
            // is hidden, the new-user form and the code boxes.
            I18N();
            showUser(user);
            txtPassword.requestFocus();
        }
    }

    /**
     * Signs out only when the editor holds a non-default user and then gives the editor the
     * default user; unlike login, the remote call runs on the event thread. The dialog hides in
     * both cases.
     */
    private void btLogoutActionPerformed(ActionEvent evt) {
        if (!editor.user.isDefaultUser()) {
            AlgorithmiRemote.logoutUser(editor.user);
            editor.setUser(UserName.getDefaultUser());
        }
        setVisible(false);
    }

    private void txtUserNameNewCaretUpdate(CaretEvent evt) {
    }

    private void pnNewUserAvatarMouseClicked(MouseEvent evt) {
        ImageIcon img = ImageUtils.selectImageFromFile();
        if (img != null) {
            // The chosen image goes into lblAvatar, which getNewUser reads. A null result leaves it
            // unchanged.
            lblAvatar.setIcon(img);
        }
    }

    /**
     * Imports a user file picked from the properties folder, filtered by the user-file extension;
     * cancelling the chooser changes nothing.
     */
    private void btLoadUserActionPerformed(ActionEvent evt) {
        JFileChooser fileUser = new JFileChooser(
                FProperties.PROPERTIES_PATH);
        fileUser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileUser.setFileFilter(new FileNameExtensionFilter(Fi18N
                .get("LAUNCHER.selectUser.title"),
                FProperties.PROPERTIES_USER_EXTENSION));
        int resp = fileUser.showOpenDialog(this);
        if (resp == JFileChooser.APPROVE_OPTION) {
            try {
                String filename = fileUser.getSelectedFile().getAbsolutePath();
                // The chosen file is loaded, saved through FProperties.save and made the current
                // user, so loadUsers lists and selects it. An error is shown, and the list stays as
                // it was.
                UserName userL = FProperties.loadFromFile(filename);
                FProperties.save(userL);
                user = userL;
                loadUsers();
            } catch (Exception e) {
                FMessages.showMessage(this, e.getMessage(), "Login loadUser", "error");
            }
        }
    }

    /**
     * Sends a recovery request once the email passes validation; a bad email shows a warning
     * quoting the typed text and returns focus to the field. The request is one string of the
     * trimmed email, the code from the read-only code field and the password hash, joined by
     * single spaces: for code IPT it reads the email, a space, IPT, a space and the hash. The
     * reply is shown as HTML and the login tab is selected whatever it says.
     */
    private void btRecoverUserActionPerformed(ActionEvent evt) {
        // Check email
        if (!NorrenoMail.validateEmail(txtRecoverEmail.getText().trim())) {
            FMessages.showWarningKeyEditor("LOGIN.exception.emailInvalid",
                    new String[]{txtRecoverEmail.getText()});
            txtRecoverEmail.requestFocus();
            return;
        }
        // Recover user
        String msg = AlgorithmiRemote.recoverUser(txtRecoverEmail.getText().trim()
                + " " + txtRecoverUserCode.getText() + " "
                + PasswordUtils.getHash(new String(txtRecoverPassword.getPassword())));

        FMessages.showHTMLMessage(this, msg);
        tabMain.setSelectedComponent(pnLogin);

    }

    /**
     * Registers the filled-in user with the server. getNewUser returns null after showing its own
     * warning, and then nothing is sent; otherwise the reply is shown as HTML, the list is rebuilt
     * from the user files then on disk and the login tab is selected.
     */
    private void btCreateNewActionPerformed(ActionEvent evt) {
        UserName newUser = getNewUser();
        if (newUser != null) {
            String msg = AlgorithmiRemote.createNewUser(newUser);
            FMessages.showHTMLMessage(this, msg);
            loadUsers();
            tabMain.setSelectedComponent(pnLogin);
        }
    }

    private void txtUserNameNewActionPerformed(ActionEvent evt) {
    }

    private void txtUserFullNameNewActionPerformed(ActionEvent evt) {
    }

    private void txtUserEmailNewActionPerformed(ActionEvent evt) {
    }

    /**
     * Keeps the read-only code field equal to the chosen code; getNewUser reads the field, not the
     * box.
     */
    private void cbUserCodeNewActionPerformed(ActionEvent evt) {
        txtUserCodeNew.setText(cbUserCodeNew.getSelectedItem().toString());
    }

    /**
     * Same mirroring for the recover tab, whose text field feeds the recovery request.
     */
    private void cbRecoverUserCodeActionPerformed(ActionEvent evt) {
        txtRecoverUserCode.setText(cbRecoverUserCode.getSelectedItem().toString());
    }

    /**
     * Validates the new-user form and builds the user from it, or shows a warning, focuses the
     * offending field and returns null. Checks run in order, non-blank username, non-blank full
     * name, valid email, equal passwords, and the first failure stops. Trimming is used only for
     * the checks, so "  guest " passes and is stored with its spaces.
     */
    public UserName getNewUser() {
        if (txtUserNameNew.getText().trim().isEmpty()) {
            FMessages.showWarningKeyEditor("LOGIN.exception.userEmpty",
                    new String[]{""});
            txtUserNameNew.requestFocus();
            return null;
        }
        if (txtUserFullNameNew.getText().trim().isEmpty()) {
            FMessages.showWarningKeyEditor("LOGIN.exception.nameEmpty",
                    new String[]{""});
            txtUserFullNameNew.requestFocus();
            return null;
        }
        if (!NorrenoMail.validateEmail(txtUserEmailNew.getText().trim())) {
            FMessages.showWarningKeyEditor("LOGIN.exception.emailInvalid",
                    new String[]{txtUserEmailNew.getText()});
            txtUserEmailNew.requestFocus();
            return null;
        }
        // Arrays.equals compares the two char arrays element by element, so two empty fields count
        // as matching and an empty password is hashed.
        if (!Arrays.equals(txtPassword1New.getPassword(), txtPassword2New.getPassword())) {
            FMessages.showWarningKeyEditor("LOGIN.exception.passwordNotCombine",
                    new String[]{});
            txtPassword1New.requestFocus();
            return null;
        }

        // The chooser index maps straight into langs, as the constructor set the chooser up.
        LanguageCode lang = langs.get(cWsSelectLanguage.getSelectedIndex());
        String pass = new String(txtPassword1New.getPassword());
        // Only the hash of the password goes into the new user; the plain text is not passed on.
        String hash = PasswordUtils.getHash(pass);
        return new UserName(
                txtUserNameNew.getText(),
                txtUserFullNameNew.getText(),
                txtUserCodeNew.getText(),
                txtUserEmailNew.getText(),
                (ImageIcon) lblAvatar.getIcon(),
                hash,
                lang.getLanguage(),
                lang.getCountry());

    }

    /**
     * Fills the login tab's detail labels from the given user; the avatar is requested at 96
     * pixels and the label's text is cleared, so only the picture shows.
     */
    private void showUser(UserName user) {
        txtUserFullName.setText(user.getFullName());
        txtUserNumber.setText(user.getCode());
        txtUserCountry.setText(user.getCountry());
        txtUserLanguage.setText(user.getLanguage());
        lblIcon.setIcon(user.getAvatar(96));
        txtUserEmail.setText(user.getEmail());
        lblIcon.setText(null);
    }

    /**
     * Rebuilds the user list from the user files in FProperties.PROPERTIES_PATH, with TEACHER
     * first, then selects the field user and shows its details.
     */
    public void loadUsers() {
        File dir = FProperties.PROPERTIES_PATH;
        // The folder is created first because listFiles returns null for a path that is not an
        // existing directory.
        dir.mkdirs();
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The name is lower-cased before the suffix test, so a file whose extension is
                // written in capitals still matches a lower-case PROPERTIES_USER_EXTENSION.
                return name.toLowerCase().endsWith(FProperties.PROPERTIES_USER_EXTENSION);
            }
        });
        DefaultListModel<UserName> model = new DefaultListModel<>();
        // The teacher, who has no file of its own, is always listed.
        model.addElement(UserName.TEACHER);
        // The loop variable user hides the field, so the selection after the loop uses the field,
        // not the last file read.
        for (File file : files) {
            UserName user = UserName.loadUser(file.getAbsolutePath());
            // Default users are skipped, and contains, which compares with equals, drops a user
            // already listed, so two files holding the same user give one entry.
            if (!user.isDefaultUser() && !model.contains(user)) {
                model.addElement(user);
            }
        }
        lstUsers.setModel(model);
        // Selecting here fires lstUsersValueChanged. That replaces the field user with the
        // selection and calls I18N, which resets the new-user and recover fields while the dialog
        // is hidden. If user is not in the list, the first entry is selected instead. With an empty
        // list nothing is selected, and showUser shows the field user unchanged.
        lstUsers.setSelectedValue(user, true);
        if (lstUsers.getSelectedIndex() < 0 && model.size() > 0) {
            lstUsers.setSelectedIndex(0);
        }
        // Shows the details of the field user, which the selection above may already have replaced
        // with the chosen entry.
        showUser(user);
    }
}
