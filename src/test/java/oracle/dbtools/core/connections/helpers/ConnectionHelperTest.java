/*
 * Tests ConnectionHelper through ConnectionHelperFactory using connections stored in a temporary
 * home. Each test stores connections as key and value pairs and writes files into their folders:
 * wallets, ojdbc.properties, tnsnames.ora and ewallet.p12. It then loads a helper for each
 * connection. The tests check URLs, connection specs, display lines, completion of connection
 * details, data source properties and proxy sessions. The proxy Connection records the arguments
 * of each call instead of reaching a database. Error messages from the logger are collected so
 * that a test can check none were reported.
 */
package oracle.dbtools.core.connections.helpers;

import static oracle.dbtools.core.connections.storage.TestConnections.store;
import static oracle.dbtools.core.connections.storage.TestConnections.writeWallet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.helpers.ora.AdvancedOracleConnectionHelper;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.datasource.impl.OracleDataSource;

class ConnectionHelperTest {

  /**
   * A fresh temporary folder for each test, and the storage is built over it before each test, so
   * connections never carry over between tests.
   */
  @TempDir
  Path home;

  private ConnectionStorage storage;

  /**
   * Only the error logger records anything; interactive messages are dropped.
   */
  private final List<String> errors = new ArrayList<>();

  private final MessageLogger logger = MessageLogger.builder()
      .interactiveLogger(message -> {})
      .errorLogger((message, cause) -> errors.add(message))
      .build();

  private static final class Details implements ProductConnectDetails {
    private String username;
    /**
     * Starts null, unlike the example's Details, so completion has to supply the stored password.
     */
    private TextSecret password;
    private String connectURL;

    @Override
    public String getUsername() {
      return username;
    }

    @Override
    public void setUsername(String username) {
      this.username = username;
    }

    @Override
    public TextSecret getPassword() {
      return password;
    }

    @Override
    public void setPassword(TextSecret password) {
      this.password = password;
    }

    @Override
    public String getConnectURL() {
      return connectURL;
    }

    @Override
    public void setConnectURL(String connectURL) {
      this.connectURL = connectURL;
    }
  }

  @BeforeEach
  void createStorage() {
    storage = ConnectionStorage.of(HomeFolder.builder().explicit(home).build());
  }

  private Path folder(String id) {
    // Each connection's files sit under connections/<id> in the home, so files written here are
    // read when the helper loads.
    return home.resolve("connections").resolve(id);
  }

