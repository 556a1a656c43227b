/*
 * Checks the expression calculator from end to end. Each test builds a fresh frame named main
 * holding integer x at 0 and text name set to Ana, evaluates a string with
 * CoreCalculator.calculate, and compares the text of the result. Errors are matched on the start
 * of their English message, which is why the after-hook reloads English once a test has switched
 * to Portuguese. A FunctionCaller passed to calculate lets test code answer a call such as
 * twice(...).
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.data.Flogic;
import core.data.Fsymbol;
import core.data.Ftext;
import core.data.exception.FlowchartException;

import org.junit.After;
import org.junit.Test;

import ui.FProperties;

/**
 * The rules of the expressions: precedence, types and their conversions,
 * and the errors.
 */
public class CoreCalculatorTest {

    /**
     * A new frame is built on every call, so no test sees values left by another; x is zero so
     * that dividing by x reaches the division-by-zero path.
     */
    private static Memory memory() throws FlowchartException {
        Memory mem = new Memory("main");
        Fsymbol x = Fsymbol.create("x", Fsymbol.TYPE.INTEGER);
        x.setValue(Fsymbol.valueOf(0L));
        mem.add(x);
        Fsymbol name = Fsymbol.create("name", Fsymbol.TYPE.TEXT);
        name.setValue(Fsymbol.valueOf("Ana"));
        mem.add(name);
        return mem;
    }

    private static String calc(String expression) throws FlowchartException {
        return CoreCalculator.calculate(expression, null, memory()).getTextValue();
    }

    private static void fails(String expression, String message) {
        try {
            calc(expression);
            // This line is reached only if no exception was thrown, which turns a missing error
            // into a failure named after the expression.
            fail(expression);
        } catch (FlowchartException ex) {
            // A prefix match lets the message carry more text after the part being checked.
            assertTrue(ex.getTxtMessage(), ex.getTxtMessage().startsWith(message));
        }
    }

    @After
    public void backToEnglish() {
        // Runs after every test, undoing the Portuguese keywords loaded by keyWordsOfTheLanguage
        // so that later tests still read true, and, not and English messages.
        FProperties.load("en", "US");
    }

    @Test
    public void precedenceAndParentheses() throws Exception {
        assertEquals("14", calc("2 + 3 * 4"));
        assertEquals("20", calc("(2 + 3) * 4"));
        assertEquals("-6", calc("-2 * 3"));
        // With x at 0, x / 0 would fail, so the result true shows that the or stops once its left
        // side is true.
        assertEquals("true", calc("1 + 1 == 2 && !(3 < 2) || x / 0 > 1"));
        // the right side of a false "and" is not evaluated
        assertEquals("false", calc("x != 0 and 10 / x > 1"));
    }

    @Test
    public void typesAndConversions() throws Exception {
        // Two integers give an integer quotient, 7 / 2 = 3, while one real operand makes the
        // result real, 3.5.
        assertEquals("3", calc("7 / 2"));
        assertEquals("3.5", calc("7 / 2.0"));
        assertEquals("1", calc("7 % 3"));
        // Adding an integer to text joins them, so Ana and 1 give Ana1.
        assertEquals("Ana1", calc("name + 1"));
        assertEquals("3", calc("length(name)"));
        assertEquals("2.0", calc("sqrt(4)"));
        Fsymbol real = Fsymbol.create("r", Fsymbol.TYPE.REAL);
        // Assigning the integer result 2 to a real symbol converts it, so its text becomes 2.0.
        real.setValue(CoreCalculator.calculate("2", null));
        assertEquals("2.0", real.getTextValue());
        // addTerminators wraps the text in quotes and escapes each inner quote with a backslash;
        // calculating that literal gives the plain text back.
        assertEquals(Ftext.addTerminators("a \"b\""), "\"a \\\"b\\\"\"");
        assertEquals("a \"b\"", calc(Ftext.addTerminators("a \"b\"")));
        assertEquals("true", calc(Flogic.TRUE));
    }

    @Test
    public void keyWordsOfTheLanguage() throws Exception {
        FProperties.load("pt", "PT");
        assertEquals("verdadeiro", calc("verdadeiro e nao falso"));
        assertEquals("verdadeiro", calc("true and raiz(9) == 3"));
        assertTrue(core.evaluate.CoreCalculatorElement.contains(
                CoreCalculator.getFunctionsAndOperatorsList(new i18n.utils.FTranslator("pt", "PT")).functions, "potencia"));
    }

    @Test
    public void programFunctionsThroughTheHook() throws Exception {
        // The hook answers only twice and rejects any other name with the unknown-function error.
        // It evaluates a * 2 in a frame of its own, so twice(2 + 3) receives the argument already
        // calculated as 5 and returns 10.
        CoreCalculator.FunctionCaller twice = (name, args) -> {
            if (!name.equals("twice")) {
                throw new FlowchartException("CALCULATOR.unknownFunction", name);
            }
            return CoreCalculator.calculate("a * 2", null, memoryWith("a", args.get(0)));
        };
        assertEquals("10", CoreCalculator.calculate("twice(2 + 3)", twice).getTextValue());
    }

    private static Memory memoryWith(String name, Fsymbol value) throws FlowchartException {
        Memory mem = new Memory("twice");
        // The parameter takes the type of the argument it receives, so an integer argument gives
        // an integer a.
        Fsymbol a = Fsymbol.create(name, value.getType());
        a.setValue(value);
        mem.add(a);
        return mem;
    }

    @Test
    public void errors() throws Exception {
        fails("10 / x", "Division by zero");
        fails("10.0 % 0", "Division by zero");
        fails("y + 1", "The variable y does not exist");
        fails("name - 1", "- can't be used with text and integer");
        fails("not 1", "! can't be used with integer");
        fails("2 +", "The expression 2 + is not valid");
        fails("(2", "The expression (2 is not valid");
        fails("max(1, 2)", "The function max does not exist");
        fails("pow(2)", "The function pow takes 2 arguments");
        Fsymbol integer = Fsymbol.create("i", Fsymbol.TYPE.INTEGER);
        try {
            // An integer symbol refuses a real value instead of truncating it.
            integer.setValue(Fsymbol.valueOf(1.5));
            fail();
        } catch (FlowchartException ex) {
            assertEquals("1.5 is not a value for integer i.", ex.getTxtMessage());
        }
        try {
            // Names are unique within a frame, whatever the type of the second symbol.
            memory().add(Fsymbol.create("x", Fsymbol.TYPE.REAL));
            fail();
        } catch (FlowchartException ex) {
            assertEquals("The variable x already exists.", ex.getTxtMessage());
        }
    }
}
