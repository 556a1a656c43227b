package flowchart.algorithm.clipBoard;

import core.data.exception.FlowchartException;

import flowchart.arrow.Arrow;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.shape.Fshape;
import flowchart.utils.FluxImage;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class FclipBoard implements Serializable {

    /**
     * Next shapes keep their level; right and left branches go one level deeper.
     */
    ArrayList<Fshape> clipBoardShapes = new ArrayList<>();
    Fshape beginShape;
    // Last shape of the copied block
    Fshape endShape;
    private static final long serialVersionUID = 201610221125L;

    public FclipBoard(Fshape beginShape) {
        this(beginShape, beginShape.level);
    }

    public FclipBoard(Fshape inputBeginShape, int initialLevel) {
        // Deep clone the shape to prevent bad connections
        Fshape sourceShape = inputBeginShape.deepClone();

        if (sourceShape instanceof IfThenElse) {
            this.beginShape = sourceShape;
            // An IfThenElse block runs through its next shape, so the cut falls after that one.
            this.endShape = sourceShape.next;
        } else if (sourceShape instanceof Do_While) {
            // DoWhile case : begin shape is the first one and endshape is the while
            this.beginShape = sourceShape.parent.parent; // The first child Shape (see Do_While for details)
            // The while closes the block; the block opens at its parent's parent.
            this.endShape = sourceShape;
        } else if (sourceShape instanceof Do_Connector) {
            this.beginShape = sourceShape;
            // A Do_Connector block ends two shapes further along next.
            this.endShape = sourceShape.next.next;
        } else {
            this.beginShape = sourceShape;
            this.endShape = sourceShape;
        }

        // This prevent to copy some arrows
        this.beginShape.parent = null;
        // Clearing endShape.next bounds the walk in addLinkedShape, which follows next, right and
        // left; otherwise every shape after the block would be copied too.
        this.endShape.next = null;

        // Collect all shapes linked to the begin shape, the block at the given level
        this.addLinkedShape(this.beginShape, initialLevel);
    }

    /**
     * Each paste clones the stored block again, so this clipboard stays unattached and can be
     * pasted many times.
     */
    public Fshape insertClipBoard(Arrow myArrow) {

        //deep clone a copy of the clipboard
        FclipBoard pastedClipboard = new FclipBoard(this.beginShape, myArrow.level);

        // 1- Add all Clipboard elements to the algorithm
        for (Fshape myFshape : pastedClipboard.clipBoardShapes) {
            myFshape.algorithm = myArrow.algorithm;
            myFshape.updateProgram(myArrow.algorithm.myProgram);
            myArrow.algorithm.addToList(myFshape);
        }

        // 2- Remove the selected arrow from the algorithm
        myArrow.algorithm.removeFromList(myArrow);

        // 3- Add the first up arrow
        Arrow arrowUp = myArrow.algorithm.createTopArrow(myArrow, pastedClipboard.beginShape);
        myArrow.algorithm.addToList(arrowUp);

        // 4- Add the last down arrow
        Arrow arrowDown = myArrow.algorithm.createBottomArrow(myArrow, pastedClipboard.endShape);
        myArrow.algorithm.addToList(arrowDown);

        // 5- Back to not selected mode
        for (Fshape myFshape : pastedClipboard.clipBoardShapes) {
            myFshape.setSelected(false);
        }
        // 6- align the patterns
        myArrow.algorithm.alignPatterns();
        return pastedClipboard.beginShape;

    }

    /*
     This method is used to get the list of all shapes linked to the given one.
     */
    private void addLinkedShape(Fshape myFshape, int fshapeLevel) {

        // Skipping shapes already collected ends the recursion when links lead back to a visited
        // shape, and keeps each shape in the list once.
        if (myFshape == null || this.clipBoardShapes.contains(myFshape)) {
            return;
        }

        // Update Shape level
        myFshape.level = fshapeLevel;

        // Update list of shapes
        this.clipBoardShapes.add(myFshape);

        // Add Next Fshape
        this.addLinkedShape(myFshape.next, fshapeLevel);

        // Add right branch
        this.addLinkedShape(myFshape.right, fshapeLevel + 1);
        // Add left branch
        this.addLinkedShape(myFshape.left, fshapeLevel + 1);

    }

    @Override
    public String toString() {
        try {
            return this.beginShape.getPseudoCode();
        } catch (FlowchartException ex) {
            return ex.getTxtMessage();
        }
    }

    public ImageIcon getImage(int size) {

        // Exception for connectors(they need to be inserted to calulate flowchart)
        if (this.beginShape instanceof Do_Connector) {

            // Connector blocks are drawn from the end shape instead.
            return FluxImage.getImage(this.endShape, size);
        }
        return FluxImage.getImage(this.beginShape, size);
    }

}
