package ui.flowchart.console.randomData;

import core.data.Flogic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the random-data placeholders of an input template.
 * <br>An input template is the text of a program input (one value per line)
 * where some values are written as placeholders. Every placeholder is
 * replaced by a new random value each time the template is expanded:
 * <ul>
 * <li><code>{int:MIN:MAX}</code> : an integer in [MIN, MAX], e.g.
 * <code>{int:1:100}</code>.</li>
 * <li><code>{real:MIN:MAX}</code> : a real in [MIN, MAX], written with a dot
 * and at least two decimals (more if a bound has more), e.g.
 * <code>{real:0:10}</code> or <code>{real:-1.5:2.125}</code>.</li>
 * <li><code>{text:N}</code> : N random letters, e.g. <code>{text:5}</code>.</li>
 * <li><code>{logic}</code> : <code>true</code> or <code>false</code>.</li>
 * <li><code>{list:A;B;C}</code> : one of the items separated by
 * <code>;</code>, taken as written (spaces included), e.g.
 * <code>{list:red;green;blue}</code>.</li>
 * </ul>
 * The bounds of <code>int</code> and <code>real</code> may be given in any
 * order and may be negative. Anything else between braces (unknown names,
 * malformed bounds) is not a placeholder and is left as it is.
 */
public final class RandomInputData {

    /**
     * Integer value: optional minus sign and up to 18 digits (fits a
     * <code>long</code>).
     */
    public static final String INTEGER = "-?\\d{1,18}";
    /**
     * The dot and the decimals of a real.
     */
    private static final String DECIMALS = "\\.\\d{1,18}";
    /**
     * Real value: an integer part, a dot and the decimals.
     */
    public static final String REAL = INTEGER + DECIMALS;
    /**
     * Bound of a real placeholder: an integer or a real.
     */
    private static final String REAL_BOUND = INTEGER + "(?:" + DECIMALS + ")?";
    /**
     * One placeholder, as described in the class comment. Every match is
     * expanded by <code>generateData</code>.
     */
    public static final Pattern PLACEHOLDER = Pattern.compile("\\{(?:"
            + "int:(" + INTEGER + "):(" + INTEGER + ")"
            + "|real:(" + REAL_BOUND + "):(" + REAL_BOUND + ")"
            + "|text:(\\d{1,4})"
            + "|(logic)"
            + "|list:([^{}\\r\\n]+)"
            + ")\\}");

    /**
     * Fewest decimals written for a random real.
     */
    private static final int MIN_DECIMALS = 2;

    /**
     * Letters of a random text.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private RandomInputData() {
    }

    /**
     * Replaces every placeholder of the text by a random value.
     *
     * @param text <code>String</code> : the input template (or a plain input).
     * @return <code>String</code> : the text with the placeholders expanded;
     * a text without placeholders is returned unchanged.
     */
    public static String generateData(String text) {
        // A null template gives null rather than an exception.
        if (text == null) {
            return null;
        }
        // quoteReplacement keeps a '$' or '\' in a generated value (a list item, for example) from
        // being read as a group reference or escape. Each match gets its own random value.
        return PLACEHOLDER.matcher(text).replaceAll(m -> Matcher.quoteReplacement(expand(m)));
    }

    /**
     * @param m <code>MatchResult</code> : a match of <code>PLACEHOLDER</code>.
     * @return <code>String</code> : a random value for the placeholder.
     */
    private static String expand(MatchResult m) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        if (m.group(1) != null) {
            // INTEGER allows at most 18 digits, so parseLong never overflows here.
            long a = Long.parseLong(m.group(1));
            // nextLong needs origin < bound; max + 1 keeps that true when both bounds are equal,
            // e.g. {int:5:5} always gives 5.
            long b = Long.parseLong(m.group(2));
            // |a|,|b| < 10^18, so max + 1 cannot overflow
            return Long.toString(rnd.nextLong(Math.min(a, b), Math.max(a, b) + 1));
        }
        if (m.group(3) != null) {
            return randomReal(new BigDecimal(m.group(3)), new BigDecimal(m.group(4)));
        }
        if (m.group(5) != null) {
            // At most four digits, so 0 to 9999 letters; {text:0} gives an empty string.
            int length = Integer.parseInt(m.group(5));
            StringBuilder txt = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                txt.append(LETTERS.charAt(rnd.nextInt(LETTERS.length())));
            }
            return txt.toString();
        }
        if (m.group(6) != null) {
            return rnd.nextBoolean() ? Flogic.TRUE : Flogic.FALSE;
        }
        // The limit -1 keeps empty items, so "a;;b" gives three items and "a;" gives "a" and "".
        // The pattern makes group 7 non-empty, so there is always at least one item.
        String[] items = m.group(7).split(";", -1);
        return items[rnd.nextInt(items.length)];
    }

    /**
     * @param a <code>BigDecimal</code> : one bound.
     * @param b <code>BigDecimal</code> : the other bound.
     * @return <code>String</code> : a real between the bounds, written with a
     * dot.
     */
    private static String randomReal(BigDecimal a, BigDecimal b) {
        // Taking min and max lets the bounds come in either order.
        BigDecimal min = a.min(b);
        BigDecimal max = a.max(b);
        // The scale is the larger of 2 and the decimals of either bound: {real:0:10} gives 2
        // decimals, {real:-1.5:2.125} gives 3.
        int scale = Math.max(MIN_DECIMALS, Math.max(min.scale(), max.scale()));
        // nextDouble is in [0, 1), so before rounding the value lies in [min, max).
        BigDecimal r = BigDecimal.valueOf(ThreadLocalRandom.current().nextDouble());
        BigDecimal value = min.add(max.subtract(min).multiply(r)).setScale(scale, RoundingMode.HALF_UP);
        // rounding must not leave the range
        value = value.max(min).min(max).setScale(scale);
        // toPlainString never writes an exponent, so the result is always digits with a dot.
        return value.toPlainString();
    }
}
