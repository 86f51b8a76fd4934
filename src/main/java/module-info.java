/**
 * Declares an open module, so every package is open to deep reflection at run time, and exports
 * the collections, connections, I/O, JDBC, TNS, secrets, system and util packages. It reads
 * java.desktop, java.sql, the Oracle JDBC driver module and oraclepki.
 */
open module oracle.dbtools.common.core {
	requires java.desktop;
    requires java.sql;
    requires com.oracle.database.jdbc;
    requires oraclepki;

    exports oracle.dbtools.core.collections;
    exports oracle.dbtools.core.connections;
    exports oracle.dbtools.core.connections.api;
    exports oracle.dbtools.core.connections.folder;
    exports oracle.dbtools.core.connections.folder.utils;
    exports oracle.dbtools.core.connections.helpers;
    exports oracle.dbtools.core.connections.helpers.ora;
    exports oracle.dbtools.core.connections.storage;
    exports oracle.dbtools.core.connections.util;
    exports oracle.dbtools.core.io.file;
    exports oracle.dbtools.core.io;
    exports oracle.dbtools.core.jdbc.configurators;
    exports oracle.dbtools.core.jdbc.tns;
    exports oracle.dbtools.core.jdbc;
    exports oracle.dbtools.core.secrets;
    exports oracle.dbtools.core.system;
    exports oracle.dbtools.core.tns;
    exports oracle.dbtools.core.util;
    
    // Declaring use of ConnectionHelperFactory lets code inside this module look the service up
    // through ServiceLoader.
    uses oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
    // Registers three implementations, which ServiceLoader returns alongside any from other
    // modules.
    provides oracle.dbtools.core.connections.helpers.ConnectionHelperFactory
        with oracle.dbtools.core.connections.helpers.ora.AdvancedOracleFactory,
            oracle.dbtools.core.connections.helpers.ora.BasicOracleFactory,
            oracle.dbtools.core.connections.helpers.CustomFactory;
}
