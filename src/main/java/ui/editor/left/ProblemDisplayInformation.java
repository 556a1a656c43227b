/*
 * Shows the problem attached to the editor's current program in three tabs: the statement (title,
 * description and a scaled image), the sample input/output pairs, and an info tab with the
 * problem's user, dates and evaluation scores. showProgram is the entry point. It stores the
 * editor and its program in fields that the event handlers later read, so those handlers expect it
 * to have run with a program that has a problem. displayInfo decides whether the evaluation parts
 * of the info tab appear. The evaluate action runs the evaluation, refreshes that tab and, for
 * some users, sends a zipped solution to the server.
 */
package ui.editor.left;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.Exceptions.NoAuthenticatedUserExeption;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import i18n.utils.EditorI18N;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import server.AlgorithmiRemote;

import ui.NorrenoLogger;
import ui.dialogs.FMessages;
import ui.editor.Editor;
import ui.editor.FlowChartProperties;
import ui.editor.evaluate.EvaluateProgram;
import ui.editor.evaluate.ProblemInfo;
import ui.editor.evaluate.SaveSolutionHTML;

/**
 * Panel built by initComponents and localized by I18N. It holds no problem data of its own: every
 * value shown is read from myProgram.myProblem when showProgram or a handler runs.
 */
public class ProblemDisplayInformation extends javax.swing.JPanel {

    /**
     * Set by showProgram from editor.myProgram. Every handler reaches the problem through this
     * field, so it must be set before any button or label is clicked.
     */
    Program myProgram;
    /**
     * Source of the logged-in user, the console that receives sample input, and the window made
     * visible again after an evaluation.
     */
    Editor editor;
    /**
     * Formats the creation, submission, evaluation and deadline timestamps (epoch milliseconds) as
     * day-month-year with 24-hour time. It is static, so every instance shares the one formatter.
     */
    public static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * Creates new form
     *
     */
    public ProblemDisplayInformation() {
        // Components must exist before I18N runs, because I18N casts their borders to TitledBorder
        // and sets their texts; in the other order those fields would still be null.
        initComponents();
        I18N();
    }

    /**
     * Replaces the placeholder texts written by initComponents with localized ones and puts the
     * coloured markers into the two sample panes.
     */
    public void I18N() {
        // The numbers are the icon sizes; the tab indexes 0, 1 and 2 follow the addTab order in
        // initComponents.
        EditorI18N.loadResource(btSample1, "PROBLEM_DISPLAY.button.dispayIO", 32);
        EditorI18N.loadResource(btEvaluateFlowchart, "PROBLEM_EVALUATE.button.evaluate", 64);
        EditorI18N.loadTab(tpProblemView, "PROBLEM_DISPLAY.tab.info", 2, 24);
        EditorI18N.loadTab(tpProblemView, "PROBLEM_DISPLAY.tab.io", 1, 24);
        EditorI18N.loadTab(tpProblemView, "PROBLEM_DISPLAY.tab.definition", 0, 24);

        lblID.setText(EditorI18N.get("PROBLEM.ID"));
        // The cast holds because initComponents gives pnUser a titled border. This title is later
        // overwritten with the user's name by displayInfo.
        TitledBorder border = (TitledBorder) pnUser.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.classification"));

        lblID.setText(EditorI18N.get("PROBLEM.ID"));
        lblDificulty.setText(EditorI18N.get("PROBLEM.dificulty.title"));
        lblDateCreation.setText(EditorI18N.get("PROBLEM.date.creation"));
        lblDateEval.setText(EditorI18N.get("PROBLEM.date.evaluation"));
        lblDateSubmited.setText(EditorI18N.get("PROBLEM.date.submited"));
        lblDateLimit.setText(EditorI18N.get("PROBLEM.date.valide"));

        // initComponents gives all three score labels the same titled border text, so each one is
        // retitled here with its own key.
        border = (TitledBorder) txtProblemClassification.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.classification"));
        border = (TitledBorder) txtProblemEfficiency.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.efficiency"));
        border = (TitledBorder) txtProblemOriginality.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.originality"));

        border = (TitledBorder) pnInput.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.input"));
        border = (TitledBorder) pnOutput.getBorder();
        border.setTitle(EditorI18N.get("PROBLEM.output"));
        // appendToPane works through invokeLater, so these markers are inserted after the current
        // event. Any later setText on the panes, as done when a sample is shown, replaces them.
        appendToPane(txtInput, "input", Color.GREEN);
        appendToPane(txtOutput, "output", Color.ORANGE);

    }

