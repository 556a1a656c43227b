package core.data;

import i18n.utils.Fi18N;
import i18n.utils.FkeyWord;

/**
 * A logic value. The literals <code>TRUE</code> and <code>FALSE</code> are
 * understood in every language; the words of the current key words too.
 */
public class Flogic extends Fsymbol {

    private static final long serialVersionUID = 201901010012L;

    /**
     * These literals stay the same whatever the language, unlike the words given by getTrue and
     * getFalse.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public Flogic(String name, boolean value) {
        super(name, TYPE.LOGIC, value);
    }

    /**
     * @return <code>String</code> : the word for true in the current key
     * words.
     */
    public static String getTrue() {
        // Falls back to the literal when the key words have no entry for the key.
        return Fi18N.get(FkeyWord.resourceBundle, "LOGIC.true", TRUE);
    }

    public static String getFalse() {
        return Fi18N.get(FkeyWord.resourceBundle, "LOGIC.false", FALSE);
    }
}
