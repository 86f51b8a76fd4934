package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PosixAccessPermission {
    /**
     * Owner-only rwx for folders (0700) and owner-only rw for files (0600).
     */
    static final PosixAccessPermission SECURE_FOLDER = PosixAccessPermission.builder()
                                                                            .type(PathType.FOLDER)
                                                                            .permissions(List.of(
                                                                                    PosixFilePermission.OWNER_READ,
                                                                                    PosixFilePermission.OWNER_WRITE,
                                                                                    PosixFilePermission.OWNER_EXECUTE))
                                                                            .build();

    static final PosixAccessPermission SECURE_FILE = PosixAccessPermission.of(
            PosixFilePermission.OWNER_READ,
            PosixFilePermission.OWNER_WRITE);

    private final FileAttribute<Set<PosixFilePermission>> permissions;
    private final PathType type;

    private PosixAccessPermission(Builder builder) {
        this.type = builder.type;
        // EnumSet.copyOf rejects an empty LinkedHashSet, so at least one permission is required.
        EnumSet<PosixFilePermission> permissions = EnumSet.copyOf(builder.permissions);
        this.permissions = PosixFilePermissions.asFileAttribute(permissions);
    }

    public static PosixAccessPermission of(PosixFilePermission... permissions) {
        return builder().permissions(List.of(permissions)).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public PathType type() {
        return type;
    }

    @Override
    public String toString() {
	    return this.permissions.toString();
    }

    /**
     * The permissions are set when the path is created and are still subject to the process umask.
     * For FOLDER every missing parent is created with them too. For FILE, createFile throws
     * FileAlreadyExistsException if the path exists.
     */
    public Path create(Path path) throws IOException {
        switch (type) {
            case FOLDER:
                return Files.createDirectories(path, permissions);
            default:
                return Files.createFile(path, permissions);
        }
    }

    /**
     * Needs an exact match: one extra bit, such as GROUP_READ, fails the check. A path of the
     * wrong type, or one that is missing, returns false instead of throwing.
     */
    public boolean verify(Path path) throws IOException {
        if (type().matches(path)) {
            Set<PosixFilePermission> actual = Files.getPosixFilePermissions(path);
            return permissions.value().equals(actual);
        }
        return false;
    }

    /**
     * Overwrites the permission bits on any existing path, whatever its type. The file system must
     * offer the "posix" view.
     */
    public Path configure(Path path) throws IOException {
        PosixFileAttributeView posixView = Files.getFileAttributeView(
                path,
                PosixFileAttributeView.class);
        posixView.setPermissions(permissions.value());
        return path;
    }

    /**
     * The {@code Builder} class creates instances of {@code PosixAccessPermission}.
     */
    public static final class Builder {
        /**
         * LinkedHashSet drops duplicate additions before build() turns them into an EnumSet.
         */
        private final Set<PosixFilePermission> permissions;
        private PathType type;

        private Builder() {
            this.type = PathType.FILE;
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
         * Adds the POSIX permission to the builder's set of permissions.
         *
         * @param permission the POSIX permission
         * @return {@code this} builder
         */
        public Builder permission(PosixFilePermission permission) {
            permissions.add(permission);
            return this;
        }

        /**
         * Adds the collection of permissions to the set of permissions for the builder.
         *
         * @param permissions POSIX permissions
         * @return {@code this} builder
         */
        public Builder permissions(Iterable<PosixFilePermission> permissions) {
            permissions.forEach(this::permission);
            return this;
        }

        /**
         * Creates a new instance of {@code PosixAccessPermission}.
         *
         * @return new instance of {@code PosixAccessPermission}
         */
        public PosixAccessPermission build() {
            return new PosixAccessPermission(this);
        }
    }
}
