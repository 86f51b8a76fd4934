/*
 * Applies a user name, password and optional logon role to a data source. The values come from the
 * setters or from the user, password and role keys of a Properties object. build() freezes them,
 * and they are checked and applied only when configure runs.
 */
package oracle.dbtools.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.jdbc.ConnectionConstants;
import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;

public final class SimpleCredentialsConfiguration implements DataSourceConfigurator, ConnectionConstants {

	/**
	 * A builder for creating a {@linkplain SimpleCredentialsConfiguration}
	 * 
	 */
	public static final class Builder {

		private String username;
		private String password;

		private String role;

		private Builder() {
			super();
		}

		public Builder user(final String username) {
			this.username = username;
			return this;
		}

		public Builder password(final String password) {
			this.password = password;
			return this;
		}

		public Builder role(final String role) {
			this.role = role;
			return this;
		}

		/**
		 * Each key is copied as found, so an absent key sets that field back to null and overrides
		 * an earlier setter call.
		 */
		public Builder properties(final Properties props) {
			user(props.getProperty("user"));
			password(props.getProperty("password"));
			role(props.getProperty("role"));
			return this;
		}

		public SimpleCredentialsConfiguration build() {
			return new SimpleCredentialsConfiguration(username, password, role);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static Builder builder(final Properties props) {
		return new Builder().properties(props);
	}

	private final String username;
	private final String password;

	private final String role;

	private SimpleCredentialsConfiguration(final String username, final String password, final String role) {
		super();
		this.username = username;
		this.password = password;
		this.role = role;
	}

	@Override
	public void configure(final DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		// A user without a password is rejected before anything touches the builder, so a failed
		// call leaves the data source unchanged. A password without a user passes this check and
		// is applied alone.
		if (ConnectionTypeConfigurator.hasLength(username) && !ConnectionTypeConfigurator.hasLength(password)) {
			throw new SQLException(ConnectionsResources.getString("ERROR_MISSING_PASS"), ""); //$NON-NLS-1$
		}
		if (ConnectionTypeConfigurator.hasLength(username)) {
			dataSourceBuilder.user(username);
		}
		if (ConnectionTypeConfigurator.hasLength(password)) {
			dataSourceBuilder.password(password);
		}
		// A non-empty role is sent as the internal_logon connection property; an empty or null
		// role sends no properties at all.
		if (ConnectionTypeConfigurator.hasLength(role)) {
			final Properties props = new Properties();
			props.setProperty("internal_logon", role);
			dataSourceBuilder.connectionProperties(props);
		}
	}
}
