/*
 * Registers the "ORACLE_DATABASE" connection type and builds an AdvancedOracleConnectionHelper for
 * each context it is given. The static method lets other code create the same helper without going
 * through the factory instance.
 */
package oracle.dbtools.core.connections.helpers.ora;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

public class AdvancedOracleFactory implements ConnectionHelperFactory {

	@Override
    public String getConnectionType() {
		return "ORACLE_DATABASE";
	}

	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx) {
		return createAdvancedOracleConnectionHelper(ctx);
	}

    public static ConnectionHelper createAdvancedOracleConnectionHelper(ConnectionHelperContext ctx) {
    	return new AdvancedOracleConnectionHelper(ctx);
    }
}
