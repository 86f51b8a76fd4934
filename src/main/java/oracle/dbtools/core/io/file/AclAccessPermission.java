package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.UserPrincipal;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The {@code AclAccessPermission} class can verify, configure, and create files or folders with
 * ACL configurations.
 */
class AclAccessPermission {
    /**
     * Gives every ACL permission to the current user, with no inherit flags, for a FILE path.
     */
    static final AclAccessPermission SECURE_FILE = AclAccessPermission.of(AclEntryPermission.values());

    /**
     * The inherit flags make files and subfolders created inside the folder take on the same
     * single-user entry.
     */
    static final AclAccessPermission SECURE_FOLDER = AclAccessPermission.builder()
                                                                        .type(PathType.FOLDER)
                                                                        .flags(List.of(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT))
                                                                        .permissions(List.of(AclEntryPermission.values()))
                                                                        .build();

    private final PathType type;
    private final Set<AclEntryPermission> permissions;
    private final Set<AclEntryFlag> flags;

    /**
     * Both sets are copied into EnumSets, so later changes to the builder do not affect this
     * instance.
     */
    private AclAccessPermission(Builder builder) {
        this.type = builder.type;
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, so no flags maps to an empty immutable set.
        this.flags = builder.flags.isEmpty() ? Set.of()
                                             : EnumSet.copyOf(builder.flags);
        // There is no empty guard here, so at least one permission must be given or construction
        // throws IllegalArgumentException.
        this.permissions = EnumSet.copyOf(builder.permissions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static AclAccessPermission of(AclEntryPermission... permissions) {
        return builder().permissions(List.of(permissions)).build();
    }

    /**
     * Resolves the "user.name" property through the lookup service of the path's own file system.
     * An unknown name surfaces as UserPrincipalNotFoundException, which is an IOException.
     */
    private UserPrincipal userPrincipal(Path path) throws IOException {

        return path.getFileSystem()
                   .getUserPrincipalLookupService()
                   .lookupPrincipalByName(System.getProperty("user.name")); // NON-NLS
    }

    private FileAttribute<List<AclEntry>>[] fileAttributes(Path path) throws IOException {
        if (permissions.isEmpty()) {
            return new FileAttribute[]{};
        }
        AclFileAttribute fileAttribute = AclFileAttribute.of(aclEntry(path));
        return new FileAttribute[]{fileAttribute};
    }

    /**
     * FOLDER also creates missing parents, and the ACL attribute is set on each directory it
     * creates. FILE needs an existing parent and throws FileAlreadyExistsException if the path
     * exists. In both cases the ACL is set as part of creation, not afterwards.
     */
    public Path create(Path path) throws IOException {
        FileAttribute<List<AclEntry>>[] fileAttributes = fileAttributes(path);
        switch (type) {
            case FOLDER:
                Files.createDirectories(path, fileAttributes);
                break;
            default:
                Files.createFile(path, fileAttributes);
                break;
        }
        return path;
    }

    /**
     * Builds exactly one ALLOW entry for the current user; no other principal gets any entry.
     */
    private AclEntry aclEntry(Path path) throws IOException {
        UserPrincipal userPrincipal = userPrincipal(path);
        return AclEntry.newBuilder()
                       .setPrincipal(userPrincipal)
                       .setFlags(flags)
                       .setPermissions(permissions)
                       .setType(AclEntryType.ALLOW)
                       .build();
    }

    public PathType type() {
        return type;
    }

    /**
     * Passes only if the ACL is exactly this one entry. Any extra entry, such as one inherited
     * from the parent, makes this false. The file system must offer the "acl" view;
     * CrossPlatformAccessPermission checks for it before calling.
     */
    public boolean verify(Path path) throws IOException {
        if (permissions.isEmpty()) {
            return Files.exists(path);
        }
	    AclEntry expectedAcl = aclEntry(path);
        List<AclEntry> expected = List.of(expectedAcl);
        AclFileAttributeView aclView = Files.getFileAttributeView(
                path,
                AclFileAttributeView.class);
        List<AclEntry> entries = aclView.getAcl();
        return expected.equals(entries);
    }

    /**
     * Replaces the whole ACL with the single entry, which drops every other principal's access,
     * including inherited entries. The type is not checked against the path.
     */
    public Path configure(Path path) throws IOException {
        AclEntry acl = aclEntry(path);
        AclFileAttributeView aclView = Files.getFileAttributeView(
                path,
                AclFileAttributeView.class);
        aclView.setAcl(List.of(acl));
        return path;
    }

    /**
     * The {@code Builder} class creates instances of {@code AclAccessPermission}.
     */
    public static final class Builder {
        /**
         * LinkedHashSet drops duplicate additions; the sets become EnumSets only in build().
         */
        private final Set<AclEntryFlag> flags;
        private final Set<AclEntryPermission> permissions;
        private PathType type;

        /**
         * Starts as FILE with no flags and no permissions.
         */
        private Builder() {
            this.type = PathType.FILE;
            this.flags = new LinkedHashSet<>();
            this.permissions = new LinkedHashSet<>();
        }

        /**
         * Sets whether the builder will create a directory or a file.
         *
         * @param type {@code FOLDER} instructs the builder to create a directory, while
         *             {@code FILE} instructs the builder to create a file.  The path type defaults
         *             to {@code FILE} upon creation of the builder.
         * @return {@code this} builder
         */
        public Builder type(PathType type) {
            this.type = type;
            return this;
        }

        /**
         * Adds the flag to the set of ACL entry flags.
         *
         * @param flag a flag used to configure an ACL
         * @return {@code this} builder
         */
        public Builder flag(AclEntryFlag flag) {
            flags.add(flag);
            return this;
        }

        /**
         * Adds the collection of flags to the set of ACL entry flags used to configure an ACL.
         *
         * @param flags flags used to configure an ACL
         * @return {@code this} builder
         *
         * @see java.nio.file.attribute.AclEntryFlag
         */
        public Builder flags(Iterable<AclEntryFlag> flags) {
            flags.forEach(this::flag);
            return this;
        }

        /**
         * Adds the permission to the set of ACL entry permissions.
         *
         * @param permission the ACL entry permission to add
         * @return {@code this} builder
         *
         * @see java.nio.file.attribute.AclEntryPermission
         */
        public Builder permission(AclEntryPermission permission) {
            permissions.add(permission);
            return this;
        }

        /**
         * Adds the collection of permissions to the set of permissions.
         *
         * @param permissions access permissions
         * @return {@code this} builder
         *
         * @see java.nio.file.attribute.AclEntryPermission
         */
        public Builder permissions(Iterable<AclEntryPermission> permissions) {
            permissions.forEach(this::permission);
            return this;
        }

        /**
         * Creates a new instance of {@code AclAccessPermission}.
         *
         * @return new instance of {@code AclAccessPermission}
         */
        public AclAccessPermission build() {
            return new AclAccessPermission(this);
        }
    }
}
