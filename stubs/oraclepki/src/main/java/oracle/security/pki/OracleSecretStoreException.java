/*
 * Stand-in for the maker's PKI library: only the members this project calls, written from its
 * callers.
 */
package oracle.security.pki;

public class OracleSecretStoreException extends Exception {
    public OracleSecretStoreException(String message) {
        super(message);
    }
}