    /**
     * Stores the editor and its program even when it then returns early. On a missing program or
     * problem, the displayed components keep whatever was last put into them.
     */
    public void showProgram(Editor edt) {
        editor = edt;
        myProgram = editor.myProgram;
        if (myProgram == null || myProgram.myProblem == null) {
            return;
        }
        Problem myProblem = myProgram.myProblem;

        // The user and info tab are refreshed for an empty problem too; only the statement and
        // samples need the problem to have content.
        displayInfo();

        if (myProblem.isEmpty()) {
            return;
        }
        displayProblem();
        // The null event is harmless because the handler ignores its argument. Since index is
        // advanced before use, the first call with three samples and index 0 shows sample 1, not
        // 0.
        btSample1ActionPerformed(null); // show the next sample
    }

    /**
     * Fills the info tab from the problem and makes the evaluation column visible again.
     */
    private void showProblem() {
        Problem myProblem = myProgram.myProblem;
        btEvaluateFlowchart.setVisible(true);
        // pnProblemEvaluation contains txtProblemClassification, so this test is true only while
        // that panel sits in pnUserEval. It stops the panel from being added twice; the layout
        // becomes two columns, user beside scores.
        if (!pnUserEval.isAncestorOf(txtProblemClassification)) {
            pnUserEval.setLayout(new java.awt.GridLayout(1, 2));
            pnUserEval.add(pnProblemEvaluation);
            // Undoes hideProblem, which hides the classification label.
            txtProblemClassification.setVisible(true);
            txtProblemEfficiency.setVisible(true);
        }

        pnProblemInfo.setVisible(true);
        // Shows the numeric id and the code together, for example id 7 with code "ABC" gives "7 -
        // ABC".
        txtProblemID.setText(myProblem.problemID + " - " + myProblem.getProblemCode());
        txtProblemDificulty.setText(ProblemInfo.getDificultyName(myProblem.dificulty));

        // Classification is used as a fraction for both colour and text: 0.856 becomes the text
        // 85%, truncated by the int cast, not rounded.
        txtProblemClassification.setBackground(ProblemInfo.classificationToColor(myProblem.getClassification()));
        txtProblemClassification.setText((int) (myProblem.getClassification() * 100) + "%");

        // Efficiency already comes as a percentage, so it is divided by 100 for the colour to
        // match the scale used for classification, while the text uses it directly.
        txtProblemEfficiency.setBackground(ProblemInfo.classificationToColor(myProblem.getEfficiencyPercentage() / 100));
        txtProblemEfficiency.setText((int) myProblem.getEfficiencyPercentage() + "%");

        txtProblemOriginality.setBackground(ProblemInfo.classificationToColor(myProblem.getOriginality()));

        // A negative originality stands for no score, and the text is blanked. The background
        // above is still computed from that negative value.
        if (myProblem.getOriginality() >= 0) {
            txtProblemOriginality.setText((int) myProblem.getOriginalityPercentage() + "%");
        } else {
            txtProblemOriginality.setText("");
        }
        txtProblemCreated.setText(dateFormat.format(new java.util.Date(myProblem.dateCreation)));
        // A timestamp of zero or less counts as unset and leaves the field empty; the same rule
        // applies to the three dates below.
        if (myProblem.dateCreation > 0) {
            txtProblemCreated.setText(dateFormat.format(new java.util.Date(myProblem.dateCreation)));
        } else {
            txtProblemCreated.setText("");
        }

        if (myProblem.dateSubmission > 0) {
            txtProblemSubmited.setText(dateFormat.format(new java.util.Date(myProblem.dateSubmission)));
        } else {
            txtProblemSubmited.setText("");
        }

        if (myProblem.getDateEvaluation() > 0) {
            txtDateEvaluation.setText(dateFormat.format(new java.util.Date(myProblem.getDateEvaluation())));
        } else {
            txtDateEvaluation.setText("");
        }
        if (myProblem.dateLimitResolution > 0) {
            txtProblemLimit.setText(dateFormat.format(new java.util.Date(myProblem.dateLimitResolution)));
            // Whole days left until the deadline, truncated toward zero: a deadline 36 hours away
            // gives 129,600,000 / 86,400,000 = 1, and one passed 12 hours ago gives 0, not -1.
            // That count picks the field's colour.
            int days = (int) ((myProblem.dateLimitResolution - (new java.util.Date()).getTime()) / (1000L * 60L * 60L * 24L));
            txtProblemLimit.setBackground(ProblemInfo.getDaysToColor(days));
        } else {
            // Resets the colour a previous problem with a deadline may have left on this field.
            txtProblemLimit.setBackground(Color.WHITE);
            txtProblemLimit.setText("");
        }

    }

