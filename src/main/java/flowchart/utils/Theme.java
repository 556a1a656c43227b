package flowchart.utils;

import i18n.utils.I18N_Utils;

import ui.utils.StringEscapeUtils;

/**
 * Texts shown to the user.
 */
public class Theme {

    /**
     * A message with its parameters, as HTML.
     *
     * @param message <code>String</code> : the message, with the places of
     * the parameters marked {0}, {1}, ...
     * @param params <code>String[]</code> : the parameters.
     * @return <code>String</code> : the message in an <code>html</code> tag.
     */
    public static String messageHtml(String message, String[] params) {
        // The message and its parameters are put between the html tags exactly as
        // I18N_Utils.format returns them.
        return "<html>" + I18N_Utils.format(message, params) + "</html>";
    }

    /**
     * Tooltip of a variable offered in an expression: the instruction that
     * declared it and its comments.
     *
     * @param instruction <code>String</code> : the instruction.
     * @param comments <code>String</code> : the comments.
     * @return <code>String</code> : the tooltip, as HTML.
     */
    public static String helpMenuExpression(String instruction, String comments) {
        // Both texts are escaped, so a "<" or "&" in an instruction such as a<b shows as text
        // instead of starting an HTML tag.
        return "<html><b>" + StringEscapeUtils.encodeHtml(instruction) + "</b><br>"
                + StringEscapeUtils.encodeHtml(comments) + "</html>";
    }
}
