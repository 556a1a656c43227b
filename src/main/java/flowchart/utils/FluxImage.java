package flowchart.utils;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.Program;
import flowchart.decide.Do_While;
import flowchart.shape.Fshape;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import flowchart.utils.image.ImageUtils;

/**
 * Pictures of flowcharts, drawn at a zoom (the size of the font of the
 * shapes).
 */
public class FluxImage {

    /**
     * The picture of a block of shapes, from its first shape on.
     *
     * @param shape <code>Fshape</code> : the first shape of the block, or the
     * while of a do-while.
     * @param size <code>int</code> : the zoom.
     * @return <code>ImageIcon</code> : the picture.
     */
    public static ImageIcon getImage(Fshape shape, int size) {
        // A deep clone goes into the new graph, so the shapes of the chart itself are never given
        // to another graph.
        Fshape first = shape.deepClone();
        if (first instanceof Do_While) {
            // In a built chart the while follows the join connector, whose parent is the do. Two
            // parents up, the picture starts at the do and shows the whole loop.
            first = first.parent.parent;
        }
        AlgorithmGraph block = new AlgorithmGraph(null, null, -1);
        // The zoom is static and shared by all shapes. It is set only for this drawing and put
        // back after.
        int zoom = Fshape.getStaticZoom();
        Fshape.setStaticZoom(size);
        block.setBegin(first);
        ImageIcon image = new ImageIcon(draw(block));
        Fshape.setStaticZoom(zoom);
        return image;
    }

    /**
     * The picture of each algorithm of a program: the global memory, the
     * main algorithm and the functions.
     *
     * @param program <code>Program</code> : the program.
     * @param zoom <code>int</code> : the zoom.
     * @return <code>List&lt;ImageIcon&gt;</code> : the pictures, of
     * <code>BufferedImage</code>s.
     */
    public static List<ImageIcon> getImageIconAlgorithms(Program program, int zoom) {
        int current = program.getZoom();
        // The zoom of the program is changed only for the drawing and restored after.
        program.setZoom(zoom);
        List<ImageIcon> images = new ArrayList<>();
        for (AlgorithmGraph graph : program.getGraphs()) {
            images.add(new ImageIcon(draw(graph)));
        }
        program.setZoom(current);
        return images;
    }

    /**
     * The picture of a whole program: its algorithms side by side.
     *
     * @param program <code>Program</code> : the program.
     * @param zoom <code>int</code> : the zoom.
     * @return <code>ImageIcon</code> : the picture.
     */
    public static ImageIcon getImageIcon(Program program, int zoom) {
        List<ImageIcon> images = getImageIconAlgorithms(program, zoom);
        int width = 0;
        // A BufferedImage can't have a zero side, so a program with no graphs gives a 1 x 1
        // picture.
        int height = 1;
        for (ImageIcon image : images) {
            width += image.getIconWidth();
            height = Math.max(height, image.getIconHeight());
        }
        BufferedImage all = ImageUtils.newRgb(Math.max(1, width), height);
        Graphics2D g = all.createGraphics();
        int x = 0;
        for (ImageIcon image : images) {
            // Pictures are laid left to right along the top. Widths 200 and 300 give a picture 500
            // wide, with the second one at x = 200.
            g.drawImage(image.getImage(), x, 0, null);
            x += image.getIconWidth();
        }
        g.dispose();
        return new ImageIcon(all);
    }

    private static BufferedImage draw(AlgorithmGraph graph) {
        Dimension size = graph.getSize();
        // An empty graph may measure 0, and a zero side is not allowed for an image.
        BufferedImage image = ImageUtils.newRgb(Math.max(1, size.width), Math.max(1, size.height));
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The hints are set before paint so both the lines and the text are smoothed.
        graph.paint(g);
        g.dispose();
        return image;
    }

    /**
     * @return <code>ImageIcon</code> : the image in the clipboard, of a
     * <code>BufferedImage</code>, or null.
     */
    public static ImageIcon getImageFromClipboard() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
                Image image = (Image) clipboard.getData(DataFlavor.imageFlavor);
                // The clipboard image is copied into a BufferedImage, whatever image class the
                // platform gives.
                return new ImageIcon(ImageUtils.convertToBufferedImage(new ImageIcon(image)));
            }
        } catch (Exception ex) {
            // no image in the clipboard
        }
        return null;
    }

    /**
     * Empties the clipboard.
     */
    public static void cleanClipboard() {
        // An empty text replaces the content, so the image flavor is no longer offered.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
    }
}
