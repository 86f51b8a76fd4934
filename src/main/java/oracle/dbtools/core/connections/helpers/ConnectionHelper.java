package oracle.dbtools.core.connections.helpers;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * This interface provides connection-specific configuration and connection
 * information.
 * 
 *
 */
public interface ConnectionHelper {
	/**
	 * A display friendly name for unknown connection helper cases.
	 */
	public static final String UNKNOWN_TYPE = "UNKNOWN";

	/**
	 * Data object which contains the display name and associated value for a
	 * connection detail. Note: this display name and value should be used for
	 * display purposes only. Multiple {@code DisplayEntry} with the same key
	 * should not be used to separate things like String arrays.
	 * 
	 *
	 */
	public final class DisplayEntry {
		private static final String SINGLE_LINE = "{0}: {1}"; //$NON-NLS-1$
		private static final String TWO_LINE = "{0}:\n  {1}"; //$NON-NLS-1$

		private final String key;
		private final String value;
		private final boolean useNewLine;

		/**
		 * The constructor is private, so entries can only be made through displayEntry.
		 */
		private DisplayEntry(String key, String value, boolean useNewLine) {
			this.key = key;
			this.value = value;
			this.useNewLine = useNewLine;
		}

		/**
		 * Create a newline safe output for the connection detail.
		 * 
		 * @return formatted display text for this element
		 */
		public String getDisplayOutput() {
			// For example, key "Host" and value "db1" give "Host: db1" on one line, or "Host:"
			// followed by "  db1" on the next line when useNewLine is set.
			return MessageFormat.format(useNewLine ? TWO_LINE : SINGLE_LINE, key, value);
		}
	}

	/**
	 * No null substitution is done here. MessageFormat prints a null value as "null", which is why
	 * BaseConnectionHelper maps null to "" first.
	 */
	static DisplayEntry displayEntry(String key, String value, boolean useNewLine) {
		return new DisplayEntry(key, value, useNewLine);
	}

	/**
	 * Gets a list of user-friendly properties to be displayed by the caller.
	 * This will be an ordered list, the first entries should start with the
	 * most important information in order. This information should CORRECTLY
	 * represent the connection to the user.
	 * 
	 * @return An ordered collection of user friendly properties
	 */
	Collection<DisplayEntry> getDisplayProperties();

	/**
	 * Called when there is a need to complete the fields of the given
	 * ProductConnectDetails.
	 * 
	 * @param cd connection details to complete
	 */
	void completeConnectionDetails(ProductConnectDetails cd);

	/**
	 * Returns the connection spec for this connection.
	 * 
	 * @return connection spec string
	 */
	String getConnectionSpec();

	/**
	 * Returns the fully qualified JDBC connection string for this connection.
	 * 
	 * @return fully qualifed JDBC connection string
	 */
	String getURL();

	/**
	 * This method is called before a connection attempt with the provided
	 * datasource. This allows the helper to modify the datasource
	 * programmatically.
	 * 
	 * @param dataSource JDBC datasource about to be connected
	 * @throws SQLException error accessing datasource
	 */
	default void configureDataSource(OracleDataSource dataSource) throws SQLException {
	}

	/**
	 * Returns true if this ConnectionHelper has specific logic to set up a
	 * proxy session.
	 * 
	 * @return true if this requires a proxy session
	 */
	default boolean requiresProxySession() {
		// By default no proxy session is set up, so createProxySession is never expected to be
		// called.
		return false;
	}

	/**
	 * creates a proxy session for the specified connection. This method is only
	 * called if requiresProxySession
	 * 
	 * @param activeConnection current active connection
	 * @return the created proxy session
	 * @throws SQLException if proxy sessions are not supported
	 */
	default Connection createProxySession(Connection activeConnection) throws SQLException {
		// This default always throws. A helper that returns true from requiresProxySession must
		// also override this method.
		throw new SQLException(ConnectionsResources.getString("ERROR_UNSUPPORTED_PROXY_SESSION"));
	}
}