    /**
     * Hides the problem details, the scores and the evaluate button. Clicking the classification
     * or originality label also evaluates, so taking their panel out removes that path as well.
     */
    private void hideProblem() {
        pnProblemInfo.setVisible(false);
        txtProblemClassification.setVisible(false);
        // Guarded so repeated calls leave the layout as it is. With the score panel gone, one
        // column lets the user panel take the full width.
        if (pnUserEval.isAncestorOf(txtProblemClassification)) {
            pnUserEval.setLayout(new java.awt.GridLayout(1, 1));
            pnUserEval.remove(pnProblemEvaluation);
        }
        btEvaluateFlowchart.setVisible(false);
    }

    private void displayInfo() {
        // The user shown is the problem's user, which need not be the one logged into the editor.
        UserName user = myProgram.myProblem.getUser();
        Problem myProblem = myProgram.myProblem;
        // Teachers always see the evaluation panel. Any other user sees it only when all four
        // conditions hold: the problem is not empty, the problem's user is the editor user or the
        // teacher (an exercise not yet evaluated), the open file name ends with the problem file
        // name, and the user is not the default user.
        if (editor.user.isTeacher()) {
            showProblem();
        } else if (!(myProblem.isEmpty())
                && (myProblem.getUser().equals(editor.user) || myProblem.getUser().isTeacher())
                && (myProgram.getFileName().endsWith(myProgram.myProblem.problemFile))
                && (!editor.user.isDefaultUser())) {
            showProblem();
        } else {
            hideProblem();
        }
        // Avatar side is the label's smaller dimension, capped at 180, minus 20: a 150×300 label
        // gives 130, and a 400×400 label gives 160.
        lblUser.setIcon(user.getAvatar(Math.min(Math.min(lblUser.getHeight(), lblUser.getWidth()), 180) - 20));
        // Tooltip reads as code, email, then country and language joined by a dash.
        lblUser.setToolTipText(user.getCode() + " " + user.getEmail()
                + " " + user.getCountryCode() + "-" + user.getLanguageCode());
        lblUser.setText(user.getEmail());
        TitledBorder border = (TitledBorder) pnUser.getBorder();
        // Replaces the classification title that I18N gave this border.
        border.setTitle(user.getName());

        // Changing a border title does not repaint the component by itself, so the new name would
        // not show without this call.
        pnUser.repaint();
    }

