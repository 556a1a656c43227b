package flowchart.algorithm;

import flowchart.shape.Fshape;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The states of a graph before its edits, to undo and redo them.
 */
public class UndoRedo implements Serializable {

    /**
     * Saved undo states are written with the object by Java serialization, so changing this value
     * makes earlier saved files unreadable.
     */
    private static final long serialVersionUID = 201901010041L;

    private final AlgorithmGraph graph;
    private final Deque<Fshape> undo = new ArrayDeque<>();
    private final Deque<Fshape> redo = new ArrayDeque<>();

    public UndoRedo(AlgorithmGraph graph) {
        this.graph = graph;
    }

    /**
     * Keeps the state of the graph before an edit.
     */
    public void saveState() {
        // The state is taken before the edit, so undo returns to it.
        undo.push(graph.getBegin().deepClone());
        // A new edit makes the undone states unreachable, so redo is emptied.
        redo.clear();
    }

    public void executeUndo() {
        move(undo, redo);
    }

    public void executeRedo() {
        move(redo, undo);
    }

    private void move(Deque<Fshape> from, Deque<Fshape> to) {
        // With nothing to move, the graph stays as it was and is not marked unsaved.
        if (from.isEmpty()) {
            return;
        }
        // The current state goes on the other stack first, so the step can be reversed.
        to.push(graph.getBegin().deepClone());
        graph.setBegin(from.pop());
        if (graph.myProgram != null) {
            graph.myProgram.setIsSavedInFile(false);
        }
    }
}
