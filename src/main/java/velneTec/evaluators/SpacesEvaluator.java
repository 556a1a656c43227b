package velneTec.evaluators;

import velneTec.Evaluator;

/**
 * Finds the attempts equal to the solution (1.0) and those that differ from it
 * only in the spaces, tabs and line breaks (0.98).
 */
public class SpacesEvaluator extends Evaluator {

    private static final long serialVersionUID = 201809161105L;

    @Override
    public boolean evaluate(String sol, String att) {
        // Clears the errors left by an earlier call on this evaluator.
        this.listErrors.clear();
        if (sol.equals(att)) {
            this.height = 1.0;
            this.value = 1.0;
            return true;
        }
        // Example: "1 2\n" and " 1   2" both become "1 2". "12" and "1 2" still differ, because a
        // space between words counts.
        if (removeSpaces(sol).equals(removeSpaces(att))) {
            this.listErrors.add("Spacing errors");
            this.height = 1.0;
            this.value = 0.98;
            return true;
        }
        // As in SpecialsEvaluator, height 0 marks the result as not applicable.
        this.height = 0;
        // value keeps what it had before; only height marks the result as not applying.
        return false;
    }

    /**
     * Trims a text and makes each run of spaces, tabs and line breaks a
     * single space, so the words stay apart: " a \n\n b" gives "a b".
     *
     * @param txt <code>String</code> : the text.
     * @return <code>String</code> : the text with its spacing normalised.
     */
    public static String removeSpaces(String txt) {
        return txt.trim().replaceAll("\\s+", " ");
    }
}
