package flowchart.utils.Exceptions;

/**
 * Thrown when something needs an authenticated user and there is none.
 */
public class NoAuthenticatedUserExeption extends RuntimeException {

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    private static final long serialVersionUID = 1L;
}
