/*
 * Binds a value into a prepared statement parameter, by position or, where an implementer supports
 * it, by name.
 */
package oracle.dbtools.core.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public interface AutoBindValue {
  void set(PreparedStatement stmt, int idx) throws SQLException;

  default void set(PreparedStatement stmt, String name) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }
}
