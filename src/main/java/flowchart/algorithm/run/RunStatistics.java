package flowchart.algorithm.run;

import java.io.Serializable;

/**
 * What a run of a program took.
 */
public class RunStatistics implements Serializable {

    /**
     * Statistics are written by Java serialization; changing this value makes saved ones
     * unreadable.
     */
    private static final long serialVersionUID = 201901010050L;

    /**
     * Instructions executed.
     */
    public long numberOfInstructions;
    /**
     * Most bytes of the variables in memory at a time.
     */
    public long maxOfMemoryInBytes;
    /**
     * Expressions calculated.
     */
    public long numberOfOperations;
    /**
     * Time of the run, in milliseconds.
     */
    public long time;
}
