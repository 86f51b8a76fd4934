/*
 * Connects to a database on the local host through the OCI driver's bequeath form, which carries
 * no host, port or service. The URL is a fixed constant, so the builder ignores any properties and
 * every instance configures the data source identically.
 */
package oracle.dbtools.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.jdbc.DataSourceBuilder;

/**
 * A configurator for creating a local (in host) connection with a bequeath
 * protocol.
 * 
 */
public final class BequeathConfiguration implements ConnectionTypeConfigurator {

	public static final String BEQUEATH_URL = "jdbc:oracle:oci:@:";

	public static final class Builder implements ConnectionTypeBuilder<BequeathConfiguration> {

		private Builder() {
			super();
		}

		@Override
		public BequeathConfiguration build() {
			return new BequeathConfiguration();
		}

		@Override
		public ConnectionTypeBuilder<BequeathConfiguration> properties(Properties properties) {
			//
			// Nothing to set for a bequeath connection
			//
			return this;
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private BequeathConfiguration() {
		super();
	}

	/**
	 * Sets just the URL, the same constant that connectionURL reports.
	 */
	@Override
	public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		dataSourceBuilder.url(BEQUEATH_URL);
	}

	@Override
	public String connectionURL() {
		return BEQUEATH_URL;
	}

}
