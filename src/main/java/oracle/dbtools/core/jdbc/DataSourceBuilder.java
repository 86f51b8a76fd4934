/*
 * Fluent contract for assembling a JDBC DataSource. Setters record the URL, credentials,
 * connection properties, TLS context, proxy and failover settings, and each returns the builder.
 * build then creates a new data source, while configure applies the same settings to one that
 * already exists. hasCredentials and hasUrl report what has been set so far.
 */
package oracle.dbtools.core.jdbc;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import oracle.dbtools.core.secrets.TextSecret;

public interface DataSourceBuilder<T extends DataSource> {
  T build() throws SQLException;

  T configure(T ds) throws SQLException;

  DataSourceBuilder<T> connectionProperties(Properties props);
  
  DataSourceBuilder<T> createConnectionInBorrowThread(Boolean createConnectionInBorrowThread);

  boolean hasCredentials();

  boolean hasUrl();

  DataSourceBuilder<T> hostnameResolver(HostnameResolver resolver);

  DataSourceBuilder<T> httpsProxy(URI uri);

  URI httpsProxy();

  DataSourceBuilder<T> fastConnectionFailover(Boolean value);
  
  DataSourceBuilder<T> onsConfiguration(String onsConfiguration);

  DataSourceBuilder<T> password(String password);

  /**
   * Turns the secret's characters into a String and passes it to the String overload;
   * implementations may override this to keep the secret form.
   */
  default DataSourceBuilder password(TextSecret password) {
    return password(password.<String>map(String::new));
  }

  DataSourceBuilder<T> serviceAlias(String serviceAlias);

  String serviceAlias();

  DataSourceBuilder<T> sslContext(SSLContext ctx);

  DataSourceBuilder<T> url(String url);

  /**
   * A null sequence is ignored and the current URL is kept.
   */
  default DataSourceBuilder<T> url(CharSequence url) {
    return url == null ? this : url(url.toString());
  }

  String url();

  DataSourceBuilder<T> user(String user);

  @FunctionalInterface
  public interface HostnameResolver {
    InetAddress[] getAllByName(String host) throws UnknownHostException;
  }
}
