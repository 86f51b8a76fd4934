/*
 * Registers the "ORACLE_BASIC" connection type and returns a new BasicOracleConnectionHelper for
 * each context; it keeps no state of its own.
 */
package oracle.dbtools.core.connections.helpers.ora;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

public final class BasicOracleFactory implements ConnectionHelperFactory {


	@Override
    public String getConnectionType() {
		return "ORACLE_BASIC";
	}

	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx) {
    	return new BasicOracleConnectionHelper(ctx);
	}

}
