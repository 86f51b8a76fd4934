/*
 * Declares a fluent builder that collects connection settings such as the URL, credentials,
 * properties, TLS context, proxy and failover options. It then either creates a new DataSource of
 * type T or applies the settings to one that already exists. Setters return the builder so calls
 * can be chained, and the matching getters read back what was set.
 */
package oracle.dbtools.jdbc;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 *
 * 
 * DataSourceBuilder.
 * 
 * Interface which provides access to the generic datasource builder
 * to all the implementor's non-generic functions.
 *
 */
public interface DataSourceBuilder<T extends DataSource> {
    
        
    /**
     * The HostName Resolver interface which needs to be implemented by the method callback functions.
     */
    @FunctionalInterface
    public static interface HostnameResolver {
        /**
         * Has the same shape as InetAddress.getAllByName, so a method reference to it or a custom
         * lookup can be supplied.
         */
        InetAddress[] getAllByName(String hostName) throws UnknownHostException;
    }

    T build() throws SQLException;

    T configure(T dataSource) throws SQLException;

    DataSourceBuilder<T> connectionProperties(Properties connectionProperties);

    boolean hasCredentials();

    boolean hasUrl();

    DataSourceBuilder<T> hostnameResolver(HostnameResolver hostnameResolver);

    DataSourceBuilder<T> httpsProxy(URI httpsProxy);

    URI httpsProxy();

    DataSourceBuilder<T> fastConnectionFailover(Boolean enabled);

    DataSourceBuilder<T> onsConfiguration(String onsConfig);

    DataSourceBuilder<T> password(String password);
    
    DataSourceBuilder<T> serviceAlias(String serviceAlias);

    String serviceAlias();

    DataSourceBuilder<T> sslContext(SSLContext sslContext);

    /**
     * A null sequence leaves the builder unchanged instead of clearing the URL. Any other value is
     * converted with toString and passed to the String overload.
     */
    default DataSourceBuilder<T> url(CharSequence url) {
        if (url == null) {
            return this;
        }
        return url(url.toString());
    }

    DataSourceBuilder<T> url(String url);

    String url();

    DataSourceBuilder<T> user(String user);

}
