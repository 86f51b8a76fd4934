/*
 * Stand-in for the maker's JDBC driver: only the members this project calls, written from its
 * callers. There is no database server here.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A driver connection that can open a proxy session on behalf of another user.
 */
public interface OracleConnection extends Connection {
    String CONNECTION_PROPERTY_TNS_ADMIN = "oracle.net.tns_admin";
    String CONNECTION_PROPERTY_WALLET_LOCATION = "oracle.net.wallet_location";

    int PROXYTYPE_USER_NAME = 1;
    int PROXYTYPE_DISTINGUISHED_NAME = 2;

    String PROXY_USER_NAME = "PROXY_USER_NAME";
    String PROXY_USER_PASSWORD = "PROXY_USER_PASSWORD";
    String PROXY_DISTINGUISHED_NAME = "PROXY_DISTINGUISHED_NAME";

    void openProxySession(int type, Properties properties) throws SQLException;
}
