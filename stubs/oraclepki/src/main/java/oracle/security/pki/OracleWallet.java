/*
 * Stand-in for the maker's PKI library: an auto-login wallet holding a secret store. Its bytes
 * are a format of this stand-in's own: a header line, then the secrets as properties text.
 */
package oracle.security.pki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class OracleWallet {
    private static final String HEADER = "# stand-in auto-login wallet\n";

    private OracleSecretStore secretStore;

    public OracleWallet() {
    }

    /**
     * Makes this an empty auto-login wallet.
     */
    public void createSSO() throws IOException {
        secretStore = new OracleSecretStore();
    }

    /**
     * Loads wallet bytes; the password is not needed for an auto-login wallet.
     */
    public void setWalletArray(InputStream in, char[] password) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (!text.startsWith(HEADER)) {
            throw new IOException("Not a wallet");
        }
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text.substring(HEADER.length())));
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a wallet", e);
        }
        OracleSecretStore store = new OracleSecretStore();
        properties.stringPropertyNames().forEach(alias -> store.secrets().put(alias, properties.getProperty(alias).toCharArray()));
        secretStore = store;
    }

    public InputStream getWalletArray(boolean autoLogin) throws IOException {
        Properties properties = new Properties();
        for (Map.Entry<String, char[]> secret : getSecretStore().secrets().entrySet()) {
            properties.setProperty(secret.getKey(), new String(secret.getValue()));
        }
        StringWriter text = new StringWriter().append(HEADER);
        properties.store(text, null);
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public OracleSecretStore getSecretStore() throws IOException {
        if (secretStore == null) {
            throw new IOException("The wallet is neither created nor loaded");
        }
        return secretStore;
    }
}
