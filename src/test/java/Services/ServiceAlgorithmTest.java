/*
 * Starts a web-service process and a ServiceAlgorithm accept loop on a loopback port once for the
 * whole class, routes every server message into the shared `log`, then drives the server through
 * AlgorithmiRemote calls and through the editor's Swing windows. The tests check the files written
 * under `www`, the mails and kept files the web-service process writes under `webServices`, and
 * the lines collected in `log`. Many results are written by server threads after the reply has
 * arrived, so those checks go through waitFor, which polls instead of reading once. All tests
 * share the one server, the one temporary site and `log`; the helpers at the end build worksheet
 * and core-update zips and read back mail folders and kept files.
 */
package Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static ui.GuiTest.answer;
import static ui.GuiTest.click;
import static ui.GuiTest.field;
import static ui.GuiTest.onEdt;

import Services.GUI.ServerMessages;
import Services.problems.UserExercises;
import Services.problems.repository.HTML_User_Exercise;
import Services.username.User;
import Services.username.save.HTML_Users;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.algorithm.ProgramTestData;
import flowchart.utils.ProgramFile;
import flowchart.utils.Theme;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import i18n.utils.EditorI18N;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.AlgorithmiRemote;
import server.RemoteData;
import server.ServerTXTdata;
import server.Server_FileName;
import server.homework.Service_Publish_Exercise_Sheet;
import server.username.DataUserIndex;
import server.username.SaveSharedIndex;
import server.username.Service_UserName;

import ui.FProperties;
import ui.GuiTest;
import ui.components.FProgressBar;
import ui.editor.Editor;
import ui.editor.Login;
import ui.editor.problemEditor.ExerciseSheetHtml;
import ui.utils.UpdaterUtils;

import utils.PasswordUtils;

/**
 * The services of the algorithm server, asked through AlgorithmiRemote of a
 * ServiceAlgorithm on a local port, with the web-service stand-in of stubs/
 * for the mail and the repository.
 */
public class ServiceAlgorithmTest {

    /**
     * `www` is the site folder handed to Config as the server's web root; `webServices` is the
     * folder the web-service process writes into, with mails under mail/ and kept files under
     * files/.
     */
    private static File www, webServices;
    /**
     * Launched in start and destroyed in stop.
     */
    private static Process standIn;
    private static ServerSocket server;
    /**
     * Server threads add to this list while the test thread streams over it; a copy-on-write list
     * lets that iteration run without a ConcurrentModificationException.
     */
    private static final List<String> log = new CopyOnWriteArrayList<>();

    private static final ServerMessages GUI = new ServerMessages() {
        public void displayServerMessage(Socket socket, RemoteData obj, String status, String message) {
            // Service name first, then status: the prefixes the tests wait for, such as "Recover
            // user OK" and "Shutdown OK", have this shape.
            log.add(RemoteData.getServiceName(obj.service) + " " + status + " " + message);
        }

        public void displayServerMessage(Problem problem, Thread thread, String message) {
            // Thread name first; the homework test looks for lines that start with "Worker-" and
            // end with the score reply.
            log.add(thread.getName() + " " + message);
        }

        public void displayServerMessage(InetAddress ip, UserName user, String message) {
            // Gives lines such as "user <e-mail> Login", which the login test compares exactly.
            log.add("user " + user.getEmail() + " " + message);
        }

        public void displayException(Socket socket, RemoteData obj, String message, Exception ex) {
            log.add(message + " " + ex);
        }

        public void displayException(String message, Exception ex) {
            log.add(message + " " + ex);
        }

        public void displayMessage(int type, String message) {
            // The homework test matches a line of this form, type 1 followed by the worker's
            // message.
            log.add(type + " " + message);
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        // The base folder is made inside the working directory, and a fresh one on each run, so
        // folders and mails from an earlier run are never counted.
        Path base = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "server");
        www = base.resolve("www").toFile();
        webServices = base.resolve("webservices").toFile();
        int webPort;
        // Port 0 makes the system pick a free port; the socket is closed at once so that the
        // web-service process can bind that number itself.
        try (ServerSocket free = new ServerSocket(0)) {
            webPort = free.getLocalPort();
        }
        // Runs the single source file with the java launcher of the running JVM, passing the port
        // and the folder to write in; the working directory is the basedir system property when
        // set, else the current one, so the relative stubs/ path resolves.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebServiceStandIn.java",
                webPort + "", webServices.getPath()).directory(new File(System.getProperty("basedir", ".")))
                .redirectErrorStream(true).start();
        // Reading one line blocks until the process prints its first output, so the tests wait for
        // it before calling the server; a null line means it ended without printing anything.
        assertNotNull(new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine());
        // The three files the update services serve before any upload: version 1000, updater bytes
        // "updater" and the core zip, which versionsUpdatesAndShutdown checks first.
        write("update/app/lib/Norreno.ver", "1000");
        write("update/app/lib/NorrenoUpdater.class", "updater");
        write("update/binaries/Norreno.zip", "core");

