package flowchart.utils.zip;

import flowchart.algorithm.Program;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import ui.NorrenoLogger;
import utils.SecureData;

/**
 * A file kept in memory: its name (which may include a path) and its bytes.
 */
public class MemoryFile implements Serializable {

    /**
     * Changing this number makes MemoryFile objects serialized before unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name of the file, with its path when it has one.
     */
    private String fileName;
    private byte[] data;

    /**
     * Reads a file from the disk.
     *
     * @param path <code>String</code> : path of the file; it is also the name.
     * @throws IOException if the file can't be read.
     */
    public MemoryFile(String path) throws IOException {
        // The whole file is read into memory at once.
        this(path, Files.readAllBytes(Paths.get(path)));
    }

    /**
     * @param fileName <code>String</code> : name of the file.
     * @param data <code>byte[]</code> : content of the file.
     */
    public MemoryFile(String fileName, byte[] data) {
        this.fileName = fileName;
        // The array is kept as given, not copied; the caller and getData share it with this
        // object.
        this.data = data;
    }

    /**
     * A text file.
     *
     * @param content <code>String</code> : the text, written as UTF-8.
     * @param fileName <code>String</code> : name of the file.
     */
    public MemoryFile(String content, String fileName) {
        // The text comes first here, unlike the other constructors, where the name comes first.
        this(fileName, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A user, in the form of the users' files, named as its file.
     *
     * @param user <code>UserName</code> : the user.
     */
    public MemoryFile(UserName user) {
        // The name has no folder, so save() writes it in the working directory.
        this.fileName = user.getFileName();
        try {
            // Same content as a user file, so loadUser can read the saved file back.
            this.data = user.digitalSignature().getBytes(StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * A program, as the text of its tokens; its name is the file of the
     * program.
     *
     * @param program <code>Program</code> : the program.
     */
    public MemoryFile(Program program) {
        this(program.fileName, program.getTokens().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An image written as JPEG.
     *
     * @param image <code>ImageIcon</code> : the image.
     * @param fileName <code>String</code> : name of the file.
     */
    public MemoryFile(ImageIcon image, String fileName) {
        this(fileName, ImageUtils.getJpegByteArray(image));
    }

    /**
     * An image written in a format.
     *
     * @param image <code>BufferedImage</code> : the image.
     * @param format <code>String</code> : a format of <code>ImageIO</code>,
     * for example "png".
     * @param fileName <code>String</code> : name of the file.
     * @throws IOException if the image can't be written.
     */
    public MemoryFile(BufferedImage image, String format, String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer fits the format, and then the content is
        // empty instead of an error being thrown.
        ImageIO.write(image, format, out);
        this.fileName = fileName;
        this.data = out.toByteArray();
    }

    public byte[] getData() {
        return data;
    }

    /**
     * @return <code>String</code> : name of the file, with its path.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName <code>String</code> : new name of the file, with its
     * path.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return <code>String</code> : name of the file without its path.
     */
    public String getFileNameOnly() {
        // Both separators are looked for, so Windows paths and zip entry names both work. With no
        // separator the index is -1 and the whole name is kept; "a/b\c.txt" gives "c.txt".
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * Puts the file in another folder; the name is kept.
     *
     * @param path <code>String</code> : the folder; "" leaves the name
     * without path.
     */
    public void setFilePath(String path) {
        // Example with the name "x/y.txt": "out" and "out/" both give "out/y.txt", and "" gives
        // "y.txt".
        if (path.isEmpty() || path.endsWith("/") || path.endsWith("\\")) {
            fileName = path + getFileNameOnly();
        } else {
            fileName = path + "/" + getFileNameOnly();
        }
    }

    /**
     * @return <code>long</code> : size of the file, in bytes.
     */
    public long getSize() {
        return data.length;
    }

    /**
     * @return <code>boolean</code> : true if a file with the name (and path)
     * of this one exists on the disk.
     */
    public boolean exists() {
        // A relative name is looked up from the working directory.
        return new File(fileName).exists();
    }

    /**
     * Writes the file on the disk, at its name; missing folders are created.
     *
     * @return <code>boolean</code> : true if the file was written; errors are
     * logged.
     */
    public boolean save() {
        return save(fileName);
    }

    /**
     * Writes the file on the disk at another path; missing folders are
     * created. The name of this object is kept.
     *
     * @param path <code>String</code> : where to write.
     * @return <code>boolean</code> : true if the file was written; errors are
     * logged.
     */
    public boolean save(String path) {
        try {
            Path file = Paths.get(path);
            // A bare name has no parent, and createDirectories does not accept null.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // An existing file at the path is overwritten.
            Files.write(file, data);
            return true;
        } catch (IOException ex) {
            NorrenoLogger.logException("Saving " + path, ex);
            return false;
        }
    }

    /**
     * Writes the file on the disk at another path, which becomes its name;
     * missing folders are created.
     *
     * @param path <code>String</code> : where to write.
     * @return <code>boolean</code> : true if the file was written; errors are
     * logged.
     */
    public boolean saveAs(String path) {
        // The name changes even when the write fails.
        fileName = path;
        return save();
    }

    /**
     * Locks (encrypts) the content; <code>unlock</code> gives it back.
     */
    public void lock() {
        try {
            // The content is replaced. Locking twice needs two unlocks, and getObject and getSize
            // work on the locked bytes until then.
            data = SecureData.lock(data);
        } catch (GeneralSecurityException ex) {
            // encrypting with the fixed key does not fail
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Unlocks the content locked by <code>lock</code>.
     *
     * @throws GeneralSecurityException if the content was not locked.
     */
    public void unlock() throws GeneralSecurityException {
        // When unLock throws, the assignment is not reached and the content stays as it was.
        data = SecureData.unLock(data);
    }

    /**
     * @return <code>Object</code> : the object written (Java serialization)
     * in the content, or <code>null</code> if it can't be read; errors are
     * logged.
     */
    public Object getObject() {
        // null stands both for an error and for a null written in the content.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            NorrenoLogger.logException("Reading object of " + fileName, ex);
            return null;
        }
    }
}
