/*
 * Stand-in for the maker's PKI library: a security provider named OraclePKI that offers no
 * services of its own.
 */
package oracle.security.pki;

import java.security.Provider;

public class OraclePKIProvider extends Provider {
    public OraclePKIProvider() {
        super("OraclePKI", "1.0", "Stand-in PKI provider");
    }
}
