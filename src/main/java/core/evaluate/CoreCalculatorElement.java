package core.evaluate;

import java.util.Collection;

/**
 * A function or an operator of the calculator, with its name in a language.
 */
public class CoreCalculatorElement {

    /**
     * Key of the name in the key words, or null for an operator written with
     * symbols.
     */
    public final String key;
    /**
     * Name in the language of the list that holds the element.
     */
    public final String name;
    /**
     * Number of arguments (operands of an operator).
     */
    public final int arguments;

    public CoreCalculatorElement(String key, String name, int arguments) {
        this.key = key;
        this.name = name;
        this.arguments = arguments;
    }

    /**
     * Tells if a word is the name of one of the elements.
     *
     * @param elements <code>Collection</code> : the elements.
     * @param word <code>String</code> : the word.
     * @return <code>boolean</code> : true when an element has that name.
     */
    public static boolean contains(Collection<CoreCalculatorElement> elements, String word) {
        // An empty collection gives false; a null word matches nothing, because
        // equalsIgnoreCase(null) is false.
        for (CoreCalculatorElement element : elements) {
            // Case is ignored, so "Max" and "max" both match.
            if (element.name.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The name in the list's language is what gets shown.
        return name;
    }
}
