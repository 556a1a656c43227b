package ui.flowchart.console;

import core.data.Flogic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ui.flowchart.console.randomData.RandomInputData;

/**
 * Input templates of a problem.
 * <br>Recognises the texts that hold random-data placeholders (see
 * <code>RandomInputData</code>) and derives a template from concrete example
 * inputs, one value per line: every line whose values are integers, reals or
 * logic values in all the examples becomes a placeholder, and a text line is
 * kept only when it is the same in every example.
 */
public final class InputTemplate {

    private InputTemplate() {
    }

    /**
     * Tells whether the text has random values to generate.
     *
     * @param example <code>String</code> : an input or an input template.
     * @return <code>boolean</code> : <code>true</code> if the text has at least
     * one placeholder that <code>RandomInputData.generateData</code> expands.
     */
    public static boolean isInputTemplate(String example) {
        // A null text is not a template. One placeholder anywhere in the text is enough.
        return example != null && RandomInputData.PLACEHOLDER.matcher(example).find();
    }

    /**
     * Tells whether a template can be derived from the example inputs: there
     * is at least one example, all have the same number of lines and, line by
     * line, the values are all integers, all reals (with a dot) or all logic
     * values, or else the same text in every example.
     *
     * @param inputs <code>List&lt;String&gt;</code> : the example inputs.
     * @return <code>boolean</code> : <code>true</code> if
     * <code>getTemplate</code> can derive a template.
     */
    public static boolean isRandomizableInput(List<String> inputs) {
        return getTemplate(inputs) != null;
    }

    /**
     * Derives a template from the example inputs. Integer and real lines
     * become <code>{int:MIN:MAX}</code> and <code>{real:MIN:MAX}</code> over
     * the values of the examples, logic lines become <code>{logic}</code> and
     * text lines are kept as written.
     *
     * @param inputs <code>List&lt;String&gt;</code> : the example inputs.
     * @return <code>String</code> : the template, lines joined with
     * <code>"\n"</code>; <code>null</code> if the inputs are not randomizable.
     */
    public static String getTemplate(List<String> inputs) {
        // Without examples there is nothing to derive a template from.
        if (inputs == null || inputs.isEmpty()) {
            return null;
        }
        List<String[]> examples = new ArrayList<>();
        for (String input : inputs) {
            if (input == null) {
                return null;
            }
            // The -1 keeps trailing empty lines, so "5\n" has two lines, "5" and "". The line
            // counts must match exactly.
            String[] lines = input.split("\n", -1);
            if (!examples.isEmpty() && lines.length != examples.get(0).length) {
                return null;
            }
            examples.add(lines);
        }
        List<String> template = new ArrayList<>();
        // With a single example, every range is one value, for example "{int:5:5}".
        for (int line = 0; line < examples.get(0).length; line++) {
            List<String> values = new ArrayList<>();
            for (String[] lines : examples) {
                values.add(lines[line]);
            }
            String templateLine = getTemplateLine(values);
            if (templateLine == null) {
                return null;
            }
            template.add(templateLine);
        }
        return String.join("\n", template);
    }

    /**
     * @param values <code>List&lt;String&gt;</code> : the values of one line
     * in every example.
     * @return <code>String</code> : the template of the line, or
     * <code>null</code> if the values are of different kinds or different
     * texts.
     */
    private static String getTemplateLine(List<String> values) {
        // A kind is chosen only when every example matches it. For example, "3", "7" and "5" give
        // "{int:3:7}".
        if (allMatch(values, RandomInputData.INTEGER)) {
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            for (String value : values) {
                // The value is trimmed because allMatch tested the trimmed text, and parseLong
                // rejects surrounding spaces.
                long v = Long.parseLong(value.trim());
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            return "{int:" + min + ":" + max + "}";
        }
        if (allMatch(values, RandomInputData.REAL)) {
            BigDecimal min = null;
            BigDecimal max = null;
            for (String value : values) {
                // BigDecimal keeps the digits as written, and toPlainString avoids an exponent.
                // For example, "1.50" and "0.25" give "{real:0.25:1.50}".
                BigDecimal v = new BigDecimal(value.trim());
                min = min == null ? v : min.min(v);
                max = max == null ? v : max.max(v);
            }
            return "{real:" + min.toPlainString() + ":" + max.toPlainString() + "}";
        }
        boolean logic = true;
        for (String value : values) {
            String v = value.trim();
            // The comparison ignores case, so "TRUE" and "true" are the same kind.
            logic &= v.equalsIgnoreCase(Flogic.TRUE) || v.equalsIgnoreCase(Flogic.FALSE);
        }
        if (logic) {
            return "{logic}";
        }
        // Text lines are compared exactly, spaces included, unlike the other kinds. An empty line
        // in every example stays empty.
        for (String value : values) {
            if (!value.equals(values.get(0))) {
                return null;
            }
        }
        return values.get(0);
    }

    /**
     * @param values <code>List&lt;String&gt;</code> : the values of one line.
     * @param regex <code>String</code> : the kind of value.
     * @return <code>boolean</code> : <code>true</code> if every value, without
     * the surrounding spaces, matches the regex.
     */
    private static boolean allMatch(List<String> values, String regex) {
        for (String value : values) {
            if (!value.trim().matches(regex)) {
                return false;
            }
        }
        return true;
    }
}
