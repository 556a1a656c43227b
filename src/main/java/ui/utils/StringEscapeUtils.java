package ui.utils;

/**
 * Escaping of texts put in HTML.
 */
public class StringEscapeUtils {

    /**
     * Escapes the characters with a meaning in HTML:
     * <code>&amp; &lt; &gt; " '</code>.
     *
     * @param text <code>String</code> : the text.
     * @return <code>String</code> : the escaped text (<code>null</code> for
     * <code>null</code>).
     */
    public static String encodeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The capacity is the length without escapes; the builder grows as escapes are added.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                // All five characters are replaced in one pass, so the & of an escape already
                // written is never escaped again.
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    // The apostrophe is written as a numeric reference because HTML 4 has no named
                    // entity for it.
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
