/*
 * Stores the settings of a DataSourceBuilder and applies them in one pass. build asks the subclass
 * for a new data source. configure first reconciles the credentials with the connection
 * properties, then passes the collected values to the subclass's abstract configure, and finally
 * installs the hostname resolver. Subclasses supply createDataSource and the configure specific to
 * their data source type. Setters only record values, so they can be called in any order before
 * build or configure.
 */
package oracle.dbtools.core.jdbc;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

public abstract class DataSourceBuilderBase<T extends DataSource> implements DataSourceBuilder<T> {
  /**
   * Accumulates across calls, because connectionProperties merges rather than replaces, and
   * syncCredentials writes user and password entries into it.
   */
  private final Properties connectionProperties;

  private HostnameResolver hostnameResolver;

  /**
   * Never null, because the setters map null to TextSecret.none(), so isPresent can be called
   * without a check.
   */
  private TextSecret passwordSecret = TextSecret.none();

  private SSLContext sslContext;

  private String url;

  private String user;

  private Boolean fastConnectionFailover = null;
  
  private String onsConfiguration;
  
  private String serviceAlias;
  
  private URI httpsProxy;
  
  private Boolean createConnectionInBorrowThread = true;

  protected DataSourceBuilderBase() {
    this.connectionProperties = new Properties();
  }

  @Override
  public T build() throws SQLException {
    T ds = createDataSource();
    return configure(ds);
  }

  @Override
  public T configure(T ds) throws SQLException {
    // Runs before the subclass configure, so the properties passed on already carry the chosen
    // user and password; when none were set explicitly, user and passwordSecret are instead filled
    // from the properties.
    syncCredentials();

    configure(ds, url, user, passwordSecret, connectionProperties, sslContext, fastConnectionFailover, onsConfiguration, createConnectionInBorrowThread);

    // Runs after the main configure; the base version does nothing, so only a subclass that
    // overrides it installs a resolver.
    configureHostNameResolver(ds, hostnameResolver);

    return ds;
  }

  protected abstract void configure(T ds, String url, String user, TextSecret password,
      Properties properties, SSLContext sslContext, Boolean fastConnectionFailover,
      String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException;

  protected void configureHostNameResolver(T ds, HostnameResolver hostnameResolver) {}

  @Override
  public DataSourceBuilderBase<T> connectionProperties(Properties p) {
    // putAll merges, so later calls add or overwrite keys but never remove keys set earlier.
    connectionProperties.putAll(p);
    return this;
  }
  
  @Override
  public DataSourceBuilderBase<T> createConnectionInBorrowThread(Boolean createConnectionInBorrowThread) {
    this.createConnectionInBorrowThread = createConnectionInBorrowThread;
    return this;
  }

  protected abstract T createDataSource() throws SQLException;

  @Override
  public DataSourceBuilderBase<T> hostnameResolver(HostnameResolver r) {
    this.hostnameResolver = r;
    return this;
  }

  @Override
  public DataSourceBuilderBase<T> fastConnectionFailover(Boolean enabled) {
    fastConnectionFailover = enabled;
    return this;
  }

  @Override
  public boolean hasCredentials() {
    // True when either half is set, so a user without a password still counts as having
    // credentials.
    return  user != null || passwordSecret.isPresent();
  }
  
  @Override
  public boolean hasUrl() {
    return url != null;
  }

  @Override
  public DataSourceBuilderBase<T> httpsProxy(URI uri) {
    httpsProxy = uri;
    return this;
  }

  @Override
  public final URI httpsProxy() {
    return httpsProxy;
  }
  
  @Override
  public DataSourceBuilderBase<T> onsConfiguration(String onsConfig) {
    this.onsConfiguration = onsConfig;
    return this;
  }
  
  @Override
  public DataSourceBuilderBase<T> password(String password) {
    // Wraps the string's characters in a secret through Secrets; null becomes TextSecret.none(),
    // which clears any earlier password.
    return password(password != null
        ? Secrets.instance().of(password.toCharArray(), true)
        : TextSecret.none());
  }

  @Override
  public DataSourceBuilderBase<T> password(TextSecret password) {
    this.passwordSecret = password == null ? TextSecret.none() : password;
    return this;
  }

  @Override
  public DataSourceBuilderBase<T> serviceAlias(String serviceAlias) {
    this.serviceAlias = serviceAlias;
    return this;
  }

  @Override
  public final String serviceAlias() {
    return serviceAlias;
  }

  @Override
  public DataSourceBuilderBase<T> sslContext(SSLContext ctx) {
    this.sslContext = ctx;
    return this;
  }

  // Keeps the explicit credentials and the user/password connection properties in step.
  boolean syncCredentials() {
    // Explicit values win: the properties are made to match them, and any half that was not set is
    // removed. For example, user "scott" with no password sets the property user=scott and drops
    // any password property.
    if (hasCredentials()) {
      if (user != null) {
        if (!user.equals(connectionProperties.getProperty(USER))) {
          connectionProperties.setProperty(USER, user);
        }
      }
      else {
        connectionProperties.remove(USER);
      }

      if (passwordSecret.isPresent()) {
        String password = passwordSecret.map(String::new);
        if (!password.equals(connectionProperties.getProperty(PASSWORD))) {
          connectionProperties.setProperty(PASSWORD, password);
        }
      }
      else {
        connectionProperties.remove(PASSWORD);
      }
    }
    else {
      // With no explicit credentials, the builder adopts whatever user and password the properties
      // carry, so values supplied only through connectionProperties still reach the subclass as
      // arguments.
      user = connectionProperties.getProperty(USER);
      String password = connectionProperties.getProperty(PASSWORD);
      passwordSecret = password != null ? Secrets.instance().of(password.toCharArray(), true) : TextSecret.none();
    }
    return hasCredentials();
  }

  @Override
  public DataSourceBuilderBase<T> url(String url) {
    this.url = url;
    return this;
  }

  @Override
  public String url() {
    return url;
  }
  
  @Override
  public DataSourceBuilderBase<T> user(String user) {
    this.user = user;
    return this;
  }
  
  /**
   * Property keys that syncCredentials reads and writes in connectionProperties.
   */
  private static final String USER = "user";
  private static final String PASSWORD = "password";
}
