/*
 * Swing panel for editing the problem attached to a flowchart program and for turning the open
 * programs into an exercise sheet. setEditor has to run first, because displayProblem and the
 * handlers that touch the problem read the editor and the myProgram it supplies. displayProblem
 * copies the problem's fields into the widgets, and displayIO rebuilds the template and example
 * lists. Field edits flow back on focus loss or selection and mark the program unsaved, while the
 * inputTemplate, input and outputTeacher lists are kept aligned by index. Longer jobs run on new
 * threads and report through pbRunProblem and lblStatus; publishing reads a zip from disk and
 * sends it to the server.
 */
package ui.editor.problemEditor;

import Services.Config;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.shape.Fshape;
import flowchart.utils.FileUtils;
import flowchart.utils.FluxImage;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;
import flowchart.utils.zip.MemoryFile;

import i18n.utils.EditorI18N;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

import server.AlgorithmiRemote;

import ui.NorrenoLogger;
import ui.components.FProgressBar;
import ui.dialogs.FMessages;
import ui.editor.Editor;
import ui.editor.evaluate.ProblemInfo;

public class ProblemEditor extends JPanel {
    /**
     * File name appended to the folder of the current program's file. displayProblem, btUpdateAll
     * and btImageExerciseSheet all read or write the exercise-sheet image at that one location, so
     * changing it moves the image for all three.
     */
    public static String imageExercises="folder.jpg";
    /**
     * Pattern used to show the limit date in txtProblemLimit and to parse it back in
     * updateProblem. The DateTimeFormatter in the update handlers uses the same text pattern, so a
     * date written here round-trips through them. HH is the 0-23 hour. Being static, one instance
     * serves every editor panel.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    
    /**
     * Program whose problem is being edited. It is set from the editor in setEditor and replaced
     * in displayProblem, and the handlers write into its myProblem before clearing its saved flag.
     */
    Program myProgram;
    /**
     * Supplies the user code, the console used to run and show inputs, and the list of all open
     * programs; it stays null until setEditor runs.
     */
    Editor editor;
    private JButton btAddInput;
    private JButton btImage;
    private JButton btImageExerciseSheet;
    private JButton btProblemToSolver;
    private JButton btPublish;
    private JButton btRecalculateInput;
    private JButton btRemoveInput;
    private JButton btSolverToProblem;
    private JButton btUpdateAll;
    private JButton btUpdateProblem;
    private JCheckBox cbCreateHTML;
    private JButton btShutdown;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JTabbedPane jTabbedPane1;
    private JLabel lblClassification;
    private JLabel lblCopyright;
    private JLabel lblDateLimit;
    private JLabel lblVideo;
    private JLabel lblID;
    private javax.swing.JLabel lblInfoProgram;
    private JLabel lblPoints;
    private JLabel lblStatus;
    private JComboBox<String> lstDificulty;
    private JList<String> lstInput;
    private JList<String> lstInputTemplate;
    private JPanel panelToavoidWrapWords1;
    private FProgressBar pbRunInputProblem;
    private FProgressBar pbRunProblem;
    private JPanel pnButtons;
    private JPanel pnEvaluation;
    private JPanel pnIO;
    private JPanel pnInfo;
    private JPanel pnInputList;
    private JPanel pnInputOutput;
    private JPanel pnListInput;
    private JPanel pnProblemInfo;
    private JPanel pnSolver;
    private JPanel pnVerify;
    private JScrollPane spInput;
    private JTextField txtCopyright;
    private JTextPane txtDescription;
    private JTextArea txtHomeworkInfo;
    private JTextField txtPoints;
    private JTextField txtProblemCODE;
    private JTextField txtProblemID;
    private JTextField txtProblemLimit;
    private JTextPane txtTemplateInput;
    private JTextField txtTitle;
    private JTextField txtVideo;
 
    
    /**
     * Only builds the widgets with placeholder texts; I18N fills the localized texts and setEditor
     * must be called before any handler that reads editor or myProgram.
     */
    public ProblemEditor() {
       initComponents();
    }    
    
     /**
      * Replaces the label texts and button resources from EditorI18N keys, passing 48 for the
      * large buttons and 24 for the add/remove pair. It also swaps the difficulty combo's
      * placeholder model for the one from ProblemInfo, so it should run before displayProblem
      * selects a difficulty index.
      */
     public void I18N() {
         try {
            lblID.setText(EditorI18N.get("PROBLEM.ID"));
            lblDateLimit.setText(EditorI18N.get( "PROBLEM.date.valide"));
            lblClassification.setText(EditorI18N.get( "PROBLEM.classification"));
            lblCopyright.setText(EditorI18N.get( "PROBLEM.copyright"));
            lblPoints.setText(EditorI18N.get( "PROBLEM.points"));
            lstDificulty.setModel(ProblemInfo.getModelDificulty());
            EditorI18N.loadResource(btRecalculateInput, "PROBLEM_EDITOR.button.runIO", 48);
            EditorI18N.loadResource(btPublish, "PROBLEM_EDITOR.problem.sendToServer", 48);
            EditorI18N.loadResource(btSolverToProblem, "PROBLEM_EDITOR.problem.getSolverFromProblem", 48);
            EditorI18N.loadResource(btProblemToSolver, "PROBLEM_EDITOR.problem.setSolverFromProblem", 48);
            EditorI18N.loadResource(btUpdateProblem, "PROBLEM_EDITOR.problem.updateProgram", 48);
            EditorI18N.loadResource(btUpdateAll, "PROBLEM_EDITOR.problem.updateAll", 48);
            EditorI18N.loadResource(btImageExerciseSheet, "PROBLEM_EDITOR.problem.imageExerciseSheet", 48);
            EditorI18N.loadResource(btAddInput, "PROBLEM_EDITOR.problem.input.add", 24);
            EditorI18N.loadResource(btRemoveInput, "PROBLEM_EDITOR.problem.input.remove", 24);
         } catch (Exception e) {
             NorrenoLogger.getLogger().log(Level.SEVERE, null, e);
             FMessages.showMessage(this, "PROBLEMA Erro na leitura da internacionalização");
             throw e;
         }
    }
    
   
    
    /**
     * The program is taken from the editor's current one, so after this call myProgram and
     * editor.myProgram refer to the same object until displayProblem assigns another.
     */
    public void setEditor ( Editor edt){
        this.editor = edt;
        this.myProgram = edt.myProgram;
    }
    
