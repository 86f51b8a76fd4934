/*
 * Stand-in for the maker's JDBC driver: only the members this project calls, written from its
 * callers.
 */
package oracle.jdbc.datasource;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

public interface OracleDataSource extends DataSource, OracleCommonDataSource {

    @FunctionalInterface
    interface HostnameResolver {
        InetAddress[] getAllByName(String host) throws UnknownHostException;
    }

    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setSSLContext(SSLContext sslContext) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    String getConnectionProperty(String name) throws SQLException;

    void setConnectionProperty(String name, String value) throws SQLException;

    void setHostnameResolver(HostnameResolver resolver);
}
