/*
 * Writes fixture connections for the storage tests, the same way a caller of the library does.
 * store turns alternating name and value strings into ConfigurationProperties and writes them as
 * the connection's dbtools.properties. writeWallet creates an auto-login wallet holding the
 * password and proxy password under their aliases, then saves it as cwallet.sso.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * Writes saved connections as a caller of the library does.
 */
public final class TestConnections {

  private TestConnections() {
  }

  /**
   * Stores a connection's dbtools.properties from name and value pairs.
   */
  public static void store(ConnectionStorage storage, String id, String... pairs) throws StoreException {
    ConfigurationProperties.Builder properties = ConfigurationProperties.builder();
    // pairs must have an even length: an odd count throws ArrayIndexOutOfBoundsException at
    // pairs[i + 1]. For example, ("name", "a") gives one property.
    for (int i = 0; i < pairs.length; i += 2) {
      properties.set(pairs[i], pairs[i + 1]);
    }
    // The raw id goes through ConnectionIdentifiers.createIdentifier, and outputProperties is the
    // writer that serialises the properties.
    storage.storeObject(ConnectionIdentifiers.createIdentifier(id), PropertyNames.DBTOOLS_PROPERTIES, properties.build(),
        ConnectionDefinition::outputProperties);
  }

  /**
   * Writes the connection's cwallet.sso holding the given password and proxy password (null for
   * none).
   */
  public static void writeWallet(Path folder, String password, String proxyPassword)
      throws IOException, OracleSecretStoreException {
    OracleWallet wallet = new OracleWallet();
    // An SSO wallet opens without a password, so ConnectionDefinition can read it back.
    wallet.createSSO();
    UnicodeSafeWalletSecrets.of(wallet.getSecretStore())
        .write(ConnectionCredentials.PASSWORD_ALIAS, secret(password))
        .write(ConnectionCredentials.PROXY_PASSWORD_ALIAS, secret(proxyPassword));
    // Files.copy without options throws FileAlreadyExistsException if the folder already holds a
    // cwallet.sso.
    try (InputStream in = wallet.getWalletArray(true)) {
      Files.copy(in, folder.resolve(ConnectionDefinition.CREDENTIALS_WALLET));
    }
  }

  private static TextSecret secret(String text) {
    // A null value gives an absent secret. Otherwise the true flag erases the temporary char array
    // once it has been copied.
    return text == null ? TextSecret.none() : Secrets.instance().of(text.toCharArray(), true);
  }
}
