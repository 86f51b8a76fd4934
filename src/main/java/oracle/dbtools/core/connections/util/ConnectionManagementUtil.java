package oracle.dbtools.core.connections.util;

import oracle.dbtools.core.connections.api.Connections;

/**
 * Maps connection identifiers to the names of their folders in the connection store.
 */
public final class ConnectionManagementUtil {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ConnectionManagementUtil INSTANCE = new ConnectionManagementUtil();

    public static ConnectionManagementUtil instance() {
        return INSTANCE;
    }

    private ConnectionManagementUtil() {
    }

    /**
     * The folder of a connection is named by its identifier's text, so an identifier made from a
     * folder name maps back to that name.
     */
    public String mapDirectoryName(Connections.Identifier identifier) {
        // For example, an identifier made from "sales" maps to the folder "sales".
        return identifier.toString();
    }
}
