/*
 * A Swing panel that serves as the console for flowchart runs. Its top pane holds lines typed in
 * advance: each read call consumes one line, or opens a dialog when the pane is empty. Its bottom
 * pane shows colored text appended at the end. write and writeInput also copy text into
 * StringBuffers: output gets both, outputNoInput gets only program output, and input lists the
 * echoed inputs. A run goes begin, printBegin, read/write calls, then printSuccess or printAbort,
 * and end forgets the values read; clear resets every buffer and both error flags.
 */
package ui.flowchart.console;

import core.data.Flogic;
import core.data.Fsymbol;
import core.data.Ftext;
import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.utils.FileUtils;
import flowchart.utils.StringUtils;

import i18n.utils.EditorI18N;
import i18n.utils.Fi18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

import ui.FProperties;
import ui.dialogs.FMessages;
import ui.flowchart.console.randomData.RandomInputData;

public class Console extends JPanel {

    private static final long serialVersionUID = 201509071215L;

    /**
     * Print line
     */
    public static final String LINE = ":::::::::::::::::::::::::::::::::::::::::\n";
    /**
     * Loaded once when the class loads and shared by all consoles; read shows it in the input
     * dialog it opens when the input pane is empty.
     */
    static ImageIcon icon = Fi18N.loadIcon(Fi18N.get("PROPERTIES.read.icon"), 48);

    /**
     * Output color
     */
    public static final Color outputColor = new Color(255, 190, 0);
    /**
     * Input color
     */
    public static final Color inputColor = new Color(255, 255, 255);
    /**
     * Info color
     */
    private static final Color infoColor = Color.GREEN;
    /**
     * Error color
     */
    private static final Color errorColor = Color.RED;
    /**
     * Output screen content
     */
    public StringBuffer output = new StringBuffer();
    /**
     * Output screen content WITHOUT input content
     */
    public StringBuffer outputNoInput = new StringBuffer();

    /**
     * Input screen content
     */
    public List<String> input = new ArrayList<>();

    /**
     * To enable input
     */
    public boolean askForInput = true;

    /**
     * Is true if there is an error in input data
     */
    public boolean inputError = false;

    /**
     * Reset to false together with inputError by setInput and clear.
     */
    public boolean executionError = false;

    /**
     * Creates a new console
     */
    public Console() {
        // Must run first: I18N, clear and the setForeground below all use the panes this creates,
        // and would throw NullPointerException if they ran before it.
        initComponents();
        I18N();
        clear();
        txtInput.setForeground(inputColor);
    }

    /**
     * To make the messages I18N
     */
    public void I18N() {
        // The casts below require loadTabTitle to have installed a JLabel as the tab component at
        // index 0; otherwise they fail with ClassCastException or NullPointerException.
        Fi18N.loadTabTitle(tpInput, "CONSOLE.inputTab", 0, 24);
        Fi18N.loadTabTitle(tpOutput, "CONSOLE.outputTab", 0, 24);
        ((JLabel) tpInput.getTabComponentAt(0)).setText(StringUtils.setSize(Fi18N.get("CONSOLE.inputTab.title"), 50));
        ((JLabel) tpOutput.getTabComponentAt(0)).setText(StringUtils.setSize(Fi18N.get("CONSOLE.outputTab.title"), 50));

        // These labels are static, so the last console to run I18N sets them for every console;
        // before any call they are null and print as "null" in the summaries.
        CONSOLE_execution_success = EditorI18N.get("CONSOLE.execution.success");
        CONSOLE_execution_time = EditorI18N.get("CONSOLE.execution.time");
        CONSOLE_execution_memorysize = EditorI18N.get("CONSOLE.execution.memorysize");
        CONSOLE_execution_intructions = EditorI18N.get("CONSOLE.execution.intructions");
        CONSOLE_execution_calculations = EditorI18N.get("CONSOLE.execution.calculations");
        CONSOLE_execution_execute = EditorI18N.get("CONSOLE.execution.execute");
        CONSOLE_execution_abort = EditorI18N.get("CONSOLE.execution.abort");

    }

    /**
     * Hook to show the output tab; currently does nothing
     */
    public void setOutputTabVisible() {
    }

    /**
     * Hook to show the input tab; currently does nothing
     */
    public void setInputTabVisible() {
    }

    /**
     * Sets the input string
     *
     * @param txt
     */
    public void setInput(String txt) {
        // The text passes through RandomInputData.generateData before it is shown. Both error
        // flags are reset so the next run starts with no recorded failure.
        txtInput.setText(RandomInputData.generateData(txt));
        inputError = false;
        executionError = false;
    }

    /**
     * @return text length of the screen output
     */
    public int getOutputLength() {
        return output.length();
    }

