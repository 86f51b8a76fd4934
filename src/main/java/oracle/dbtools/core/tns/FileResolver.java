package oracle.dbtools.core.tns;

import java.io.IOException;
import java.util.stream.Stream;

import oracle.dbtools.core.tns.OracleConfiguration.Entry;

/**
 * A file resolver resolves the extra entries from a file included using the
 * {@code IFILE} key.
 */
interface FileResolver {
    /**
     * IncludeFiles closes the returned stream after draining it.
     */
    Stream<Entry> resolve(String fileName) throws IOException;
}
