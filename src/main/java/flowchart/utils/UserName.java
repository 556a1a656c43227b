package flowchart.utils;

import core.Info;

import flowchart.utils.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import ui.FProperties;

import utils.PasswordUtils;

/**
 * A user of the program: a student, the teacher or the default user, who
 * works without logging in.
 * <br>A user is kept as its digital signature, a line of text that
 * <code>createUser</code> reads back.
 */
public class UserName implements Serializable {

    /**
     * The digital signature is the Java serialization of this object. Changing this number, or the
     * fields in an incompatible way, makes existing user files fail in createUser with "Invalid
     * user".
     */
    private static final long serialVersionUID = 201901010002L;

    /**
     * Image of a user who has not chosen one.
     */
    private static final String DEFAULT_AVATAR = "/ui/images/user/user.png";

    /**
     * The teacher, who writes the problems.
     */
    public static final UserName TEACHER = new UserName("teacher", "Teacher", "teacher",
            "teacher@localhost", null, PasswordUtils.getHash(""), "en", "US", true);

    /**
     * isDefaultUser compares with equals, so any user with code "0" and e-mail "user@localhost"
     * counts as the default user and its work is not sent.
     */
    private static final UserName DEFAULT_USER = new UserName("user", "User", "0",
            "user@localhost", null, PasswordUtils.getHash(""), "en", "US", false);

    private final String name;
    private final String fullName;
    /**
     * Code and e-mail decide equals, hashCode and the file name. Changing them changes the user's
     * identity, and a user already kept in a hash set or map under the old values is no longer
     * found.
     */
    private String code;
    public String email;
    /**
     * The avatar as JPEG bytes, or null for the default avatar.
     */
    private byte[] avatar;
    private String passwordHash;
    private final String language;
    private final String country;
    private final boolean teacher;
    /**
     * Version of the program where the user works.
     */
    public String norrenoVersion = Info.getVersion();

