package oracle.dbtools.jdbc.configurators;

public interface OracleConnectionConstants {

	String SUBTYPE_ORA_JDBC = "oraJDBC";
	/**
	 * This key is read by BasicConfiguration.constructURL(Properties). It has the same text as the
	 * key the basic builder reads.
	 */
	String ORA_DRIVER_TYPE_CLASS_REFTYPE = "oraDriverType";

	String ORA_DRIVER_THIN = "thin";
	/**
	 * BasicConfiguration.Builder maps this value to ORA_DRIVER_OCI. constructURL itself only
	 * recognizes "thin" and "oci", so an unmapped "oci8" gives an empty URL.
	 */
	String ORA_DRIVER_OCI8 = "oci8";
	String ORA_DRIVER_OCI = "oci";

	String ORACLE_CONNECTION_PANEL_TYPE = "OracleConnectionType";

	String BASIC_CONNECTION_TYPE = "BASIC";
	String TNS_CONNECTION_TYPE = "TNS";
	String LDAP_CONNECTION_TYPE = "LDAP";
	String ADVANCED_CONNECTION_TYPE = "ADVANCED";

	String BEQUEATH_CONNECTION_TYPE = "BEQUEATH";

	String CLOUD_CONNECTION_TYPE = "CLOUD";

	String SSH_CONNECTION_TYPE = "SSH";

	String OS_AUTHENTICATION = "OS_AUTHENTICATION";

	String KERBEROS_AUTHENTICATION = "KERBEROS_AUTHENTICATION";

	/**
	 * proxy user name with proxy password stored in PASSWORD property</br>
	 * Example: Database username:[alice] database password:[secret]
	 * alternative username set as [bob] so the properties will be: USER:[alice],
	 * PASSWORD:[secret], PROXY_TYPE:[USER NAME], PROXY_USER:[bob]
	 */
	String PROXY_TYPE_USER_NAME = "USER NAME";

	/**
	 * proxy alternative username with alternative certificate distinguished name
	 * set in PROXY_USER property. </br>
	 * Example: PROXY_TYPE:[DISTINGUISHED NAME],
	 * PROXY_USER:[CN=alice,OU=division,O=organisation,L=location,C=US]
	 */
	String PROXY_TYPE_DISTINGUISHED_NAME = "DISTINGUISHED NAME";

	String PROXY_TYPE = "PROXY_TYPE";

	String IS_PROXY = "IS_PROXY";

	String CONN_USE_OCI_KEY = "useOCI";
	
	String ADV_PROPERTIES_PREFIX = "sqldev.advanced.";

}
