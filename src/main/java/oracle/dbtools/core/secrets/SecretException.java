package oracle.dbtools.core.secrets;

/**
 * Exception thrown when a secrets operation encounters an unmanageable issue.
 */
public class SecretException extends IllegalStateException {
    private static final long serialVersionUID = -3550314052844242581L;

    protected SecretException(Throwable cause) {
        // This is unchecked because it extends IllegalStateException, so lambda callers need no
        // throws clause.
        super(cause);
    }
    
    static SecretException of(Throwable cause) {
        // Any failure is wrapped as its cause. The original exception stays reachable through
        // getCause.
        return new SecretException(cause);
    }
}
