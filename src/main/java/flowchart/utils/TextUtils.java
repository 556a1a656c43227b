package flowchart.utils;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TextUtils {
	
	/**
	 * Sets a String to a size.
	 * Longer text is cut, shorter text is filled with spaces.
	 * @param msg Text to verify
	 * @param size String size
	 * @return String with the new size
	 */
	public static String setSize(String msg, int size) {
		return setSize(msg, size, " ");
	}
	
	public static String getCurrentDate() {
		// "HH" is the 24-hour clock, so 01:00 and 13:00 stay apart.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date date = new Date();
		return  dateFormat.format(date);
	}
	/**
	 * Sets a String to a size.
	 * Longer text is cut, shorter text is filled.
	 * Fill text with defined text.
	 * @param msg Text to verify
	 * @param size String size
	 * @param fill Text to complete
	 * @return String with the new size
	 */
	public static String setSize(String msg, int size, String fill) {
		// A negative size makes substring throw; a null msg throws here too.
		if(msg.length() > size) {
			return msg.substring(0, size);
		}
		// an empty fill could never reach the size
		if("".equals(fill)) {
			return msg;
		}
		StringBuilder txt = new StringBuilder(msg);
		while(txt.length() < size) {
			txt.append(fill);
		}
		// A multi-character fill can overshoot, e.g. "ab" padded to 5 with "xy" gives "abxyxy",
		// cut back to "abxyx".
		txt.setLength(size);
		return txt.toString();
	}

	
	/**
	 * Remove left spaces
	 * @param s Message
	 * @return Message trimmed.
	 */
	public static String lTrim(String s) {
	    // \s matches ASCII whitespace only, including tabs and line breaks.
	    return s.replaceAll("^\\s+", "");
	}

	/**
	 * Remove right spaces
	 * @param s Message
	 * @return Message trimmed.
	 */
	public static String rTrim(String s) {
	    return s.replaceAll("\\s+$", "");
	}
	
	
	/**
	 * The current date and time with the milliseconds, in 23 characters.
	 * @return <code>String</code> : the time stamp, yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String getCurrentTimeStamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
	}

	/**
	 * Appends a text in a colour at the end of a pane, set to a size and
	 * followed by a space.
	 * @param pane <code>JTextPane</code> : the pane
	 * @param text <code>String</code> : the text
	 * @param size <code>int</code> : the size of the text (see setSize)
	 * @param color <code>Color</code> : the colour
	 */
	public static void addColoredText(JTextPane pane, String text, int size, Color color) {
		addColoredText(pane, setSize(text, size), color);
	}

	/**
	 * Appends a text in a colour at the end of a pane; a space follows it,
	 * unless it ends a line.
	 * @param pane <code>JTextPane</code> : the pane
	 * @param text <code>String</code> : the text
	 * @param color <code>Color</code> : the colour
	 */
	public static void addColoredText(JTextPane pane, String text, Color color) {
		StyledDocument doc = pane.getStyledDocument();
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, color);
		try {
			doc.insertString(doc.getLength(), text.endsWith("\n") ? text : text + " ", style);
		} catch (BadLocationException ex) {
			// the end of the document is always a valid place
		}
	}
}
