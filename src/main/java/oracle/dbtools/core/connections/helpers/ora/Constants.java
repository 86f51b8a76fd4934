/*
 * Holds the driver names, url patterns and property keys the Oracle helpers share. Its two default
 * methods become instance methods of any class that implements the interface.
 */
package oracle.dbtools.core.connections.helpers.ora;

import java.text.MessageFormat;

public interface Constants {

	public static final String DRIVER_THIN = "thin";
	public static final String DRIVER_THICK = "oci";
	public static final String URL_FORMAT = "jdbc:oracle:{0}:@//{1}";
	public static final String URL_FORMAT_WITH_SID = "jdbc:oracle:{0}:@{1}";
	
	public static final String PORT = "port";
	public static final String HOST = "host";
	public static final String SERVICE_NAME = "serviceName";
	public static final String SID = "sid";
	
	/**
	 * Service names join with a slash and SIDs with a colon: "h", "1521", "svc" gives
	 * "h:1521/svc", while "orcl" as a SID gives "h:1521:orcl".
	 */
	public static final String BASIC_SERVICENAME = "{0}:{1}/{2}";
	public static final String BASIC_SID = "{0}:{1}:{2}";

	default String getConnectionSpecWithServiceName(final String hostname, final String port,
			final String serviceName) {
		return MessageFormat.format(BASIC_SERVICENAME, hostname, port, serviceName);
	}
	
	default String getConnectionSpecWithSID(final String hostname, final String port,
			final String sid) {
		return MessageFormat.format(BASIC_SID, hostname, port, sid);
	}
	
	
	
}