        // Backlog of 50, bound to loopback only, on a free port.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Config.updateServerConfig("localhost", server.getLocalPort(), www.getPath());
        Config.WEBSERVICE_URL = "http://localhost:" + webPort;
        // User and the exercise processors report through the same GUI, so their messages land in
        // `log` too.
        User.gui = GUI;
        UserExercises.initExerciseProcessors(GUI);
        // One ServiceAlgorithm thread per accepted connection; the loop ends when stop closes
        // `server` and accept throws.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    new ServiceAlgorithm(server.accept(), GUI).start();
                }
            } catch (IOException ex) {
                // closed
            }
        });
        // A daemon thread does not keep the JVM alive while it blocks in accept.
        accept.setDaemon(true);
        accept.start();
    }

    @AfterClass
    public static void stop() throws IOException {
        standIn.destroy();
        server.close();
    }

    @Test
    public void usersAreCreatedLoggedAndRecovered() throws Exception {
        // The password is kept only as its SHA-256 hash, the form isPasswordOK is later checked
        // against.
        UserName ann = new UserName("Ann", "Ann Smith", "T1", "ann@school.example", null, PasswordUtils.getHash("a"), "en", "US");
        File home = new File(Server_FileName.getUserHomePath("T1", ann.email));

        // The reply shows the nick and full name joined by "- " and then the e-mail.
        String sent = Theme.messageHtml(EditorI18N.get("REMOTE.email.userSend.success"), new String[]{"Ann- Ann Smith", ann.email});
        assertEquals(sent, AlgorithmiRemote.createNewUser(ann));
        assertTrue(new File(home, Config.SERVER_USERS_FILENAME).exists());
        assertTrue(read(new File(home, "index.html")).contains("Ann Smith"));
        // First mail to this address; its body must link to the user's home page and it carries
        // the user file and an image.
        File mail = mailTo("ann@school.example", 1);
        assertTrue(read(new File(mail, "body.html")).contains(Server_FileName.getUserHomeWWW(ann)));
        assertTrue(new File(mail, ann.getFileName()).exists() && new File(mail, "userImage.jpg").exists());
        // The kept copy is written after the reply, hence the polling before it is read back and
        // compared with the sent user.
        waitFor(() -> kept(ann.getFileName()) != null);
        assertEquals(ann, UserName.createUser(read(kept(ann.getFileName()))));
        // A second creation of the same user is refused with the already-exists message instead of
        // overwriting.
        assertEquals(Theme.messageHtml(EditorI18N.get("REMOTE.user.alreadyExists"), new String[]{ann.email, "Ann"}),
                AlgorithmiRemote.createNewUser(ann));
        // Saving the user sends another mail, so the address now has exactly two.
        assertEquals("OK", AlgorithmiRemote.execute(RemoteData.SAVE_USERNAME, ann, new MemoryFile(ann)));
        mailTo("ann@school.example", 2);

        assertEquals(ann, AlgorithmiRemote.loginUser(ann));
        assertEquals("OK", AlgorithmiRemote.logoutUser(ann));
        // The log keeps the actions in order; (?s) lets .* run across the line breaks between
        // them.
        assertTrue(read(new File(home, "log.txt")).matches("(?s).*CREATE.*LOGIN.*LOGOUT.*"));

        // the new password is only in the user mailed to Ann, which the Login window loads; the kept user is not changed
        assertEquals(sent, AlgorithmiRemote.recoverUser("ann@school.example T1 " + PasswordUtils.getHash("new")));
        // The third mail holds the user with the new password.
        assertTrue(UserName.loadUser(mailTo("ann@school.example", 3) + "/" + ann.getFileName()).isPasswordOK("new"));
        // Calling the service directly with a different hash must likewise leave the server's copy
        // with the password "a".
        Service_UserName.getUser(new RemoteData(RemoteData.RECOVER_USERNAME, new UserName("Ann", "Ann Smith", "T1", ann.email, null, "x", "en", "US"), null));
        assertTrue(UserName.loadUser(home + "/" + Config.SERVER_USERS_FILENAME).isPasswordOK("a"));
        // An unknown address gets the not-exists message naming the code and the e-mail.
        assertEquals(Theme.messageHtml(EditorI18N.get("REMOTE.user.notExists"), new String[]{"T1 - nobody@school.example"}),
                AlgorithmiRemote.recoverUser("nobody@school.example T1 x"));
        // The recover line is logged by a server thread after the reply, so it is polled for.
        waitFor(() -> log.stream().anyMatch(l -> l.startsWith("Recover user OK")));
        assertTrue(log.stream().anyMatch(l -> l.startsWith("user ann@school.example Login")));

        // the pages of the users of a code: each user's own version, the names as text
        UserName flo = new UserName("Flo", "Flo O'Neil", "T17", "flo@school.example", null, PasswordUtils.getHash("f"), "en", "US");
        // The name holds an apostrophe so that escaping in the pages can be checked; "0.5" is the
        // text expected in the users table.
        DataUserIndex row = new DataUserIndex("floschoolexample", "Flo - Flo O'Neil(flo@school.example)", 1, 2, 1, 2, 1, "0.5", flo.email);
        HTML_Users.updateUsersIndex(flo, row);
        // A second row goes into the same list; both rows must then be in the index.
        HTML_Users.updateUsersIndex(flo, new DataUserIndex("guyschoolexample", "Guy - Guy Hill(guy@school.example)", 2, 2, 2, 2, 1, "0.6", "guy@school.example"));
        // The list file is the code's users-list path followed by "____" and the index file name.
        String users = read(new File(Server_FileName.getUsersListPath("T17") + "____" + Config.SERVER_FILE_INDEX));
        assertTrue(users.contains(" 0.5</td>") && users.contains(" 0.6</td>"));
        new SaveSharedIndex(null, null).buildIndexFromTeacher("T17", Collections.singletonMap(row.userHome, row.toStringArray()));
        // The apostrophe is written as &#39;, the form StringEscapeUtils.encodeHtml gives.
        assertTrue(read(new File(www, "T17/USER_RESOLUTIONS/index.html")).contains("Flo O&#39;Neil"));
    }

    @Test
    public void aLoginLogsOutTheUserBefore() throws Exception {
        UserName cy = new UserName("Cy", "Cy Brown", "T1", "cy@school.example", null, PasswordUtils.getHash("c"), "en", "US");
        UserName di = new UserName("Di", "Di Green", "T1", "di@school.example", null, PasswordUtils.getHash("d"), "en", "US");
        // Saved so that this user appears in the login list.
        FProperties.save(di);
        Editor editor = onEdt(() -> new Editor(cy, GuiTest.TRIGGER));
        Login login = onEdt(Login::new);
        // invokeLater returns at once; waitFor then polls until the dialog is on screen.
        SwingUtilities.invokeLater(() -> login.showDialog(editor));
        waitFor(login::isShowing);
        onEdt(() -> {
            ((JList<?>) field(login, "lstUsers")).setSelectedValue(di, false);
            ((JPasswordField) field(login, "txtPassword")).setText("d");
            return null;
        });
        // Logging in as the second user must first log out the user of the editor and never log
        // out the new one.
        click(login, "btLogin");
        waitFor(() -> log.contains("user di@school.example Login"));
        assertTrue(log.contains("user cy@school.example Logout"));
        assertFalse(log.contains("user di@school.example Logout"));
    }

    @Test
    public void aLanguagePickedForANewUserKeepsWhatWasTyped() throws Exception {
        Editor editor = onEdt(() -> new Editor(UserName.getDefaultUser(), GuiTest.TRIGGER));
        Login login = onEdt(Login::new);
        SwingUtilities.invokeLater(() -> login.showDialog(editor));
        waitFor(login::isShowing);
        JTextField name = field(login, "txtUserNameNew");
        // The language list is reached through nested private fields of the login dialog.
        JList<?> languages = field(field(field(login, "cWsSelectLanguage"), "searchDialog"), "jList");
        onEdt(() -> {
            name.setText("Eva");
            // the other language, then back
            for (int index : new int[]{1, 0}) {
                languages.setSelectedIndex(index);
                for (KeyListener enter : languages.getKeyListeners()) {
                    enter.keyPressed(new KeyEvent(languages, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                }
            }
            return null;
        });
        // The name typed before the language changes must still be in the field.
        assertEquals("Eva", onEdt(name::getText));

        // a photo picked for the new user goes on the new user alone, not on the user of the list
        UserName listed = field(login, "user");
        // Kept to check later, by identity, that the listed user's avatar object was not replaced.
        Object listedAvatar = field(listed, "avatar");
        File photo = new File(www.getParentFile(), "photo.png");
        // An 8×8 image, so an icon 8 wide in the label proves the photo was taken.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Registers a handler for the file chooser that selects the photo and approves it.
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(photo);
            c.approveSelection();
        });
        JComponent avatar = field(login, "pnNewUserAvatar");
        onEdt(() -> {
            // A click on the avatar panel opens that file chooser.
            avatar.dispatchEvent(new MouseEvent(avatar, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(8, onEdt(() -> ((JLabel) field(login, "lblAvatar")).getIcon().getIconWidth()).intValue());
        assertTrue(listedAvatar == field(listed, "avatar"));
        onEdt(() -> {
            login.dispose();
            return null;
        });
    }

    @Test
    public void worksheetsHomeworkAndProblemUpdates() throws Exception {
        // The name and, below, the title hold angle brackets so that the pages can be checked for
        // escaping.
        UserName bob = new UserName("Bob", "Bob <Jones>", "T1", "bob@school.example", null, PasswordUtils.getHash("b"), "en", "US");
        Program program = ProgramTestData.program();
        Problem problem = program.myProblem;
        problem.setUser(bob);
        problem.setProblemID("S1");
        problem.setProblemCode("T1");
        problem.setTitle("Twice <n>");
        problem.problemFile = "S1_001.prog";
        problem.setDateEvaluation(System.currentTimeMillis());
        // The limit is one day (86 400 000 ms) from now, so the hand-in is in time.
        problem.dateLimitResolution = System.currentTimeMillis() + 86400000L;
        problem.setMaximumPoints(2);
        problem.setClassification(0.5);
        // The program's tokens are the content of the .prog files sent as homework and hand-ins.
        byte[] tokens = program.getTokens().getBytes(StandardCharsets.UTF_8);

        // the sheet that Update ALL makes, with a file out of the site
        program.setFileName(www.getParent() + "/teacher/S1_001.prog");
        // Writes the zip of sheet S1 under teacher/T1, next to the program file.
        ExerciseSheetHtml.generate(null, new Program[]{program}, new Date(), null, new FProgressBar(), true);
        List<MemoryFile> sheet = Zip.unzipToMemoryFile(www.getParent() + "/teacher/T1/S1.zip");
        // An entry whose name leads out of the folder; the server must not write it beside the
        // site.
        sheet.add(new MemoryFile("../outside.txt", "x".getBytes()));
        assertEquals("Exercises Online", AlgorithmiRemote.sendExercisesToServer(Zip.zipTo(sheet, "S1", true), UserName.TEACHER));
        assertTrue(read(new File(www, "T1/exercises/index.html")).contains("S1/index.html"));
        assertTrue(new File(www, "T1/solutions/S1/index.html").exists() && new File(www, "exercises.html").exists());
        assertEquals("S1", ServerTXTdata.loadStaticDataLineFromFile(www + "/T1/exercises/S1/data.txt")[0]);
        assertFalse(new File(www, "outside.txt").exists());
        // A code that leads out of the site makes the whole sheet invalid.
        assertEquals("Invalid worksheet", AlgorithmiRemote.sendExercisesToServer(worksheet("S2", "../T2"), UserName.TEACHER));
        // the text of a sheet is shown as text; the other publisher keeps its sheets in the site too
        assertEquals("Exercises Online", AlgorithmiRemote.sendExercisesToServer(worksheet("S5", "T1"), UserName.TEACHER));
        // The & of the sheet's text is written as &amp;.
        assertTrue(read(new File(www, "T1/exercises/index.html")).contains("(c) Teacher &amp; Co"));
        // Through the publisher directly, "../T6" must not create a T6 folder beside the site,
        // while "T6" is published inside it.
        for (String code : new String[]{"../T6", "T6"}) {
            Service_Publish_Exercise_Sheet.publishExerciseSheet(new RemoteData(RemoteData.PUBLISH_WORKSHEET, UserName.TEACHER, worksheet("S6", code)));
        }
        waitFor(() -> new File(www, "T6/solutions/index.html").exists());
        assertFalse(new File(www.getParentFile(), "T6").exists());

        // Homework with the real program and an entry two folders up, which must not reach the
        // site.
        MemoryFile homework = Zip.zipTo(Arrays.asList(new MemoryFile("S1/S1_001/S1_001.prog", tokens),
                new MemoryFile("../../evil.html", "x".getBytes())), "homework.zip", true);
        assertEquals("= 1.0  (50% ) ", AlgorithmiRemote.execute(RemoteData.SEND_HOMEWORK, bob, homework));
        String home = Server_FileName.getUserHomePath("T1", bob.email);
        assertTrue(new File(home + "S1/S1_001/S1_001.prog").exists());
        assertTrue(read(new File(home + "S1/index.html")).contains("Twice &lt;n&gt;"));
        assertTrue(read(new File(home + "index.html")).contains("S1"));
        assertTrue(read(new File(www, "T1/solutions/S1/S1_001/index.html")).matches("(?s).*Twice &lt;n&gt;.*Bob &lt;Jones&gt;.*"));
        assertTrue(new File(www, "T1/solutions/S1/S1_001/bobschoolexample").list().length == 2);
        assertFalse(new File(www, "T1/evil.html").exists());
        // The users index and the kept copy of the homework are made after the reply.
        waitFor(() -> new File(www, "T1/users/index.html").exists() && kept(bob.getFileName() + "_S1_001.prog") != null);
        assertTrue(read(new File(www, "T1/users/index.html")).contains("Bob"));
        waitFor(() -> log.stream().anyMatch(l -> l.startsWith("Worker-") && l.endsWith("= 1.0  (50% ) ")));
        assertTrue(log.stream().anyMatch(l -> l.matches("1 Worker-. homework of bob@school.example")));

        // students hand in the exercise at once: all are in its solutions; a file that can't be saved is an error
        List<Callable<Object>> handIns = new ArrayList<>();
        // Twenty copies built from the same tokens, each with its own user, published from twenty
        // threads at once; get rethrows any failure of a hand-in.
        for (int i = 0; i < 20; i++) {
            Program copy = ProgramFile.buildFromTokens(new String(tokens, StandardCharsets.UTF_8));
            copy.myProblem.setUser(new UserName("S" + i, "S" + i, "T1", "s" + i + "@school.example", null, "x", "en", "US"));
            handIns.add(() -> {
                HTML_User_Exercise.publishResolutionInExerciseSheet(copy);
                return null;
            });
        }
        for (Future<Object> handIn : Executors.newFixedThreadPool(20).invokeAll(handIns)) {
            handIn.get();
        }
        // 21 rows: the twenty hand-ins plus the earlier homework of the user in `bob`.
        assertEquals(21, ServerTXTdata.loadDataFromFile(www + "/T1/solutions/S1/S1_001/data.txt").size());
        new File(home + "S1/S1_001/classification.txt").delete();
        // A folder in place of classification.txt makes its writing fail, which the server answers
        // with "SERVER  ERROR".
        new File(home + "S1/S1_001/classification.txt").mkdir();
        assertEquals("SERVER  ERROR", AlgorithmiRemote.execute(RemoteData.SEND_HOMEWORK, bob, homework));

        // The reply is a zip of zips; each inner zip must hold S1_001.prog.
        Object update = AlgorithmiRemote.execute(RemoteData.UPDATE_PROBLEMS, bob, new MemoryFile("S1_001", problem.serialize("").getBytes(StandardCharsets.UTF_8)));
        List<MemoryFile> zips = Zip.unzipFromMemory((MemoryFile) update);
        assertEquals("S1_001.prog", Zip.unzipFromMemory(zips.get(0)).get(0).getFileName());
        assertEquals("S1_001.prog", Zip.unzipFromMemory(zips.get(1)).get(0).getFileName());
        // a sheet that is not published is a failure, not an empty update
        problem.setProblemID("S9");
        MemoryFile unpublished = new MemoryFile("S9_001", problem.serialize("").getBytes(StandardCharsets.UTF_8));
        // For sheet S9, which was never published, the call fails with an IOException.
        assertThrows(IOException.class, () -> AlgorithmiRemote.execute(RemoteData.UPDATE_PROBLEMS, bob, unpublished));

        MemoryFile locked = new MemoryFile("S1_001.prog", tokens);
        // The file is sent locked; the server stores it under integrity/ in the working directory,
        // in a folder named after the user's home, after replying.
        locked.lock();
        assertEquals("Integrity error done!", AlgorithmiRemote.execute(RemoteData.INTEGRITY_ERROR, bob, locked));
        File integrity = new File("integrity/bobschoolexample");
        waitFor(() -> integrity.list() != null && Arrays.stream(integrity.list()).anyMatch(f -> f.endsWith("S1_001.prog")));
    }

    @Test
    public void aStudentEvaluatesAnExerciseOfTheTeacherAndHandsItIn() throws Exception {
        UserName eve = new UserName("Eve", "Eve Brown", "T1", "eve@school.example", null, PasswordUtils.getHash("e"), "en", "US");
        Path folder = Files.createDirectories(www.toPath().resolveSibling("eve"));
        // Two exercises, each with a solver, an input of 5 and no time limit (Long.MAX_VALUE).
        for (String name : new String[]{"S3_001.prog", "S3_002.prog"}) {
            Program exercise = ProgramTestData.program();
            Problem problem = exercise.myProblem;
            problem.setSolver(ProgramTestData.program());
            problem.setProblemID("S3");
            problem.setProblemCode("T1");
            problem.setTitle("Twice");
            problem.problemFile = name;
            problem.input.add("5");
            problem.dateLimitResolution = Long.MAX_VALUE;
            exercise.saveInFile(folder.resolve(name).toString());
        }
        String first = folder.resolve("S3_001.prog").toString();
        Editor editor = onEdt(() -> {
            Editor e = new Editor(eve, GuiTest.TRIGGER);
            e.showProgram(Program.loadProgram(first));
            return e;
        });
        JButton evaluate = field(field(editor, "problemDisplay"), "btEvaluateFlowchart");
        assertTrue(evaluate.isVisible());

        // the result of the evaluation, then the answer of the server
        AtomicReference<String> answer = new AtomicReference<>();
        // The first dialog without an editor pane is confirmed by clicking its button; the dialog
        // with an editor pane has its text kept in `answer` and is then closed by its button.
        GuiTest.answer(JButton.class, b -> GuiTest.find((Container) SwingUtilities.getWindowAncestor(b), JEditorPane.class, p -> true) == null, JButton::doClick);
        GuiTest.answer(JEditorPane.class, p -> true, p -> {
            answer.set(p.getText());
            GuiTest.find((Container) SwingUtilities.getWindowAncestor(p), JButton.class, b -> true).doClick();
        });
        onEdt(() -> {
            evaluate.doClick();
            return null;
        });
        // The evaluation's reply must report 100%.
        assertTrue(answer.get().contains("(100% )"));
        String home = Server_FileName.getUserHomePath("T1", eve.email);
        // The evaluation was handed in: the user's page, its flowchart image and the sheet's
        // solutions page are on the server.
        assertTrue(read(new File(home + "S3/S3_001/index.html")).contains("big 10"));
        assertTrue(new File(home + "S3/S3_001/flowchart0.png").exists());
        assertTrue(read(new File(www, "T1/solutions/S3/S3_001/index.html")).contains("Eve Brown"));

        // another program of the Programs list is opened: the evaluated one is kept in its file
        onEdt(() -> {
            // The Programs list is the JList with two entries; a double click (click count 2) on
            // the second opens it.
            JList<?> programs = GuiTest.find(editor.getContentPane(), JList.class, l -> l.getModel().getSize() == 2);
            programs.setSelectedIndex(1);
            programs.dispatchEvent(new MouseEvent(programs, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
            return null;
        });
        assertTrue(editor.myProgram.getFileName().endsWith("S3_002.prog"));
        // The first program was saved to its file with the student as user before the second was
        // opened.
        assertEquals(eve, Program.loadProgram(first).myProblem.getUser());
        onEdt(() -> {
            editor.dispose();
            return null;
        });
    }

    @Test
    public void versionsUpdatesAndShutdown() throws Exception {
        long now = System.currentTimeMillis();
        // The server's clock is read after `now` was taken, so it can't be earlier.
        assertTrue((Long) AlgorithmiRemote.execute(RemoteData.TIME, null, AlgorithmiRemote.textFile("clock")) >= now);
        assertEquals(0, AlgorithmiRemote.execute(RemoteData.PING, null, null));
        // The version written in start.
        assertEquals(1000, AlgorithmiRemote.getRemoteVersion(UserName.TEACHER, "test"));
        assertEquals("updater", new String(AlgorithmiRemote.getUpdater(UserName.TEACHER, "test").getData()));
        assertEquals("Norreno.zip", AlgorithmiRemote.getCoreUpdate(UserName.TEACHER, "test").getFileName());

        // A core zip with version 2000 and an entry two folders up, plus a source zip, both inside
        // update.zip.
        MemoryFile core = Zip.zipTo(Arrays.asList(new MemoryFile("lib/Norreno.ver", "2000".getBytes()),
                new MemoryFile("../../escape.txt", "x".getBytes())), "Norreno.zip", true);
        MemoryFile source = Zip.zipTo("NorrenoSource.zip", new MemoryFile("A.java", "class A {}".getBytes()));
        assertEquals("OK", AlgorithmiRemote.execute(RemoteData.UPDATE_CORE, UserName.TEACHER, Zip.zipTo("update.zip", core, source)));
        assertEquals(2000, AlgorithmiRemote.getRemoteVersion(UserName.TEACHER, "test"));
        assertEquals(2, new File(www, "update/backup").list().length);
        // The escaping entry must not be written into the site.
        assertFalse(new File(www, "escape.txt").exists());

        // The editor's start: a version equal to its own is not downloaded; a newer one is, and its
        // updater is started; at the next start the downloaded update is applied.
        File folder = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "editor").toFile();
        File code = new File(folder, "NorrenoUpdater.java"), updated = new File(folder, "updated.txt");
        // A small updater that writes its first argument to updated.txt in its working directory;
        // a result of 0 from the compiler means it compiled.
        Files.write(code.toPath(), ("public class NorrenoUpdater { public static void main(String[] a) throws Exception {"
                + " java.nio.file.Files.write(java.nio.file.Paths.get(\"updated.txt\"), a[0].getBytes()); } }").getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, code.getPath()));
        byte[] updater = Files.readAllBytes(new File(folder, "NorrenoUpdater.class").toPath());
        // With the version the editor already has, updateNorreno must not download the updater
        // class into the working directory.
        updateCore(Config.getVersion(), updater);
        UpdaterUtils.updateNorreno(UserName.TEACHER);
        assertFalse(new File(Config.FILE_UPDATER_NAME + ".class").exists());

        // One version newer: each run of ui.SystemLoader, with the temporary folder as user.home
        // and the test server's port, must run the updater, which writes "false" on the first run
        // and "true" on the second.
        updateCore(Config.getVersion() + 1, updater);
        for (String silent : new String[]{"false", "true"}) {
            Process editor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    "-Duser.home=" + folder.getAbsolutePath(), "-Dnorreno.server.port=" + server.getLocalPort(), "ui.SystemLoader")
                    .directory(folder).redirectErrorStream(true).redirectOutput(new File(folder, "editor.log")).start();
            // At most 60 s; destroy is called in any case, then the run must have ended with
            // status 0.
            boolean ended = editor.waitFor(60, TimeUnit.SECONDS);
            editor.destroy();
            assertTrue(ended);
            assertEquals(0, editor.exitValue());
            // The updater is a process of its own that can finish after the editor, so its file is
            // polled for.
            waitFor(() -> updated.length() > 0);
            assertEquals(silent, read(updated));
            assertTrue(updated.delete());
        }

        // Shutdown is asked last in this test, after all its other calls.
        assertEquals("OK", AlgorithmiRemote.execute(RemoteData.SHUTDOWN, UserName.TEACHER, null));
        waitFor(() -> log.stream().anyMatch(l -> l.startsWith("Shutdown OK")));
    }

    /**
     * Puts in the server a new version, with its updater.
     */
    private static void updateCore(long version, byte[] updater) throws Exception {
        // The version file and the updater class under lib/, wrapped in update.zip as the
        // UPDATE_CORE service takes it.
        MemoryFile core = Zip.zipTo(Arrays.asList(new MemoryFile("lib/Norreno.ver", (version + "").getBytes()),
                new MemoryFile("lib/NorrenoUpdater.class", updater)), "Norreno.zip", true);
        assertEquals("OK", AlgorithmiRemote.execute(RemoteData.UPDATE_CORE, UserName.TEACHER, Zip.zipTo("update.zip", core)));
    }

    /**
     * The zip of a worksheet: its data file and files.
     */
    private static MemoryFile worksheet(String id, String code, MemoryFile... files) throws IOException {
        Map<String, String[]> data = new TreeMap<>();
        // One row of eight fields keyed by the sheet id; the last text holds an & for the escaping
        // check.
        data.put(id, new String[]{id, code, "1", "0", "2.0", "3.0", System.currentTimeMillis() + "", "(c) Teacher & Co"});
        List<MemoryFile> entries = new ArrayList<>(Arrays.asList(files));
        entries.add(new MemoryFile(Config.FILE_DATA_NAME, ServerTXTdata.getDataFromString(data).getBytes(StandardCharsets.UTF_8)));
        entries.add(new MemoryFile("exercises/" + id + "/index.html", "sheet".getBytes()));
        return Zip.zipTo(entries, id, true);
    }

    /**
     * The number-th mail sent to someone.
     */
    private static File mailTo(String to, int number) throws IOException {
        // Mail folders end with the address with @ turned into _; after sorting by name the count
        // must equal `number` exactly, so the call also checks how many mails were sent.
        File[] mails = new File(webServices, "mail").listFiles((dir, name) -> name.endsWith(to.replace('@', '_')));
        Arrays.sort(mails);
        assertEquals(number, mails.length);
        assertTrue(read(new File(mails[number - 1], "mail.txt")).startsWith("To: " + to));
        return mails[number - 1];
    }

    /**
     * The last version of a file kept by the stand-in, or null.
     */
    private static File kept(String name) {
        // Characters outside letters, digits, dot, underscore and dash become _, and the last name
        // in sorted order is taken as the latest version.
        File kept = new File(webServices, "files/" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        String[] versions = kept.list();
        if (versions == null || versions.length == 0) {
            return null;
        }
        Arrays.sort(versions);
        return new File(kept, versions[versions.length - 1]);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 100 ms apart, about ten seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void write(String name, String text) throws IOException {
        File file = new File(www, name);
        // Makes the missing folders under `www` first, so nested paths such as update/app/lib can
        // be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
