/*
 * Turns connection settings into an Oracle JDBC URL and hands that URL to a data source builder.
 * Builder collects a host, port, SID or service name and driver type, or a ready custom URL.
 * build() either keeps the custom URL or calls constructURL, and the resulting configuration just
 * stores the string. The static constructURL overloads can also be used on their own, with
 * Properties that use the same keys as Builder.properties.
 */
package oracle.dbtools.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.jdbc.configurators.ConfigurationException;
import oracle.dbtools.jdbc.DataSourceBuilder;

public class BasicConfiguration implements ConnectionTypeConfigurator {

	private static final String ORACLE_THIN_JDBC_PREFIX = "jdbc:oracle:thin:@";
	private static final String ORACLE_OCI_JDBC_PREFIX = "jdbc:oracle:oci:@";

	public static final class Builder implements ConnectionTypeBuilder<BasicConfiguration> {
		/**
		 * These defaults apply only while the setters are not called; passing null to a setter
		 * replaces them with null.
		 */
		private String hostname = "localhost";
		private String port = "1521";
		private String sid;
		private String servicename;
		private String driverType = "thin";
		private String customURL;

		private Builder() {
			super();
		}

		public Builder hostname(final String hostname) {
			this.hostname = hostname;
			return this;
		}

		public Builder port(final String port) {
			this.port = port;
			return this;
		}

		/**
		 * SID and service name are exclusive, so a non-null SID clears the service name. The call
		 * into servicename(null) does not recurse back, because its argument is null.
		 */
		public Builder sid(final String sid) {
			if (sid != null) {
				//
				// If we see sid then we blank out servicename (in case it's already set)
				//
				servicename(null);
			}
			this.sid = sid;
			return this;
		}

		public Builder servicename(final String servicename) {
			if (servicename != null) {
				//
				// If we see servicename then we blank out sid (in case it's already set)
				//
				sid(null);
			}
			this.servicename = servicename;
			return this;
		}

		public Builder driverType(final String driverType) {
			//
			// Both "oci8" and "oci" are accepted; "oci8" is mapped to "oci"
			//
			this.driverType = "oci8".equals(driverType) ? "oci" : driverType;
			return this;
		}

		public Builder customURL(String url) {
			customURL = url;
			return this;
		}

		@Override
		public Builder properties(Properties properties) {
			// A non-empty customUrl takes over and the other keys are ignored. Otherwise each key
			// is copied as found, so an absent key sets its field to null. Because serviceName is
			// applied after sid, properties holding both keep only the service name.
			String customURL = properties.getProperty("customUrl");

			if (ConnectionTypeConfigurator.hasLength(customURL)) {
				customURL(customURL);
			} else {
				hostname(properties.getProperty("hostname"));
				port(properties.getProperty("port"));
				sid(properties.getProperty("sid"));
				servicename(properties.getProperty("serviceName"));
				driverType(properties.getProperty("oraDriverType"));
			}
			return this;
		}

		@Override
		public BasicConfiguration build() throws ConfigurationException {
			// A custom URL wins outright; otherwise constructURL throws ConfigurationException
			// when neither a SID nor a service name is set.
			return customURL != null ? new BasicConfiguration(customURL)
					: new BasicConfiguration(
							BasicConfiguration.constructURL(driverType, hostname, port, sid, servicename));
		}
	}

	public static String constructURL(Properties props) throws ConfigurationException {
		String url = props.getProperty("customUrl");

		// Only a missing customUrl key falls through to construction; unlike Builder.properties,
		// an empty value is returned as is.
		if (url == null) {
			url = constructURL(props.getProperty(ORA_DRIVER_TYPE_CLASS_REFTYPE), props.getProperty("hostname"),
					props.getProperty("port"), props.getProperty("sid"), props.getProperty("serviceName"));
		}
		return url;
	}

	public static String constructURL(String driver, String host, String port, String sid, String serviceName)
			throws ConfigurationException {

		StringBuilder url = new StringBuilder();

		// This is checked before the driver branch, so no URL is built without a database
		// identifier, whichever driver is named.
		if (sid == null && serviceName == null) {
			throw new ConfigurationException(ConnectionsResources.getString("ERROR_SID_SERVICE_NAME"));
		}

		// For example, thin with host db and port 1521 gives jdbc:oracle:thin:@db:1521:ORCL for
		// SID ORCL, or jdbc:oracle:thin:@//db:1521/svc for service svc.
		if (ORA_DRIVER_THIN.equals(driver)) {
			url.append(ORACLE_THIN_JDBC_PREFIX);
			if (sid != null) {
				//
				// A sid uses the old host:port:sid format
				//
				url.append(host).append(":").append(port).append(":").append(sid);
			} else if (serviceName != null) {
				//
				// A service name uses the //host:port/service format
				//
				url.append("//").append(host).append(":").append(port).append("/").append(serviceName);
			}
		} else if (ORA_DRIVER_OCI.equals(driver)) {
			// jdbc:oracle:oci:@(DESCRIPTION=
			// (ADDRESS=(PROTOCOL=tcp)(HOST=common.example.com)(PORT=1521))
			url.append(ORACLE_OCI_JDBC_PREFIX);
			url.append("(DESCRIPTION=");
			url.append("(ADDRESS=(PROTOCOL=TCP)(HOST=").append(host).append(")(PORT=").append(port).append("))");
			// With service svc the tail reads (CONNECT_DATA=(SERVICE_NAME=svc))). The three
			// closing brackets end the name pair, CONNECT_DATA and DESCRIPTION.
			url.append("(CONNECT_DATA=(");
			if (sid != null) {
				url.append("SID=").append(sid);
			} else if (serviceName != null) {
				url.append("SERVICE_NAME=").append(serviceName);
			}
			url.append(")))");
		}
		return url.toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static Builder builder(Properties properties) {
		return new Builder().properties(properties);
	}

	/**
	 * Set once in the constructor; configure and connectionURL both return this same string.
	 */
	private final transient String url;

	private BasicConfiguration(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}

	@Override
	public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		dataSourceBuilder.url(url);
	}

	@Override
	public String connectionURL() {
		return url;
	}

}
