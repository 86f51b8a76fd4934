/*
 * Wraps an Oracle wallet together with the connection credentials read from it. A wallet is loaded
 * from a file, created empty as a single sign-on wallet, or wrapped as given. updateCredentials
 * swaps in new credentials and writes them into the wallet, and writeWallet streams the wallet
 * bytes out.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Arrays;

import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.security.pki.OraclePKIProvider;
import oracle.security.pki.OracleWallet;

public final class Wallet {

    static {
        // Registers the PKI provider only when none has that name; a position past the end appends
        // it, so existing providers keep precedence.
        if (null == Security.getProvider("OraclePKI")) {
            Security.insertProviderAt(new OraclePKIProvider(), Integer.MAX_VALUE);
        }
    }
    /**
     * Volatile, so readers see either the old or the new object after updateCredentials swaps the
     * reference.
     */
    private volatile ConnectionCredentials credentials;
    private final OracleWallet oraWallet;

    private Wallet(OracleWallet oraWallet) throws IOException {
        this.oraWallet = oraWallet;
        this.credentials = ConnectionCredentials.of(oraWallet);
    }

    static Wallet createWallet(Path walletPath) throws IOException {
        try (InputStream is = Files.newInputStream(walletPath)) {
            InputOutputStreams streams = InputOutputStreams.instance();
            // The file content is buffered into a byte array, and the wallet loads from that copy.
            byte[] buffered = streams.asByteArray(is);
            OracleWallet oracleWallet = new OracleWallet();
            oracleWallet.setWalletArray(streams.asInputStream(buffered), null);
            return new Wallet(oracleWallet);
        }
    }

    static Wallet createEmptyWallet() {
        try {
            OracleWallet wallet = new OracleWallet();
            wallet.createSSO();
            return new Wallet(wallet);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Wallet createWallet(OracleWallet wallet) throws IOException {
        return new Wallet(wallet);
    }

    void writeWallet(OutputStream os) throws IOException {
        // Writes into the caller's stream without closing it.
        try (InputStream is = oraWallet.getWalletArray(true)) {
            InputOutputStreams.instance().copy(is, os);
        }
    }

    public TextSecret getPassword() {
        return credentials.password();
    }

    public TextSecret getProxyPassword() {
        return credentials.proxyPassword();
    }

    void updateCredentials(String spec, String username, TextSecret pwd) throws IOException {
        // Only the password is replaced before the result is written into the wallet.
        credentials = credentials.modify().password(pwd).build();
        credentials.write(oraWallet);
    }

    /**
     * A user name and password pair.
     */
    public static final class Credentials {

        private final String userName;
        private final TextSecret password;

        private Credentials(String userName, TextSecret password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUsername() {
            return userName;
        }

        public char[] password() {
            // Returns a fresh copy, which the caller may erase without affecting the held secret.
            return password.map((plainText) -> Arrays.copyOf(plainText, plainText.length));
        }
    }
}