    /**
     * @return the whole output
     */
    public String getOutput() {
        return output.toString();
    }

    /**
     * @return the whole output WITHOUT input content
     */
    public String getOutputWithoutInput() {
        return outputNoInput.toString();
    }

    /**
     * @return the input
     */
    public String getInput() {
        // Trimmed, so leading and trailing blank lines are not reported.
        return txtInput.getText().trim();
    }
    /**
     * Raw values returned by read during the current run, stored before any type conversion;
     * emptied by end and clear.
     */
    ArrayList<String> inputMemory = new ArrayList<>();

    /**
     * reads from input
     *
     * @param symbol
     * @param help
     * @return the text reads
     * @throws FlowchartException
     */
    public String read(Fsymbol symbol, String help) throws FlowchartException {

        // The HTML prompt is used only when the dialog opens. The optional help text is gray, with
        // newlines turned into br tags, and the symbol's full name follows in red.
        StringBuilder txt = new StringBuilder("<html>");
        if (help != null && !help.isEmpty()) {
            help = help.replaceAll("\n", "<br>");
            txt.append("<p style=\"color:#808080\";> " + help + "</p>");
        }

        txt.append("<br><p style=\"color:#FF0000\";>" + symbol.getFullName() + "</p>");

        txt.append("</html>");

        // With an empty pane and askForInput false there is no one to ask, so no dialog opens:
        // inputError is set and READ.console.noInput is thrown.
        if (txtInput.getText().isEmpty() && !askForInput) {
            inputError = true;
            throw new FlowchartException("READ.console.noInput", symbol.getName());
        }
        String result = "";
        // Empty pane: a dialog opens with the symbol's current text value as the default.
        // Otherwise the first line of the pane is consumed.
        if (txtInput.getText().isEmpty()) {
            result = FMessages.inputDialog(null, txt.toString(), symbol.getTextValue(), Fi18N.get("READ.instruction.title"), icon);
        } else {
            // nextLine returns the text up to the first line break; substring then drops that many
            // characters, and trim drops the break and any blank lines after it. Example: "5\n\n
            // 7\n" yields "5" and leaves "7".
            Scanner scanner = new Scanner(txtInput.getText());
            result = scanner.nextLine();
            txtInput.setText(txtInput.getText().substring(result.length()).trim());
        }
        // A null result comes from the dialog being cancelled, so it is reported as aborted input.
        if (result == null) {
            inputError = true;
            throw new FlowchartException("READ.console.abortedInput", symbol.getName());
        }

        // Stored before conversion, so inputMemory keeps exactly what was typed or entered.
        inputMemory.add(result);
        // Text symbols keep their spaces and get terminators added; every other type is trimmed.
        if (symbol instanceof Ftext) {
            result = Ftext.addTerminators(result);
        } else {
            result = result.trim();
        }
        // Checked after trimming, so " 1 " also maps to TRUE; any value other than "0" or "1"
        // passes through unchanged.
        if (symbol instanceof Flogic) {
            if (result.equals("0")) {
                result = Flogic.FALSE;
            }
            if (result.equals("1")) {
                result = Flogic.TRUE;
            }
        }
        return result;

    }

    /**
     * writes exception message in red color
     * @param text
     */
    public void writeException(String text) {
        // Like write(String, Color), this only colors the pane; the message never enters output or
        // outputNoInput.
        write(text, errorColor);
    }
    
    /**
     * writes a  text in (only in yellow color)
     * @param text
     */
    public void write(String text) {
        // Program output goes into both buffers and is shown in yellow.
        output.append(text);
        outputNoInput.append(text);
        appendToPane(text, outputColor);
    }

    /**
     * writes an input text in (only in white color)
     * @param text
     */
    public void writeInput(String text) {
        // Input echoes go into output and the input list but not outputNoInput, which is what
        // keeps them out of getOutputWithoutInput.
        output.append(text);
        input.add(text);
        appendToPane(text, inputColor);
    }

    /**
     * writes a text using a color
     * @param text
     * @param color
     */
    public void write(String text, Color color) {
        // Pane only: text written this way is not recorded in any buffer.
        appendToPane(text, color);
    }

    /**
     * Call to start a new content for the output
     */
    public void begin() {
        // Only the visible pane is cleared; the buffers keep growing across runs until clear is
        // called.
        txtOutput.setText("");
    }

    /**
     * Call to end a new content for the input
     */
    public void end() {
        inputMemory.clear();
    }

