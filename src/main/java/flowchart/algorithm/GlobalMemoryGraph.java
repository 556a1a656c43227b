package flowchart.algorithm;

import flowchart.shape.Fshape;

import javax.swing.JPanel;

/**
 * The global memory of a program: declarations that every function sees.
 */
public class GlobalMemoryGraph extends AlgorithmGraph {

    private static final long serialVersionUID = 201901010043L;

    public GlobalMemoryGraph(JPanel panel, Program program, int index) {
        super(panel, program, index);
    }

    @Override
    public String getFunctionName() {
        // The name is the memory key word of the current language, so it follows a change of key
        // words.
        return Fshape.keyWord("KEYWORD.memory");
    }
}