    /**
     * Skips the refresh only when prog is already the shown program and its problem's user is not
     * a teacher; any other call repaints every field and forces the user to TEACHER below.
     */
    public void displayProblem(Program prog) {
        if( myProgram == prog && ! myProgram.myProblem.getUser().isTeacher()) return;
        
        txtProblemCODE.setText(editor.user.getCode());
        // The sheet image lives next to the program file. When it is absent the button keeps
        // whatever icon it had, which may belong to a previously shown program.
        File img = new File(FileUtils.getFullPath(prog.fileName)+imageExercises);
        if( img.exists()){
            ImageIcon imag = new ImageIcon ( img.getAbsolutePath());
            btImageExerciseSheet.setIcon(ImageUtils.resizeProportional( imag, btImageExerciseSheet.getWidth(), btImageExerciseSheet.getHeight()));
        }
                
        // From here on myProgram points at prog, so later focus-lost handlers write into this
        // program's problem.
        myProgram = prog;
        myProgram.myProblem.setUser(UserName.TEACHER);
        txtProblemID.setText(myProgram.myProblem.problemID);
        txtProblemCODE.setText(editor.user.getCode());
        lstDificulty.setSelectedIndex( myProgram.myProblem.dificulty);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // A limit already in the past is moved forward, unless the problem comes from an
        // evaluation. The time fields are cleared and 8 days added, and the new value is stored in
        // the problem itself, not just displayed, so a later save keeps it.
        if( myProgram.myProblem.dateLimitResolution < calendar.getTimeInMillis() && ! myProgram.myProblem.isFromEvaluation()) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.add(Calendar.DAY_OF_MONTH, 8);
            myProgram.myProblem.dateLimitResolution = calendar.getTimeInMillis();
        }
        
        // Demonstration problems show the current time; their stored dateLimitResolution is left
        // as it is.
        if( myProgram.myProblem.isDemonstration()) {
            txtProblemLimit.setText(dateFormat.format(new Date()));
        }else {
            txtProblemLimit.setText(dateFormat.format( new Date( myProgram.myProblem.dateLimitResolution)));
        }
        txtCopyright.setText(myProgram.myProblem.copyright);
        txtTitle.setText(myProgram.myProblem.title);
        txtDescription.setText( myProgram.myProblem.description);
        txtVideo.setText( myProgram.myProblem.videoDemoURL);
        // The double is concatenated with an empty string, so the field shows Java's double text
        // form, for example 3.0 rather than 3.
        txtPoints.setText(myProgram.myProblem.getMaximumPoints()+"");
        
        // Any failure while getting or resizing the problem image clears the icon instead of
        // aborting the rest of the display.
        try {
            btImage.setIcon(ImageUtils.resizeProportional(
                    myProgram.myProblem.getImage(),
                    btImage.getWidth(),
                    btImage.getHeight()));
        } catch (Exception e) { btImage.setIcon(null); }
        
        // A clone of the solver is drawn at the shared static zoom; clearing the text leaves only
        // the image in the label.
        lblInfoProgram.setIcon(FluxImage.getImageIcon(myProgram.myProblem.getSolver().getClone(), Fshape.getStaticZoom()));
        lblInfoProgram.setText("");
        
