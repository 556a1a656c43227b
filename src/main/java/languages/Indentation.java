package languages;

/**
 * The indentation of the code.
 */
public class Indentation {

    /**
     * One level of indentation.
     */
    public static final String SPACE = "    ";
}
