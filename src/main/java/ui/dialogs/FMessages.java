package ui.dialogs;

import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.shape.Fshape;

import i18n.utils.EditorI18N;
import i18n.utils.I18N_Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

/**
 * Messages for the user: dialogs and status labels.
 * <br>The types of the messages are <code>"error"</code>,
 * <code>"warning"</code>, <code>"info"</code> and <code>"ok"</code>.
 */
public final class FMessages {

    /**
     * Colours of the status messages.
     */
    private static final Color COLOR_ERROR = new Color(200, 0, 0);
    private static final Color COLOR_WARNING = new Color(220, 120, 0);
    private static final Color COLOR_OK = new Color(0, 120, 0);
    private static final Color COLOR_INFO = new Color(0, 0, 200);

    /**
     * Largest size of the HTML messages before they scroll.
     */
    private static final int HTML_MAX_WIDTH = 600, HTML_MAX_HEIGHT = 400;

    private FMessages() {
    }

    /**
     * Type of <code>JOptionPane</code> message of a type of message.
     *
     * @param type <code>String</code> : "error", "warning", "info" or "ok".
     * @return <code>int</code> : the <code>JOptionPane</code> message type,
     * <code>PLAIN_MESSAGE</code> for an unknown type.
     */
    private static int messageType(String type) {
        if (type == null) {
            return JOptionPane.PLAIN_MESSAGE;
        }
        // Spaces and case are ignored, so " Error " is an error.
        switch (type.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "error":
                return JOptionPane.ERROR_MESSAGE;
            case "warning":
                return JOptionPane.WARNING_MESSAGE;
            case "info":
            case "ok":
                return JOptionPane.INFORMATION_MESSAGE;
            default:
                return JOptionPane.PLAIN_MESSAGE;
        }
    }

    /**
     * Colour of the status messages of a type.
     *
     * @param type <code>String</code> : "error", "warning", "info" or "ok".
     * @return <code>Color</code> : the colour, the default label colour for an
     * unknown type.
     */
    private static Color statusColor(String type) {
        // The type is read through messageType, so the dialogs and the status labels accept the
        // same spellings.
        switch (messageType(type)) {
            case JOptionPane.ERROR_MESSAGE:
                return COLOR_ERROR;
            case JOptionPane.WARNING_MESSAGE:
                return COLOR_WARNING;
            case JOptionPane.INFORMATION_MESSAGE:
                // The type is not null here, because a null type gives PLAIN_MESSAGE.
                return "ok".equalsIgnoreCase(type.trim()) ? COLOR_OK : COLOR_INFO;
            default:
                // When the look and feel has no label colour, black is used.
                Color c = UIManager.getColor("Label.foreground");
                return c != null ? c : Color.BLACK;
        }
    }

    /**
     * @return <code>String</code> : the title of the application, used as the
     * title of the dialogs.
     */
    public static String getDefaultTitle() {
        return EditorI18N.get("APPLICATION.title");
    }

    /**
     * Shows an information message.
     *
     * @param msg <code>String</code> : the message.
     */
    public static void showMessage(String msg) {
        showMessage(null, msg);
    }

    /**
     * Shows an information message.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param msg <code>String</code> : the message.
     */
    public static void showMessage(Component parent, String msg) {
        showMessage(parent, msg, "info");
    }

    /**
     * Shows a message with the title of the application.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param msg <code>String</code> : the message.
     * @param type <code>String</code> : "error", "warning", "info" or "ok".
     */
    public static void showMessage(Component parent, String msg, String type) {
        showMessage(parent, msg, getDefaultTitle(), type);
    }

    /**
     * Shows a message.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param msg <code>String</code> : the message.
     * @param title <code>String</code> : the title of the dialog.
     * @param type <code>String</code> : "error", "warning", "info" or "ok".
     */
    public static void showMessage(Component parent, String msg, String title, String type) {
        // An unknown type gives a plain dialog without an icon.
        JOptionPane.showMessageDialog(parent, msg, title, messageType(type));
    }

    /**
     * Shows a message without parent.
     *
     * @param type <code>String</code> : "error", "warning", "info" or "ok".
     * @param msg <code>String</code> : the message.
     */
    public static void dialog(String type, String msg) {
        showMessage(null, msg, type);
    }

