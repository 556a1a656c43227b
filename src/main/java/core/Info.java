package core;

import java.util.Locale;

/**
 * Version, copyright and the description of the machine the program runs
 * on.
 */
public class Info {

    public static final String NAME = "Norreno";
    /**
     * Version of the program.
     */
    private static final String VERSION = "1.0";
    /**
     * Date of the compilation of this version, as yyyy.MM.dd.
     */
    public static final String COMPILATION = "2021.06.01";
    private static final String COPYRIGHT = "(c)Example Author 2021";

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Name and version in the first line, the date of the compilation in the
     * second.
     *
     * @return <code>String</code> : the full version.
     */
    public static String getFullVersion() {
        return NAME + " " + VERSION + "\n" + COMPILATION;
    }

    public static String getCopyright() {
        return COPYRIGHT;
    }

    public static String getCompilation() {
        // Version and date on one line, unlike getFullVersion, which splits them.
        return VERSION + " - " + COMPILATION;
    }

    public static String getLicence() {
        return NAME + " " + VERSION + " " + COPYRIGHT + ". All rights reserved.";
    }

    /**
     * Version of the program and of the system, for the log.
     *
     * @return <code>String</code> : the information.
     */
    public static String getInfo() {
        // The newline of the full version becomes a space, so the name, version and date take the
        // first line and the system takes the second.
        return getFullVersion().replace("\n", " ") + "\n" + getSystemInfo();
    }

    public static String getSystemInfo() {
        // A missing property is printed as "null" by the string concatenation.
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch") + " Java " + System.getProperty("java.version");
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().toString() + " " + Locale.getDefault().getDisplayName();
    }

    public static String getSystemHardwareInfo() {
        Runtime rt = Runtime.getRuntime();
        // maxMemory is in bytes, and integer division gives whole megabytes: 268435456 bytes gives
        // 256.
        return rt.availableProcessors() + " processors, " + rt.maxMemory() / (1024 * 1024) + " MB";
    }
}
