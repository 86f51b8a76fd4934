/*
 * Shared string keys that name connection attributes such as user, password, host, port, SID and
 * service name, plus one connection-type name.
 */
package oracle.dbtools.jdbc;

public interface ConnectionConstants {
    String USERNAME_CLASS_REFTYPE = "user";
    String PASSWORD_CLASS_REFTYPE = "password";
    String HOSTNAME_CLASS_REFTYPE = "hostname";
    String PORT_CLASS_REFTYPE = "port";
    String SUBTYPE_CLASS_REFTYPE = "subtype";
    String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
    String ROLE_CLASS_REFTYPE = "role";
    String SID_CLASS_REFTYPE = "sid";
    String SERVICENAME_CLASS_REFTYPE = "serviceName";
    
    String NAVIGATOR_CONNECTION_TYPE = "RaptorConnectionType";
}
