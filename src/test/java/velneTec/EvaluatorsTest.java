package velneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import velneTec.evaluators.NumberUtils;
import velneTec.evaluators.SpacesEvaluator;
import velneTec.evaluators.SpecialsEvaluator;
import velneTec.evaluators.WordsEvaluator;

/**
 * The rules of the evaluators of the outputs.
 */
public class EvaluatorsTest {

    @Test
    public void equalOutputsScoreOne() {
        Evaluator spaces = new SpacesEvaluator();
        assertTrue(spaces.evaluate("sum 10", "sum 10"));
        assertEquals(1.0, spaces.value, 0);
        assertTrue(spaces.listErrors.isEmpty());
        // Only the spacing differs: a little less, with its error.
        assertTrue(spaces.evaluate("sum 10", "  sum\n\t10 "));
        assertEquals(0.98, spaces.value, 0);
        assertEquals(1, spaces.listErrors.size());
    }

    @Test
    public void missingWordLowersTheWordsScore() {
        Evaluator words = new WordsEvaluator();
        assertTrue(words.evaluate("the sum is big", "the sum is"));
        // 7 words, one without its match: 6/7.
        assertEquals(6.0 / 7, words.value, 1e-9);
        assertEquals(Arrays.asList("Text  missing[big]"), words.listErrors);
    }

    @Test
    public void specialsDoesNotApplyToOtherTexts() {
        Evaluator specials = new SpecialsEvaluator();
        assertFalse(specials.evaluate("sum 10", "total 12"));
        assertEquals(0, specials.height, 0);
        assertEquals(0, specials.value, 0);
        // Accents only: it applies.
        assertTrue(specials.evaluate("canción", "cancion"));
        assertEquals(1.0, specials.height, 0);
        assertEquals(0.97, specials.value, 0);
    }

    @Test
    public void wordsAndMultisetDifference() {
        assertEquals("a b 1.5 c", SpacesEvaluator.removeSpaces(" a  b\n1.5\tc "));
        assertEquals(Arrays.asList("a", "b", "c"), NumberUtils.getNonNumbers("a b 1.5 -2 c"));
        List<String> first = new ArrayList<>(Arrays.asList("a", "a", "b"));
        List<String> second = new ArrayList<>(Arrays.asList("a", "c"));
        Evaluator.symmetricDifference(first, second);
        assertEquals(Arrays.asList("a", "b"), first);
        assertEquals(Arrays.asList("c"), second);
    }
}
