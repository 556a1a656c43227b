/*
 * Grades an attempt against a solution by comparing ever looser forms of both, after trimming and
 * SpacesEvaluator.removeSpaces: first accents stripped, then also upper-cased, then also cut down
 * to letters, digits, dots and hyphens. The first stage where they agree sets height to 1.0 and
 * value to 0.97, 0.96 or 0.95, and adds a note on the differences to listErrors. If no stage
 * agrees, height becomes 0 and false is returned.
 */
package velneTec.evaluators;

import velneTec.Evaluator;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpecialsEvaluator extends Evaluator {
	private static final long serialVersionUID = 201809161110L;

	public SpecialsEvaluator() {
		super();
		this.height = 0.25;
	}

	@Override
	public boolean evaluate(String sol, String att) {
		String solution = sol.trim(), test = att.trim();
		solution = SpacesEvaluator.removeSpaces(solution);
		test = SpacesEvaluator.removeSpaces(test);

		String normSol = convertAccents(solution);
		String normTest = convertAccents(test);

		// The stages build on each other, so "Él" against "el" fails here ("El" vs "el") but
		// matches after upper-casing.
		if (normSol.equals(normTest)) { // coinciden excepto en acentos
			addAccentsErrors(solution, test);
			this.height = 1.0;
			this.value = 0.97;
			return true;
		}
		normSol = normSol.toUpperCase();
		normTest = normTest.toUpperCase();
		if (normSol.equals(normTest)) { // coinciden excepto en mayúsculas
			addCaseErrors(solution, test);
			this.height = 1.0;
			this.value = 0.96;
			return true;
		}
		// Only A-Z, a-z, digits, '.' and '-' survive, so "A,B" and "AB!" both become "AB".
		normSol = removeNonAlphaNumber(normSol); // elimina espacios
		normTest = removeNonAlphaNumber(normTest);
		if (normSol.equals(normTest)) {
			// identica caracteres en exceso o faltantes
			addSpecialsErrors(solution, test);
			this.height = 1.0;
			this.value = 0.95;
			return true;
		}
		this.height = 0;
		return false;
	}

	private void addCaseErrors(String s, String a) {
		StringBuilder txt = new StringBuilder("Text capitulation errors");
		// The original strings are compared pair by pair, only up to the shorter length; "Él"
		// against "el" adds "[É,e]".
		for (int i = 0; i < s.length() && i < a.length(); i++)
			if (s.charAt(i) != a.charAt(i))
				txt.append("[" + s.charAt(i) + "," + a.charAt(i) + "]");
		listErrors.add(txt.toString());
	}

	private void addAccentsErrors(String sol, String test) {
		StringBuilder txt = new StringBuilder("accent errors");
		for (int i = 0; i < sol.length() && i < test.length(); i++)
			if (sol.charAt(i) != test.charAt(i))
				txt.append("[" + sol.charAt(i) + "," + test.charAt(i) + "]");
		listErrors.add(txt.toString());
	}

	private void addSpecialsErrors(String sol, String att) {
		char[] aSol = sol.toCharArray();
		char[] aTest = att.toCharArray();
		List<Character> lstSol = new ArrayList<Character>();
		for (char ch : aSol)
			lstSol.add(ch);
		List<Character> lstTest = new ArrayList<Character>();
		for (char ch : aTest)
			lstTest.add(ch);

		// descarta los caracteres comunes a ambas listas
		Iterator<Character> it = lstSol.iterator();
		// Each solution character that still occurs in the test list removes one occurrence from
		// both lists, so repeated characters are matched one for one. For "a,b" against "ab!" the
		// missing list is [,] and the unexpected list is [!].
		while (it.hasNext()) {
			Character ch = it.next();
			if (lstTest.contains(ch)) {
				// Because ch is a Character, this calls remove(Object) and deletes the first equal
				// element rather than treating ch as an index.
				lstTest.remove(ch);
				it.remove();
			}
		}

		if (lstSol.size() > 0)
			listErrors.add("Missing characters " + toString(lstSol));
		if (lstTest.size() > 0)
			listErrors.add("Unexpected characters " + toString(lstTest));
	}

	public static String convertAccents(String txt) {
		// NFD splits accented letters into a base letter plus a combining mark, and stripping
		// non-ASCII then drops the marks, so "canción" becomes "cancion".
		return Normalizer.normalize(txt, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	@SuppressWarnings("unused")
	private String toString(List<Character> lst) {
		StringBuilder txt = new StringBuilder();
		for (Character ch : lst) {
			// Space, tab and newline are spelled out so that invisible characters can still be
			// read in the error message.
			switch (ch) {
			case ' ':
				txt.append("[ space ]");
				break;
			case '\t':
				txt.append("[ tab ]");
				break;
			case '\n':
				txt.append("[ end line ]");
				break;
			default:
				txt.append("[ " + ch + " ]");
				break;
			}
		}
		return txt.toString();
	}

	@SuppressWarnings("unused")
	private String toString(String msg) {
		StringBuilder txt = new StringBuilder();
		char[] lst = msg.toCharArray();
		for (char ch : lst) {
			switch (ch) {
			case ' ':
				txt.append("_ ");
				break;
			case '\t':
				txt.append("\\t");
				break;
			case '\n':
				txt.append("\\n");
				break;
			default:
				txt.append(ch + " ");
				break;
			}
		}
		return txt.toString();
	}

	public static String removeNonAlphaNumber(String txt) {
		return txt.replaceAll("[^A-Za-z0-9.-]", "");
	}

	public static String getNonAlphaNumber(String txt) {
		return txt.replaceAll("[A-Za-z0-9.-]", "");
	}

}
