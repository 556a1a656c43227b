/*
 * Runs a socket server from a Swing window and shows its activity in colored tabs. The constructor
 * sends System.out and System.err into the Console tab, restores the service counter from
 * lastID.txt and starts the server straight away. startServer copies the form into Config, locks
 * the form and starts a thread running run(), which accepts connections on Config.SERVER_PORT and
 * passes each socket, with this window, to a new ServiceAlgorithm. The display callbacks write
 * into the tabs, mostly queued onto the event thread. SERVICE_NUMBER is shared state: it numbers
 * service lines and is saved by saveLogs on close and every thousandth service.
 */
package Services.GUI;

import Services.Config;
import Services.ServiceAlgorithm;
import Services.logger.NorrenoIpLogger;
import Services.problems.UserExercises;
import Services.username.User;

import core.Info;

import flowchart.algorithm.Problem;
import flowchart.utils.TextUtils;
import flowchart.utils.UserName;

import java.awt.Color;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import server.JTextAreaOutputStream;
import server.RemoteData;

import ui.NorrenoLogger;

/**
 * The window is also the ServerMessages sink for the server, and the Runnable body of its accept
 * thread.
 */
public class RunServer extends javax.swing.JFrame implements ServerMessages, Runnable{
    /**
     * Numbers each line in the Service Log. It starts at 1, is replaced by the value in lastID.txt
     * when that parses, and is post-incremented by displayRunning and by each socket-based
     * displayServerMessage. Every value divisible by 1000 triggers saveLogs.
     */
    public static int SERVICE_NUMBER=1;
    /**
     * Handle of the accept thread. It is assigned before the thread starts, and run() loops only
     * while it is non-null. formWindowClosing sets it to null, but the loop checks it only between
     * accepts.
     */
    Thread autoRun=null;    

    /**
     * initComponents must come first, because initMyComponents reads and writes the fields it
     * creates.
     */
    public RunServer() {
        initComponents();
        initMyComponents();
    }
                          
  /**
   * Being final, it cannot be overridden while the constructor calls it. It fills the form from
   * Config, redirects output, restores the counter and then starts the server, so a window is
   * already serving before main makes it visible.
   */
  public final void  initMyComponents() {
       // The IP logger is set up before anything below can log through it.
       NorrenoIpLogger.init_logger();
      setTitle("Server Version "+Info.getCompilation());
      // These values replace the defaults typed into the fields by initComponents, and startServer
      // later reads them back from the fields.
      txtServerName.setText(Config.SERVER_NAME);
      txtServerPort.setText(Config.SERVER_PORT+"");
      txtServerFiles.setText(Config.SERVER_FILES);
        // From here on, all System.out and System.err output, including printStackTrace in
        // displayServerMessage, goes into the Console tab.
        PrintStream printStream = new PrintStream(new JTextAreaOutputStream(txtConsole));
        System.setOut(printStream);
        System.setErr(printStream);
        try{
        // parseInt does not trim, so a missing file, an empty file or a value with a trailing
        // newline leaves the counter at 1. The file is written by saveLogs without a newline, which
        // matches this.
        SERVICE_NUMBER=Integer.parseInt( new String(Files.readAllBytes(Paths.get("lastID.txt"))));
        }catch(Exception e){}
            // This runs before startServer, so the exercise processors are set up, with this
            // window passed in, before the accept thread exists.
            UserExercises.initExerciseProcessors(this);
            // The server starts without a button press. startServer then disables btStart and
            // hides its panel.
            startServer();
        // A null argument centers the window on the screen.
        setLocationRelativeTo(null);
    }
                        

