package oracle.dbtools.jdbc;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.datasource.OracleDataSource;

/**
 * Provides the ability to configure a data source builder or an OracleDataSource.
 */
public interface DataSourceConfigurator {

    /**
     * Configures the specified builder.
     * 
     * @param builder the builder to use to modify, if not {@code null}.
     * @throws SQLException if there is an SQL exception required from building 
     * the datasource
     * @throws IOException 
     */
    void configure(DataSourceBuilder<?> builder) throws SQLException, IOException;

    /**
     * Casts then configures the specified object as an {@code OracleDataSource}.
     * 
     * @param dataSource the data source to configure.
     * @throws SQLException if a SQL exception occurs
     * @throws IOException if a call to an underlying builder throws the exception
     * @throws IllegalArgumentException if {@code dataSource} is not an oracle data source instance
     */
    default void configure(DataSource dataSource) throws SQLException, IOException {
		// Any other type, including null, is rejected with IllegalArgumentException.
		if (dataSource instanceof OracleDataSource) {
			OracleDataSource ods = (OracleDataSource) dataSource;
			// The settings go into a fresh builder, which is then applied to the data source.
			final OracleDataSources.Builder builder = OracleDataSources.instance().builder();
			this.configure(builder);
			builder.configure(ods);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
