package oracle.dbtools.core.secrets;

/**
 * Exception thrown when an operation is attempted with an erased secret.
 */
public class SecretErasedException extends SecretException {
    private static final long serialVersionUID = -2519156585992585835L;
    
    SecretErasedException() {
        // There is no message and no cause. The type alone says the secret was erased.
        super(null);
    }
}
