package oracle.dbtools.core.connections.storage;

import java.io.IOException;

/**
 * Failure to read or write the connection store.
 */
public class StoreException extends IOException {

    /**
     * Being an IOException, it is caught wherever I/O failures are handled.
     */
    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
