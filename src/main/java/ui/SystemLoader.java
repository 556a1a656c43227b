/*
 * Shows an undecorated splash frame while the editor starts, then opens the editor and closes
 * itself. The constructor builds the form and starts a background thread on run. That thread
 * reserves progress steps, checks for updates, loads core data, problems and language shapes, then
 * builds and shows the Editor. Every bar and log change goes through updateGUI, which posts it to
 * the Swing event thread. The Editor receives this frame as a SystemLoaderTrigger so it can add
 * steps and messages while it is built, and any Throwable during loading shows an error, opens the
 * home page and exits the process.
 */
package ui;

import Services.Config;

import __Default__.StartEditorEventListener;

import core.CoreCalculator;
import core.Info;

import flowchart.algorithm.Problem;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import languages.LanguagePseudoCode;

import server.Server_FileName;

import ui.dialogs.FMessages;
import ui.editor.Editor;
import ui.utils.UpdaterUtils;

/**
 * This class purpose is execute the loader frame to make the loading cool.
 */
public class SystemLoader extends javax.swing.JFrame implements Runnable, SystemLoaderTrigger {
    
    /**
     * Read by run on the loader thread for the update check and for the Editor.
     */
    UserName user;
    
    /**
     * Notified with the new Editor only after loading succeeds; null when started from main.
     */
    StartEditorEventListener editorEventListener;
    
    
    /**
     * Starts the editor with the user saved in the settings.
     *
     * @param args <code>String[]</code> : not used.
     */
    public static void main(String[] args) {
        // Uses the user saved in the settings and no listener, so run skips the editorStarted
        // call.
        load(FProperties.getUser(), null);
    }

    /**
     * Load Norreno Editor GUI
     * 
     * @param user
     * @param editorEventListener
     */
    public static void load(UserName user, StartEditorEventListener editorEventListener){
       // The constructor already starts loading and shows the frame; this setVisible repeats that.
       SystemLoader systemLoader =  new SystemLoader(user, editorEventListener);
       systemLoader.setVisible(true);
    }
    
