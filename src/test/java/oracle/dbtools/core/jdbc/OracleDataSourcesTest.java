/*
 * Tests building and configuring Oracle JDBC data sources. OracleDataSources' builder copies the
 * URL, credentials, properties, SSL context and host resolver into an OracleDataSource, and an
 * explicit password is expected to replace credentials taken from properties. Configurators each
 * set one aspect of an existing data source: URLs from host and SID or service name, credentials
 * and role, session identity and timeout, bequeath URLs, and TNS descriptors with an optional
 * HTTPS proxy. Configurators reject data sources that are not Oracle ones.
 */
package oracle.dbtools.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.jdbc.configurators.BasicConfiguration;
import oracle.dbtools.core.jdbc.configurators.BequeathConfiguration;
import oracle.dbtools.core.jdbc.configurators.ConfigurationException;
import oracle.dbtools.core.jdbc.configurators.SessionConfiguration;
import oracle.dbtools.core.jdbc.configurators.SimpleCredentialsConfiguration;
import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.secrets.Secrets;
import oracle.jdbc.datasource.impl.OracleDataSource;

class OracleDataSourcesTest {

  /**
   * The cast makes configure take a plain DataSource, which is how callers pass one in.
   */
  private static OracleDataSource configure(DataSourceConfigurator configurator) throws Exception {
    OracleDataSource ds = new OracleDataSource();
    configurator.configure((DataSource) ds);
    return ds;
  }

  /**
   * Alternating name and value strings; the count must be even.
   */
  private static Properties properties(String... pairs) {
    Properties properties = new Properties();
    for (int i = 0; i < pairs.length; i += 2) {
      properties.setProperty(pairs[i], pairs[i + 1]);
    }
    return properties;
  }

  @Test
  void buildsAnOracleDataSource() throws Exception {
    SSLContext ssl = SSLContext.getDefault();
    // The resolver maps every host, including "db", to the loopback address without using DNS.
    InetAddress[] addresses = {InetAddress.getLoopbackAddress()};

    OracleDataSource ds = (OracleDataSource) OracleDataSources.instance().builder()
        .url("jdbc:oracle:thin:@//db:1521/orcl")
        .user("scott")
        .password(Secrets.instance().of("tiger".toCharArray(), false))
        .connectionProperties(properties("oracle.net.CONNECT_TIMEOUT", "5"))
        .sslContext(ssl)
        .hostnameResolver(host -> addresses)
        .build();

    assertEquals("jdbc:oracle:thin:@//db:1521/orcl", ds.getURL());
    assertEquals("scott", ds.getUser());
    // User and password are added to the given connection properties. Properties equality ignores
    // order.
    assertEquals(properties("oracle.net.CONNECT_TIMEOUT", "5", "user", "scott", "password", "tiger"),
        ds.getConnectionProperties());
    assertSame(ssl, ds.getSSLContext());
    assertArrayEquals(addresses, ds.getHostnameResolver().getAllByName("db"));
    // The test expects getConnection to throw SQLException with this setup.
    assertThrows(SQLException.class, ds::getConnection);
  }

  @Test
  void keepsCredentialsInStepWithProperties() throws Exception {
    OracleDataSource fromProperties = (OracleDataSource) OracleDataSources.instance().builder()
        .connectionProperties(properties("user", "hr", "password", "secret"))
        .build();
    // A user given only in the properties also becomes the data source's user.
    assertEquals("hr", fromProperties.getUser());

    // An explicit password overrides the properties. The test expects the stale user and old
    // password to be dropped, leaving only password=new and a null user.
    OracleDataSource passwordOnly = (OracleDataSource) OracleDataSources.instance().builder()
        .connectionProperties(properties("user", "stale", "password", "old"))
        .password("new")
        .build();
    assertNull(passwordOnly.getUser());
    assertEquals(properties("password", "new"), passwordOnly.getConnectionProperties());
  }

