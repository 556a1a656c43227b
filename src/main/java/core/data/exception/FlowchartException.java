package core.data.exception;

import i18n.utils.Fi18N;
import i18n.utils.I18N_Utils;

/**
 * An error of a program: its message is a key of the flowchart bundle with
 * its parameters.
 */
public class FlowchartException extends Exception {

    private static final long serialVersionUID = 201901010000L;

    /**
     * Key of the message in the flowchart bundle.
     */
    protected final String key;
    /**
     * Parameters of the message, in the places {0}, {1}, ...
     */
    protected final String[] params;

    /**
     * @param key <code>String</code> : key of the message.
     * @param params <code>String[]</code> : parameters of the message.
     */
    public FlowchartException(String key, String... params) {
        // Exception gets the raw key, but getMessage is overridden to return the translated text.
        super(key);
        this.key = key;
        // The array is kept as given, not copied.
        this.params = params;
    }

    /**
     * The message in the language of the user.
     *
     * @return <code>String</code> : the translated message with its
     * parameters.
     */
    public String getTxtMessage() {
        // Translated at each call, so the message follows the language in use when it is read.
        return I18N_Utils.format(Fi18N.get(key), params);
    }

    @Override
    public String getMessage() {
        return getTxtMessage();
    }
}
