package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.helpers.ora.AdvancedOracleFactory;

/**
 * CUSTOM_URL connection defition factory. Uses either CustomHelper or
 * AdvancedOracleConnectionHelper depending upon the URL subprotocol.
 * 
 *
 */
public class CustomFactory implements ConnectionHelperFactory {
	@Override
	public String getConnectionType() {
		return CustomHelper.CUSTOM_DATABASE;
	}

	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx) {
		String url = BaseConnectionHelper.getDbtoolsProperty(ctx.getDefinition(), "url");
		// Only URLs that start with the lowercase prefix "jdbc:oracle:" go to the advanced Oracle
		// helper. A missing url or any other prefix gets CustomHelper.
		if (url != null && url.startsWith("jdbc:oracle:")) { //$NON-NLS-1$
			return AdvancedOracleFactory.createAdvancedOracleConnectionHelper(ctx);
		}
		return new CustomHelper(ctx);
	}
}
