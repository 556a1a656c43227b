package flowchart.shape;

/**
 * A dialog that edits a shape.
 */
public interface MenuPattern {

    /**
     * Shows the dialog to edit a shape; it returns when the dialog closes.
     *
     * @param f <code>Fshape</code> : the shape.
     * @param x <code>int</code> : horizontal place of the dialog on the
     * screen.
     * @param y <code>int</code> : vertical place of the dialog on the screen.
     */
    void showDialog(Fshape f, int x, int y);
}