    /**
     * clears the console content
     */
    public void clear() {
        // Full reset: visible pane, all three buffers, remembered reads and both error flags. The
        // input pane text is left as it is.
        input.clear();
        txtOutput.setText("");
        output.setLength(0);
        outputNoInput.setLength(0);
        inputMemory.clear();
        inputError = false;
        executionError = false;
    }

    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(int orientation) {
        // Takes a JSplitPane orientation constant; revalidate makes the new layout take effect.
        splitIO.setOrientation(orientation);
        revalidate();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // In a vertical split the left component sits on top, so input appears above output. Each
        // text pane sits in a BorderLayout panel inside a scroll pane; that panel is not
        // Scrollable, so the text pane keeps its preferred width and long lines scroll instead of
        // wrapping.
        splitIO = new JSplitPane();
        tpInput = new javax.swing.JTabbedPane();
        spInput = new JScrollPane();
        panelToavoidWrapWords1 = new JPanel();
        txtInput = new JTextPane();
        tpOutput = new javax.swing.JTabbedPane();
        jspOutput = new JScrollPane();
        panelToavoidWrapWords = new JPanel();
        txtOutput = new JTextPane();

        setLayout(new java.awt.BorderLayout());

        splitIO.setOrientation(JSplitPane.VERTICAL_SPLIT);

        tpInput.setPreferredSize(new java.awt.Dimension(100, 150));

        panelToavoidWrapWords1.setLayout(new java.awt.BorderLayout());

        txtInput.setBackground(new java.awt.Color(0, 0, 0));
        // Style 1 is Font.BOLD.
        txtInput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtInput.setForeground(new java.awt.Color(255, 255, 255));
        txtInput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtInput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txtInput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtInputMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtInputMousePressed(evt);
            }
        });
        txtInput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtInputKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtInputKeyReleased(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtInputKeyTyped(evt);
            }
        });
        panelToavoidWrapWords1.add(txtInput, java.awt.BorderLayout.CENTER);

        spInput.setViewportView(panelToavoidWrapWords1);

        tpInput.addTab("tab1", spInput);

        splitIO.setLeftComponent(tpInput);

        panelToavoidWrapWords.setLayout(new java.awt.BorderLayout());

        txtOutput.setBackground(new java.awt.Color(0, 0, 0));
        txtOutput.setFont(new java.awt.Font("Monospaced", 1, 16)); // NOI18N
        txtOutput.setForeground(new java.awt.Color(255, 255, 255));
        txtOutput.setCaretColor(new java.awt.Color(255, 0, 0));
        txtOutput.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txtOutput.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtOutputMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtOutputMousePressed(evt);
            }
        });
        txtOutput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtOutputKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtOutputKeyReleased(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtOutputKeyTyped(evt);
            }
        });
        panelToavoidWrapWords.add(txtOutput, java.awt.BorderLayout.CENTER);

        jspOutput.setViewportView(panelToavoidWrapWords);

        tpOutput.addTab("tab1", jspOutput);

        splitIO.setRightComponent(tpOutput);

        add(splitIO, java.awt.BorderLayout.CENTER);
    }

    /**
     * Consuming every key event on the output pane stops JComponent from running its key bindings,
     * so typing cannot edit the output.
     */
    private void txtOutputKeyTyped(java.awt.event.KeyEvent evt) {
        evt.consume();
    }

    private void txtOutputKeyReleased(java.awt.event.KeyEvent evt) {
        evt.consume();
    }

    private void txtOutputKeyPressed(java.awt.event.KeyEvent evt) {
        evt.consume();
    }

    /**
     * The click count is checked on press: a double-click copies the whole plain text of the
     * output pane, without colors, to the system clipboard.
     */
    private void txtOutputMousePressed(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            StringSelection stringSelection = new StringSelection(txtOutput.getText());
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            clpbrd.setContents(stringSelection, null);
        }
        evt.consume();
    }

    private void txtOutputMouseClicked(java.awt.event.MouseEvent evt) {
        evt.consume();
    }

    /**
     * The input pane handlers do nothing, so that pane keeps normal editing and the user can type
     * lines ahead for read.
     */
    private void txtInputMouseClicked(java.awt.event.MouseEvent evt) {

    }

    private void txtInputMousePressed(java.awt.event.MouseEvent evt) {

    }

    private void txtInputKeyPressed(java.awt.event.KeyEvent evt) {
    }

    private void txtInputKeyReleased(java.awt.event.KeyEvent evt) {
    }

    private void txtInputKeyTyped(java.awt.event.KeyEvent evt) {
    }

    /**
     * Prints the text in the beginning
     * @param prog
     */
    public void printBegin(Program prog) {
        // The header goes to the pane in the info color. Only the program name is written with
        // writeInput, so it alone is recorded in output and the input list.
        setOutputTabVisible();
        write(LINE, infoColor);
        write(FProperties.getUser().getName() + " " + StringUtils.toString(new Date()) + "\n", infoColor);
        write(CONSOLE_execution_execute + " ", infoColor);
        writeInput(FileUtils.getFileWithoutExtension(prog.fileName) + " \n");
        write(LINE, infoColor);
    }
    
    /**
     * prints an informative text
     * @param info
     */
    public void printInfo(String info) {
        // The info line is white between green separators and appears only on the pane.
        write(LINE, infoColor);
        write(info + "\n", inputColor);
        write(LINE, infoColor);
    }

    /**
     * Prints information about execution successfully end
     * @param prog
     */
    public void printSuccess(GraphExecutorDebug prog) {
        // Every line of the summary is pane-only except the final newline, which goes through
        // write(String) and so enters both buffers.
        write("\n:::::::::::::::::::::::::::::::::::::::::\n", infoColor);
        write(CONSOLE_execution_success + "\n", infoColor);
        write(CONSOLE_execution_time + " ", infoColor);
        // The run time is in milliseconds and formatted as mm:ss:SS in UTC. For example, 83450
        // gives "01:23:450".
        write(dateFormat.format(new Date(prog.runStatistics.time)) + "\n", inputColor);

        write(CONSOLE_execution_memorysize + " ", infoColor);
        write(prog.runStatistics.maxOfMemoryInBytes + "\n", inputColor);

        write(CONSOLE_execution_intructions + " ", infoColor);
        write(prog.runStatistics.numberOfInstructions + "\n", inputColor);

        write(CONSOLE_execution_calculations + " ", infoColor);
        write(prog.runStatistics.numberOfOperations + " ", inputColor);
        write("\n");

    }

    /**
     * copy output text to clipboard as RTF; failures are ignored
     */
    public void copyTextToClipboard() {
        // The whole styled document is serialized with RTFEditorKit and handed to the clipboard
        // under that kit's content type, so colors survive pasting into RTF-aware editors. Any
        // exception is swallowed and the clipboard is left as it was.
        try {
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            RTFEditorKit rtfek = new RTFEditorKit();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            rtfek.write(baos, txtOutput.getDocument(), 0, txtOutput.getDocument().getLength());
            baos.flush();

            DataHandler dh = new DataHandler(baos.toByteArray(), rtfek.getContentType());
            clpbrd.setContents(dh, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Prints that the execution abort succssfully
     * @param prog
     */
    public void printAbort(Program prog) {
        // prog is not used; only the localized abort label is printed, in red.
        write(CONSOLE_execution_abort + "\n", errorColor);
    }

    /**
     * Appens the text to the pane
     * @param msg the text
     * @param c the color
     */
    private void appendToPane(String msg, Color c) {
        // Each call builds a fresh attribute set: the given foreground color, a black background
        // and bold.
        StyleContext sc = StyleContext.getDefaultStyleContext();
        AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
        aset = sc.addAttribute(aset, StyleConstants.Background, Color.BLACK);
        aset = sc.addAttribute(aset, StyleConstants.Bold, true);

        int len = txtOutput.getDocument().getLength();
        // Moving the caret to the end makes replaceSelection insert there. Merging the attributes
        // (false) sets the input attributes that the inserted text takes.
        txtOutput.setCaretPosition(len);
        txtOutput.setCharacterAttributes(aset, false);
        txtOutput.replaceSelection(msg);
        // Leaving the caret at the end keeps the newest text in view.
        txtOutput.setCaretPosition(txtOutput.getDocument().getLength());

        // Keyboard focus moves to the output pane on every append.
        txtOutput.requestFocus();
    }
    /**
     * Shared by all consoles; SimpleDateFormat is not thread-safe. It formats a run time, so it
     * takes no time zone offset.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss:SS");
    static {
        // The minutes field wraps at 60 and hours are not printed: 3661000 ms formats as
        // "01:01:00".
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Localized summary labels, filled by I18N and read by printBegin, printSuccess and
     * printAbort.
     */
    public static String CONSOLE_execution_success;
    public static String CONSOLE_execution_time;
    public static String CONSOLE_execution_memorysize;
    public static String CONSOLE_execution_intructions;
    public static String CONSOLE_execution_calculations;
    public static String CONSOLE_execution_execute;
    public static String CONSOLE_execution_abort;
    private javax.swing.JScrollPane jspOutput;
    private javax.swing.JPanel panelToavoidWrapWords;
    private javax.swing.JPanel panelToavoidWrapWords1;
    private javax.swing.JScrollPane spInput;
    private javax.swing.JSplitPane splitIO;
    private javax.swing.JTabbedPane tpInput;
    private javax.swing.JTabbedPane tpOutput;
    private javax.swing.JTextPane txtInput;
    private javax.swing.JTextPane txtOutput;
}
