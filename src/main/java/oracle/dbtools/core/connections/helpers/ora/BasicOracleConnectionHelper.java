/*
 * Builds urls for connections defined by separate host, port and service name or SID properties.
 * When a service name is present, the base class url is used. Otherwise a SID-style url is built,
 * always with the thin driver.
 */
package oracle.dbtools.core.connections.helpers.ora;

import java.text.MessageFormat;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.jdbc.configurators.BasicConfiguration;
import oracle.dbtools.core.jdbc.configurators.ConfigurationException;

public class BasicOracleConnectionHelper extends BaseOracleConnectionHelper {


	
	BasicOracleConnectionHelper(ConnectionHelperContext ctx) {
		super(ctx);
	}
	
	@Override
	public String getURL() {
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();
		// With serviceName "svc", host "h" and port "1521", the base url gives
		// "jdbc:oracle:thin:@//h:1521/svc", or the "url" property if that is set. Without a
		// service name, SID "orcl" gives "jdbc:oracle:thin:@h:1521:orcl".
		return hasLength(dbtoolsProperties.getProperty(SERVICE_NAME))?super.getURL():MessageFormat.format(URL_FORMAT_WITH_SID, DRIVER_THIN, getConnectionSpec());
	}
	
	@Override
	public String getConnectionSpec() {
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();
		final String host = dbtoolsProperties.getProperty(HOST);
		final String port = dbtoolsProperties.getProperty(PORT);
		final String serviceName = dbtoolsProperties.getProperty(SERVICE_NAME);
		final String sid = dbtoolsProperties.getProperty(SID);
		// A service name with a length wins over the SID. Missing values are formatted as "null".
		return hasLength(serviceName) ? getConnectionSpecWithServiceName(host, port, serviceName) :  getConnectionSpecWithSID(host, port, sid);
	}

	private BasicConfiguration createBasicConfiguration() throws ConfigurationException {
		BasicConfiguration.Builder basicBuilder = BasicConfiguration.builder();
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();
		
		String port = dbtoolsProperties.getProperty(PORT);
		if( hasLength(port) ) {
			basicBuilder.port(port);
		}
		String host = dbtoolsProperties.getProperty(HOST);
		if(hasLength(host)) {
			basicBuilder.hostname(host);
		}
		String serviceName = dbtoolsProperties.getProperty(SERVICE_NAME);
		if(hasLength(serviceName)) {
			basicBuilder.servicename(serviceName);
		}

		return basicBuilder.build();
	}
	

	
}