  private ConnectionHelper helper(String id) {
    // Loads the connection afresh on each call, so files written after store are picked up.
    return ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(storage.loadConnection(id), logger));
  }

  private static List<String> display(ConnectionHelper helper) {
    return helper.getDisplayProperties().stream()
        .map(ConnectionHelper.DisplayEntry::getDisplayOutput)
        .collect(Collectors.toList());
  }

  private static String label(String key, String value) {
    // Display lines are the label's resource text, a colon and a space, then the value.
    return ConnectionsResources.getString(key) + ": " + value;
  }

  @Test
  void describesAConnectionThroughItsTypesHelper() throws Exception {
    store(storage, "basic", "name", "Basic", "type", "ORACLE_BASIC", "userName", "scott",
        "host", "db", "port", "1521", "serviceName", "orcl");
    // The stored password shows as six asterisks, while the tns connection, which has no wallet,
    // shows the unsaved text.
    writeWallet(folder("basic"), "tiger", null);
    // The ojdbc property appears as the last display line, as key: value.
    Files.writeString(folder("basic").resolve("ojdbc.properties"), "oracle.net.CONNECT_TIMEOUT=5\n");
    store(storage, "tns", "name", "Tns", "type", "ORACLE_DATABASE", "userName", "hr", "connectionString", "sales");
    Files.writeString(folder("tns").resolve("tnsnames.ora"),
        "SALES =\n  (DESCRIPTION = (ADDRESS = (HOST = db)(PORT = 1521)))\n");

    ConnectionHelper basic = helper("basic");
    assertEquals("jdbc:oracle:thin:@//db:1521/orcl", basic.getURL());
    assertEquals("db:1521/orcl", basic.getConnectionSpec());
    assertEquals(List.of(label("SHOW_NAME", "Basic"), label("SHOW_CONN_SPEC", "db:1521/orcl"),
        label("SHOW_USER", "scott"), label("SHOW_PASSWORD", "******"), "oracle.net.CONNECT_TIMEOUT: 5"),
        display(basic));

    ConnectionHelper tns = helper("tns");
    assertEquals("jdbc:oracle:thin:@sales", tns.getURL());
    // The TNS descriptor is shown under the connection's alias, with the spaces and line breaks of
    // tnsnames.ora removed.
    assertEquals(List.of(label("SHOW_NAME", "Tns"), label("SHOW_CONN_SPEC", "sales"), label("SHOW_USER", "hr"),
        label("SHOW_PASSWORD", ConnectionsResources.getString("SHOW_PASSWORD_UNSAVED")),
        "TNSNAMES.ORA: " + folder("tns").resolve("tnsnames.ora"),
        "TNS Descriptor: sales = (DESCRIPTION=(ADDRESS=(HOST=db)(PORT=1521)))"), display(tns));
  }

  @Test
  void describesSidProxyAndUrlConnections() throws Exception {
    store(storage, "sid", "name", "Sid", "type", "ORACLE_BASIC", "userName", "scott", "host", "db", "port", "1521",
        "sid", "ORCL", "proxyUserName", "app");
    store(storage, "dn", "name", "Dn", "type", "ORACLE_DATABASE", "url", "jdbc:oracle:thin:@//h:1/s",
        "proxyDistinguishedName", "CN=app");
    store(storage, "oci", "name", "Oci", "type", "ORACLE_DATABASE", "url", "jdbc:oracle:oci:@db1");
    store(storage, "empty", "name", "Empty", "type", "ORACLE_DATABASE");

    ConnectionHelper sid = helper("sid");
    // A SID gives host:port:SID, unlike the service-name form //host:port/service above.
    assertEquals("jdbc:oracle:thin:@db:1521:ORCL", sid.getURL());
    assertEquals("db:1521:ORCL", sid.getConnectionSpec());
    // Entries 0 to 3 are name, spec, user and password; with no wallet, the proxy password shows
    // the not-present text.
    assertEquals(List.of(label("SHOW_PROXY_USER", "app"),
        label("SHOW_PROXY_PWD", ConnectionsResources.getString("SHOW_PROXY_PWD_NOT_PRESENT"))),
        display(sid).subList(4, 6));

    ConnectionHelper dn = helper("dn");
    // For a URL connection the spec is the part of the URL after the @.
    assertEquals("//h:1/s", dn.getConnectionSpec());
    assertEquals("jdbc:oracle:thin:@//h:1/s", dn.getURL());
    assertEquals(label("SHOW_PROXY_DN", "CN=app"), display(dn).get(4));
    assertEquals("db1", helper("oci").getConnectionSpec());
    assertEquals("jdbc:oracle:oci:@db1", helper("oci").getURL());
    // Even with no address or user, the name is the first display line.
    assertEquals(label("SHOW_NAME", "Empty"), display(helper("empty")).get(0));
  }

  @Test
  void choosesTheHelperByTypeAndUrl() throws Exception {
    store(storage, "oracle-url", "name", "a", "type", "CUSTOM_URL", "url", "jdbc:oracle:thin:@db");
    store(storage, "other-url", "name", "b", "type", "CUSTOM_URL", "url", "jdbc:other://db");
    store(storage, "unknown", "name", "c", "type", "NO_SUCH_TYPE");

    // A custom URL that uses the Oracle scheme is handled by the Oracle helper; any other scheme
    // gets CustomHelper, whose URL is null.
    assertInstanceOf(AdvancedOracleConnectionHelper.class, helper("oracle-url"));
    assertInstanceOf(CustomHelper.class, helper("other-url"));
    assertNull(helper("other-url").getURL());
    ConnectionHelper fallback = helper("unknown");
    // An unknown type falls back to a helper with an empty URL and no display lines, which refuses
    // proxy sessions without logging an error.
    assertEquals("", fallback.getURL());
    assertTrue(fallback.getDisplayProperties().isEmpty());
    assertFalse(fallback.requiresProxySession());
    SQLException e = assertThrows(SQLException.class, () -> fallback.createProxySession(null));
    assertEquals(ConnectionsResources.getString("ERROR_UNSUPPORTED_PROXY_SESSION"), e.getMessage());
    assertTrue(errors.isEmpty());
  }

  @Test
  void completesConnectionDetails() throws Exception {
    store(storage, "basic", "name", "Basic", "type", "ORACLE_BASIC", "userName", "scott",
        "host", "db", "port", "1521", "serviceName", "orcl");
    writeWallet(folder("basic"), "tiger", null);
    ConnectionHelper helper = helper("basic");

    // With no user or password given, completion takes both from the stored connection and
    // replaces the old URL with the helper's.
    Details stored = new Details();
    stored.setConnectURL("jdbc:old");
    helper.completeConnectionDetails(stored);
    assertEquals("scott", stored.getUsername());
    assertEquals("tiger", stored.getPassword().map(String::new));
    assertEquals("jdbc:oracle:thin:@//db:1521/orcl", stored.getConnectURL());

    Details given = new Details();
    given.setUsername("system");
    given.setPassword(Secrets.instance().of("manager".toCharArray(), false));
    // A user and password that are already set are kept instead of the stored ones.
    helper.completeConnectionDetails(given);
    assertEquals("system", given.getUsername());
    assertEquals("manager", given.getPassword().map(String::new));
  }

  @Test
  void configuresTheDataSourceFromTheConnectionFolder() throws Exception {
    store(storage, "props", "name", "p", "type", "ORACLE_DATABASE", "connectionString", "x");
    Files.writeString(folder("props").resolve("ojdbc.properties"),
        "oracle.net.tns_admin=/admin\noracle.net.CONNECT_TIMEOUT=5\nother=1\n");
    Files.writeString(folder("props").resolve("tnsnames.ora"), "X = (DESCRIPTION=(ADDRESS=(HOST=db)))\n");
    store(storage, "files", "name", "f", "type", "ORACLE_DATABASE", "connectionString", "x");
    Files.writeString(folder("files").resolve("tnsnames.ora"), "X = (DESCRIPTION=(ADDRESS=(HOST=db)))\n");
    Files.writeString(folder("files").resolve("ewallet.p12"), "certificates");

    OracleDataSource props = new OracleDataSource();
    props.setConnectionProperty("oracle.net.tns_admin", "/set");
    props.setConnectionProperty("oracle.net.CONNECT_TIMEOUT", "9");
    // tns_admin from ojdbc.properties replaces the preset value, but the preset CONNECT_TIMEOUT of
    // 9 beats the file's 5, and other is added.
    helper("props").configureDataSource(props);
    assertEquals("/admin", props.getConnectionProperty("oracle.net.tns_admin"));
    assertEquals("9", props.getConnectionProperty("oracle.net.CONNECT_TIMEOUT"));
    assertEquals("1", props.getConnectionProperty("other"));
    // No ewallet.p12 is in this folder, so no wallet location is set.
    assertNull(props.getConnectionProperty("oracle.net.wallet_location"));

    OracleDataSource files = new OracleDataSource();
    helper("files").configureDataSource(files);
    // With no tns_admin from ojdbc.properties, the connection's own folder becomes tns_admin, and
    // the ewallet.p12 there gives a wallet location under TNS_ADMIN.
    assertEquals(folder("files").toString(), files.getConnectionProperty("oracle.net.tns_admin"));
    assertEquals("(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=${TNS_ADMIN})))",
        files.getConnectionProperty("oracle.net.wallet_location"));
  }

  @Test
  void opensProxySessions() throws Exception {
    // When both a proxy user name and a distinguished name are stored, the user name is used and
    // the name is ignored.
    store(storage, "user", "name", "u", "type", "ORACLE_BASIC", "sid", "s", "proxyUserName", "app",
        "proxyDistinguishedName", "CN=ignored");
    writeWallet(folder("user"), "tiger", "proxy-secret");
    store(storage, "dn", "name", "d", "type", "ORACLE_BASIC", "sid", "s", "proxyDistinguishedName", "CN=app");
    store(storage, "none", "name", "n", "type", "ORACLE_BASIC", "sid", "s");
    List<Object[]> sessions = new ArrayList<>();
    // The proxy records each call's arguments and returns null, so it shows what
    // openProxySession-style calls received.
    Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {OracleConnection.class}, (proxy, method, args) -> {
          sessions.add(args);
          return null;
        });

    ConnectionHelper user = helper("user");
    assertTrue(user.requiresProxySession());
    // The helper returns the connection it was given, after the proxy call.
    assertSame(connection, user.createProxySession(connection));
    Properties userProperties = new Properties();
    userProperties.setProperty(OracleConnection.PROXY_USER_NAME, "app");
    userProperties.setProperty(OracleConnection.PROXY_USER_PASSWORD, "proxy-secret");
    // The first argument is the proxy type and the second is properties holding the proxy user and
    // the wallet's proxy password.
    assertEquals(OracleConnection.PROXYTYPE_USER_NAME, sessions.get(0)[0]);
    assertEquals(userProperties, sessions.get(0)[1]);

    helper("dn").createProxySession(connection);
    Properties dnProperties = new Properties();
    dnProperties.setProperty(OracleConnection.PROXY_DISTINGUISHED_NAME, "CN=app");
    // A distinguished name alone sends only that name, with no password.
    assertEquals(OracleConnection.PROXYTYPE_DISTINGUISHED_NAME, sessions.get(1)[0]);
    assertEquals(dnProperties, sessions.get(1)[1]);

    ConnectionHelper none = helper("none");
    assertFalse(none.requiresProxySession());
    SQLException e = assertThrows(SQLException.class, () -> none.createProxySession(connection));
    assertEquals(ConnectionsResources.getString("ERROR_INVALID_PROXY_SESSION_CONFIGURATION"), e.getMessage());
    // The failed configuration made no call on the connection.
    assertEquals(2, sessions.size());
  }
}
