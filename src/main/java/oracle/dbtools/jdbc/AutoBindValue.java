/*
 * Lets a value bind itself into a PreparedStatement by position; binding by name fails unless an
 * implementation overrides it.
 */
package oracle.dbtools.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public interface AutoBindValue {

    void set(PreparedStatement stmt, int parameterIndex) throws SQLException;

     default void set(PreparedStatement stmt, String parameterName) throws SQLException{
        throw new SQLFeatureNotSupportedException();
    }
}
