/*
 * Shared constants: property keys inside a connection's files, two connection type values, the
 * per-connection file names, and proxy keys.
 */
package oracle.dbtools.core.connections.storage;

/**
 * Set of references to well known property names
 */
public interface PropertyNames {
    public static final String DISPLAY_NAME_KEY = "name";
    public static final String TYPE_KEY = "type";
    public static final String USER_NAME_KEY = "userName";
    public static final String URL_KEY = "url";
    public static final String CONNECTION_STRING_KEY = "connectionString";
    
    public static final String BASIC_ORACLE = "ORACLE_BASIC";
    public static final String ADVANCED_ORACLE = "ORACLE_DATABASE";
    
    /**
     * Storage and migration treat a directory as a connection only if it holds this file.
     */
    public static final String DBTOOLS_PROPERTIES = "dbtools.properties";
    public static final String OJDBC_PROPERTIES = "ojdbc.properties";
    
    public static final String PROXY_USERNAME="proxyUserName";
    public static final String PROXY_DISTINGUISHED_NAME="proxyDistinguishedName";
}
