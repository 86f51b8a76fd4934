/*
 * Applies a group of settings to a DataSourceBuilder. The default method reuses that logic on an
 * already built Oracle data source by running it through a fresh Oracle builder.
 */
package oracle.dbtools.core.jdbc;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.datasource.OracleDataSource;

public interface DataSourceConfigurator {
  void configure(DataSourceBuilder<?> builder) throws SQLException, IOException;
  
  default void configure(DataSource datasource) throws SQLException, IOException {
    // Any other DataSource type is rejected with IllegalArgumentException.
    if (datasource instanceof OracleDataSource) {
      OracleDataSource ods = (OracleDataSource) datasource;
      
      final OracleDataSources.Builder builder = OracleDataSources.instance().builder();
      this.configure(builder);
      builder.configure(ods);
    } 
    else {
      throw new IllegalArgumentException();
    }
  }
}
