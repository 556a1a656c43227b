package flowchart.algorithm;

import core.data.Fsymbol;

import flowchart.function.Function;
import flowchart.shape.Fshape;

import javax.swing.JPanel;

/**
 * The flowchart of a function: its begin is the <code>Function</code> with
 * the definition, and its end returns the value.
 */
public class FunctionGraph extends AlgorithmGraph {

    private static final long serialVersionUID = 201901010042L;

    /**
     * A new function, put in the program at a place.
     *
     * @param panel <code>JPanel</code> : where the graph is shown.
     * @param program <code>Program</code> : the program.
     * @param index <code>int</code> : the place among the functions, -1 for
     * the end.
     */
    public FunctionGraph(JPanel panel, Program program, int index) {
        // The super constructor chooses the name in createBegin before the function is added,
        // using the myProgram it sets first.
        super(panel, program, index);
        if (program != null) {
            // adopt sets the program of the graph, places it again and marks the program as
            // changed.
            program.addFunction(this, index);
        }
    }

    /**
     * @return <code>Fshape</code> : a function with a name that the program
     * does not have yet.
     */
    @Override
    protected Fshape createBegin() {
        Function function = new Function();
        int n = 1;
        // Takes the first free name: with function1 and function2 taken, the new one is function3.
        while (myProgram != null && myProgram.getFunction("function" + n) != null) {
            n++;
        }
        // A new function returns an integer and has no parameters.
        function.setExpression(Fsymbol.TYPE.INTEGER.getName() + " function" + n + "()");
        return function;
    }

    @Override
    public String getFunctionName() {
        return ((Function) getBegin()).getFunctionName();
    }
}
