package ui.utils;

/**
 * Comparison of texts.
 */
public class StringUtils {

    /**
     * How much two texts look alike, by the edit (Levenshtein) distance.
     *
     * @param s1 <code>String</code> : a text.
     * @param s2 <code>String</code> : another text.
     * @return <code>double</code> : 1 for equal texts down to 0 for texts
     * with nothing in common (1 - distance / length of the longer text).
     */
    public static double getSimilarity(String s1, String s2) {
        int maxLength = Math.max(s1.length(), s2.length());
        // Two empty texts count as equal, and returning here also avoids dividing by zero.
        if (maxLength == 0) {
            return 1;
        }
        // Example: "kitten" and "sitting" have distance 3 and the longer has length 7, so 1 - 3/7
        // ≈ 0.571.
        return 1 - (double) getDistance(s1, s2) / maxLength;
    }

    /**
     * @return the Levenshtein distance: the fewest insertions, deletions and
     * replacements of characters that turn one text into the other.
     */
    private static int getDistance(String s1, String s2) {
        // Only two rows of the table are kept: previous is row i-1 and current is row i, each the
        // length of s2 plus one.
        int[] previous = new int[s2.length() + 1];
        int[] current = new int[s2.length() + 1];
        for (int j = 0; j <= s2.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= s1.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= s2.length(); j++) {
                int cost = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1;
                // The three options are inserting a character of s2, deleting one of s1, or
                // replacing one, which is free when the two are equal.
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // After the last swap the finished row is in previous. With s1 empty it is the first row,
        // and the distance is the length of s2.
        return previous[s2.length()];
    }
}
