/*
 * Stand-in for the maker's PKI library: only the members this project calls, written from its
 * callers.
 */
package oracle.security.pki;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The secrets of one wallet, by alias; copies go in and out, so callers may erase theirs.
 */
public class OracleSecretStore {
    private final Map<String, char[]> secrets = new TreeMap<>();

    OracleSecretStore() {
    }

    Map<String, char[]> secrets() {
        return secrets;
    }

    public boolean containsAlias(String alias) throws OracleSecretStoreException {
        return secrets.containsKey(alias);
    }

    public char[] getSecret(String alias) throws OracleSecretStoreException {
        char[] secret = secrets.get(alias);
        if (secret == null) {
            throw new OracleSecretStoreException("No secret for alias " + alias);
        }
        return Arrays.copyOf(secret, secret.length);
    }

    public void setSecret(String alias, char[] secret) throws OracleSecretStoreException {
        secrets.put(alias, Arrays.copyOf(secret, secret.length));
    }

    public void deleteSecret(String alias) throws OracleSecretStoreException {
        if (secrets.remove(alias) == null) {
            throw new OracleSecretStoreException("No secret for alias " + alias);
        }
    }
}
