package flowchart.utils.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import ui.NorrenoLogger;

/**
 * Helpers for images: scaling, JPEG bytes and choosing an image file.
 */
public class ImageUtils {

    /**
     * Scales an image to fit inside a box, keeping its proportions; the
     * image grows or shrinks.
     *
     * @param img <code>ImageIcon</code> : the image.
     * @param maxW <code>int</code> : width of the box.
     * @param maxH <code>int</code> : height of the box.
     * @return <code>ImageIcon</code> : a scaled copy (an RGB
     * <code>BufferedImage</code>); the same image when a size (of the box or
     * of the image) is not positive.
     */
    public static ImageIcon resizeProportional(ImageIcon img, int maxW, int maxH) {
        int w = img.getIconWidth();
        int h = img.getIconHeight();
        // An ImageIcon whose image failed to load reports a size of -1, so it is returned
        // unchanged.
        if (maxW <= 0 || maxH <= 0 || w <= 0 || h <= 0) {
            return img;
        }
        // The smaller ratio fits both sides. Example: 200x100 in a 50x50 box gives min(0.25, 0.5)
        // = 0.25, so 50x25; 20x10 in the same box gives 2.5, so it grows to 50x25 as well.
        double scale = Math.min((double) maxW / w, (double) maxH / h);
        return new ImageIcon(scale(img.getImage(), w * scale, h * scale));
    }

    /**
     * Encodes an image as JPEG.
     *
     * @param img <code>ImageIcon</code> : the image.
     * @return <code>byte[]</code> : the JPEG bytes.
     */
    public static byte[] getJpegByteArray(ImageIcon img) {
        // Drawn on an opaque RGB image first, since ImageIO finds no JPEG writer for an image with
        // alpha and would write nothing.
        BufferedImage rgb = toRgb(img);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException ex) {
            // writes to memory
            throw new UncheckedIOException(ex);
        }
        return out.toByteArray();
    }

    /**
     * Reads an image from its bytes (JPEG or other format known to
     * <code>ImageIO</code>).
     *
     * @param data <code>byte[]</code> : the bytes.
     * @return <code>ImageIcon</code> : the image, or <code>null</code> when
     * there are no bytes or they are not an image.
     */
    public static ImageIcon getByteArrayJpeg(byte[] data) {
        BufferedImage img = read(data);
        return img == null ? null : new ImageIcon(img);
    }

    /**
     * Reads an image from its bytes and scales it.
     *
     * @param data <code>byte[]</code> : the bytes.
     * @param zoom <code>double</code> : the scale, 1 for the original size.
     * @return <code>ImageIcon</code> : the scaled image, or
     * <code>null</code> when there are no bytes or they are not an image.
     */
    public static ImageIcon getByteArrayJpeg(byte[] data, double zoom) {
        BufferedImage img = read(data);
        if (img == null) {
            return null;
        }
        // Example: a 300x200 image at zoom 0.5 gives 150x100; a zoom of 0 gives 1x1, through
        // scale.
        return new ImageIcon(scale(img, img.getWidth() * zoom, img.getHeight() * zoom));
    }

    /**
     * Draws an icon on a new image.
     *
     * @param icon <code>Icon</code> : the icon.
     * @return <code>BufferedImage</code> : an RGB image of the icon's size.
     */
    public static BufferedImage convertToBufferedImage(Icon icon) {
        return toRgb(icon);
    }

    /**
     * Asks the user for an image file.
     *
     * @return <code>ImageIcon</code> : the image of the file, or
     * <code>null</code> when nothing was chosen or the file is not an image.
     */
    public static ImageIcon selectImageFromFile() {
        JFileChooser chooser = new JFileChooser();
        // Only suffixes that ImageIO can read are offered, but a file with such a suffix and other
        // content still reads as null.
        chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        try {
            BufferedImage img = ImageIO.read(chooser.getSelectedFile());
            // As RGB, so it can be written as JPEG.
            return img == null ? null : new ImageIcon(toRgb(new ImageIcon(img)));
        } catch (IOException ex) {
            // A read error, like a cancel, gives null after it is logged, so the caller can't tell
            // the two apart.
            NorrenoLogger.logException(chooser.getSelectedFile().getPath(), ex);
            return null;
        }
    }

    /**
     * @return the image of the bytes, or null.
     */
    private static BufferedImage read(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            // Bytes that can't be read give null, the same as no bytes.
            return null;
        }
    }

    /**
     * Draws an image at a new size (at least 1x1) on an RGB image.
     */
    private static BufferedImage scale(Image img, double width, double height) {
        // Rounded and kept at least 1, because BufferedImage throws on a width or height of 0.
        // Example: 0.4 rounds to 0 and becomes 1.
        int w = Math.max(1, (int) Math.round(width));
        int h = Math.max(1, (int) Math.round(height));
        BufferedImage scaled = newRgb(w, h);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return scaled;
    }

    /**
     * Draws an icon on an RGB image of its size.
     */
    private static BufferedImage toRgb(Icon icon) {
        // An icon with a width or height of 0 or less makes the BufferedImage constructor throw
        // IllegalArgumentException.
        BufferedImage rgb = newRgb(icon.getIconWidth(), icon.getIconHeight());
        Graphics2D g = rgb.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return rgb;
    }

    /**
     * A white RGB image. The images made here have no transparency (it would
     * become white), which is the form that the JPEG writer accepts.
     */
    public static BufferedImage newRgb(int w, int h) {
        // The white fill is drawn before any image, so transparent pixels of that image end up
        // white.
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return rgb;
    }
}