    /**
     * Fills the statement tab. The image is scaled proportionally to fit the panel's full width
     * and half its height, leaving room for the description above it in the one-column grid.
     */
    private void displayProblem() {
        Problem myProblem = myProgram.myProblem;

        txtTitle.setText(myProblem.title);
        txtDescription.setText(myProblem.description);

        // Shown again first, because a previous problem whose image failed left the button hidden.
        btImageDisplay.setVisible(true);
        try {
            int h = pnProblem.getHeight();
            int w = pnProblem.getWidth();
            ImageIcon img = ImageUtils.resizeProportional(myProgram.myProblem.getImage(), w, h / 2);
            btImageDisplay.setIcon(img);
        } catch (Exception e) {
            btImageDisplay.setIcon(null);
            btImageDisplay.setVisible(false);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tpProblemView = new javax.swing.JTabbedPane();
        pnProblem = new javax.swing.JPanel();
        txtTitle = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane6 = new javax.swing.JScrollPane();
        txtDescription = new javax.swing.JTextPane();
        btImageDisplay = new javax.swing.JButton();
        pnIO = new javax.swing.JPanel();
        pnIOSamples = new javax.swing.JPanel();
        btSample1 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        pnInput = new javax.swing.JScrollPane();
        panelToavoidWrapWords1 = new javax.swing.JPanel();
        txtInput = new javax.swing.JTextPane();
        pnOutput = new javax.swing.JScrollPane();
        panelToavoidWrapWords = new javax.swing.JPanel();
        txtOutput = new javax.swing.JTextPane();
        jScrollpnInfo = new javax.swing.JScrollPane();
        pnInfo = new javax.swing.JPanel();
        btEvaluateFlowchart = new javax.swing.JButton();
        pnProblemInfo = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        lblID = new javax.swing.JLabel();
        lblDificulty = new javax.swing.JLabel();
        lblDateCreation = new javax.swing.JLabel();
        lblDateEval = new javax.swing.JLabel();
        lblDateSubmited = new javax.swing.JLabel();
        lblDateLimit = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        txtProblemID = new javax.swing.JTextField();
        txtProblemDificulty = new javax.swing.JTextField();
        txtProblemCreated = new javax.swing.JTextField();
        txtDateEvaluation = new javax.swing.JTextField();
        txtProblemSubmited = new javax.swing.JTextField();
        txtProblemLimit = new javax.swing.JTextField();
        pnUserEval = new javax.swing.JPanel();
        pnUser = new javax.swing.JPanel();
        lblUser = new javax.swing.JLabel();
        pnProblemEvaluation = new javax.swing.JPanel();
        txtProblemClassification = new javax.swing.JLabel();
        txtProblemEfficiency = new javax.swing.JLabel();
        txtProblemOriginality = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        tpProblemView.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);

        pnProblem.setLayout(new java.awt.BorderLayout());

        txtTitle.setEditable(false);
        txtTitle.setBackground(new java.awt.Color(204, 204, 204));
        txtTitle.setFont(new java.awt.Font("Monospaced", 1, 18)); // NOI18N
        txtTitle.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtTitle.setText("Title");
        txtTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pnProblem.add(txtTitle, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.GridLayout(0, 1));

        jScrollPane6.setMinimumSize(new java.awt.Dimension(23, 400));

        txtDescription.setEditable(false);
        txtDescription.setBackground(new java.awt.Color(240, 240, 240));
        txtDescription.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtDescription.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtDescription.setPreferredSize(new java.awt.Dimension(100, 200));
        jScrollPane6.setViewportView(txtDescription);

        jPanel2.add(jScrollPane6);

        btImageDisplay.setMaximumSize(new java.awt.Dimension(600, 600));
        btImageDisplay.setMinimumSize(new java.awt.Dimension(100, 100));
        btImageDisplay.setPreferredSize(null);
        btImageDisplay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImageDisplayActionPerformed(evt);
            }
        });
        jPanel2.add(btImageDisplay);

        pnProblem.add(jPanel2, java.awt.BorderLayout.CENTER);

        // Tabs are added in the order statement, samples, info, giving the indexes 0, 1 and 2 that
        // I18N uses.
        tpProblemView.addTab("tab1", pnProblem);

        pnIO.setLayout(new java.awt.BorderLayout());

        pnIOSamples.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        pnIOSamples.setLayout(new java.awt.GridLayout(1, 0));

        // A single button steps through all samples in turn; its text is replaced by I18N.
        btSample1.setText("sample1");
        btSample1.setMinimumSize(new java.awt.Dimension(50, 23));
        btSample1.setPreferredSize(new java.awt.Dimension(64, 40));
        btSample1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSample1ActionPerformed(evt);
            }
        });
        pnIOSamples.add(btSample1);

        pnIO.add(pnIOSamples, java.awt.BorderLayout.NORTH);

        jPanel1.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel1.setLayout(new java.awt.BorderLayout());

        // The titled border is required by the cast in I18N, which replaces this placeholder
        // title.
        pnInput.setBorder(javax.swing.BorderFactory.createTitledBorder("INput"));
        pnInput.setMinimumSize(new java.awt.Dimension(33, 100));
        pnInput.setPreferredSize(new java.awt.Dimension(18, 100));

        // The text pane sits inside a BorderLayout panel rather than directly in the viewport. The
        // panel is not Scrollable, so its width follows the longest line: long sample lines do not
        // wrap and a horizontal scroll bar appears instead, keeping the sample layout exact.
        panelToavoidWrapWords1.setLayout(new java.awt.BorderLayout());

        txtInput.setEditable(false);
        txtInput.setBackground(new java.awt.Color(0, 0, 0));
        txtInput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtInput.setForeground(new java.awt.Color(255, 255, 255));
        txtInput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtInput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        panelToavoidWrapWords1.add(txtInput, java.awt.BorderLayout.CENTER);

        pnInput.setViewportView(panelToavoidWrapWords1);

        jPanel1.add(pnInput, java.awt.BorderLayout.NORTH);

        pnOutput.setBorder(javax.swing.BorderFactory.createTitledBorder("Output"));

        panelToavoidWrapWords.setLayout(new java.awt.BorderLayout());

        txtOutput.setEditable(false);
        txtOutput.setBackground(new java.awt.Color(0, 0, 0));
        txtOutput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtOutput.setForeground(new java.awt.Color(255, 255, 255));
        txtOutput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtOutput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        panelToavoidWrapWords.add(txtOutput, java.awt.BorderLayout.CENTER);

        pnOutput.setViewportView(panelToavoidWrapWords);

        jPanel1.add(pnOutput, java.awt.BorderLayout.CENTER);

        pnIO.add(jPanel1, java.awt.BorderLayout.CENTER);

        tpProblemView.addTab("tab3", pnIO);

        pnInfo.setMinimumSize(new java.awt.Dimension(179, 350));
        pnInfo.setPreferredSize(new java.awt.Dimension(203, 350));
        pnInfo.setLayout(new java.awt.BorderLayout(5, 5));

        // Placeholder text that I18N replaces along with the icon.
        btEvaluateFlowchart.setText("Avaliar");
        btEvaluateFlowchart.setMaximumSize(null);
        btEvaluateFlowchart.setMinimumSize(new java.awt.Dimension(50, 23));
        btEvaluateFlowchart.setPreferredSize(null);
        btEvaluateFlowchart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btEvaluateFlowchartActionPerformed(evt);
            }
        });
        pnInfo.add(btEvaluateFlowchart, java.awt.BorderLayout.NORTH);

        pnProblemInfo.setLayout(new java.awt.BorderLayout(4, 4));

        // Six rows of labels; the six fields of jPanel5 are added in the same order, so each label
        // lines up with its value.
        jPanel4.setLayout(new java.awt.GridLayout(6, 0, 0, 3));

        lblID.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblID.setText("ID");
        jPanel4.add(lblID);

        lblDificulty.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblDificulty.setText("dificulty");
        jPanel4.add(lblDificulty);

        lblDateCreation.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblDateCreation.setText("date Creation");
        jPanel4.add(lblDateCreation);

        lblDateEval.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblDateEval.setText("date eval");
        jPanel4.add(lblDateEval);

        lblDateSubmited.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblDateSubmited.setText("date submited");
        jPanel4.add(lblDateSubmited);

        lblDateLimit.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblDateLimit.setText("date Limit");
        lblDateLimit.setOpaque(true);
        jPanel4.add(lblDateLimit);

        pnProblemInfo.add(jPanel4, java.awt.BorderLayout.WEST);

        jPanel5.setLayout(new java.awt.GridLayout(6, 0, 6, 6));

        txtProblemID.setEditable(false);
        txtProblemID.setText("txtProblemID");
        jPanel5.add(txtProblemID);

        txtProblemDificulty.setEditable(false);
        txtProblemDificulty.setFont(new java.awt.Font("Tahoma", 1, 11));
        txtProblemDificulty.setText("txtProblemDificulty");
        jPanel5.add(txtProblemDificulty);

        txtProblemCreated.setEditable(false);
        txtProblemCreated.setText("txtProblemCreated");
        jPanel5.add(txtProblemCreated);

        txtDateEvaluation.setEditable(false);
        txtDateEvaluation.setText("date eval");
        jPanel5.add(txtDateEvaluation);

        txtProblemSubmited.setEditable(false);
        txtProblemSubmited.setText("date submit");
        jPanel5.add(txtProblemSubmited);

        txtProblemLimit.setEditable(false);
        txtProblemLimit.setText("date limit");
        jPanel5.add(txtProblemLimit);

        pnProblemInfo.add(jPanel5, java.awt.BorderLayout.CENTER);

        pnInfo.add(pnProblemInfo, java.awt.BorderLayout.SOUTH);

        // Three columns at first, though only two children are added. showProblem and hideProblem
        // replace this layout with two columns or one.
        pnUserEval.setLayout(new java.awt.GridLayout(1, 3, 3, 3));

        pnUser.setBorder(javax.swing.BorderFactory.createTitledBorder("userinfo"));
        pnUser.setLayout(new java.awt.BorderLayout());

        lblUser.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblUser.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblUser.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblUser.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblUserMouseClicked(evt);
            }
        });
        pnUser.add(lblUser, java.awt.BorderLayout.CENTER);

        pnUserEval.add(pnUser);

        pnProblemEvaluation.setMinimumSize(new java.awt.Dimension(10, 84));
        // One row each for classification, efficiency and originality.
        pnProblemEvaluation.setLayout(new java.awt.GridLayout(3, 1, 0, 5));

        txtProblemClassification.setBackground(new java.awt.Color(204, 255, 204));
        txtProblemClassification.setFont(new java.awt.Font("Monospaced", 1, 24));
        txtProblemClassification.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtProblemClassification.setText("jLabel1");
        // The same placeholder title on all three score labels; I18N gives each its own.
        txtProblemClassification.setBorder(javax.swing.BorderFactory.createTitledBorder("Classification"));
        txtProblemClassification.setOpaque(true);
        txtProblemClassification.setPreferredSize(new java.awt.Dimension(100, 100));
        // Clicking the classification or originality label runs the same evaluation as the button.
        // The efficiency label's handler has no body.
        txtProblemClassification.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtProblemClassificationMouseClicked(evt);
            }
        });
        pnProblemEvaluation.add(txtProblemClassification);

        txtProblemEfficiency.setBackground(new java.awt.Color(204, 255, 204));
        txtProblemEfficiency.setFont(new java.awt.Font("Monospaced", 1, 24));
        txtProblemEfficiency.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtProblemEfficiency.setText("jLabel1");
        txtProblemEfficiency.setBorder(javax.swing.BorderFactory.createTitledBorder("Classification"));
        txtProblemEfficiency.setOpaque(true);
        txtProblemEfficiency.setPreferredSize(new java.awt.Dimension(100, 100));
        txtProblemEfficiency.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtProblemEfficiencyMouseClicked(evt);
            }
        });
        pnProblemEvaluation.add(txtProblemEfficiency);

        txtProblemOriginality.setBackground(new java.awt.Color(204, 255, 204));
        txtProblemOriginality.setFont(new java.awt.Font("Monospaced", 1, 24));
        txtProblemOriginality.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtProblemOriginality.setText("PTs");
        txtProblemOriginality.setBorder(javax.swing.BorderFactory.createTitledBorder("Classification"));
        txtProblemOriginality.setOpaque(true);
        txtProblemOriginality.setPreferredSize(new java.awt.Dimension(100, 100));
        txtProblemOriginality.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtProblemOriginalityMouseClicked(evt);
            }
        });
        pnProblemEvaluation.add(txtProblemOriginality);

        pnUserEval.add(pnProblemEvaluation);

        pnInfo.add(pnUserEval, java.awt.BorderLayout.CENTER);

        jScrollpnInfo.setViewportView(pnInfo);

        // The info tab is wrapped in a scroll pane because of the fixed minimum height given to
        // pnInfo.
        tpProblemView.addTab("tab4", jScrollpnInfo);

        add(tpProblemView, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Index of the sample pair on screen. It is not reset when another program is shown, so
     * stepping continues from where the last problem left off, wrapped by the modulo below.
     */
    private int index = 0;

    private void btSample1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSample1ActionPerformed
        // input and outputTeacher are read with the same index, so each input needs an expected
        // output at the same position.
        if (myProgram.myProblem.input.size() > 0) {
            // Advances before reading: with 3 samples, index goes 0 → 1 → 2 → 0.
            index = (index + 1) % myProgram.myProblem.input.size();
            txtInput.setText(myProgram.myProblem.input.get(index));
            // Puts the caret at the start so a long sample is scrolled to its top.
            txtInput.setCaretPosition(0);
            txtOutput.setText(myProgram.myProblem.outputTeacher.get(index));
            txtOutput.setCaretPosition(0);
            // The shown input is also loaded into the console, so the next run of the flowchart
            // reads that sample.
            editor.getConsole().setInput(myProgram.myProblem.input.get(index));
        } else {
            // With no samples, the panes show error texts and the console input is left unchanged.
            txtInput.setText("ERROR - No Input");
            txtOutput.setText("ERROR - No Output");
        }
    }//GEN-LAST:event_btSample1ActionPerformed

    private void btImageDisplayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btImageDisplayActionPerformed
        // An icon exists only when displayProblem loaded and scaled the image without error.
        if (this.btImageDisplay.getIcon() != null) {
            java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            // The original image is rescaled, not the small icon, to fit 75% of the screen: a
            // 1920×1080 screen gives a 1440×810 box, and the proportional resize keeps the aspect
            // ratio inside it.
            int w = (int) (screenSize.width * 0.75);
            int h = (int) (screenSize.height * 0.75);
            ImageIcon img = ImageUtils.resizeProportional(myProgram.myProblem.getImage(), w, h);
            FMessages.showImage(img);
        }
    }//GEN-LAST:event_btImageDisplayActionPerformed

    private void txtProblemOriginalityMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtProblemOriginalityMouseClicked
        // Same action as the evaluate button; the null event is not read.
        btEvaluateFlowchartActionPerformed(null);
    }//GEN-LAST:event_txtProblemOriginalityMouseClicked

    private void txtProblemClassificationMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtProblemClassificationMouseClicked
        btEvaluateFlowchartActionPerformed(null);
    }//GEN-LAST:event_txtProblemClassificationMouseClicked

    private void lblUserMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblUserMouseClicked
        // Only the problem's user can open the properties; a click from anyone else is ignored.
        if (!editor.user.equals(editor.myProgram.myProblem.getUser())) {
            return;
        }
        // The program is saved before the dialog opens.
        editor.myProgram.tryToSave();
        try {
            FlowChartProperties props = new FlowChartProperties(editor);
            // The dialog is modal: isCanceled tells how it was closed.
            props.setVisible(true);
            if (!props.isCanceled) {
                // Called only when the dialog was confirmed; after a cancel, only the save above
                // has taken effect.
                editor.setUser(editor.user);
            }
        } catch (NoAuthenticatedUserExeption ex) {
            // Raised while building or showing the properties dialog when no user is logged in,
            // and shown as a warning instead of opening the dialog.
            FMessages.showWarningKeyEditor("PROPERTIES.loginNeeded", new String[]{});
        }
    }//GEN-LAST:event_lblUserMouseClicked

    private void btEvaluateFlowchartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btEvaluateFlowchartActionPerformed
        // The problem is assigned to the editor's user before evaluating, so the evaluation and
        // the displayInfo refresh after it refer to that user. This can also change which branch
        // displayInfo takes.
        myProgram.myProblem.setUser(editor.getUser());
        EvaluateProgram.instance.evaluate(this, myProgram);
        displayInfo();
        // Only users flagged for it send their work to the server; everyone else gets the local
        // evaluation alone.
        if (editor.user.isSendEvaluationToServer()) {
            // The solution is handed in: the files of its pages, the program first, in one zip.
            try {
                // The zip is named after the problem file with ".zip" added, and the server's
                // reply is shown as HTML.
                MemoryFile homework = Zip.zipTo(SaveSolutionHTML.saveProblem(myProgram), myProgram.myProblem.problemFile + ".zip", true);
                FMessages.showHTMLMessage(this, AlgorithmiRemote.sendHomework(homework, editor.user));
            } catch (Exception ex) {
                // Any failure while building or sending the zip is logged under the program's file
                // name and shown to the user. The local evaluation above has already been done.
                NorrenoLogger.logException(myProgram.getFileName(), ex);
                FMessages.showMessage(this, ex.getMessage(), "error");
            }
        }
        // Runs whether sending succeeded, failed or was skipped, bringing the editor back after
        // the evaluation.
        editor.setVisible(true);
    }//GEN-LAST:event_btEvaluateFlowchartActionPerformed

    private void txtProblemEfficiencyMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtProblemEfficiencyMouseClicked
    }//GEN-LAST:event_txtProblemEfficiencyMouseClicked


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btEvaluateFlowchart;
    private javax.swing.JButton btImageDisplay;
    private javax.swing.JButton btSample1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollpnInfo;
    private javax.swing.JLabel lblDateCreation;
    private javax.swing.JLabel lblDateEval;
    private javax.swing.JLabel lblDateLimit;
    private javax.swing.JLabel lblDateSubmited;
    private javax.swing.JLabel lblDificulty;
    private javax.swing.JLabel lblID;
    private javax.swing.JLabel lblUser;
    private javax.swing.JPanel panelToavoidWrapWords;
    private javax.swing.JPanel panelToavoidWrapWords1;
    private javax.swing.JPanel pnIO;
    private javax.swing.JPanel pnIOSamples;
    private javax.swing.JPanel pnInfo;
    private javax.swing.JScrollPane pnInput;
    private javax.swing.JScrollPane pnOutput;
    private javax.swing.JPanel pnProblem;
    private javax.swing.JPanel pnProblemEvaluation;
    private javax.swing.JPanel pnProblemInfo;
    private javax.swing.JPanel pnUser;
    private javax.swing.JPanel pnUserEval;
    private javax.swing.JTabbedPane tpProblemView;
    private javax.swing.JTextField txtDateEvaluation;
    private javax.swing.JTextPane txtDescription;
    private javax.swing.JTextPane txtInput;
    private javax.swing.JTextPane txtOutput;
    private javax.swing.JLabel txtProblemClassification;
    private javax.swing.JTextField txtProblemCreated;
    private javax.swing.JTextField txtProblemDificulty;
    private javax.swing.JLabel txtProblemEfficiency;
    private javax.swing.JTextField txtProblemID;
    private javax.swing.JTextField txtProblemLimit;
    private javax.swing.JLabel txtProblemOriginality;
    private javax.swing.JTextField txtProblemSubmited;
    private javax.swing.JTextField txtTitle;
    // End of variables declaration//GEN-END:variables

    /**
     * Inserts at the start of a JTextPane the given String <i>msg</i> in the
     * given <i>color</i>
     *
     * @param txtReport JTextPane reporting the result
     * @param msg String to report
     * @param c Color of the text
     */
    private void appendToPane(final JTextPane txtReport, final String msg, final Color c) {
        // The try only covers the call to invokeLater itself; exceptions thrown inside the lambda
        // happen later on the event thread and are not caught here.
        try {
            // Runs on the Swing event thread after the current event, so callers see the text only
            // once that event has finished.
            SwingUtilities.invokeLater(() -> {
                StyleContext sc = StyleContext.getDefaultStyleContext();
                // Text in the given colour, bold, on a black background matching the panes' own
                // black background.
                AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
                aset = sc.addAttribute(aset, StyleConstants.Background, Color.BLACK);
                aset = sc.addAttribute(aset, StyleConstants.Bold, true);

                // The pane is made editable for a moment because JTextPane.replaceSelection
                // inserts nothing while the pane is not editable.
                txtReport.setEditable(true);
                txtReport.setCaretPosition(0);
                // With the caret at 0 and nothing selected, this sets the input attributes, which
                // replaceSelection applies to the inserted text. The false merges them with the
                // existing attributes instead of replacing them.
                txtReport.setCharacterAttributes(aset, false);
                txtReport.replaceSelection(msg);
                // Caret back to the start so the pane shows its top, then editing is locked again.
                txtReport.setCaretPosition(0);
                txtReport.setEditable(false);
            });
        } catch (Exception e) {
        }
    }
}
