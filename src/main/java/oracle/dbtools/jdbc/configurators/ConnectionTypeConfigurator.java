/*
 * Common contract for configurators that choose how to reach the database. Each one reports its
 * connection URL, and its builder can be filled from Properties before build() creates it.
 */
package oracle.dbtools.jdbc.configurators;

import java.util.Properties;

import oracle.dbtools.core.jdbc.configurators.ConfigurationException;
import oracle.dbtools.jdbc.ConnectionConstants;
import oracle.dbtools.jdbc.DataSourceConfigurator;

public interface ConnectionTypeConfigurator extends DataSourceConfigurator, OracleConnectionConstants, ConnectionConstants {

	public interface ConnectionTypeBuilder<T extends ConnectionTypeConfigurator> {

		ConnectionTypeConfigurator build() throws ConfigurationException;

		ConnectionTypeBuilder<T> properties(Properties properties);
	}

	String connectionURL();

	/**
	 * Returns false for null as well as for an empty sequence, so callers need no separate null
	 * check.
	 */
	static boolean hasLength(CharSequence charSequence) {
		return charSequence != null && charSequence.length() > 0;
	}

}
