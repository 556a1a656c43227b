/*
 * Scores an attempt by its non-numeric words, as returned by NumberUtils.getNonNumbers after space
 * handling and accent stripping. It always returns true, and only value, height and listErrors
 * carry the result.
 */
package velneTec.evaluators;

import velneTec.Evaluator;

import java.util.Collections;
import java.util.List;

public class WordsEvaluator extends Evaluator {
	private static final long serialVersionUID = 201809161234L;

	@Override
	public boolean evaluate(String sol, String att) {
		this.listErrors.clear();
		this.value = 1.0;
		String solution = SpacesEvaluator.removeSpaces(sol);
		solution = SpecialsEvaluator.convertAccents(solution);
		String test = SpacesEvaluator.removeSpaces(att);
		test = SpecialsEvaluator.convertAccents(test);
		List<String> wordSolution = NumberUtils.getNonNumbers(solution);
		List<String> wordTest = NumberUtils.getNonNumbers(test);
		// With n words on only one side, value is 1/(n+1); for example, two extra words give 1/3.
		if (wordSolution.isEmpty()) {
			if (!wordTest.isEmpty()) {
				this.value = 1.0 / (wordTest.size() + 1);
				this.listErrors.add("Text excess" + wordTest.toString());
			}
			return true;
		}
		if (wordTest.isEmpty()) {
			if (!wordSolution.isEmpty()) {
				this.value = 1.0 / (wordSolution.size() + 1);
				this.listErrors.add("Text  missing" + wordSolution.toString());
			}
			return true;
		}
		if (wordSolution.size() == wordTest.size()) {
			int nonMatch = 0;
			for (int i = 0; i < wordSolution.size(); i++)
				if (!wordSolution.get(i).equals(wordTest.get(i)))
					nonMatch++;
			if (nonMatch == 0) {
				this.height = 1.0;
				this.value = 0.95;
				return true;
			}
			// mismas palabras en distinto orden
			Collections.sort(wordTest);
			Collections.sort(wordSolution);
			nonMatch = 0;
			for (int i = 0; i < wordSolution.size(); i++)
				if (!wordSolution.get(i).equals(wordTest.get(i)))
					nonMatch++;
			if (nonMatch == 0) {
				this.height = 1.0;
				this.listErrors.add("Words out of order");
				this.value = 0.9;
				return true;
			}
		}
		int size = wordTest.size() + wordSolution.size();
		symmetricDifference(wordTest, wordSolution);
		if (wordSolution.size() > 0)
			this.listErrors.add("Text  missing" + wordSolution.toString());
		if (wordTest.size() > 0)
			this.listErrors.add("Text excess" + wordTest.toString());
		this.height = 1.0;
		// With size 6 and one word left in each list, value is (6-1-1)/6 ≈ 0.67. The 0.89 cap
		// keeps partial matches below the 0.9 score for words out of order.
		this.value = (size - wordSolution.size() - wordTest.size()) / (size + 0.0);
		this.value = this.value > 0.89 ? 0.89 : this.value;
		if (this.value < 0) {
			this.value = 0;
		}
		return true;
	}
}
