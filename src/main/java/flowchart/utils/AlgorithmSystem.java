package flowchart.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the files that travel with the application.
 */
public class AlgorithmSystem {

    /**
     * Reads a whole resource of the class path.
     *
     * @param path <code>String</code> : path of the resource, without the
     * leading slash, for example <code>ui/images/logo.png</code>.
     * @return <code>byte[]</code> : the content of the resource.
     * @throws IOException if the resource does not exist or can't be read.
     */
    public static byte[] getResource(String path) throws IOException {
        // Class loader paths have no leading slash. A missing resource gives null, which becomes a
        // FileNotFoundException so callers only handle IOException.
        try (InputStream in = AlgorithmSystem.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in.readAllBytes();
        }
    }
}