    /**
     * @param name <code>String</code> : short name.
     * @param fullName <code>String</code> : full name.
     * @param code <code>String</code> : the student's number.
     * @param email <code>String</code> : e-mail.
     * @param avatar <code>ImageIcon</code> : image of the user, or null.
     * @param passwordHash <code>String</code> : hash of the password
     * (<code>PasswordUtils.getHash</code>).
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public UserName(String name, String fullName, String code, String email, ImageIcon avatar,
            String passwordHash, String language, String country) {
        // Users made with this constructor are never teachers.
        this(name, fullName, code, email, avatar, passwordHash, language, country, false);
    }

    private UserName(String name, String fullName, String code, String email, ImageIcon avatar,
            String passwordHash, String language, String country, boolean teacher) {
        this.name = name;
        this.fullName = fullName;
        this.code = code;
        this.email = email;
        this.passwordHash = passwordHash;
        this.language = language;
        this.country = country;
        this.teacher = teacher;
        // setAvatar is final because it runs from the constructor; an override would run before a
        // subclass had set its own fields.
        setAvatar(avatar);
    }

    public static UserName getDefaultUser() {
        return DEFAULT_USER;
    }

    /**
     * Rebuilds a user from its digital signature.
     *
     * @param signature <code>String</code> : the digital signature.
     * @return <code>UserName</code> : the user.
     */
    public static UserName createUser(String signature) {
        // trim drops the line end a text file may add. Invalid Base64 throws
        // IllegalArgumentException from the decoder and is not turned into "Invalid user".
        byte[] data = java.util.Base64.getDecoder().decode(signature.trim());
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (UserName) in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            // Both read errors and an unknown class become one unchecked "Invalid user" error.
            throw new UncheckedIOException(new IOException("Invalid user", ex));
        }
    }

    /**
     * Reads a user file.
     *
     * @param filePath <code>String</code> : the file.
     * @return <code>UserName</code> : the user.
     */
    public static UserName loadUser(String filePath) {
        try {
            // The signature is Base64, plain ASCII, so reading the file as UTF-8 gives back the
            // same text.
            return createUser(new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Name of the files of a user, without extension.
     *
     * @param code <code>String</code> : the student's number.
     * @param email <code>String</code> : e-mail.
     * @return <code>String</code> : the name.
     */
    public static String getUserFileName(String code, String email) {
        // Only code and e-mail are used, the same fields as equals, so equal users map to the same
        // file name.
        return StringUtils.getAlphaDigits(code) + "_" + StringUtils.getAlphaDigits(email);
    }

    /**
     * The whole user in one line of text.
     *
     * @return <code>String</code> : the digital signature.
     * @throws IOException if the user can't be written.
     */
    public String digitalSignature() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        // The basic encoder adds no line breaks, so the signature is a single line.
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNorrenoVersion() {
        return norrenoVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return country;
    }

    /**
     * The image of the user.
     *
     * @return <code>ImageIcon</code> : an icon of a <code>BufferedImage</code>.
     */
    public ImageIcon getAvatar() {
        try {
            // The default avatar is read from the class path on every call; a missing resource
            // makes ImageIO.read throw IllegalArgumentException.
            BufferedImage img = avatar == null
                    ? ImageIO.read(UserName.class.getResource(DEFAULT_AVATAR))
                    : ImageIO.read(new ByteArrayInputStream(avatar));
            // Every call decodes the bytes again and returns a new icon.
            return new ImageIcon(img);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The image of the user in a size.
     *
     * @param size <code>int</code> : the largest width and height.
     * @return <code>Icon</code> : the image.
     */
    public Icon getAvatar(int size) {
        // A size of 0 or less returns the image at its own size.
        return ImageUtils.resizeProportional(getAvatar(), size, size);
    }

    /**
     * @param avatar <code>ImageIcon</code> : the new image, or null for the
     * default one.
     */
    public final void setAvatar(ImageIcon avatar) {
        // Kept as JPEG: transparent parts become white, and each new save of an avatar taken from
        // getAvatar loses some quality again.
        this.avatar = avatar == null ? null : ImageUtils.getJpegByteArray(avatar);
    }

    /**
     * Name of the file of the user.
     *
     * @return <code>String</code> : the name, with the extension of the user
     * files.
     */
    public String getFileName() {
        return getUserFileName(code, email) + "." + FProperties.PROPERTIES_USER_EXTENSION;
    }

    public boolean isDefaultUser() {
        // True for any user with the default user's code and e-mail, whatever its name or
        // password.
        return equals(DEFAULT_USER);
    }

    public boolean isTeacher() {
        return teacher;
    }

    /**
     * @param plainText <code>String</code> : the password as typed.
     * @return <code>boolean</code> : true when it is the password of the
     * user.
     */
    public boolean isPasswordOK(String plainText) {
        // This works only while getHash gives the same result for the same text, since the stored
        // hash is compared as a string.
        return PasswordUtils.getHash(plainText).equals(passwordHash);
    }

    /**
     * The data of the user are given to the teacher, except those of the
     * default user.
     *
     * @return <code>boolean</code> : true when the server keeps the user's
     * work.
     */
    public boolean isSendEvaluationToServer() {
        // True for every user but the default one, the teacher included.
        return !isDefaultUser();
    }

    public String getHashedPassword() {
        return passwordHash;
    }

    public void setHashedPassword(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * Two users are the same when they have the same number and e-mail.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserName)) {
            return false;
        }
        UserName other = (UserName) obj;
        // Name, full name, language, country, avatar, password and the teacher flag are ignored.
        // Null code or e-mail are allowed and equal only another null.
        return Objects.equals(code, other.code) && Objects.equals(email, other.email);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, as hash sets and maps require.
        return Objects.hash(code, email);
    }

    @Override
    public String toString() {
        return name + " (" + code + ")";
    }
}
