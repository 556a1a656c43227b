package core.data;

import core.data.exception.FlowchartException;

import i18n.utils.FkeyWord;

import java.io.Serializable;

/**
 * A named, typed value: a variable of a program, or the value of an
 * expression (with an empty name).
 * <br>Texts are <code>Ftext</code> and logic values <code>Flogic</code>;
 * integers and reals are plain symbols.
 */
public class Fsymbol implements Serializable {

    private static final long serialVersionUID = 201901010010L;

    /**
     * The types of the values, with the key of their name in the key words.
     */
    public enum TYPE {
        INTEGER("TYPE.integer"), REAL("TYPE.real"), TEXT("TYPE.text"), LOGIC("TYPE.logic");

        public final String key;

        TYPE(String key) {
            this.key = key;
        }

        /**
         * @return <code>String</code> : the name of the type in the current
         * key words.
         */
        public String getName() {
            return FkeyWord.get(key);
        }
    }

    private final String name;
    private final TYPE type;
    /**
     * Long, Double, String or Boolean, following the type.
     */
    protected Object value;
    /**
     * Empty, never null, until setDeclaration is called.
     */
    private String instruction = "";
    private String comments = "";

    protected Fsymbol(String name, TYPE type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * A new variable with the default value of its type (0, 0.0, "" or
     * false).
     *
     * @param name <code>String</code> : the name.
     * @param type <code>TYPE</code> : the type.
     * @return <code>Fsymbol</code> : the variable.
     */
    public static Fsymbol create(String name, TYPE type) {
        // LOGIC, and any type without a case, falls to the default; a null type throws
        // NullPointerException at the switch.
        switch (type) {
            case INTEGER:
                return new Fsymbol(name, type, 0L);
            case REAL:
                return new Fsymbol(name, type, 0.0);
            case TEXT:
                return new Ftext(name, "");
            default:
                return new Flogic(name, false);
        }
    }

    /**
     * A value without name.
     *
     * @param value <code>Object</code> : a Long, Double, String or Boolean.
     * @return <code>Fsymbol</code> : the value.
     */
    public static Fsymbol valueOf(Object value) {
        if (value instanceof String) {
            return new Ftext("", (String) value);
        }
        if (value instanceof Boolean) {
            return new Flogic("", (Boolean) value);
        }
        // Any value that is not a Long, a String or a Boolean, null included, is typed REAL.
        return new Fsymbol("", value instanceof Long ? TYPE.INTEGER : TYPE.REAL, value);
    }

    public String getName() {
        return name;
    }

    public TYPE getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return <code>String</code> : the type and the name, e.g. "integer x".
     */
    public String getFullName() {
        return type.getName() + " " + name;
    }

    /**
     * @return <code>String</code> : the value as it is written.
     */
    public String getTextValue() {
        if (value instanceof Boolean) {
            // Logic values are written with the current key words, so their text changes with the
            // language.
            return (Boolean) value ? Flogic.getTrue() : Flogic.getFalse();
        }
        return String.valueOf(value);
    }

    public boolean isNumber() {
        return type == TYPE.INTEGER || type == TYPE.REAL;
    }

    /**
     * @return <code>double</code> : the value of a number.
     */
    public double toDouble() {
        // Throws ClassCastException for text and logic values; check isNumber first.
        return ((Number) value).doubleValue();
    }

    /**
     * Gives a new value to a variable: an integer can go into a real, any
     * other value only into its own type.
     *
     * @param newValue <code>Fsymbol</code> : the value.
     * @throws FlowchartException if the value is of another type.
     */
    public void setValue(Fsymbol newValue) throws FlowchartException {
        // With the same type, the value object is shared as it is.
        if (newValue.type == type) {
            value = newValue.value;
        } else if (type == TYPE.REAL && newValue.type == TYPE.INTEGER) {
            // Only widening is allowed: 3 stored into a real becomes 3.0, while a real stored into
            // an integer throws.
            value = newValue.toDouble();
        } else {
            throw new FlowchartException("CALCULATOR.invalidValue", newValue.getTextValue(), getFullName());
        }
    }

    /**
     * @return <code>String</code> : the instruction that declared this
     * variable.
     */
    public String getInstruction() {
        return instruction;
    }

    public String getComments() {
        return comments;
    }

    /**
     * @param instruction <code>String</code> : the instruction that declared
     * this variable.
     * @param comments <code>String</code> : its comments.
     */
    public void setDeclaration(String instruction, String comments) {
        this.instruction = instruction;
        this.comments = comments;
    }

    @Override
    public String toString() {
        return getFullName() + " = " + getTextValue();
    }
}
