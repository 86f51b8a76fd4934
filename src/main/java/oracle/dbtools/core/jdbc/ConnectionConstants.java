/*
 * Shared string keys for connection settings such as user, password, host, port, SID, service name
 * and custom URL, which the configurators use to read values from connection Properties.
 */
package oracle.dbtools.core.jdbc;

public interface ConnectionConstants {
  final String USERNAME_CLASS_REFTYPE = "user";
  final String PASSWORD_CLASS_REFTYPE = "password";
  final String HOSTNAME_CLASS_REFTYPE = "hostname";
  final String PORT_CLASS_REFTYPE = "port";
  final String SUBTYPE_CLASS_REFTYPE = "subtype";
  final String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
  final String ROLE_CLASS_REFTYPE = "role";
  final String SID_CLASS_REFTYPE = "sid";
  final String SERVICENAME_CLASS_REFTYPE = "serviceName";
  final String NAVIGATOR_CONNECTION_TYPE = "RaptorConnectionType";
}
