/*
 * Turns one connection descriptor into a thin-driver JDBC URL for a DataSourceBuilder and, when a
 * proxy is set, adds HTTPS proxy connection properties. Instances are immutable: the builder and
 * withHttpsProxy create new entries rather than changing an existing one.
 */
package oracle.dbtools.core.jdbc.tns;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

public final class TNSEntry implements DataSourceConfigurator
{
	private static final String ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX = "jdbc:oracle:thin:@";
	private final String connectionDescriptor;
	private final URI httpsProxy;

	public static final class Builder
	{
		private String descriptor;
		private URI httpsProxy;

		private Builder()
		{
		}

		public Builder descriptor(String descriptor)
		{
			this.descriptor = descriptor;
			return this;
		}

		public TNSEntry build()
		{
			// The proxy is never taken from the builder; use withHttpsProxy instead.
			return new TNSEntry(descriptor, null);
		}
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static Builder builder(String descriptor)
	{
		return new Builder().descriptor(descriptor);
	}

	public TNSEntry(String connectionDescriptor, URI httpsProxy)
	{
		this.connectionDescriptor = connectionDescriptor;
		this.httpsProxy = httpsProxy;
	}

	/**
	 * Sets the URL to the prefix followed by the raw descriptor, so "(DESCRIPTION=...)" becomes
	 * "jdbc:oracle:thin:@(DESCRIPTION=...)"; proxy properties are passed only when a proxy URI is
	 * present.
	 */
	@Override
	public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException
	{
		StringBuilder url = new StringBuilder();
		url.append(ORACLE_JDBC_THIN_CONNECTION_DESCRIPTOR_PREFIX);
		url.append(connectionDescriptor);
		dataSourceBuilder.url(url);
		if (httpsProxy != null)
		{
			String host = httpsProxy.getHost();
			// URI.getPort returns -1 when the URI names no port, and that value is then passed on
			// as the string "-1".
			int port = httpsProxy.getPort();
			Properties props = new Properties();
			props.put("oracle.net.httpsProxyHost", host);
			props.put("oracle.net.httpsProxyPort", Integer.toString(port));
			dataSourceBuilder.connectionProperties(props);
		}
			
	}

	/**
	 * Returns a new entry with the same descriptor and leaves this one unchanged; passing null
	 * gives an entry that sets no proxy properties.
	 */
	public DataSourceConfigurator withHttpsProxy(URI httpsProxy)
	{
		return new TNSEntry(connectionDescriptor, httpsProxy);
	}

	public String getConnectionDescriptor()
	{
		return connectionDescriptor;
	}
	
	public URI getHttpsProxy()
	{
		return httpsProxy;
	}
	
}
