/*
 * String constants for Oracle connection settings: property keys, driver type values, connection
 * type and authentication names, and proxy flags.
 */
package oracle.dbtools.core.jdbc.configurators;

public interface OracleConnectionConstants {
  final String SUBTYPE_ORA_JDBC = "oraJDBC";
  /**
   * Properties key whose value is one of the driver type constants below; BasicConfiguration reads
   * it.
   */
  final String ORA_DRIVER_TYPE_CLASS_REFTYPE = "oraDriverType";
  final String ORA_DRIVER_THIN = "thin";
  /**
   * Accepted as an alias: BasicConfiguration.Builder.driverType rewrites it to oci before URL
   * assembly.
   */
  final String ORA_DRIVER_OCI8 = "oci8";
  final String ORA_DRIVER_OCI = "oci";
  final String ORACLE_CONNECTION_PANEL_TYPE = "OracleConnectionType";
  final String BASIC_CONNECTION_TYPE = "BASIC";
  final String TNS_CONNECTION_TYPE = "TNS";
  final String LDAP_CONNECTION_TYPE = "LDAP";
  final String ADVANCED_CONNECTION_TYPE = "ADVANCED";
  final String BEQUEATH_CONNECTION_TYPE = "BEQUEATH";
  final String CLOUD_CONNECTION_TYPE = "CLOUD";
  final String SSH_CONNECTION_TYPE = "SSH";
  final String OS_AUTHENTICATION = "OS_AUTHENTICATION";
  final String KERBEROS_AUTHENTICATION = "KERBEROS_AUTHENTICATION";
  final String PROXY_TYPE_USER_NAME = "USER NAME";
  final String PROXY_TYPE_DISTINGUISHED_NAME = "DISTINGUISHED NAME";
  
  final String PROXY_TYPE = "PROXY_TYPE";
  
  final String IS_PROXY = "IS_PROXY";

  final String CONN_USE_OCI_KEY = "useOCI";
  
  final String ADV_PROPERTIES_PREFIX = "sqldev.advanced.";
}
