package ui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label that can paint its text and icon rotated.
 * <br>In the <code>VERTICAL_UP</code> orientation the label is read from
 * the bottom to the top, as used by the choosers placed in a vertical tool
 * bar.
 */
public class JLabelRotated extends JLabel {

    /**
     * Orientations of the text of the label.
     */
    public enum ORIENTATION {
        /**
         * Normal text, read from the left to the right.
         */
        HORIZONTAL,
        /**
         * Text rotated -90 degrees, read from the bottom to the top.
         */
        VERTICAL_UP
    }

    /**
     * Current orientation of the label.
     */
    private ORIENTATION orientation;

    /**
     * True only while the rotated label is being painted. The width and the
     * height are then swapped, so the look and feel lays out the text in the
     * rotated space.
     */
    private boolean paintingRotated;

    /**
     * Creates a horizontal label.
     *
     * @param text <code>String</code> : the text of the label.
     * @param horizontalAlignment <code>int</code> : one of the
     * <code>SwingConstants</code> alignments (along the text).
     */
    public JLabelRotated(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        orientation = ORIENTATION.HORIZONTAL;
    }

    /**
     * Changes the orientation of the label.
     *
     * @param orientation <code>ORIENTATION</code> : the new orientation,
     * <code>null</code> is taken as <code>HORIZONTAL</code>.
     */
    public void setOrientation(ORIENTATION orientation) {
        if (orientation == null) {
            orientation = ORIENTATION.HORIZONTAL;
        }
        // The same orientation changes nothing, so no layout or painting is asked for.
        if (orientation == this.orientation) {
            return;
        }
        this.orientation = orientation;
        revalidate();
        repaint();
    }

    /**
     * @return <code>boolean</code> : true when the label is painted rotated.
     */
    private boolean isRotated() {
        return orientation == ORIENTATION.VERTICAL_UP;
    }

    /**
     * Swaps the width and the height of a size when the label is rotated.
     *
     * @param d <code>Dimension</code> : the size of the horizontal label.
     * @return <code>Dimension</code> : the size in the current orientation.
     */
    private Dimension orient(Dimension d) {
        if (d == null || !isRotated()) {
            return d;
        }
        // A horizontal size of 80x16 becomes 16x80, so the layout gives the label a tall, narrow
        // cell.
        return new Dimension(d.height, d.width);
    }

    @Override
    public Dimension getPreferredSize() {
        // A size set explicitly with setPreferredSize is returned as it is.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return orient(super.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            // As for the preferred size, a size set explicitly is not swapped.
            return super.getMinimumSize();
        }
        return orient(super.getMinimumSize());
    }

    @Override
    public Dimension getMaximumSize() {
        if (isMaximumSizeSet()) {
            return super.getMaximumSize();
        }
        return orient(super.getMaximumSize());
    }

    @Override
    public int getWidth() {
        // While the rotated label is painted, the look and feel reads the width as the height. It
        // then lays out the text along the long side, for example 16x80 on screen is seen as
        // 80x16.
        return paintingRotated ? super.getHeight() : super.getWidth();
    }

    @Override
    public int getHeight() {
        return paintingRotated ? super.getWidth() : super.getHeight();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!isRotated()) {
            super.paintComponent(g);
            return;
        }
        // A copy of the graphics, so the rotation is never left on g for the borders and children
        // painted after the text.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // (x, y) of the rotated space is painted at (y, height - x), so the
            // text runs upwards.
            g2.translate(0, super.getHeight());
            g2.rotate(-Math.PI / 2);
            // The sizes are swapped only after the transform is set. They are set back in finally,
            // so an exception while painting never leaves the sizes swapped.
            paintingRotated = true;
            super.paintComponent(g2);
        } finally {
            paintingRotated = false;
            g2.dispose();
        }
    }

    private static final long serialVersionUID = 202401010001L;
}
