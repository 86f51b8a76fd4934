/*
 * Holds one saved connection as read from its folder: the dbtools properties, the ojdbc properties
 * and the credentials wallet, all loaded once when the definition is created. The getters hand
 * back those loaded values, while the identifier comes from the folder's own name. write sends the
 * same three parts back through ConnectionStorage.storeObject under that identifier. The
 * certificate wallet is never loaded; only its presence in the folder is checked.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.PropertyNames.DBTOOLS_PROPERTIES;
import static oracle.dbtools.core.connections.storage.PropertyNames.DISPLAY_NAME_KEY;
import static oracle.dbtools.core.connections.storage.PropertyNames.OJDBC_PROPERTIES;
import static oracle.dbtools.core.connections.storage.PropertyNames.TYPE_KEY;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;

/**
 * One saved connection, as read from its folder in the store: its properties, its ojdbc
 * properties and the wallet with its stored passwords.
 */
public final class ConnectionDefinition {
    /**
     * The auto-login wallet holding the stored passwords.
     */
    static final String CREDENTIALS_WALLET = "cwallet.sso";
    /**
     * A certificate wallet kept beside the connection for TLS.
     */
    static final String CERTIFICATE_WALLET = "ewallet.p12";

    /**
     * The folder's last name element is the connection's identifier text.
     */
    private final Path directory;
    private final ConfigurationProperties dbtoolsProperties;
    private final ConfigurationProperties ojdbcProperties;
    /**
     * Never null, because loadWallet falls back to an empty wallet.
     */
    private final Wallet wallet;

    private ConnectionDefinition(Path directory, ConfigurationProperties dbtoolsProperties,
                                 ConfigurationProperties ojdbcProperties, Wallet wallet) {
        this.directory = directory;
        this.dbtoolsProperties = dbtoolsProperties;
        this.ojdbcProperties = ojdbcProperties;
        this.wallet = wallet;
    }

    /**
     * Missing property files read as empty; a missing or unreadable wallet gives an empty one.
     */
    public static ConnectionDefinition createConnectionDefinition(Path folder) {
        return new ConnectionDefinition(folder,
                ConnectionStorage.loadProperties(folder.resolve(DBTOOLS_PROPERTIES)),
                ConnectionStorage.loadProperties(folder.resolve(OJDBC_PROPERTIES)),
                loadWallet(folder.resolve(CREDENTIALS_WALLET)));
    }

    /**
     * Anything that is not a regular file, such as a missing path or a folder, skips the read
     * without logging.
     */
    private static Wallet loadWallet(Path file) {
        if (Files.isRegularFile(file)) {
            try {
                return Wallet.createWallet(file);
            } catch (IOException ex) {
                // A read failure is logged and swallowed, so a damaged wallet leaves the
                // connection with no stored passwords instead of failing the load.
                ConnectionStorage.LOGGER.log(Level.WARNING, ConnectionsResources.format("ERROR_STORAGE_FILEREAD", file), ex);
            }
        }
        return Wallet.createEmptyWallet();
    }

    public Connections.Identifier getIdentifier() {
        // A folder at connections/sales gives the identifier sales, which ConnectionManagementUtil
        // maps back to that same folder name.
        return ConnectionIdentifiers.createIdentifier(directory.getFileName().toString());
    }

    public String getConnectionName() {
        return dbtoolsProperties.getProperty(DISPLAY_NAME_KEY);
    }

    public String getConnectionType() {
        return dbtoolsProperties.getProperty(TYPE_KEY);
    }

    public ConfigurationProperties getDbtoolsProperties() {
        return dbtoolsProperties;
    }

    public ConfigurationProperties getOjdbcProperties() {
        return ojdbcProperties;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public Path getConnectionDirectory() {
        return directory;
    }

    public boolean hasCertificateWallet() {
        // Checked on each call and not cached, so a wallet added after loading is seen.
        return Files.isRegularFile(directory.resolve(CERTIFICATE_WALLET));
    }

    /**
     * Stores this connection under its identifier in the given storage; ojdbc properties are
     * written only when there are some.
     */
    public void write(ConnectionStorage storage) throws StoreException {
        // Because the identifier comes from the folder name, writing into another storage keeps
        // that folder name.
        Connections.Identifier identifier = getIdentifier();
        storage.storeObject(identifier, DBTOOLS_PROPERTIES, dbtoolsProperties, ConnectionDefinition::outputProperties);
        if (!ojdbcProperties.isEmpty()) {
            storage.storeObject(identifier, OJDBC_PROPERTIES, ojdbcProperties, ConnectionDefinition::outputProperties);
        }
        // Written on every call, even when the wallet is empty.
        storage.storeObject(identifier, CREDENTIALS_WALLET, wallet, Wallet::writeWallet);
    }

    public static void outputProperties(ConfigurationProperties properties, OutputStream out) throws IOException {
        // Matches the writer shape that storeObject takes, so the method can be passed as a
        // reference.
        properties.write(out);
    }
}
