/*
 * Holds one TNS connect descriptor, optionally paired with an HTTPS proxy, and applies it to a
 * data source as a thin-driver URL. Instances are immutable: withHttpsProxy returns a copy that
 * carries the proxy, and the builder only sets the descriptor.
 */
package oracle.dbtools.jdbc.tns;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;

public final class TNSEntry implements DataSourceConfigurator {

	private static final String ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX = "jdbc:oracle:thin:@";

	public static final class Builder {

		private String descriptor;
		private URI httpsProxy;

		private Builder() {
			super();
		}

		public Builder descriptor(final String descriptor) {
			this.descriptor = descriptor;
			return this;
		}

		public TNSEntry build() {
			return new TNSEntry(descriptor, null);
		}

	}

	public static Builder builder() {
		return new Builder();
	}

	public static Builder builder(final String descriptor) {
		return new Builder().descriptor(descriptor);
	}

	private final String connectionDescriptor;

	private final URI httpsProxy;

	public TNSEntry(final String connectionDescriptor, final URI httpsProxy) {
		super();
		this.connectionDescriptor = connectionDescriptor;
		this.httpsProxy = httpsProxy;
	}

	@Override
	public void configure(final DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		// For descriptor (DESCRIPTION=...) the URL becomes jdbc:oracle:thin:@(DESCRIPTION=...).
		// The descriptor text is appended as is, with no parsing.
		final StringBuilder url = new StringBuilder();
		url.append(ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX);
		url.append(connectionDescriptor);
		dataSourceBuilder.url(url);

		// Only the host and port of the proxy URI are used, and they are sent as the two
		// oracle.net.httpsProxy properties.
		if (httpsProxy != null) {

			final String host = httpsProxy.getHost();
			final int port = httpsProxy.getPort();
			final Properties props = new Properties();
			props.put("oracle.net.httpsProxyHost", host);
			props.put("oracle.net.httpsProxyPort", Integer.toString(port));
			dataSourceBuilder.connectionProperties(props);
		}

	}

	/**
	 * This entry is left untouched; the copy shares its descriptor.
	 */
	public DataSourceConfigurator withHttpsProxy(final URI httpsProxy) {
		return new TNSEntry(connectionDescriptor, httpsProxy);
	}

	public String getConnectionDescriptor() {
		return connectionDescriptor;
	}

	public URI getHttpsProxy() {
		return httpsProxy;
	}

}
