package velneTec.evaluators;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers and words of the texts of the outputs.
 */
public final class NumberUtils {

    /**
     * A number as the programs write it: "7", "-1.5".
     */
    private static final String NUMBER = "-?\\d+(\\.\\d+)?";

    private NumberUtils() {
    }

    /**
     * The words of a text: what lies between the spaces and is not a number.
     *
     * @param txt <code>String</code> : the text.
     * @return <code>List&lt;String&gt;</code> : its words, in order; the
     * list can be changed.
     */
    public static List<String> getNonNumbers(String txt) {
        List<String> words = new ArrayList<>();
        // Leading whitespace makes split give an empty first piece, which is skipped.
        for (String word : txt.split("\\s+")) {
            // Texts such as "1e5", "+3" or ".5" do not match NUMBER and are kept as words.
            if (!word.isEmpty() && !word.matches(NUMBER)) {
                words.add(word);
            }
        }
        return words;
    }
}
