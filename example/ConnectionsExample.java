/*
 * Builds a throwaway connection store in a new temporary folder and walks one connection through
 * its life there, printing each step. The connection's properties are written with storeObject,
 * then read back as a ConnectionDefinition. That definition picks the ConnectionHelper, which
 * supplies the URL and display lines, completes a Details object and configures a data source
 * built from those details. The order matters because each step uses the one before: the helper
 * needs the loaded definition, and the data source needs the completed details. The run ends by
 * renaming the connection's folder and deleting it.
 */
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.helpers.ProductConnectDetails;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.PropertyNames;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.jdbc.OracleDataSources;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Saves a connection, describes it, prepares a data source for it, then renames and deletes it.
 */
public class ConnectionsExample {

    /** The caller's own connection details, which the helper completes. */
    static class Details implements ProductConnectDetails {
        private String username;
        /**
         * Starts as an absent secret rather than null, so getPassword never returns null before a
         * password is set.
         */
        private TextSecret password = TextSecret.none();
        private String connectURL;

        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public TextSecret getPassword() { return password; }
        public void setPassword(TextSecret password) { this.password = password; }
        public String getConnectURL() { return connectURL; }
        public void setConnectURL(String connectURL) { this.connectURL = connectURL; }
    }

    public static void main(String[] args) throws Exception {
        // A fresh temporary folder for each run, so nothing from earlier runs or from the user's
        // own home is listed or changed.
        Path home = Files.createTempDirectory("dbtools-example");
        ConnectionStorage storage = ConnectionStorage.of(HomeFolder.builder().explicit(home).build());

        // The display and type keys give the connection's name and the helper chosen for it, and
        // host, port and service name make up its address.
        ConfigurationProperties properties = ConfigurationProperties.builder()
            .set(PropertyNames.DISPLAY_NAME_KEY, "sales")
            .set(PropertyNames.TYPE_KEY, PropertyNames.BASIC_ORACLE)
            .set("host", "db.example.com")
            .set("port", "1521")
            .set("serviceName", "salespdb")
            .set(PropertyNames.USER_NAME_KEY, "scott")
            .build();
        // Only the properties file is written, with no wallet, so the loaded definition gets an
        // empty wallet and no stored password.
        storage.storeObject(ConnectionIdentifiers.createIdentifier("sales"), PropertyNames.DBTOOLS_PROPERTIES,
            properties, ConnectionDefinition::outputProperties);
        System.out.println("Stored connection 'sales' under " + home);
        System.out.println("Connections: " + storage.listConnectionDirectories());

        // The name is the folder written under the identifier above.
        ConnectionDefinition definition = storage.loadConnection("sales");
        System.out.println("Loaded " + definition.getConnectionName() + " of type " + definition.getConnectionType());

        MessageLogger logger = MessageLogger.builder().interactiveLogger(System.out::println).build();
        // The helper is chosen from the loaded definition, and the logger passes its interactive
        // messages to standard output.
        ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(definition, logger));
        System.out.println("URL: " + helper.getURL());
        for (ConnectionHelper.DisplayEntry entry : helper.getDisplayProperties()) {
            System.out.println("  " + entry.getDisplayOutput());
        }

        Details details = new Details();
        details.setPassword(Secrets.instance().of("tiger".toCharArray(), true));
        // Fills in the stored user name and the helper's URL; the password set just above is what
        // the data source receives next.
        helper.completeConnectionDetails(details);
        System.out.println("Completed details: user " + details.getUsername() + ", URL " + details.getConnectURL());

        OracleDataSource dataSource = OracleDataSources.instance().builder()
            .url(details.getConnectURL())
            .user(details.getUsername())
            .password(details.getPassword())
            .build();
        // Applies settings from the connection's folder, such as ojdbc properties, on top of the
        // URL, user and password already set.
        helper.configureDataSource(dataSource);
        // The cast assumes the builder returned this implementation class; any other class throws
        // ClassCastException here.
        oracle.jdbc.datasource.impl.OracleDataSource held = (oracle.jdbc.datasource.impl.OracleDataSource) dataSource;
        System.out.println("Data source: URL " + held.getURL() + ", user " + held.getUser());

        storage.renameConnection("sales", "sales-eu");
        // The store holds only this one connection, so the first listed folder is the renamed one.
        String renamed = storage.listConnectionDirectories().get(0);
        System.out.println("Renamed to " + storage.loadConnection(renamed).getConnectionName());
        storage.deleteConnection("sales-eu");
        System.out.println("Connections after delete: " + storage.listConnectionDirectories());
    }
}