  /**
   * Builds the layout. A top panel holds the start button and the editable name, port and files
   * fields. Below it, a tabbed pane holds About (read-only copies of the settings, a logo and the
   * Console), Service Log, Users, Exceptions, Save Problems, Repository, workers and Program
   * Workers. Each display callback writes to one of these panes.
   */
  private void initComponents() {

    pnServerConfig = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    btStart = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    jPanel7 = new javax.swing.JPanel();
    jPanel8 = new javax.swing.JPanel();
    txtServerName = new javax.swing.JTextField();
    txtServerPort = new javax.swing.JTextField();
    txtServerFiles = new javax.swing.JTextField();
    jPanel9 = new javax.swing.JPanel();
    jLabel3 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    jLabel1 = new javax.swing.JLabel();
    tabs = new javax.swing.JTabbedPane();
    pnInfo = new javax.swing.JPanel();
    jPanel3 = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    jLabel5 = new javax.swing.JLabel();
    jLabel6 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    txtServerFiles1 = new javax.swing.JTextField();
    txtServerPort1 = new javax.swing.JTextField();
    txtServerName1 = new javax.swing.JTextField();
    jLabel7 = new javax.swing.JLabel();
    jsConsole = new javax.swing.JScrollPane();
    panelToavoidWrapWords3 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    txtConsole = new javax.swing.JTextArea();
    jsLog = new javax.swing.JScrollPane();
    panelToavoidWrapWords1 = new javax.swing.JPanel();
    txtServices = new javax.swing.JTextPane();
    jsIPUsers = new javax.swing.JScrollPane();
    panelToavoidWrapWords8 = new javax.swing.JPanel();
    txtIPUsers = new javax.swing.JTextPane();
    jsExceptions = new javax.swing.JScrollPane();
    panelToavoidWrapWords2 = new javax.swing.JPanel();
    jScrollPane6 = new javax.swing.JScrollPane();
    txtExceptions = new javax.swing.JTextArea();
    jsSaveProblems = new javax.swing.JScrollPane();
    panelToavoidWrapWords4 = new javax.swing.JPanel();
    jScrollPane2 = new javax.swing.JScrollPane();
    txtProblemThreads = new javax.swing.JTextArea();
    jsRepository = new javax.swing.JScrollPane();
    panelToavoidWrapWords5 = new javax.swing.JPanel();
    jScrollPane9 = new javax.swing.JScrollPane();
    txtRepository = new javax.swing.JTextArea();
    jsWorkers = new javax.swing.JScrollPane();
    panelToavoidWrapWords6 = new javax.swing.JPanel();
    jScrollPane11 = new javax.swing.JScrollPane();
    txtWorkers = new javax.swing.JTextArea();
    jsThreads = new javax.swing.JScrollPane();
    panelToavoidWrapWords7 = new javax.swing.JPanel();
    txtThreadsProgram = new javax.swing.JTextPane();

    // Window listeners are notified before the default close action, so formWindowClosing saves
    // the logs before the application exits.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    pnServerConfig.setLayout(new java.awt.GridLayout(1, 0));

    jPanel2.setLayout(new java.awt.BorderLayout());

    btStart.setText("StartServer");
    btStart.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btStartActionPerformed(evt);
      }
    });
    jPanel2.add(btStart, java.awt.BorderLayout.CENTER);

    jPanel1.setLayout(new java.awt.GridLayout(1, 0, 5, 5));
    jPanel2.add(jPanel1, java.awt.BorderLayout.PAGE_START);

    pnServerConfig.add(jPanel2);

    jPanel7.setLayout(new java.awt.BorderLayout(5, 5));

    jPanel8.setLayout(new java.awt.GridLayout(3, 1, 5, 5));

    // Font style 1 is Font.BOLD, and 0, used for the plain text areas below, is Font.PLAIN.
    txtServerName.setFont(new java.awt.Font("Courier New", 1, 14));
    // These defaults are shown only until initMyComponents overwrites them from Config.
    txtServerName.setText("server.example");
    txtServerName.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtServerNameActionPerformed(evt);
      }
    });
    jPanel8.add(txtServerName);

    txtServerPort.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServerPort.setText("10027");
    txtServerPort.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtServerPortActionPerformed(evt);
      }
    });
    jPanel8.add(txtServerPort);

    txtServerFiles.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServerFiles.setText("C:/inetpub/wwwroot");
    jPanel8.add(txtServerFiles);

    jPanel7.add(jPanel8, java.awt.BorderLayout.CENTER);

    jPanel9.setLayout(new java.awt.GridLayout(3, 1, 5, 5));

    jLabel3.setText("Server Name");
    jPanel9.add(jLabel3);

    jLabel4.setText("Server Port");
    jPanel9.add(jLabel4);

    jLabel1.setText("Server Files");
    jPanel9.add(jLabel1);

    jPanel7.add(jPanel9, java.awt.BorderLayout.WEST);

    pnServerConfig.add(jPanel7);

    getContentPane().add(pnServerConfig, java.awt.BorderLayout.NORTH);

    pnInfo.setLayout(new java.awt.BorderLayout());

    jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

    jLabel5.setText("Server Name");

    jLabel6.setText("Server Port");

    jLabel2.setText("Server Files");

    // The three read-only copies in the About tab are filled by startServer from Config once the
    // server starts.
    txtServerFiles1.setEditable(false);
    txtServerFiles1.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServerFiles1.setText("C:/inetpub/wwwroot");

    txtServerPort1.setEditable(false);
    txtServerPort1.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServerPort1.setText("10027");
    txtServerPort1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtServerPort1ActionPerformed(evt);
      }
    });

    txtServerName1.setEditable(false);
    txtServerName1.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServerName1.setText("server.example");
    txtServerName1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtServerName1ActionPerformed(evt);
      }
    });

    // The labels sit in one column and the fields in the next, with the port field held at a fixed
    // width of 158.
    javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
      jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
          .addGroup(jPanel4Layout.createSequentialGroup()
            .addComponent(jLabel5)
            .addGap(18, 18, 18)
            .addComponent(txtServerName1))
          .addGroup(jPanel4Layout.createSequentialGroup()
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 1, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jLabel2)
              .addComponent(jLabel6))
            .addGap(28, 28, 28)
            .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
              .addComponent(txtServerFiles1)
              .addComponent(txtServerPort1, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE))))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel4Layout.setVerticalGroup(
      jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jLabel5)
          .addComponent(txtServerName1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(14, 14, 14)
        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel6)
          .addComponent(txtServerPort1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(18, 18, 18)
        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel2)
          .addComponent(txtServerFiles1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(32, Short.MAX_VALUE))
    );

    // The logo is loaded from the classpath, so the image must be packaged under ui/images for the
    // window to build.
    jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ui/images/logo_small.png"))); // NOI18N

    javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
      jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel3Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanel3Layout.createSequentialGroup()
            .addGap(6, 6, 6)
            .addComponent(jLabel7))
          .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel3Layout.setVerticalGroup(
      jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel3Layout.createSequentialGroup()
        .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLabel7)
        .addGap(0, 51, Short.MAX_VALUE))
    );

    pnInfo.add(jPanel3, java.awt.BorderLayout.WEST);

    // txtConsole, inside this pane, receives everything written to System.out and System.err after
    // initMyComponents redirects them.
    jsConsole.setBorder(javax.swing.BorderFactory.createTitledBorder("Console"));
    jsConsole.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords3.setLayout(new java.awt.BorderLayout());

    txtConsole.setBackground(new java.awt.Color(0, 0, 0));
    txtConsole.setColumns(20);
    txtConsole.setFont(new java.awt.Font("Courier New", 0, 14));
    txtConsole.setForeground(new java.awt.Color(255, 176, 0));
    txtConsole.setRows(5);
    // displayRunning clears this text when the server starts.
    txtConsole.setText("sdsad");
    jScrollPane1.setViewportView(txtConsole);

    panelToavoidWrapWords3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

    jsConsole.setViewportView(panelToavoidWrapWords3);

    pnInfo.add(jsConsole, java.awt.BorderLayout.CENTER);

    tabs.addTab("About", pnInfo);

    jsLog.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords1.setLayout(new java.awt.BorderLayout());

    // Service Log pane. displayServerMessage(Socket, ...) and displayRunning write colored text
    // here, and saveLogs appends its plain text to logServices.csv.
    txtServices.setBackground(new java.awt.Color(0, 0, 0));
    txtServices.setFont(new java.awt.Font("Courier New", 1, 14));
    txtServices.setForeground(new java.awt.Color(255, 255, 255));
    txtServices.setCaretColor(new java.awt.Color(255, 0, 0));
    txtServices.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    panelToavoidWrapWords1.add(txtServices, java.awt.BorderLayout.CENTER);

    jsLog.setViewportView(panelToavoidWrapWords1);

    tabs.addTab("Service Log", jsLog);

    jsIPUsers.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords8.setLayout(new java.awt.BorderLayout());

    // Users pane. It is written by displayServerMessage(InetAddress, ...) and saved to
    // users_IP.csv by saveLogs.
    txtIPUsers.setBackground(new java.awt.Color(0, 0, 0));
    txtIPUsers.setFont(new java.awt.Font("Courier New", 1, 14));
    txtIPUsers.setForeground(new java.awt.Color(255, 255, 255));
    txtIPUsers.setCaretColor(new java.awt.Color(255, 0, 0));
    txtIPUsers.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    panelToavoidWrapWords8.add(txtIPUsers, java.awt.BorderLayout.CENTER);

    jsIPUsers.setViewportView(panelToavoidWrapWords8);

    tabs.addTab("Users", jsIPUsers);

    jsExceptions.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords2.setLayout(new java.awt.BorderLayout());

    // Filled only by displayException(String, Exception), which appends one timestamped block per
    // error.
    txtExceptions.setBackground(new java.awt.Color(0, 0, 0));
    txtExceptions.setColumns(20);
    txtExceptions.setFont(new java.awt.Font("Courier New", 0, 14));
    txtExceptions.setForeground(new java.awt.Color(255, 51, 0));
    txtExceptions.setRows(5);
    jScrollPane6.setViewportView(txtExceptions);

    panelToavoidWrapWords2.add(jScrollPane6, java.awt.BorderLayout.CENTER);

    jsExceptions.setViewportView(panelToavoidWrapWords2);

    tabs.addTab("Exceptions", jsExceptions);

    jsSaveProblems.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords4.setLayout(new java.awt.BorderLayout());

    // displayMessage sends type 2 messages here.
    txtProblemThreads.setBackground(new java.awt.Color(0, 0, 0));
    txtProblemThreads.setColumns(20);
    txtProblemThreads.setFont(new java.awt.Font("Courier New", 0, 14));
    txtProblemThreads.setForeground(new java.awt.Color(255, 0, 255));
    txtProblemThreads.setRows(5);
    jScrollPane2.setViewportView(txtProblemThreads);

    panelToavoidWrapWords4.add(jScrollPane2, java.awt.BorderLayout.CENTER);

    jsSaveProblems.setViewportView(panelToavoidWrapWords4);

    tabs.addTab("Save Problems", jsSaveProblems);

    jsRepository.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords5.setLayout(new java.awt.BorderLayout());

    // displayMessage sends type 3 messages here, each numbered by the static repository counter.
    txtRepository.setBackground(new java.awt.Color(0, 0, 0));
    txtRepository.setColumns(20);
    txtRepository.setFont(new java.awt.Font("Courier New", 0, 14));
    txtRepository.setForeground(new java.awt.Color(51, 255, 0));
    txtRepository.setRows(5);
    jScrollPane9.setViewportView(txtRepository);

    panelToavoidWrapWords5.add(jScrollPane9, java.awt.BorderLayout.CENTER);

    jsRepository.setViewportView(panelToavoidWrapWords5);

    tabs.addTab("Repository", jsRepository);

    jsWorkers.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords6.setLayout(new java.awt.BorderLayout());

    // displayMessage sends type 1 messages here.
    txtWorkers.setBackground(new java.awt.Color(0, 0, 0));
    txtWorkers.setColumns(20);
    txtWorkers.setFont(new java.awt.Font("Courier New", 0, 14));
    txtWorkers.setForeground(new java.awt.Color(0, 204, 255));
    txtWorkers.setRows(5);
    jScrollPane11.setViewportView(txtWorkers);

    panelToavoidWrapWords6.add(jScrollPane11, java.awt.BorderLayout.CENTER);

    jsWorkers.setViewportView(panelToavoidWrapWords6);

    tabs.addTab("workers", jsWorkers);

    jsThreads.setPreferredSize(new java.awt.Dimension(300, 300));

    panelToavoidWrapWords7.setLayout(new java.awt.BorderLayout());

    // Written by displayServerMessage(Problem, Thread, String), with one color per thread.
    txtThreadsProgram.setBackground(new java.awt.Color(0, 0, 0));
    txtThreadsProgram.setFont(new java.awt.Font("Courier New", 1, 14));
    txtThreadsProgram.setForeground(new java.awt.Color(255, 255, 255));
    txtThreadsProgram.setCaretColor(new java.awt.Color(255, 0, 0));
    txtThreadsProgram.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    panelToavoidWrapWords7.add(txtThreadsProgram, java.awt.BorderLayout.CENTER);

    jsThreads.setViewportView(panelToavoidWrapWords7);

    tabs.addTab("Program Workers", jsThreads);

    getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

    pack();
  }

    /**
     * startServer disables this button and hides its panel, so after the automatic start in
     * initMyComponents it cannot be pressed again.
     */
    private void btStartActionPerformed(java.awt.event.ActionEvent evt) {                                        
        startServer();
    }                                       

    /**
     * Clearing autoRun lets the accept loop end at its next check. saveLogs then writes both panes
     * and lastID.txt before User.saveIPS runs, all before the application exits.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {                                   
        autoRun=null;
        saveLogs();
        User.saveIPS();
        
    }                                  

    /**
     * Enter in these fields does nothing. startServer reads the values only when it runs.
     */
    private void txtServerNameActionPerformed(java.awt.event.ActionEvent evt) {                                              
    }                                             

    private void txtServerPortActionPerformed(java.awt.event.ActionEvent evt) {                                              
    }                                             

    private void txtServerPort1ActionPerformed(java.awt.event.ActionEvent evt) {                                               
    }                                              

    private void txtServerName1ActionPerformed(java.awt.event.ActionEvent evt) {                                               
    }                                              
                   

  
  /**
   * The window is built on the event thread. Because the constructor already starts the server,
   * the accept thread is running before setVisible.
   */
  public static void main(String args[]) {
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new RunServer().setVisible(true);
      }
    });
  }
  

    private javax.swing.JTabbedPane tabs;
    private javax.swing.JButton btStart;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane11;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane9;
    private javax.swing.JScrollPane jsConsole;
    private javax.swing.JScrollPane jsExceptions;
    private javax.swing.JScrollPane jsIPUsers;
    private javax.swing.JScrollPane jsLog;
    private javax.swing.JScrollPane jsRepository;
    private javax.swing.JScrollPane jsSaveProblems;
    private javax.swing.JScrollPane jsThreads;
    private javax.swing.JScrollPane jsWorkers;
    private javax.swing.JPanel panelToavoidWrapWords1;
    private javax.swing.JPanel panelToavoidWrapWords2;
    private javax.swing.JPanel panelToavoidWrapWords3;
    private javax.swing.JPanel panelToavoidWrapWords4;
    private javax.swing.JPanel panelToavoidWrapWords5;
    private javax.swing.JPanel panelToavoidWrapWords6;
    private javax.swing.JPanel panelToavoidWrapWords7;
    private javax.swing.JPanel panelToavoidWrapWords8;
    private javax.swing.JPanel pnInfo;
    private javax.swing.JPanel pnServerConfig;
    private javax.swing.JTextArea txtConsole;
    private javax.swing.JTextArea txtExceptions;
    private javax.swing.JTextPane txtIPUsers;
    private javax.swing.JTextArea txtProblemThreads;
    private javax.swing.JTextArea txtRepository;
    private javax.swing.JTextField txtServerFiles;
    private javax.swing.JTextField txtServerFiles1;
    private javax.swing.JTextField txtServerName;
    private javax.swing.JTextField txtServerName1;
    private javax.swing.JTextField txtServerPort;
    private javax.swing.JTextField txtServerPort1;
    private javax.swing.JTextPane txtServices;
    private javax.swing.JTextPane txtThreadsProgram;
    private javax.swing.JTextArea txtWorkers;
    // End of variables declaration                   

    /**
     * Start The Server Socket
     */
    private void startServer(){
        // A port that is not a number makes parseInt throw NumberFormatException out of
        // startServer. This happens before any field is locked or any thread is started.
        Config.updateServerConfig(txtServerName.getText().trim(), Integer.parseInt(txtServerPort.getText().trim()), txtServerFiles.getText().trim());
        // run() binds to Config.SERVER_PORT, so this must be set before the thread starts below.
        Config.SERVER_PORT= Integer.parseInt(txtServerPort.getText().trim());
         // These log the settings as Config holds them after the update.
         NorrenoLogger.getLogger().log(Level.INFO, "SERVER_NAME {0}", Config.SERVER_NAME);
         NorrenoLogger.getLogger().log(Level.INFO, "SERVER_PORT {0}", Config.SERVER_PORT);
         NorrenoLogger.getLogger().log(Level.INFO, "SERVER_FILES {0}", Config.SERVER_FILES);
         
       // The read-only About fields mirror the active settings.
       txtServerName1.setText(Config.SERVER_NAME);
       txtServerPort1.setText(Config.SERVER_PORT+"");
       txtServerFiles1.setText(Config.SERVER_FILES);
       // Locking the form and hiding its panel lets each window start the server only once.
       txtServerFiles.setEditable(false);
       txtServerName.setEditable(false);
       txtServerPort.setEditable(false);
       btStart.setEnabled(false);
       pnServerConfig.setVisible(false);
       // autoRun must be set before start(), because run() exits at once if it sees null.
       autoRun=new Thread(this);
       autoRun.start();
       // Clears every pane, including Console output written so far, and writes the header line.
       displayRunning();
       User.gui=this;
  
    }
    
     /**
      * Formats the local time with millisecond precision. The display methods here call
      * TextUtils.getCurrentTimeStamp instead.
      */
     public String getCurrentTimeStamp() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
       
        
    }
    
    
    
    /**
     * A null user is shown as red "Anonymous User". Otherwise the email is colored by its hash, so
     * one address keeps one color. For example, a hash of 45 or -45 gives index 45 % 22 = 1,
     * MAGENTA.
     */
    private void displayUser(JTextPane txt, UserName user) {
        if (user == null) {
            TextUtils.addColoredText(txt, "Anonymous User", 14, Color.RED);
        } else {
            TextUtils.addColoredText(txt, user.getEmail(), 14, colorArray[Math.abs(user.getEmail().hashCode()) % colorArray.length]);

        }

    }
    
    /**
     * Empties all eight panes, then writes one header line to the Service Log: the current
     * counter, the time, the name and port, and "running". Post-increment shows the current number
     * and then advances it. With SERVICE_NUMBER at 7, the line shows 7 and the counter becomes 8.
     */
    private void displayRunning(){
        txtServices.setText("");
        txtExceptions.setText("");
        txtConsole.setText("");
        txtProblemThreads.setText("");
        txtWorkers.setText("");
        txtRepository.setText("");
        txtThreadsProgram.setText("");
        txtIPUsers.setText("");
        TextUtils.addColoredText(txtServices, (SERVICE_NUMBER++) + "", 6, Color.RED);
        TextUtils.addColoredText(txtServices, TextUtils.getCurrentTimeStamp(), Color.LIGHT_GRAY);
        TextUtils.addColoredText(txtServices, Config.SERVER_NAME + " : " + Config.SERVER_PORT, Color.YELLOW);
        TextUtils.addColoredText(txtServices, " running\n", Color.GREEN);
        
    }

   /**
    * Appends the plain text of the Service Log and Users panes to two CSV files, writes the
    * counter to lastID.txt, then calls displayRunning to clear the panes. Clearing them means the
    * next save appends only newer lines. An exception at any step skips the rest. If a CSV write
    * fails, lastID.txt is left as it was and the panes keep their text.
    */
   private void saveLogs(){
       String fileLog="logServices.csv";
       String fileUsers="users_IP.csv";

          
       try{
          // APPEND without CREATE fails on a missing file, so the first save uses CREATE instead.
          if(new File(fileLog).exists()){
        Files.write(Paths.get(fileLog), txtServices.getText().getBytes(StandardCharsets.UTF_8),  StandardOpenOption.APPEND);
          }else{
               Files.write(Paths.get(fileLog), txtServices.getText().getBytes(StandardCharsets.UTF_8),  StandardOpenOption.CREATE);
 
          }
             if(new File(fileUsers).exists()){
        Files.write(Paths.get(fileUsers), txtIPUsers.getText().getBytes(StandardCharsets.UTF_8),  StandardOpenOption.APPEND);
          }else{
               Files.write(Paths.get(fileUsers), txtIPUsers.getText().getBytes(StandardCharsets.UTF_8),  StandardOpenOption.CREATE);
 
          }  
      // Written without a newline so that initMyComponents can parse it back.
      Files.write(Paths.get("lastID.txt"), (SERVICE_NUMBER+"").getBytes());
         // lastID.txt gets the value before displayRunning uses it. At 42, the file holds 42, the
         // header shows 42 and the counter moves to 43.
         displayRunning();
       }catch(Exception e){
           NorrenoLogger.logException("Saving logs", e);
       }
       
   }
    /**
     * One lock is shared by the three displayServerMessage variants. All of their bodies run on
     * the event thread, and the lock is reentrant, so saveLogs can be called from
     * displayServerMessage while it is held.
     */
    ReentrantLock lockMessages = new ReentrantLock();

    /**
     * Display the User Service
     *
     * @param socket
     * @param obj
     * @param status
     * @param message
     */
    public void displayServerMessage(Socket socket, RemoteData obj, String status, String message) {
        // Returns at once. The text is written later on the event thread, in queue order, so lines
        // from many connections never interleave within one line.
        SwingUtilities.invokeLater(() -> {

            try {
               lockMessages.lock();
               // At 2000, saveLogs writes 2000 to lastID.txt and its header shows 2000, then this
               // line shows 2001 and the counter ends at 2002.
               if(SERVICE_NUMBER%1000==0) saveLogs();
                 // Orange is used for the message when there is no request object or the user is
                 // anonymous.
                 Color userColor=Color.ORANGE;
                TextUtils.addColoredText(txtServices, (SERVICE_NUMBER++) + "", 6, Color.RED);
                TextUtils.addColoredText(txtServices, TextUtils.getCurrentTimeStamp(), Color.LIGHT_GRAY);
                // socket must not be null here. A NullPointerException is caught below and
                // reported in the Exceptions tab, leaving any partly written line in the panel.
                TextUtils.addColoredText(txtServices, socket.getInetAddress().getHostAddress(), Color.YELLOW);
                // When obj is null, the service and user columns are left out and the line holds
                // only the number, time, address, status and message.
                if (obj != null) {
                    TextUtils.addColoredText(txtServices, RemoteData.getServiceName(obj.service), 20, Color.GREEN);
                    // A default user is shown as anonymous, just like a missing one.
                    if(obj.user!=null&&!obj.user.isDefaultUser()){
                    userColor=colorArray[Math.abs(obj.user.getEmail().hashCode())%colorArray.length];
                    TextUtils.addColoredText(txtServices, obj.user.getEmail() + " " + obj.user.getFullName(), 30,userColor );
                    }else{
                    TextUtils.addColoredText(txtServices, "Anonymous User", 14,userColor );
                    }

                }
                TextUtils.addColoredText(txtServices, status, Color.WHITE);
                TextUtils.addColoredText(txtServices, message+"\n", userColor);

            } catch (Exception e) {
                displayException("displayServerMessage", e);
                NorrenoLogger.logException(message.toString(), e);
                return;
            }finally{
                lockMessages.unlock();
            }

        });

    }
    /**
     * Display Thread saving Problem message
     * @param problem
     * @param thread
     * @param message
     */
    @Override
    public void displayServerMessage(Problem problem, Thread thread, String message) {
        // Queued on the event thread like the other variants, and sharing lockMessages with them.
        SwingUtilities.invokeLater(() -> {

            try {
                lockMessages.lock();
                // Each thread's hash picks its color, so all lines from one worker share a color.
                Color threadColor=colorArray[Math.abs(thread.hashCode())%colorArray.length];
                TextUtils.addColoredText(txtThreadsProgram, TextUtils.getCurrentTimeStamp(), Color.LIGHT_GRAY);
                TextUtils.addColoredText(txtThreadsProgram, thread.getName(), 8,threadColor);
                if (problem != null) {
                    // getUser() is dereferenced without a check. A null user ends up in the catch
                    // below, and its stack trace goes to the Console tab.
                    UserName user = problem.getUser();

                    TextUtils.addColoredText(txtThreadsProgram, user.getEmail() + " " + user.getFullName(), 40,colorArray[Math.abs(user.getEmail().hashCode())%colorArray.length]);

                    // The title's hash colors the line, so each problem title keeps one color in
                    // the list.
                    TextUtils.addColoredText(txtThreadsProgram, problem.getClassificationPercentage100() + " % " + problem.problemFile + " " + problem.title, colorArray[Math.abs(problem.title.hashCode())%colorArray.length]);
                }
                TextUtils.addColoredText(txtThreadsProgram, message+"\n", threadColor);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }finally{
                lockMessages.unlock();
            }

        });
                     
    }
    
    /**
     * Display IP number and user
     * 
     * @param ip
     * @param user
     * @param message 
     */
    @Override
    public void  displayServerMessage(InetAddress ip, UserName user, String message) {
         // Unlike the other two variants this one has no catch. An exception, such as one from a
         // null ip or user, leaves the Runnable on the event thread after finally releases the
         // lock.
         SwingUtilities.invokeLater(() -> {
             try {
                 lockMessages.lock();
                  // The address and the user each get a color from their own hash. The address
                  // color is also used for the norrenoVersion column.
                  Color ipColor=colorArray[Math.abs(ip.hashCode())%colorArray.length];
                  Color userColor=colorArray[Math.abs(user.getEmail().hashCode())%colorArray.length];
                 TextUtils.addColoredText(txtIPUsers, TextUtils.getCurrentTimeStamp(), Color.LIGHT_GRAY);
                 TextUtils.addColoredText(txtIPUsers, ip.getHostAddress(), 20, ipColor);
                 TextUtils.addColoredText(txtIPUsers, user.getCode(), userColor);
                 TextUtils.addColoredText(txtIPUsers, user.getEmail(), userColor);
                 TextUtils.addColoredText(txtIPUsers, user.norrenoVersion, ipColor);
                 TextUtils.addColoredText(txtIPUsers, user.getFullName(), userColor);
                 TextUtils.addColoredText(txtIPUsers, message + "\n", userColor);

             } finally {
                 lockMessages.unlock();
             }
         });
    }

    

  

    /**
     * Builds a prefix from whatever context is present, in the order address, service, then user,
     * appends the message and hands the text to displayException(String, Exception). A null socket
     * or obj just drops that part.
     */
    @Override
    public synchronized void displayException(Socket socket,  RemoteData obj, String message, Exception ex) {
        // The line is stamped with the time by displayException(String, Exception).
        StringBuilder txt = new StringBuilder();

        if (socket != null) {
            txt.append(socket.getInetAddress().getHostAddress() + " ");
        }
        if (obj != null) {
            txt.append(RemoteData.getServiceName(obj.service) + " ");

            if (obj.user != null && !obj.user.isDefaultUser()) {
                txt.append(obj.user.getEmail() + " " + obj.user.getFullName() + " ");

            } else {
                txt.append("Anonymous User ");

            }

        }
        txt.append(message);
        displayException(txt.toString(), ex);
    }
    
    
 /**
  * Only displayException(String, Exception) uses this lock, so showing an error never waits on
  * lockMessages.
  */
 ReentrantLock lockExceptions = new ReentrantLock();
     @Override
     public synchronized void displayException(String message, Exception ex) {
       SwingUtilities.invokeLater(() -> {

            try {
               lockExceptions.lock();
                txtExceptions.append(TextUtils.getCurrentTimeStamp()+ "\t "  + message + "\n" + ex.getLocalizedMessage() + "\n\n");
                NorrenoLogger.logException(message, ex);
           
            } finally {
                lockExceptions.unlock();
            }
        });

    }
    
        /**
         * Only displayMessage uses this lock.
         */
        ReentrantLock lockThreads = new ReentrantLock();
     /**
      * Pre-incremented before use, so the first Repository line is numbered 2, the next 3, and so
      * on.
      */
     static int  repository=1;
    
    /**
     * Display message in the workers, save problems, repository or console log
     */
     @Override
    public synchronized void displayMessage(int type, String message) {
         try {
             lockThreads.lock();
             JTextArea txt=txtConsole;
             switch(type){
                 case 1:
                     txt=txtWorkers;
                     break;
                case 2:
                txt=txtProblemThreads;
                     break;
                case 3:
                    txt=txtRepository;
                    repository++;
                    message=repository+"\t "+message;
                    break;
                default:
                    break;
                } 
            txt.append(TextUtils.getCurrentTimeStamp()+"\t "+message+"\n");
             
          
          
          } finally {
                lockThreads.unlock();
            }
    }
   
      /**
       * 22 colors, picked by the absolute value of a hash modulo 22. Equal strings hash the same,
       * so an email, title or address always maps to the same color.
       */
      static Color[] colorArray={Color.CYAN ,Color.MAGENTA,  Color.ORANGE,  Color.YELLOW,  Color.RED,  Color.PINK,   new Color(0xff6666), new Color(0xff3333),   new Color(0x33ccff), new Color(0x3399ff),
    new Color(0x0000ff),  new Color(0x66ff66),  new Color(0x00ff33),  new Color(0x00cc00),  new Color(0xffffcc),  new  Color(0xffff99),  new Color(0xff3300),  new Color(0xffcc00),
    new Color(0xff9900), new Color(0xff6600), new Color(0xffcc33), new Color(0x660099) };
    
   /**
    * Start the Server to get Connections
    */
    @Override
  public void  run(){
      
      // If the port cannot be bound, the outer catch reports "Server socket error" and the thread
      // ends without serving.
      try{
        ServerSocket server=new ServerSocket(Config.SERVER_PORT);
        // Declared outside the loop, so an accept failure is reported with the previous
        // connection's socket, or with none before the first connection.
        Socket socket=null;
        // accept blocks, so clearing autoRun takes effect only after the next connection or accept
        // error.
        while(autoRun!=null&&!autoRun.isInterrupted())
         try{
             NorrenoLogger.getLogger().log(Level.INFO, "Server waiting at " + server.getLocalPort());
            socket=server.accept();
            // Each accepted socket goes to its own ServiceAlgorithm along with this window, which
            // receives its messages. The loop then goes back to accept.
            ServiceAlgorithm serviceRun=new ServiceAlgorithm(socket,this);
            serviceRun.start();
         }catch(Exception e){
              displayException(socket, null,"Server accept error", e);
         }
    }catch(Exception e){
     displayException(null, null,"Server socket error",  e);
    }
      
      
  }
   
   
   
    
}
