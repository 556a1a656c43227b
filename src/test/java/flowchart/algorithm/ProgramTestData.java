package flowchart.algorithm;

import core.data.exception.FlowchartException;

import flowchart.utils.ProgramFile;

/**
 * A program with every kind of instruction, as the text of its file.
 */
public class ProgramTestData {

    /**
     * Reads n; writes "big" with twice(n) or "small"; sums 1..n into the
     * global total and writes it.
     */
    public static final String PROGRAM = String.join("\n",
            "PROGRAM\t1",
            "GRAPH\tMEMORY",
            "BEGIN\t\t",
            "DEFINE\tinteger total <- 0\tsum of all",
            "END\t\t",
            "GRAPH\tMAIN",
            "BEGIN\t\t",
            "DEFINE\tinteger n, i <- 0\t",
            "READ\tn\thow many",
            "IF\tn > 3\t",
            "WRITE\t\"big \" + twice(n)\t",
            "ELSE\t\t",
            "WRITE\t\"small\"\t",
            "ENDIF\t\t",
            "DO\t\t",
            "EXECUTE\ti <- i + 1\t",
            "EXECUTE\ttotal <- total + i\t",
            "WHILE\ti < n\t",
            "WRITE\ttotal\t",
            "END\t\t",
            "GRAPH\tFUNCTION",
            "FUNCTION\tinteger twice(integer x)\t",
            "END\tx * 2\t") + "\n";

    /**
     * @return <code>Program</code> : the program of the text.
     */
    public static Program program() throws FlowchartException {
        // Each call builds a new program, so a test may edit its own. The END of the function
        // holds its returned expression, x * 2.
        return ProgramFile.buildFromTokens(PROGRAM);
    }
}
