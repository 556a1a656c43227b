package core;

import core.evaluate.CoreCalculatorElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions and the operators of the calculator, named in a language.
 */
public class FunctionsAndOperators {

    /**
     * Both lists are final but mutable: callers fill them in place rather than replacing them.
     */
    public final List<CoreCalculatorElement> functions = new ArrayList<>();
    public final List<CoreCalculatorElement> operators = new ArrayList<>();
}
