/*
 * Wraps a fixed list of ACL entries as a file attribute named for the acl view, so the entries can
 * be passed to file-creation calls and applied when the path is created.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.FileAttribute;
import java.util.Collection;
import java.util.List;

class AclFileAttribute implements FileAttribute<List<AclEntry>> {
    private static final String NAME = "acl:acl"; // NON-NLS
    private final List<AclEntry> entries;

    private AclFileAttribute(Collection<AclEntry> entries) {
        // Copies the entries, so later changes to the caller's collection do not alter this
        // attribute.
        this.entries = List.copyOf(entries);
    }

    static AclFileAttribute of(AclEntry... entries) {
        return of(List.of(entries));
    }

    static AclFileAttribute of(Collection<AclEntry> entries) {
        return new AclFileAttribute(entries);
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public List<AclEntry> value() {
        return entries;
    }
}
