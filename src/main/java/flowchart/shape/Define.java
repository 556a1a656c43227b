package flowchart.shape;

import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares variables of a type, with their initial values:
 * <code>integer a, b &lt;- 2</code>.
 */
public class Define extends Fshape {

    private static final long serialVersionUID = 201901010023L;

    public static final String TAG = "DEFINE";

    /**
     * The assignment of a value.
     */
    public static final String ASSIGN = "<-";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return expression;
    }

    /**
     * The line of the pseudo-code begins with the key word of declarations.
     */
    @Override
    public String getLine(String tag) {
        return keyWord("KEYWORD.define") + " " + expression;
    }

    @Override
    public void execute(Context context) throws FlowchartException {
        String text = expression.trim();
        int space = text.indexOf(' ');
        // The type is the first word: "integer a, b <- 2" gives integer. With no space there are
        // no names, so the declaration is refused.
        Fsymbol.TYPE type = space < 0 ? null : getType(text.substring(0, space));
        if (type == null) {
            throw new FlowchartException("FLOWCHART.invalidDeclaration", expression);
        }
        // split keeps commas inside parentheses and texts, so "integer a <- max(1, 2), b" declares
        // two variables.
        for (String part : split(text.substring(space + 1))) {
            int assign = part.indexOf(ASSIGN);
            // The name is the text before the first "<-", or the whole item when there is no "<-".
            String name = (assign < 0 ? part : part.substring(0, assign)).trim();
            Fsymbol symbol = Fsymbol.create(checkName(name), type);
            symbol.setDeclaration(getInstruction(), comments);
            if (assign >= 0) {
                // The initial value is evaluated before the symbol is added. Items are added one
                // at a time, in the order they are written.
                symbol.setValue(context.eval(part.substring(assign + ASSIGN.length())));
            }
            context.getMemory().add(symbol);
        }
    }

    /**
     * @param word <code>String</code> : the name of a type, in the current
     * key words or in English.
     * @return <code>Fsymbol.TYPE</code> : the type, or null.
     */
    public static Fsymbol.TYPE getType(String word) {
        for (Fsymbol.TYPE type : Fsymbol.TYPE.values()) {
            // Case is ignored, and both the name in the current key words and the English constant
            // name match.
            if (word.equalsIgnoreCase(type.getName()) || word.equalsIgnoreCase(type.name())) {
                return type;
            }
        }
        return null;
    }

    /**
     * @param name <code>String</code> : the name of a variable or function.
     * @return <code>String</code> : the name.
     * @throws FlowchartException if it is not a letter followed by letters,
     * digits and "_".
     */
    public static String checkName(String name) throws FlowchartException {
        // matches needs the whole name to fit: a letter or "_" first, then letters, digits or "_".
        // Unicode letters count, so "été" passes, while "", "2x" and "a b" fail.
        if (!name.matches("[\\p{L}_][\\p{L}\\p{N}_]*")) {
            throw new FlowchartException("FLOWCHART.invalidName", name);
        }
        return name;
    }

    /**
     * Splits a list at the commas that are outside parentheses and texts.
     *
     * @param text <code>String</code> : the list.
     * @return <code>List&lt;String&gt;</code> : the items.
     */
    public static List<String> split(String text) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        boolean inText = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside a text a backslash skips the next character, so an escaped quote does not end
            // the text.
            if (inText && c == '\\') {
                i++;
            } else if (c == '"') {
                inText = !inText;
            } else if (!inText && c == '(') {
                depth++;
            } else if (!inText && c == ')') {
                depth--;
            } else if (!inText && depth == 0 && c == ',') {
                items.add(text.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last comma is always added: "" gives one empty item, and "a," gives
        // "a" and "".
        items.add(text.substring(start));
        return items;
    }

    @Override
    protected Shape getOutline() {
        return new Rectangle2D.Double(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(200, 200, 240);
    }
}