  @Test
  void configuresOnlyOracleDataSources() throws Exception {
    BasicConfiguration basic = BasicConfiguration.builder().hostname("db").servicename("orcl").build();
    // The defaults are the thin driver and port 1521, and a service name uses the
    // //host:port/service form.
    assertEquals("jdbc:oracle:thin:@//db:1521/orcl", configure(basic).getURL());

    // The proxy answers every call with null and is not an OracleDataSource, so configure must
    // throw IllegalArgumentException.
    DataSource other = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {DataSource.class}, (proxy, method, args) -> null);
    assertThrows(IllegalArgumentException.class, () -> basic.configure(other));
  }

  @Test
  void basicConfigurationBuildsUrls() throws Exception {
    // A SID uses the host:port:SID form.
    assertEquals("jdbc:oracle:thin:@db:1522:ORCL",
        BasicConfiguration.builder().hostname("db").port("1522").sid("ORCL").build().url());
    // Both "oci8" and "oci" select the oci driver with a full DESCRIPTION. A missing hostname
    // becomes localhost.
    assertEquals("jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl)))",
        BasicConfiguration.builder().hostname("db").servicename("orcl").driverType("oci8").build().url());
    assertEquals("jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=1521))(CONNECT_DATA=(SID=X)))",
        BasicConfiguration.builder().sid("X").driverType("oci").build().url());
    // customUrl wins over other settings such as sid.
    assertEquals("jdbc:custom", BasicConfiguration.builder(properties("customUrl", "jdbc:custom", "sid", "X"))
        .build().connectionURL());
    assertEquals("jdbc:oracle:thin:@//h:1/s",
        BasicConfiguration.constructURL(properties("oraDriverType", "thin", "hostname", "h", "port", "1", "serviceName", "s")));

    // Neither a SID nor a service name is given, so build fails with ERROR_SID_SERVICE_NAME.
    ConfigurationException e = assertThrows(ConfigurationException.class,
        () -> BasicConfiguration.builder().hostname("db").build());
    assertEquals(ConnectionsResources.getString("ERROR_SID_SERVICE_NAME"), e.getMessage());
  }

  @Test
  void credentialSessionBequeathAndTnsConfigurators() throws Exception {
    // The missing password is reported when configure runs, not when build runs.
    SQLException e = assertThrows(SQLException.class,
        () -> configure(SimpleCredentialsConfiguration.builder().user("scott").build()));
    assertEquals(ConnectionsResources.getString("ERROR_MISSING_PASS"), e.getMessage());
    OracleDataSource credentials = configure(SimpleCredentialsConfiguration.builder(
        properties("user", "sys", "password", "pw", "role", "sysdba")).build());
    assertEquals("sys", credentials.getUser());
    assertEquals("sysdba", credentials.getConnectionProperty("internal_logon"));

    // A timeout of 0 adds no CONNECT_TIMEOUT property, while 7 is stored as the string "7".
    OracleDataSource session = configure(SessionConfiguration.builder().programName("tool").machine("m")
        .timeout(0).build());
    assertEquals(properties("v$session.program", "tool", "v$session.machine", "m"), session.getConnectionProperties());
    assertEquals("7", configure(SessionConfiguration.builder().timeout(7).build())
        .getConnectionProperty("oracle.net.CONNECT_TIMEOUT"));

    assertEquals(BequeathConfiguration.BEQUEATH_URL,
        configure(BequeathConfiguration.builder().properties(new Properties()).build()).getURL());
    OracleDataSource bequeath = new OracleDataSource();
    // The class of the same name in oracle.dbtools.jdbc.configurators is expected to set the same
    // bequeath URL.
    oracle.dbtools.jdbc.configurators.BequeathConfiguration.builder().properties(new Properties()).build()
        .configure((DataSource) bequeath);
    assertEquals(BequeathConfiguration.BEQUEATH_URL, bequeath.getURL());

    TNSEntry entry = TNSEntry.builder("(DESCRIPTION=(ADDRESS=(HOST=db)))").build();
    // The descriptor is appended to the thin prefix as given.
    assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=db)))", configure(entry).getURL());
    // withHttpsProxy splits the URI into host and port properties and returns a new entry. The
    // original entry still sets no proxy.
    OracleDataSource proxied = configure(entry.withHttpsProxy(URI.create("http://proxy:8080")));
    assertEquals("proxy", proxied.getConnectionProperty("oracle.net.httpsProxyHost"));
    assertEquals("8080", proxied.getConnectionProperty("oracle.net.httpsProxyPort"));
    assertNull(configure(entry).getConnectionProperty("oracle.net.httpsProxyHost"));
  }
}