    /**
     * Creates new form Loader
     * @param user
     * @param editorEventListener */
    private SystemLoader(UserName user, StartEditorEventListener editorEventListener) {
        this.editorEventListener = editorEventListener;
        setUndecorated(true);
        initComponents();
        // setOpacity is applied only when the default screen supports uniform window translucency;
        // otherwise the frame stays opaque.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        
        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT))
            this.setOpacity(.95f);
        
        // Alpha 0 makes the label background fully transparent.
        txtVersion.setBackground(new Color(0,0,0,0));
        
        // user must not be null, since toString is called on it here.
        setTitle(user.toString());
        // Each newline in the version text becomes <br/>, so the HTML label shows each line
        // separately; two lines give one <br/>.
        txtVersion.setText("<html><center>"+ Info.getFullVersion().replaceAll("\n", "<br/>")
                +"</center></html>");
        
        // A null component centers the frame on the screen.
        setLocationRelativeTo(null);
        
        // Set before the thread starts, because run reads user on that thread.
        this.user = user;
        // Loading runs off the event thread, so the frame and its animated icon can keep painting
        // meanwhile.
        new Thread(this).start();
        
        setVisible(true);
    
    }
    
    /**
     * set the value on the writting log and on the progress bar
     * 
     * @param msg
     * @param isOnTheBar if is not on the bar, it will not increment the value of the progress bar
     */
    private void  updateGUI(String msg, boolean isOnTheBar){
        // Changes are posted with invokeLater, so callers on any thread never touch Swing
        // components directly, and the changes apply in call order.
        try{
        SwingUtilities.invokeLater(() -> {
            if(isOnTheBar) {
            // getValue returns the bar's target rather than the painted value, so steps add up
            // even while an animation runs; with value 2 of maximum 7 this sets 3, and at the
            // maximum setValue clamps it.
            pbLoader.setValue(pbLoader.getValue()+1);
            pbLoader.setString(msg);
            }
            try {
                // Appends msg at the end of the log, in TEXT_COLOR (black) for a bar step and
                // DONE_COLOR (red) otherwise; a bad offset is ignored.
                jTxtPaneLog.getDocument().insertString(jTxtPaneLog.getDocument().getLength(),msg, 
                        StyleContext.getDefaultStyleContext()
                        .addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, 
                                isOnTheBar ? TEXT_COLOR : DONE_COLOR));
            } catch (BadLocationException ex) {}
                   
        });
        }catch(Exception e){}
    }
   
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        pbLoader = new ui.components.FProgressBar();
        jPanel4 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        txtVersion = new javax.swing.JLabel();
        loader = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTxtPaneLog = new javax.swing.JTextPane();

        // Closing the loader exits the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setAutoRequestFocus(false);
        setBackground(new java.awt.Color(204, 255, 204));
        // Disabled and not focusable, the splash takes no input and does not pull focus from other
        // windows.
        setEnabled(false);
        setFocusCycleRoot(false);
        setFocusable(false);
        setFocusableWindowState(false);
        setMinimumSize(new java.awt.Dimension(620, 270));
        setPreferredSize(new java.awt.Dimension(178, 400));
        setResizable(false);
        // A single-row grid makes jPanel2 fill the whole content pane.
        getContentPane().setLayout(new java.awt.GridLayout(1, 0));

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel5.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        jPanel5.setLayout(new java.awt.GridLayout(1, 0));

        pbLoader.setForeground(new java.awt.Color(51, 204, 0));
        pbLoader.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        pbLoader.setMaximumSize(new java.awt.Dimension(2, 32767));
        pbLoader.setMinimumSize(new java.awt.Dimension(2, 10));
        pbLoader.setPreferredSize(new java.awt.Dimension(146, 50));
        pbLoader.setProgressColor(new java.awt.Color(0, 204, 51));
        pbLoader.setRequestFocusEnabled(false);
        pbLoader.setString("prog");
        pbLoader.setStringPainted(true);

        javax.swing.GroupLayout pbLoaderLayout = new javax.swing.GroupLayout(pbLoader);
        pbLoader.setLayout(pbLoaderLayout);
        pbLoaderLayout.setHorizontalGroup(
            pbLoaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 574, Short.MAX_VALUE)
        );
        pbLoaderLayout.setVerticalGroup(
            pbLoaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 50, Short.MAX_VALUE)
        );

        jPanel5.add(pbLoader);

        jPanel2.add(jPanel5, java.awt.BorderLayout.SOUTH);

        jPanel4.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(102, 102, 102), 1, true));
        jPanel4.setPreferredSize(new java.awt.Dimension(142, 200));
        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel1.setBackground(new java.awt.Color(234, 247, 247));
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 10, 0));
        jPanel1.setMinimumSize(new java.awt.Dimension(90, 54));
        jPanel1.setPreferredSize(new java.awt.Dimension(140, 100));
        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        txtVersion.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        txtVersion.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtVersion.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ui/images/loader/critical_thinking.png"))); // NOI18N
        txtVersion.setText("<html><center>Norreno X.X<br/>0000.00.00</center></html>");
        txtVersion.setFocusable(false);
        txtVersion.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        txtVersion.setInheritsPopupMenu(false);
        txtVersion.setRequestFocusEnabled(false);
        txtVersion.setVerifyInputWhenFocusTarget(false);
        txtVersion.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(txtVersion, java.awt.BorderLayout.SOUTH);

        loader.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        loader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ui/images/loader/loading21.gif"))); // NOI18N
        loader.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jPanel1.add(loader, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel1, java.awt.BorderLayout.WEST);

        jPanel3.setBackground(new java.awt.Color(234, 247, 247));
        // With a null layout, the logo and the log pane below are placed by setBounds in absolute
        // pixels.
        jPanel3.setLayout(null);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ui/images/logo.png"))); // NOI18N
        jPanel3.add(jLabel1);
        jLabel1.setBounds(0, 0, 450, 120);

        jScrollPane2.setBorder(null);
        // Both scrollbars are off, so log text beyond the 210-pixel height cannot be scrolled to.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTxtPaneLog.setBackground(new java.awt.Color(234, 247, 247));
        jTxtPaneLog.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        jScrollPane2.setViewportView(jTxtPaneLog);

        jPanel3.add(jScrollPane2);
        // Placed at y 120, just under the 120-pixel-high logo.
        jScrollPane2.setBounds(0, 120, 440, 210);

        jPanel4.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2);

        pack();
    }
  
    /**
     * Raises the bar maximum by val; setMaximum only clamps the value when it exceeds the new
     * maximum, so progress made so far is kept. With maximum 7 and val 3 the maximum becomes 10.
     */
    public void addToMax(int val){
       pbLoader.setMaximum(val+pbLoader.getMaximum());
    }
    
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane jTxtPaneLog;
    private javax.swing.JLabel loader;
    private ui.components.FProgressBar pbLoader;
    private javax.swing.JLabel txtVersion;

    /**
     * Colour of log text written together with a bar step.
     */
    private final Color TEXT_COLOR = Color.BLACK;
    /**
     * Colour of log text written without a bar step, such as the done markers.
     */
    private final Color DONE_COLOR = Color.RED;

    /**
     * Runs on the thread the constructor starts. Stages run in a fixed order, each announced
     * before it runs and marked done after it. The number of updateGUI calls passing true must
     * match the steps added to the maximum.
     */
    @Override
    public void run() {
        
        // closes the loader after one minute
        new Thread(()->{
            // Runs however loading ends; if interrupted, the frame stays open and the interrupt is
            // logged.
            try {
                Thread.sleep(60000);
                this.dispose();
            } catch (InterruptedException ex1) {
                Logger.getLogger(SystemLoader.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }).start();
        
        setVisible(true);
        // Appended in red, without a bar step, after each stage.
        final String LOADED = " done!\n";
        try {
            // Resetting the maximum to 0 also clamps the bar value to 0. The seven steps added next
            // are the ones reserved by this method; further steps are added through addToMaxStep.
            pbLoader.setMaximum(0);
            this.addToMax(7);

            // First bar step: the version info goes to the log and becomes the bar text.
            updateGUI("\n"+ Info.getInfo()+"\n", true);
            
            NorrenoLogger.getLogger().info(Info.getInfo());
            
            updateGUI("Looking for updates ... ", true);
            // An update downloaded before is applied, or a newer version of the server is
            // downloaded and applied; both end the editor. With no server or no newer version,
            // loading goes on.
            UpdaterUtils.updateCoreIfExists();
            // Only updateNorreno failures are logged and skipped here; an exception from
            // updateCoreIfExists reaches the outer handler and ends the program.
            try {
                UpdaterUtils.updateNorreno(user);
            } catch (Exception ex) {
                NorrenoLogger.logException("Update", ex);
            }
            updateGUI(LOADED, false);

             updateGUI("Loading CORE ... ", true);
             // The returned set is not used; only the call matters for this step.
             CoreCalculator.getOperatorCharSet();
             updateGUI(LOADED, false);

            updateGUI("Loading Problems data  ...", true);
            // Built with the default user, not this.user, and the instance is discarded.
            new Problem(UserName.getDefaultUser());
            updateGUI(LOADED, false);

            updateGUI("Loading Languages shapes", true);
            new LanguagePseudoCode();
            updateGUI("... done!\n", false);

            // No bar step, so this text appears only in the log, in red.
            updateGUI("Preparing Algorithms", false);
            
            
                       // Sixth bar step: a banner with the configured version, and its whole text
                       // also becomes the bar string.
                       updateGUI(
               "\n" +
               "        ____________|___________\n" +
               "       /                        |\n" +
               "      /  \"  NORRENO "+Config.getTxtVersion()+" \"  |\n" +
               "     |__________________________|\n" +
               "                    | "
            ,true);

            updateGUI("... done!\n", false);
           
            // Passes this frame as the SystemLoaderTrigger, so the Editor's constructor can add
            // bar steps through addToMaxStep and report through triggerUpdate.
            Editor editor = new Editor(user, this);

            updateGUI("\nRunning ", true);
            editor.setVisible(true);

            updateGUI("\ndone ", false);

            // The listener gets the editor only after it is visible.
            if(editorEventListener != null)
               editorEventListener.editorStarted(editor);
            
            
        }catch(Throwable e){
            // Throwable is caught, so errors land here as well as exceptions. The user sees a
            // translated message, the home page opens in a browser where the desktop supports it,
            // and the process exits with status 1 without reaching dispose.
            FMessages.showMessage(this, EditorI18N.get("APPLICATION.dialog.something_went_wrong"), "error");
            if (Desktop.isDesktopSupported()){
                try {
                    Desktop.getDesktop().browse(new URI(Server_FileName.getWWWHome()));
                } catch (Exception ex) {
                     NorrenoLogger.logException(null, ex);
                }
            }
            System.exit(1);
            
        }
        
        // Reached only on success; the watchdog may still call dispose later on the closed frame.
        this.dispose();
    }

    @Override
    public void addToMaxStep(int max) {
        // Extra steps reported during loading; see addToMax.
        this.addToMax(max);
    }

    @Override
    public void triggerUpdate(String msg, boolean isMessage) {
       // isMessage true counts as a bar step and logs in black; false only logs, in red.
       this.updateGUI(msg, isMessage);
    }
    
}
