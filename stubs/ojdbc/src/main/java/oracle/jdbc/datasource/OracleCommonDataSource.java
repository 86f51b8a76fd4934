/*
 * Stand-in for the maker's JDBC driver: only the members this project calls, written from its
 * callers.
 */
package oracle.jdbc.datasource;

import java.sql.SQLException;

public interface OracleCommonDataSource {
    void setPassword(String password) throws SQLException;
}
