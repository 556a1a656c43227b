package velneTec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compares the output of an attempt with the output of the solution.
 * <br>After <code>evaluate</code>, <code>value</code> is the score of the
 * attempt, in [0,1], <code>height</code> its weight (0 when the evaluator
 * does not apply) and <code>listErrors</code> the differences found.
 */
public abstract class Evaluator implements Serializable {

    private static final long serialVersionUID = 201809161100L;

    /**
     * Weight of the result; 0 means that it does not apply.
     */
    public double height = 1.0;
    /**
     * Score of the attempt, in [0,1].
     */
    public double value = 0;
    /**
     * Messages of the differences found.
     */
    public List<String> listErrors = new ArrayList<>();

    /**
     * Compares an attempt with the solution.
     *
     * @param solution <code>String</code> : the output of the solution.
     * @param attempt <code>String</code> : the output of the attempt.
     * @return <code>boolean</code> : true when the evaluator applies to the
     * texts.
     */
    public abstract boolean evaluate(String solution, String attempt);

    /**
     * Takes out of both lists the elements they have in common, an occurrence
     * for each match, so each list keeps only what the other lacks:
     * ["a", "a", "b"] and ["a", "c"] become ["a", "b"] and ["c"].
     *
     * @param first <code>List&lt;String&gt;</code> : a list, changed.
     * @param second <code>List&lt;String&gt;</code> : the other list,
     * changed.
     */
    public static void symmetricDifference(List<String> first, List<String> second) {
        // The iterator of first is used so that its elements can be removed while walking it.
        Iterator<String> it = first.iterator();
        while (it.hasNext()) {
            String word = it.next();
            // remove takes out only the first equal element of second, so each match uses up one
            // occurrence on each side. The rest keep their order.
            if (second.remove(word)) {
                it.remove();
            }
        }
    }
}
