package ui.editor.evaluate;

import flowchart.algorithm.Problem;

import i18n.utils.EditorI18N;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;

import ui.utils.Palette;
import ui.utils.TimeUtils;

/**
 * How the data of a problem are shown: dates, difficulty and colours. Used by
 * the server too, so it loads nothing of the screen.
 */
public class ProblemInfo {

    /**
     * Number of difficulties: 0 demonstration ... 6 evaluation.
     */
    public static final int DIFICULTIES = 7;
    /**
     * Days left from which a deadline is shown green.
     */
    public static final int DAYS_GREEN = 7;
    /**
     * One palette shared by every call; the class is only used through its static methods.
     */
    private static final Palette PALETTE = new Palette();

    /**
     * @param date <code>long</code> : a date in milliseconds.
     * @return <code>String</code> : the date, or "" when it is
     * <code>Long.MAX_VALUE</code> (no deadline).
     */
    public static synchronized String formatDate(long date) {
        // Synchronized on ProblemInfo, so concurrent callers format one date at a time.
        return TimeUtils.formatDate(date);
    }

    /**
     * @param dificulty <code>int</code> : a difficulty.
     * @return <code>String</code> : its name.
     */
    public static String getDificultyName(int dificulty) {
        // The key is the prefix plus the number, so 3 gives "PROBLEM.dificulty.3".
        return EditorI18N.get("PROBLEM.dificulty." + dificulty);
    }

    /**
     * @return <code>DefaultComboBoxModel&lt;String&gt;</code> : the names of
     * the difficulties, at their index.
     */
    public static DefaultComboBoxModel<String> getModelDificulty() {
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        for (int i = 0; i < DIFICULTIES; i++) {
            // The index in the model equals the difficulty, so a selected index can be stored as
            // the difficulty.
            model.addElement(getDificultyName(i));
        }
        return model;
    }

    /**
     * @param classification <code>double</code> : a classification in
     * [0,1]; values outside are taken as the nearest end.
     * @return <code>Color</code> : from red (0) to green (1).
     */
    public static Color classificationToColor(double classification) {
        // Values outside [0,1] are clamped: 1.4 gives 1 and -0.2 gives 0.
        return PALETTE.getColor(Math.max(0, Math.min(1, classification)));
    }

    /**
     * @param days <code>int</code> : days left to the deadline.
     * @return <code>Color</code> : from red (none left) to green
     * (<code>DAYS_GREEN</code> or more).
     */
    public static Color getDaysToColor(int days) {
        // The cast avoids integer division. With 3 days, 3/7 is about 0.43. With 10 days, 1.43 is
        // clamped to 1. Negative days give 0, which is red.
        return classificationToColor(days / (double) DAYS_GREEN);
    }

    /**
     * A demonstration has no deadline.
     *
     * @param problem <code>Problem</code> : the problem.
     */
    public static void normalizeDateLimit(Problem problem) {
        if (problem.isDemonstration()) {
            // This is the value that formatDate shows as an empty text.
            problem.dateLimitResolution = Long.MAX_VALUE;
        }
    }
}
