package flowchart.utils;

import i18n.utils.I18N_Utils;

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
        return "<html>" + I18N_Utils.format(message, params) + "</html>";
    }
}
