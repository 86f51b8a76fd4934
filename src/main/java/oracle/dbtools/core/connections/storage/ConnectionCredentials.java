package oracle.dbtools.core.connections.storage;

import java.io.IOException;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * The password and proxy password saved in a connection's wallet.
 */
final class ConnectionCredentials {
    /**
     * The aliases the two secrets are stored under in the wallet's secret store.
     */
    static final String PASSWORD_ALIAS = "dbtools.password";
    /**
     * Secrets are looked up by these exact aliases, so changing either leaves passwords saved
     * under the old one unreadable.
     */
    static final String PROXY_PASSWORD_ALIAS = "dbtools.proxyPassword";

    private final TextSecret password;
    private final TextSecret proxyPassword;

    private ConnectionCredentials(TextSecret password, TextSecret proxyPassword) {
        this.password = password;
        this.proxyPassword = proxyPassword;
    }

    /**
     * An alias missing from the wallet gives an absent secret.
     */
    static ConnectionCredentials of(OracleWallet wallet) throws IOException {
        try {
            // Secret store failures surface as IOException, the one failure type callers of this
            // class handle.
            UnicodeSafeWalletSecrets secrets = UnicodeSafeWalletSecrets.of(wallet.getSecretStore());
            return new ConnectionCredentials(secrets.read(PASSWORD_ALIAS), secrets.read(PROXY_PASSWORD_ALIAS));
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
    }

    TextSecret password() {
        return password;
    }

    TextSecret proxyPassword() {
        return proxyPassword;
    }

    Builder modify() {
        return new Builder(this);
    }

    /**
     * An absent secret removes its alias from the wallet.
     */
    void write(OracleWallet wallet) throws IOException {
        try {
            // Both aliases are rewritten on every call, so the wallet ends up matching this object
            // exactly.
            UnicodeSafeWalletSecrets.of(wallet.getSecretStore())
                                    .write(PASSWORD_ALIAS, password)
                                    .write(PROXY_PASSWORD_ALIAS, proxyPassword);
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts from existing credentials, so what is not set is kept.
     */
    static final class Builder {
        private TextSecret password;
        /**
         * Only the password can be changed here; the proxy password is always carried over as it
         * was.
         */
        private final TextSecret proxyPassword;

        private Builder(ConnectionCredentials credentials) {
            this.password = credentials.password;
            this.proxyPassword = credentials.proxyPassword;
        }

        Builder password(TextSecret password) {
            this.password = password;
            return this;
        }

        ConnectionCredentials build() {
            return new ConnectionCredentials(password, proxyPassword);
        }
    }
}