    /**
     * Asks a question with the buttons yes and no.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param msg <code>String</code> : the question.
     * @return <code>int</code> : <code>JOptionPane.YES_OPTION</code>,
     * <code>JOptionPane.NO_OPTION</code> or
     * <code>JOptionPane.CLOSED_OPTION</code>.
     */
    public static int warningYesNo(Component parent, String msg) {
        return JOptionPane.showConfirmDialog(parent, msg, getDefaultTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Writes a short message in a status label.
     *
     * @param label <code>JLabel</code> : the status label.
     * @param type <code>String</code> : "error", "warning", "info" or "ok",
     * it gives the colour of the text.
     * @param keyOrText <code>String</code> : a key of the editor, or the text
     * itself when it is not a key.
     * @param params <code>String[]</code> : the parameters put in the places
     * {0}, {1}, ... of the text.
     */
    public static void status(JLabel label, String type, String keyOrText, String... params) {
        if (label == null) {
            return;
        }
        // A null key gives an empty text. The colour is still set from the type.
        String text = keyOrText == null ? "" : I18N_Utils.format(EditorI18N.get(keyOrText), params);
        label.setForeground(statusColor(type));
        label.setText(text);
    }

    /**
     * Shows the message of an exception of the flowchart in an error dialog.
     *
     * @param ex <code>FlowchartException</code> : the exception.
     */
    public static void flowchartException(FlowchartException ex) {
        showMessage(null, ex == null ? "" : ex.getTxtMessage(), "error");
    }

    /**
     * Shows an error found while compiling a program, with its instruction.
     *
     * @param shape <code>Fshape</code> : the instruction of the error, or
     * null.
     * @param ex <code>FlowchartCompileException</code> : the error.
     * @param title <code>String</code> : the title of the dialog.
     * @param button <code>String</code> : the text of its button.
     */
    public static void compileException(Fshape shape, FlowchartCompileException ex, String title, String button) {
        // ex must not be null. Without a shape, only the error is shown.
        String msg = ex.getErrorTxtMessage() + (shape == null ? "" : "\n" + shape.getInstruction());
        // The only button has the given text and is also the default one.
        JOptionPane.showOptionDialog(null, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, new Object[]{button}, button);
    }

    /**
     * Asks the user for a text.
     *
     * @param parent <code>Component</code> : the parent of the dialog.
     * @param htmlMsg <code>String</code> : the question, as HTML.
     * @param initial <code>String</code> : the first answer.
     * @param title <code>String</code> : the title.
     * @param icon <code>ImageIcon</code> : the icon.
     * @return <code>String</code> : the answer, or null when cancelled.
     */
    public static String inputDialog(Component parent, String htmlMsg, String initial, String title, ImageIcon icon) {
        Object answer = JOptionPane.showInputDialog(parent, htmlMsg, title, JOptionPane.QUESTION_MESSAGE,
                icon, null, initial);
        // Both cancel and closing the dialog give null.
        return answer == null ? null : answer.toString();
    }

    /**
     * Shows a message of the editor with an icon.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param icon <code>ImageIcon</code> : the icon, or <code>null</code> for
     * the icon of the information messages.
     * @param title <code>String</code> : key of the editor of the title (or
     * the title itself).
     * @param message <code>String</code> : key of the editor of the message
     * (or the message itself).
     * @param params <code>String[]</code> : the parameters put in the places
     * {0}, {1}, ... of the message.
     */
    public static void showKeyMessage(Component parent, ImageIcon icon, String title, String message, String[] params) {
        // Both the title and the message are looked up with EditorI18N.get.
        String msg = I18N_Utils.format(EditorI18N.get(message), params);
        JOptionPane.showMessageDialog(parent, msg, EditorI18N.get(title),
                JOptionPane.INFORMATION_MESSAGE, icon);
    }

    /**
     * Shows a message of the editor as HTML.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param key <code>String</code> : the key of the editor of the message.
     * @param params <code>String[]</code> : the parameters put in the places
     * {0}, {1}, ... of the message.
     */
    public static void showMessageKeyHtml(Component parent, String key, String... params) {
        String msg = I18N_Utils.format(EditorI18N.get(key), params);
        showHTMLMessage(parent, toHtml(msg));
    }

    /**
     * Shows a warning message of the editor.
     *
     * @param key <code>String</code> : the key of the editor of the message.
     * @param params <code>String[]</code> : the parameters put in the places
     * {0}, {1}, ... of the message.
     */
    public static void showWarningKeyEditor(String key, String[] params) {
        showMessage(null, I18N_Utils.format(EditorI18N.get(key), params), "warning");
    }

    /**
     * Shows an HTML message, whose links are opened in the browser.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param html <code>String</code> : the HTML text.
     */
    public static void showHTMLMessage(Component parent, String html) {
        JEditorPane pane = new JEditorPane("text/html", html == null ? "" : html);
        pane.setEditable(false);
        // Not opaque, so the background of the dialog shows through.
        pane.setOpaque(false);
        // The pane then uses the font set on it, the label font, for the HTML text.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null
                    && java.awt.Desktop.isDesktopSupported()) {
                try {
                    // A URL that is not a valid URI, or a browser that cannot be opened, throws
                    // here.
                    java.awt.Desktop.getDesktop().browse(e.getURL().toURI());
                } catch (Exception ex) {
                    // The link is not opened.
                }
            }
        });
        Component content = pane;
        Dimension pref = pane.getPreferredSize();
        // The message scrolls only when it is larger than the limits. For example, a 700x300
        // message gives a scroll pane of 600x320.
        if (pref.width > HTML_MAX_WIDTH || pref.height > HTML_MAX_HEIGHT) {
            JScrollPane scroll = new JScrollPane(pane);
            scroll.setPreferredSize(new Dimension(Math.min(pref.width + 20, HTML_MAX_WIDTH),
                    Math.min(pref.height + 20, HTML_MAX_HEIGHT)));
            content = scroll;
        }
        JOptionPane.showMessageDialog(parent, content, getDefaultTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows an image in a dialog.
     *
     * @param image <code>ImageIcon</code> : the image.
     */
    public static void showImage(ImageIcon image) {
        if (image == null) {
            return;
        }
        JOptionPane.showMessageDialog(null, new JLabel(image), getDefaultTitle(), JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Puts a text in an HTML document, unless it already is one.
     *
     * @param text <code>String</code> : the text.
     * @return <code>String</code> : the HTML text.
     */
    private static String toHtml(String text) {
        // text must not be null. A text that already starts with "<HTML" in any case is kept as it
        // is.
        if (text.trim().toLowerCase(java.util.Locale.ROOT).startsWith("<html")) {
            return text;
        }
        return "<html><body>" + text + "</body></html>";
    }
}