        displayIO();
    }
    
    /**
     * Rebuilds both list models from the problem's lists, labelled from 1. With three templates
     * the entries are Input 1 to Input 3 and index 2 is selected, which fires
     * lstInputTemplateValueChanged and loads the third template's text. With none, the text pane
     * is cleared directly.
     */
    private void displayIO() {
        DefaultListModel<String> modelT = new DefaultListModel<>();
        for(int i = 0; i < myProgram.myProblem.inputTemplate.size(); i++) {
            modelT.addElement( "Input "+(i+1));
        }
        lstInputTemplate.setModel(modelT);
        if( modelT.size()>0 ) {
            lstInputTemplate.setSelectedIndex(modelT.size() - 1);
        }else {
            txtTemplateInput.setText("");
        }
    
        DefaultListModel<String> model = new DefaultListModel<>();
        for(int i = 0; i < myProgram.myProblem.input.size(); i++) {
            model.addElement( "Example "+(i+1));
        }
        lstInput.setModel(model);
        // The console is emptied before the example list is replaced. Selecting the last example
        // only highlights it, because lstInput reacts to mouse clicks, not to selection changes.
        editor.getConsole().setInput("");
        editor.getConsole().clear();
        if( model.size()>0) lstInput.setSelectedIndex(model.size() - 1);
     }
    
    
    
    /**
     * Builds the widget tree. The scroll pane jScrollPane3 wraps jPanel14, whose west side holds
     * the problem info, title, description and image column, and whose centre holds the tabbed
     * pane above the solver drawing and pbRunProblem. The "Item" lists and combo entries are
     * placeholders that displayIO and I18N replace.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents() {

        jScrollPane3 = new javax.swing.JScrollPane();
        jPanel14 = new javax.swing.JPanel();
        pnEvaluation = new javax.swing.JPanel();
        pnSolver = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        lblInfoProgram = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        pnIO = new javax.swing.JPanel();
        pnListInput = new javax.swing.JPanel();
        pnInputList = new javax.swing.JPanel();
        spInput = new javax.swing.JScrollPane();
        panelToavoidWrapWords1 = new javax.swing.JPanel();
        txtTemplateInput = new javax.swing.JTextPane();
        jPanel10 = new javax.swing.JPanel();
        jPanel15 = new javax.swing.JPanel();
        btAddInput = new javax.swing.JButton();
        btRemoveInput = new javax.swing.JButton();
        jScrollPane5 = new javax.swing.JScrollPane();
        lstInputTemplate = new javax.swing.JList<>();
        jPanel16 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        btRecalculateInput = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        lstInput = new javax.swing.JList<>();
        lblStatus = new javax.swing.JLabel();
        pnButtons = new javax.swing.JPanel();
        pnInputOutput = new javax.swing.JPanel();
        btSolverToProblem = new javax.swing.JButton();
        btProblemToSolver = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        btUpdateAll = new javax.swing.JButton();
        jPanel19 = new javax.swing.JPanel();
        cbCreateHTML = new javax.swing.JCheckBox();
        btPublish = new javax.swing.JButton();
        btImageExerciseSheet = new javax.swing.JButton();
        pnVerify = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        pbRunInputProblem = new FProgressBar();
        jPanel12 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        lblID = new javax.swing.JLabel();
        lblDateLimit = new javax.swing.JLabel();
        jPanel13 = new javax.swing.JPanel();
        txtProblemCODE = new javax.swing.JTextField();
        txtProblemID = new javax.swing.JTextField();
        txtProblemLimit = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtHomeworkInfo = new javax.swing.JTextArea();
        jPanel18 = new javax.swing.JPanel();
        btShutdown = new javax.swing.JButton();
        pbRunProblem = new FProgressBar();
        jPanel4 = new javax.swing.JPanel();
        pnProblemInfo = new javax.swing.JPanel();
        pnInfo = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        txtCopyright = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        lstDificulty = new javax.swing.JComboBox<>();
        txtPoints = new javax.swing.JTextField();
        txtVideo = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        lblCopyright = new javax.swing.JLabel();
        lblClassification = new javax.swing.JLabel();
        lblPoints = new javax.swing.JLabel();
        lblVideo = new javax.swing.JLabel();
        btUpdateProblem = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        txtTitle = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane6 = new javax.swing.JScrollPane();
        txtDescription = new javax.swing.JTextPane();
        btImage = new javax.swing.JButton();

        // A one-cell grid makes the outer scroll pane fill the whole panel.
        setLayout(new java.awt.GridLayout(1, 0));

        // Fixing both minimum and preferred size at 780 by 500 makes the outer scroll pane show
        // scroll bars once the panel gets smaller than that.
        jPanel14.setMinimumSize(new java.awt.Dimension(780, 500));
        jPanel14.setPreferredSize(new java.awt.Dimension(780, 500));
        jPanel14.setLayout(new java.awt.BorderLayout());

        pnEvaluation.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pnEvaluation.setLayout(new java.awt.BorderLayout());

        pnSolver.setLayout(new java.awt.BorderLayout());

        // The solver drawing is set as an icon on this label inside jScrollPane2, so large
        // flowcharts can be scrolled.
        lblInfoProgram.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        jScrollPane2.setViewportView(lblInfoProgram);

        pnSolver.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        pnIO.setLayout(new java.awt.BorderLayout());

        pnListInput.setMinimumSize(new java.awt.Dimension(100, 69));
        pnListInput.setPreferredSize(new java.awt.Dimension(100, 199));
        pnListInput.setLayout(new java.awt.BorderLayout());

        pnInputList.setLayout(new java.awt.BorderLayout());

        // The text pane sits in a BorderLayout panel that is the viewport view, so the viewport
        // sizes the panel rather than the text pane; long template lines therefore scroll sideways
        // instead of wrapping.
        panelToavoidWrapWords1.setLayout(new java.awt.BorderLayout());

        txtTemplateInput.setBackground(new java.awt.Color(0, 0, 0));
        txtTemplateInput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtTemplateInput.setForeground(new java.awt.Color(102, 255, 102));
        txtTemplateInput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtTemplateInput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txtTemplateInput.setPreferredSize(new java.awt.Dimension(70, 128));
        // The mouse and key listeners on the template pane delegate to handlers whose bodies are
        // empty.
        txtTemplateInput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtTemplateInputMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtTemplateInputMousePressed(evt);
            }
        });
        txtTemplateInput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtTemplateInputKeyTyped(evt);
            }
        });
        panelToavoidWrapWords1.add(txtTemplateInput, java.awt.BorderLayout.CENTER);

        spInput.setViewportView(panelToavoidWrapWords1);

        pnInputList.add(spInput, java.awt.BorderLayout.CENTER);

        jPanel10.setPreferredSize(new java.awt.Dimension(204, 100));
        jPanel10.setLayout(new java.awt.GridLayout(1, 0));

        jPanel15.setPreferredSize(new java.awt.Dimension(41, 48));
        // Three grid rows with two buttons added, so the add and remove buttons each take a third
        // of the height.
        jPanel15.setLayout(new java.awt.GridLayout(3, 0, 5, 0));

        btAddInput.setText("+");
        btAddInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btAddInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Runs the solver on the template text and appends the result to the three aligned lists.
        btAddInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAddInputActionPerformed(evt);
            }
        });
        jPanel15.add(btAddInput);

        btRemoveInput.setText("-");
        btRemoveInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRemoveInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Removes the entries at the selected template index from the three aligned lists.
        btRemoveInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRemoveInputActionPerformed(evt);
            }
        });
        jPanel15.add(btRemoveInput);

        jPanel10.add(jPanel15);

        lstInputTemplate.setBorder(javax.swing.BorderFactory.createTitledBorder("Templates"));
        lstInputTemplate.setFont(new java.awt.Font("Monospaced", 1, 12)); // NOI18N
        lstInputTemplate.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        // Single selection means getSelectedIndex in the handlers names exactly one template, or
        // -1.
        lstInputTemplate.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstInputTemplate.setPreferredSize(new java.awt.Dimension(100, 120));
        lstInputTemplate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstInputTemplateMouseClicked(evt);
            }
        });
        // Fires on programmatic selection as well, including the one displayIO makes, so the text
        // pane always follows the selected template.
        lstInputTemplate.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstInputTemplateValueChanged(evt);
            }
        });
        jScrollPane5.setViewportView(lstInputTemplate);

        jPanel10.add(jScrollPane5);

        pnInputList.add(jPanel10, java.awt.BorderLayout.EAST);

        jPanel16.setLayout(new java.awt.BorderLayout());

        jPanel17.setLayout(new java.awt.BorderLayout());

        btRecalculateInput.setText("btRecalculateInput");
        btRecalculateInput.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRecalculateInput.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Regenerates inputs from the templates and recomputes outputs on a background thread.
        btRecalculateInput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRecalculateInputActionPerformed(evt);
            }
        });
        jPanel17.add(btRecalculateInput, java.awt.BorderLayout.PAGE_START);

        jPanel16.add(jPanel17, java.awt.BorderLayout.NORTH);

        // lstInput keeps JList's default selection mode; lstInputMouseClicked uses
        // getSelectedIndex, which returns the lowest selected index when several are selected.
        lstInput.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        // Only a mouse listener is attached here, so keyboard or programmatic selection does not
        // show the example in the console.
        lstInput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstInputMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(lstInput);

        jPanel16.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        pnInputList.add(jPanel16, java.awt.BorderLayout.WEST);

        lblStatus.setText("Status");
        pnInputList.add(lblStatus, java.awt.BorderLayout.SOUTH);

        pnListInput.add(pnInputList, java.awt.BorderLayout.CENTER);

        pnIO.add(pnListInput, java.awt.BorderLayout.CENTER);

        pnButtons.setLayout(new java.awt.GridLayout(1, 4, 5, 5));
        pnIO.add(pnButtons, java.awt.BorderLayout.PAGE_START);

        pnInputOutput.setPreferredSize(new java.awt.Dimension(50, 56));
        pnInputOutput.setLayout(new java.awt.GridLayout(2, 1, 5, 10));

        btSolverToProblem.setText("GET Pr");
        btSolverToProblem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btSolverToProblem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Stores the current program as the problem's solver and recomputes the expected outputs.
        btSolverToProblem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSolverToProblemActionPerformed(evt);
            }
        });
        pnInputOutput.add(btSolverToProblem);

        btProblemToSolver.setText("SET Pr");
        btProblemToSolver.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btProblemToSolver.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Copies the stored solver back into the program shown in the editor.
        btProblemToSolver.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btProblemToSolverActionPerformed(evt);
            }
        });
        pnInputOutput.add(btProblemToSolver);

        pnIO.add(pnInputOutput, java.awt.BorderLayout.EAST);

        jTabbedPane1.addTab("Solu\u00e7\u00e3o da Ficha", pnIO);

        jPanel7.setLayout(new java.awt.BorderLayout());

        jPanel8.setMinimumSize(new java.awt.Dimension(120, 0));
        jPanel8.setPreferredSize(new java.awt.Dimension(150, 0));
        jPanel8.setLayout(new java.awt.GridLayout(0, 2, 2, 2));

        btUpdateAll.setText("Update ALL");
        btUpdateAll.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        btUpdateAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUpdateAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Renumbers, updates and saves every open program as one exercise sheet.
        btUpdateAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUpdateAllActionPerformed(evt);
            }
        });
        jPanel8.add(btUpdateAll);

        cbCreateHTML.setText("create html");

        // The checkbox's state is read when btUpdateAll generates the sheet; the trailing gaps
        // stretch so the box stays at the top left of its cell.
        javax.swing.GroupLayout jPanel19Layout = new javax.swing.GroupLayout(jPanel19);
        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(
            jPanel19Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addComponent(cbCreateHTML)
                .addGap(0, 8, Short.MAX_VALUE))
        );
        jPanel19Layout.setVerticalGroup(
            jPanel19Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cbCreateHTML)
                .addContainerGap(112, Short.MAX_VALUE))
        );

        jPanel8.add(jPanel19);

        btPublish.setText("publish");
        btPublish.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btPublish.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Uploads the sheet's zip for the current ID and code.
        btPublish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btPublishActionPerformed(evt);
            }
        });
        jPanel8.add(btPublish);

        btImageExerciseSheet.setText("image");
        btImageExerciseSheet.setFocusPainted(false);
        btImageExerciseSheet.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btImageExerciseSheet.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Picks the exercise-sheet image from the clipboard or a file and writes it next to the
        // program.
        btImageExerciseSheet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImageExerciseSheetActionPerformed(evt);
            }
        });
        jPanel8.add(btImageExerciseSheet);

        jPanel7.add(jPanel8, java.awt.BorderLayout.WEST);

        pnVerify.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        pnVerify.setLayout(new java.awt.GridLayout(1, 2, 2, 2));

        jPanel11.setLayout(new java.awt.BorderLayout());

        pbRunInputProblem.setMinimumSize(new java.awt.Dimension(10, 40));
        pbRunInputProblem.setPreferredSize(new java.awt.Dimension(100, 40));
        jPanel11.add(pbRunInputProblem, java.awt.BorderLayout.SOUTH);

        jPanel12.setLayout(new java.awt.GridLayout(0, 1, 3, 3));

        jLabel1.setText("TURMA");
        jPanel12.add(jLabel1);

        lblID.setText("ID");
        jPanel12.add(lblID);

        lblDateLimit.setText("limit Date");
        jPanel12.add(lblDateLimit);

        jPanel11.add(jPanel12, java.awt.BorderLayout.WEST);

        jPanel13.setLayout(new java.awt.GridLayout(0, 1, 3, 3));

        // Not editable: displayProblem and btUpdateProblemActionPerformed fill it from the editor
        // user's code, and its listeners do nothing.
        txtProblemCODE.setEditable(false);
        txtProblemCODE.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemCODE.setText("CODE");
        txtProblemCODE.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtProblemCODEFocusLost(evt);
            }
        });
        txtProblemCODE.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtProblemCODEActionPerformed(evt);
            }
        });
        jPanel13.add(txtProblemCODE);

        txtProblemID.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemID.setText("ID");
        // The ID is written into the problem only when the field loses focus; pressing Enter
        // triggers an empty handler.
        txtProblemID.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtProblemIDFocusLost(evt);
            }
        });
        txtProblemID.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtProblemIDActionPerformed(evt);
            }
        });
        jPanel13.add(txtProblemID);

        // Free-text limit date. Handlers parse it with the dd/MM/yyyy HH:mm pattern, and each one
        // falls back differently when the text does not match.
        txtProblemLimit.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtProblemLimit.setForeground(new java.awt.Color(0, 51, 255));
        txtProblemLimit.setText("jTextField1");
        jPanel13.add(txtProblemLimit);

        jPanel11.add(jPanel13, java.awt.BorderLayout.CENTER);

        pnVerify.add(jPanel11);

        txtHomeworkInfo.setBackground(new java.awt.Color(102, 102, 102));
        txtHomeworkInfo.setColumns(20);
        txtHomeworkInfo.setFont(new java.awt.Font("Courier New", 1, 14));
        txtHomeworkInfo.setForeground(new java.awt.Color(51, 255, 0));
        txtHomeworkInfo.setRows(5);
        txtHomeworkInfo.setText("Homework\n");
        jScrollPane1.setViewportView(txtHomeworkInfo);

        pnVerify.add(jScrollPane1);

        jPanel7.add(pnVerify, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Publicar Ficha", jPanel7);

        btShutdown.setText("shutdown");
        btShutdown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btShutdownActionPerformed(evt);
            }
        });

        // The container gaps stretch, pushing the shutdown button to the bottom right of the third
        // tab.
        javax.swing.GroupLayout jPanel18Layout = new javax.swing.GroupLayout(jPanel18);
        jPanel18.setLayout(jPanel18Layout);
        jPanel18Layout.setHorizontalGroup(
            jPanel18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel18Layout.createSequentialGroup()
                .addContainerGap(667, Short.MAX_VALUE)
                .addComponent(btShutdown)
                .addGap(39, 39, 39))
        );
        jPanel18Layout.setVerticalGroup(
            jPanel18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel18Layout.createSequentialGroup()
                .addContainerGap(244, Short.MAX_VALUE)
                .addComponent(btShutdown)
                .addContainerGap())
        );

        jTabbedPane1.addTab("tab3", jPanel18);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
        // The tabbed pane is held at 312 pixels high, so the solver drawing below it in pnSolver
        // gets the remaining height.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 312, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        pnSolver.add(jPanel3, java.awt.BorderLayout.PAGE_START);

        pbRunProblem.setMinimumSize(new java.awt.Dimension(10, 40));
        pbRunProblem.setPreferredSize(new java.awt.Dimension(100, 40));
        pnSolver.add(pbRunProblem, java.awt.BorderLayout.SOUTH);

        pnEvaluation.add(pnSolver, java.awt.BorderLayout.CENTER);

        jPanel14.add(pnEvaluation, java.awt.BorderLayout.CENTER);

        // The left column keeps a 350-pixel width beside the evaluation area.
        jPanel4.setMinimumSize(new java.awt.Dimension(350, 221));
        jPanel4.setPreferredSize(new java.awt.Dimension(350, 775));
        jPanel4.setLayout(new java.awt.BorderLayout(5, 5));

        pnProblemInfo.setBorder(javax.swing.BorderFactory.createTitledBorder("Problem Info"));
        pnProblemInfo.setLayout(new java.awt.BorderLayout());

        pnInfo.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel6.setLayout(new java.awt.GridLayout(4, 1, 6, 3));

        txtCopyright.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        txtCopyright.setText("copyright");
        txtCopyright.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCopyrightFocusLost(evt);
            }
        });
        jPanel6.add(txtCopyright);

        jPanel9.setLayout(new java.awt.GridLayout(1, 0));

        lstDificulty.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        lstDificulty.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Each change of selection writes the index straight into the problem.
        lstDificulty.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lstDificultyActionPerformed(evt);
            }
        });
        jPanel9.add(lstDificulty);

        jPanel6.add(jPanel9);

        txtPoints.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtPoints.setForeground(new java.awt.Color(204, 0, 51));
        txtPoints.setText("0");
        // Points are parsed on focus loss; pressing Enter calls an empty handler.
        txtPoints.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtPointsFocusLost(evt);
            }
        });
        txtPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPointsActionPerformed(evt);
            }
        });
        jPanel6.add(txtPoints);

        txtVideo.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        txtVideo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtVideoFocusLost(evt);
            }
        });
        jPanel6.add(txtVideo);

        pnInfo.add(jPanel6, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Label grid with the same four rows as jPanel6, so each label sits beside its field.
        jPanel1.setLayout(new java.awt.GridLayout(4, 1, 3, 3));

        lblCopyright.setText("copyRight");
        jPanel1.add(lblCopyright);

        lblClassification.setText("dificulty");
        jPanel1.add(lblClassification);

        lblPoints.setText("lblTotal");
        jPanel1.add(lblPoints);

        lblVideo.setText("VIDEO");
        jPanel1.add(lblVideo);

        pnInfo.add(jPanel1, java.awt.BorderLayout.WEST);

        pnProblemInfo.add(pnInfo, java.awt.BorderLayout.CENTER);

        btUpdateProblem.setText("update problem");
        btUpdateProblem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUpdateProblem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btUpdateProblem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUpdateProblemActionPerformed(evt);
            }
        });
        pnProblemInfo.add(btUpdateProblem, java.awt.BorderLayout.WEST);

        jPanel4.add(pnProblemInfo, java.awt.BorderLayout.NORTH);

        jPanel5.setLayout(new java.awt.BorderLayout());

        txtTitle.setBackground(new java.awt.Color(204, 204, 204));
        txtTitle.setFont(new java.awt.Font("Monospaced", 1, 24)); // NOI18N
        txtTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtTitle.setText("Title");
        txtTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtTitle.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtTitleFocusLost(evt);
            }
        });
        jPanel5.add(txtTitle, java.awt.BorderLayout.NORTH);

        // Two-row grid giving the description and the image button half the height each.
        jPanel2.setLayout(new java.awt.GridLayout(2, 1));

        txtDescription.setBackground(new java.awt.Color(240, 240, 240));
        txtDescription.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtDescription.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtDescription.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDescriptionFocusLost(evt);
            }
        });
        jScrollPane6.setViewportView(txtDescription);

        jPanel2.add(jScrollPane6);

        btImage.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Images shown on this button are resized to its actual width and height at the time of
        // the click, not to this preferred size.
        btImage.setPreferredSize(new java.awt.Dimension(300, 300));
        btImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImageActionPerformed(evt);
            }
        });
        jPanel2.add(btImage);

        jPanel5.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel14.add(jPanel4, java.awt.BorderLayout.WEST);

        jScrollPane3.setViewportView(jPanel14);

        add(jScrollPane3);
    }

    /**
     * The clipboard is tried first and cleared once used, so the next click falls back to the file
     * chooser.
     */
    private void btImageActionPerformed(java.awt.event.ActionEvent evt) {                                        
         ImageIcon img = FluxImage.getImageFromClipboard();
         if( img != null) {
            FluxImage.cleanClipboard();
         }else {
            img = ImageUtils.selectImageFromFile();
         }
         if( img != null) {
            // The button shows a copy sized to the button, while the stored copy is capped
            // separately below.
            btImage.setIcon(ImageUtils.resizeProportional( img,btImage.getWidth(),btImage.getHeight()));
            // Only images wider than 700 or taller than 500 are resized, into a 700 by 500 box; a
            // 600 by 400 image is stored at its own size.
            if( img.getIconWidth() > 700 || img.getIconHeight() > 500) {
                img = ImageUtils.resizeProportional( img,  700, 500);  
            }
            // Stored as JPEG bytes in the problem, and the program is marked unsaved rather than
            // written at once.
            myProgram.myProblem.image = ImageUtils.getJpegByteArray(img);
            myProgram.setIsSavedInFile(false);
         }
    }                                       

    /**
     * btUpdateAll stays disabled until the background thread ends, so the two bulk updates do not
     * run together; the code field is refreshed on the calling thread first.
     */
    private void btUpdateProblemActionPerformed(java.awt.event.ActionEvent evt) {  
        btUpdateAll.setEnabled(false);
        txtProblemCODE.setText(editor.user.getCode());
        
        new Thread(()-> {
            pbRunProblem.setString("Loading");
            Program [] progs = editor.getAllOpenPrograms();
            pbRunProblem.setMaximum(progs.length);
            Date limitDate;
            try {
                // The pattern is all digits and separators, so the English locale does not change
                // what parses.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                LocalDateTime ldt = LocalDateTime.parse(txtProblemLimit.getText(), dtf);
                limitDate = Date.from(ldt.atZone( ZoneId.systemDefault()).toInstant());
            }catch(Exception ex) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 15);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR, 0);
                limitDate = calendar.getTime();
            }
            for(int i = 0; i < progs.length; i++) {
                pbRunProblem.setValue(i);
                pbRunProblem.setString(progs[i].myProblem.title);
                progs[i].myProblem.setCopyright( txtCopyright.getText());
                progs[i].myProblem.setUser(UserName.TEACHER);
                progs[i].myProblem.dateLimitResolution = limitDate.getTime();
                progs[i].saveNow();
            }
            btUpdateAll.setEnabled(true);

            // The bar is hidden when the loop ends, and this handler never makes it visible again.
            pbRunProblem.setVisible(false);  
        }).start();
    }                                        

    /**
     * The combo index is the stored difficulty, so the order of ProblemInfo's model defines the
     * meaning of each number.
     */
    private void lstDificultyActionPerformed(java.awt.event.ActionEvent evt) {                                             
        myProgram.myProblem.dificulty = lstDificulty.getSelectedIndex();
        myProgram.setIsSavedInFile(false);
    }                                            

    /**
     * Like the other focus-lost handlers, this writes the trimmed text into the problem and only
     * clears the saved flag; writing to disk happens elsewhere.
     */
    private void txtCopyrightFocusLost(java.awt.event.FocusEvent evt) {                                       
        myProgram.myProblem.copyright = txtCopyright.getText().trim();
        myProgram.setIsSavedInFile(false);
    }                                      

    private void txtTitleFocusLost(java.awt.event.FocusEvent evt) {                                   
        myProgram.myProblem.title = txtTitle.getText().trim();
        myProgram.setIsSavedInFile(false);
    }                                  

    private void txtDescriptionFocusLost(java.awt.event.FocusEvent evt) {                                         
        myProgram.myProblem.description = txtDescription.getText().trim();
        myProgram.setIsSavedInFile(false);
    }                                        

    /**
     * Text that is not a number makes Double.valueOf throw NumberFormatException, so neither the
     * points nor the saved flag change.
     */
    private void txtPointsFocusLost(java.awt.event.FocusEvent evt) {   
        myProgram.myProblem.setMaximumPoints(Double.valueOf(txtPoints.getText()));
        myProgram.setIsSavedInFile(false);
    }                                   

    private void txtPointsActionPerformed(java.awt.event.ActionEvent evt) {                                          
    }                                         

    private void txtVideoFocusLost(java.awt.event.FocusEvent evt) {                                   
        myProgram.myProblem.videoDemoURL = txtVideo.getText().trim();
        myProgram.setIsSavedInFile(false);
    }                                  

    /**
     * The zip is looked up under the program's folder, in a subfolder named after the code and
     * with the ID as its file name; with folder /w/, code A1 and ID ex that is /w/A1/ex.zip. A
     * missing file only shows a dialog.
     */
    private void btPublishActionPerformed(java.awt.event.ActionEvent evt) {                                          
        String pathprograms = FileUtils.getFullPath(myProgram.fileName);
        String ID = myProgram.myProblem.problemID;
        String CODE =  txtProblemCODE.getText().trim();
        String zipFile = pathprograms  + CODE +"/"+ ID +".zip";
        
        File zip = new File(zipFile);
        if( ! zip.exists()) {
            FMessages.dialog("error", zipFile + "\nnot found");
            return;
        }
        try {
            // The whole zip is read into memory and sent as the teacher user.
            MemoryFile file = new MemoryFile(ID , Files.readAllBytes(Paths.get(zipFile)));
            String response = AlgorithmiRemote.sendExercisesToServer(file, UserName.TEACHER);
            // After sending, the browser opens the exercises page and then the solutions page for
            // this code and ID on the configured server.
            Desktop.getDesktop().browse(new URI("http://"+Config.SERVER_NAME+"/"+CODE+"/exercises/"+ID+"/index.html"));
            Desktop.getDesktop().browse(new URI("http://"+Config.SERVER_NAME+"/"+CODE+"/solutions/"+ID+"/index.html"));
            FMessages.dialog("ok", zipFile + " OK \n" + response);           
        }catch (Exception ex) {
            NorrenoLogger.logException(null, ex);
        }
    }                                         

    private void txtProblemCODEActionPerformed(java.awt.event.ActionEvent evt) {                                               
    }                                              

    private void txtProblemCODEFocusLost(java.awt.event.FocusEvent evt) {                                         
    }                                        

    private void txtProblemIDActionPerformed(java.awt.event.ActionEvent evt) {                                             
    }                                            

    /**
     * Trimmed before storing, so surrounding spaces typed in the field never reach the problem ID.
     */
    private void txtProblemIDFocusLost(java.awt.event.FocusEvent evt) {                                       
        myProgram.myProblem.problemID = txtProblemID.getText().trim();
        myProgram.setIsSavedInFile(false);
    } 
    /**
     * Runs entirely on a new thread. It checks the ID, loads the sheet image, chooses the limit
     * date, renames and updates every open program in order, and then builds the HTML sheet and
     * the homework summary. The summary text is cleared first so an early return leaves the area
     * empty.
     */
    private void btUpdateAllActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(()-> {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            StringBuilder homeWorkInfo = new StringBuilder(); // homework info
            int totalPoints = 0;
            txtHomeworkInfo.setText(homeWorkInfo.toString());

            // An empty ID stops everything before any file is touched.
            if( txtProblemID.getText().trim().isEmpty()){
                FMessages.showMessage("Nome dos exercicios vazios");
                return;
            }
            try {
                // A read error is logged and the work goes on, so the button keeps its previous
                // icon for the HTML step.
                BufferedImage img = ImageIO.read(new File(FileUtils.getFullPath(myProgram.fileName)+imageExercises));
                btImageExerciseSheet.setIcon(
                        ImageUtils.resizeProportional( new ImageIcon(img),
                                btImageExerciseSheet.getWidth(),
                                btImageExerciseSheet.getHeight()));
            } catch (IOException ex) {
              NorrenoLogger.logException(null, ex);
            }

            Program [] progs = editor.getAllOpenPrograms();
            Date limitDate = new Date();
            try {
                LocalDateTime  ldt = LocalDateTime.parse(txtProblemLimit.getText(), dtf);
                limitDate = Date.from(ldt.atZone( ZoneId.systemDefault()).toInstant());
            }catch(Exception ex) {
                LocalDate lt=LocalDate.now();
                lt=lt.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based
                calendar.set(lt.getYear(), lt.getMonthValue() - 1, lt.getDayOfMonth(),0,0,0);
                calendar.add(Calendar.DAY_OF_MONTH, 15);
                limitDate = calendar.getTime();
            }
            homeWorkInfo.append(" LIMIT \t"+ProblemInfo.formatDate(limitDate.getTime())) ;
            String ID = txtProblemID.getText().trim();
            String code = txtProblemCODE.getText().trim();
            homeWorkInfo.append("\n ID \t\t"+ID+"\n CODE \t\t"+code+"\n");
            // All renamed files go into the first open program's folder, so at least one program
            // must be open. Its prog files are cleared through FileUtils before they are written
            // again.
            FileUtils.deleteAllFilesInPath(progs[0].getFileFullName(), "prog");
            String path = FileUtils.getFullPath(progs[0].getFileFullName());
            int problemNumber = 0;
            // The button stays disabled until the loop and the HTML step finish.
            btUpdateAll.setEnabled(false);
            pbRunProblem.setVisible(true);
            pbRunProblem.setMaximum(progs.length);
            for(Program prog: progs) {
                // Numbering follows the position in the open list and also counts skipped empty
                // problems. With the second program empty, the files are ID_001.prog and
                // ID_003.prog; the empty one is saved again under its own name, since its file
                // was deleted above.
                problemNumber++;
                pbRunProblem.setValue(problemNumber);
                if( prog.myProblem.isEmpty()) {
                    prog.saveNow();
                    continue;
                }
                try {
                    prog.myProblem.setUser(UserName.TEACHER);
                    // Three-digit zero-padded number: with ID ex, the third program becomes
                    // ex_003.prog.
                    String newName =  ID+"_"+String.format("%03d",problemNumber)+"."+"prog";
                    pbRunProblem.setString(newName + " - "+ prog.myProblem.title);
                    prog.fileName = path+newName;
                    prog.myProblem.problemFile = newName;
                    prog.myProblem.setProblemID(ID);
                    prog.myProblem.setProblemCode(code);
                    prog.myProblem.copyright = txtCopyright.getText().trim();
                    prog.myProblem.dateLimitResolution = limitDate.getTime();
                    prog.myProblem.dateCreation = new Date().getTime();
                    prog.myProblem.setDateEvaluation(0);
                    prog.myProblem.dateSubmission = 0;
                    // Difficulty 0 removes the deadline by storing Long.MAX_VALUE instead of the
                    // sheet limit.
                    if( prog.myProblem.dificulty==0) {
                        prog.myProblem.dateLimitResolution = Long.MAX_VALUE;
                    }
                    // Below difficulty 5 the points are fixed at difficulty + 1, so 0 gives 1 and
                    // 3 gives 4. From 5 upwards the stored value is kept but raised to at least 5,
                    // so 2 becomes 5 and 7.5 stays 7.5.
                    if( prog.myProblem.dificulty < 5) {
                        prog.myProblem.setMaximumPoints(prog.myProblem.dificulty+1);
                    }else {
                        prog.myProblem.setMaximumPoints(Math.max(5,prog.myProblem.getMaximumPoints()));
                    }
                    // The program's code is replaced by the solver, so each saved file holds the
                    // solution.
                    prog.setProgramCode(prog.myProblem.getSolver());
                    totalPoints += prog.myProblem.getMaximumPoints();
                    // Summary line: two-digit number, difficulty name padded to 15 characters,
                    // points and title.
                    homeWorkInfo.append(String.format("\n %02d",problemNumber)
                            + String.format(" %-15s",ProblemInfo.getDificultyName(prog.myProblem.dificulty))
                            + "\t Points: "+prog.myProblem.getMaximumPoints() + "\t"+prog.myProblem.title);
                } catch (Exception ex) { NorrenoLogger.logException(null, ex);}
                prog.saveNow();
            }
            // Writes back the limit actually used, including a fallback, so the field matches what
            // was stored.
            txtProblemLimit.setText(dateFormat.format(limitDate));
            // The sheet image passed to the HTML generator is the one on the button, resized to
            // the button, together with the create-html checkbox state.
            BufferedImage img = ImageUtils.convertToBufferedImage(btImageExerciseSheet.getIcon()); 
            ExerciseSheetHtml.generate(btUpdateAll, progs, limitDate, img, pbRunProblem,cbCreateHTML.isSelected());  
            btUpdateAll.setEnabled(true);
            pbRunProblem.setVisible(false);
            // The editor's file list is reloaded from the folder so the renamed files appear.
            editor.updateFileList(path);
            // The total is placed above the per-problem lines gathered in the loop.
            txtHomeworkInfo.setText("\n Total Points  "+ totalPoints +"\n\n"+homeWorkInfo.toString());
      }).start();
    }

    /**
     * Same source order as btImageActionPerformed: clipboard first (then cleared), otherwise a
     * file chooser; a cancelled choice changes nothing.
     */
    private void btImageExerciseSheetActionPerformed(java.awt.event.ActionEvent evt) {  
        ImageIcon img = FluxImage.getImageFromClipboard();
        if( img != null) {
            FluxImage.cleanClipboard();
        }else {
            img = ImageUtils.selectImageFromFile();
        }
        if( img == null) return;
        btImageExerciseSheet.setIcon(
            ImageUtils.resizeProportional( img,  btImageExerciseSheet.getWidth(),btImageExerciseSheet.getHeight()));
        try {
            // The full-size image is written as JPEG next to the program file, while only the
            // button shows the resized copy. A write error is logged and the program is still
            // marked unsaved.
            ImageIO.write((BufferedImage) img.getImage(), "jpg", new File(FileUtils.getFullPath(myProgram.fileName)+imageExercises));
        } catch (IOException ex) {
            NorrenoLogger.logException(null, ex);
        }

        myProgram.setIsSavedInFile(false);
    }

    /**
     * Opposite of the solver button: the stored solver replaces the program's code and the editor
     * shows the result.
     */
    private void btProblemToSolverActionPerformed(ActionEvent evt) {
        myProgram.setProgramCode(myProgram.myProblem.getSolver());
        myProgram.setIsSavedInFile(false);
        myProgram.myProblem.setUser(UserName.TEACHER);
        editor.showDisplayProgram(myProgram);
    }

    /**
     * Stores a snapshot of the current program as the solver and runs it again on the stored
     * example inputs, replacing their expected outputs. Runs on its own thread with the button
     * disabled, and errors go to lblStatus.
     */
    private void btSolverToProblemActionPerformed(ActionEvent evt) {
        // The button is disabled inside the new thread, so a fast second click can still start
        // another run.
        new Thread(()->{
            btSolverToProblem.setEnabled(false);
            try {
               // A clone is stored so later edits to the program do not change the solver.
               myProgram.myProblem.setSolver(myProgram.getClone());
               lblInfoProgram.setIcon(FluxImage.getImageIcon(myProgram.myProblem.getSolver().getClone(), 14));
               // Outputs are indexed like the problem's inputs. outputTeacher must already have an
               // entry at every input index, because set does not grow the list; otherwise the
               // exception lands in the catch below and shows in lblStatus.
               ArrayList<String> outputs = new AutoRunProgram(myProgram.myProblem.getSolver()).testProgram(myProgram, pbRunProblem);
               for(int i = 0; i < myProgram.myProblem.input.size(); i++) {
                   editor.getConsole().setInput(myProgram.myProblem.input.get(i));
                   myProgram.myProblem.outputTeacher.set(i, outputs.get(i));
               }
               editor.showProgram(myProgram);
               lblStatus.setText("Done !");
            }catch( Exception e) {
                lblStatus.setText("ERROR : " + e.getMessage());
            }
            // Whether it succeeded or failed, the program is marked unsaved and both buttons are
            // enabled again.
            myProgram.setIsSavedInFile(false);
            btRecalculateInput.setEnabled(true);
            btSolverToProblem.setEnabled(true);
        }).start();
    }

    /**
     * The selected template is removed with the input and the output at its index, so the three
     * lists stay aligned. With no selection the lists are just redrawn.
     */
    private void btRemoveInputActionPerformed(ActionEvent evt) {

       int selected = lstInputTemplate.getSelectedIndex();
       // input and outputTeacher are checked against their sizes because they may be shorter than
       // the template list.
       if( selected >= 0) {
           myProgram.myProblem.inputTemplate.remove(selected);
           if( selected < myProgram.myProblem.input.size()) myProgram.myProblem.input.remove(selected);
           if( selected < myProgram.myProblem.outputTeacher.size()) myProgram.myProblem.outputTeacher.remove(selected);
       }
       // The lists are redrawn before the user and saved flag are updated; the file itself is not
       // written here.
       displayIO();
       myProgram.myProblem.setUser(UserName.TEACHER);
       myProgram.setIsSavedInFile(false);
    }

    private void btAddInputActionPerformed(ActionEvent evt) {
        // only templates not yet in the problem are run and added
        String template = txtTemplateInput.getText(); 
        // An exact duplicate template returns silently, with no run and no message.
        if( myProgram.myProblem.inputTemplate.contains(template)) return;         
        // The template goes through the console, and the stored input is what the console returns
        // from getInput, not the raw template.
        editor.getConsole().setInput(template);
        // The editor's current program supplies the solver; the run reports progress on
        // pbRunProblem.
        String output= AutoRunProgram.execute(
                                editor.myProgram.myProblem.getSolver(),
                                editor.getConsole().getInput(),pbRunProblem);
        // A result starting with the ERROR marker is shown in lblStatus and none of the three
        // lists change.
        if( output.startsWith(AutoRunProgram.ERROR)) {
            lblStatus.setText(output);
            return;
        }
        
        // All three lists grow together, so one index names the same example in each.
        myProgram.myProblem.input.add(editor.getConsole().getInput());
        myProgram.myProblem.outputTeacher.add(output);
        myProgram.myProblem.inputTemplate.add(template);
        editor.getConsole().clear();
        editor.getConsole().write(output);
        displayIO();
        myProgram.myProblem.setUser(UserName.TEACHER);
        myProgram.setIsSavedInFile(false);
        // Unlike removal, adding writes the program to disk at once.
        myProgram.saveNow();
    }

    private void btRecalculateInputActionPerformed(ActionEvent evt) {
        // Disabled on the calling thread before the work starts, and enabled again at the end
        // whether the run failed or not.
        btRecalculateInput.setEnabled(false);

        new Thread(()-> {
            try {
              // New inputs are generated from the templates, then the program itself is run over
              // them and each result is trimmed before it is stored in outputTeacher.
              myProgram.myProblem.generateRandomInputsFromTemplates();
              AutoRunProgram exe = new AutoRunProgram(myProgram);
              ArrayList<String> result = exe.testProgram(myProgram,pbRunProblem);
              for(int i = 0; i < result.size(); i++) {
                  myProgram.myProblem.outputTeacher.add(result.get(i).trim());
              }
              // displayIO is called from this background thread to redraw the lists after the run.
              displayIO();
              lblStatus.setText("IO simulation completed");
            }catch( Exception e) {
                lblStatus.setText("ERROR : " + e.getMessage());
            }
            btRecalculateInput.setEnabled(true);
        }).start();
    }

    /**
     * One click loads the template text. A double click also opens the console with the example
     * input and the output at the same index.
     */
    private void lstInputTemplateMouseClicked(MouseEvent evt) {
        // A single click loads the same text the selection listener already loads.
        if( evt.getClickCount() == 1) {
            if( lstInputTemplate.getSelectedIndex() >= 0)
               txtTemplateInput.setText(myProgram.myProblem.inputTemplate.get(lstInputTemplate.getSelectedIndex()));
        }
        if( evt.getClickCount() == 2) {
            // A double click needs input and outputTeacher to hold an entry at the selected index;
            // the second setInput replaces the list label with the real example input.
            if( lstInputTemplate.getSelectedIndex() >= 0) {
                editor.displayConsole();
                editor.getConsole().clear();
                editor.getConsole().setInput(lstInputTemplate.getSelectedValue());
                editor.getConsole().setInput(myProgram.myProblem.input.get(lstInputTemplate.getSelectedIndex()));
                editor.getConsole().write(myProgram.myProblem.outputTeacher.get(lstInputTemplate.getSelectedIndex()));
            }
        }
    }

    private void lstInputTemplateValueChanged(ListSelectionEvent evt) {

        // Replacing the model clears the selection and reports -1, which this guard skips.
        if( lstInputTemplate.getSelectedIndex() >= 0){
            txtTemplateInput.setText(myProgram.myProblem.inputTemplate.get(lstInputTemplate.getSelectedIndex()));
        }
    }

    private void txtTemplateInputMouseClicked(MouseEvent evt) {
    }

    private void txtTemplateInputMousePressed(MouseEvent evt) {
    }

    private void txtTemplateInputKeyPressed(KeyEvent evt) {
    }

    private void txtTemplateInputKeyReleased(KeyEvent evt) {
    }

    private void txtTemplateInputKeyTyped(KeyEvent evt) {
    }

    private void lstInputMouseClicked(MouseEvent evt) {
        // A double click brings up the console. Any click with a selection then shows the
        // example's label, its input and the teacher output at that index.
        if( evt.getClickCount() == 2) {
            editor.displayConsole();
        }
        if( lstInput.getSelectedIndex() >= 0) {
            editor.getConsole().clear();
            editor.getConsole().printInfo(lstInput.getSelectedValue());
            editor.getConsole().setInput(myProgram.myProblem.input.get(lstInput.getSelectedIndex()));
            editor.getConsole().write(myProgram.myProblem.outputTeacher.get(lstInput.getSelectedIndex()));
        }
    }

    /**
     * Sends the shutdown request through AlgorithmiRemote, with no confirmation step.
     */
    private void btShutdownActionPerformed(ActionEvent evt) {
        AlgorithmiRemote.shutdownServer();
    }

    /**
     * Checks and prepares every open program before publishing. Returns false at the first empty
     * problem ID after showing which program it is; programs before it have already been reset and
     * saved. Returns true when all pass.
     */
    public boolean checkAllPrograms() {
        Program [] progs = editor.getAllOpenPrograms();
        int totalPoints = 0;
        for(Program prog: progs) {
            if( prog.myProblem.problemID.isEmpty()) {
                FMessages.showMessageKeyHtml(this, "PROBLEM_EDITOR.problem.error.problemID",
                    prog.myProblem.problemID, prog.myProblem.title, prog.fileName);
                return false;
            }
            if( prog.myProblem.copyright.isEmpty()) prog.myProblem.copyright = "(c)Example 2021";
            prog.myProblem.dateCreation = 0;
            prog.myProblem.setDateEvaluation(0);
            prog.myProblem.dateSubmission = 0;
            // ProblemInfo decides how the limit date is adjusted.
            ProblemInfo.normalizeDateLimit(prog.myProblem);
            prog.myProblem.setClassificationPercentage(0);
            totalPoints += prog.myProblem.getMaximumPoints();
            prog.saveNow();
        }
        ((TitledBorder)pnProblemInfo.getBorder()).setTitle("Total Points "+totalPoints + lblPoints.getText());
        return true;
    }
    
    /**
     * Copies every widget value into prog's problem, overwriting it. Points text that is not a
     * number throws NumberFormatException out of this method.
     */
    private void updateProblem(Program prog) {
         Problem problem = prog.myProblem;
        problem.setProblemID(txtProblemID.getText().trim());
        problem.setProblemCode(txtProblemCODE.getText().trim());
        // The file name comes from myProgram, not from prog.
        problem.problemFile = FileUtils.getFileFromPath(myProgram.getFileName());
        problem.dificulty = lstDificulty.getSelectedIndex();
        problem.setMaximumPoints(Double.parseDouble(txtPoints.getText()));
        problem.setUser(UserName.TEACHER);
        // Points are raised to at least the difficulty index: difficulty 3 with 2 points stores 3
        // and updates the field.
        if( problem.getMaximumPoints() < problem.dificulty) {
            problem.setMaximumPoints(problem.dificulty);
            txtPoints.setText(problem.getMaximumPoints()+"");
        }
        problem.setUser(UserName.TEACHER);
        try {
            // Limit text that does not match dateFormat stores 0.
            Date d = dateFormat.parse(txtProblemLimit.getText());
            problem.dateLimitResolution = d.getTime(); 
        } catch (ParseException ex) {
            problem.dateLimitResolution = 0;
        }
        problem.copyright = txtCopyright.getText().trim();
        problem.setTitle(txtTitle.getText().trim());
        problem.setDescription(txtDescription.getText().trim());
        problem.videoDemoURL = txtVideo.getText().trim();
        // The saved flag is cleared on myProgram, which is prog only when both refer to the same
        // program.
        myProgram.setIsSavedInFile(false);
    }
}
