/*
 * Pairs a POSIX and an ACL permission setting for the same path type and, on each call, picks one
 * by asking the path's file system which attribute views it supports. POSIX is tried first, then
 * ACL; if the file system reports neither, create, configure and verify throw
 * IllegalArgumentException. The two ready-made instances pair the secure folder settings and the
 * secure file settings of both kinds, and each call delegates to just one half of the pair.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Path;

class CrossPlatformAccessPermission implements AccessPermission {
    /**
     * A cross-platform configuration as a required standard for creating and verifying folders.
     */
    static final CrossPlatformAccessPermission SECURE_FOLDER = CrossPlatformAccessPermission.of(
            PosixAccessPermission.SECURE_FOLDER,
            AclAccessPermission.SECURE_FOLDER);

    /**
     * A cross-platform configuration as a required standard for creating and verifying file.
     */
    static final CrossPlatformAccessPermission SECURE_FILE = CrossPlatformAccessPermission.of(
            PosixAccessPermission.SECURE_FILE,
            AclAccessPermission.SECURE_FILE);

    private final AclAccessPermission aclPermission;
    private final PosixAccessPermission posixPermission;

    /**
     * Rejects a pair whose path types differ, such as a FOLDER POSIX setting with a FILE ACL
     * setting, because the chosen half would then create a different kind of path depending on the
     * platform. Both builder fields must be set, since each is dereferenced here.
     */
    private CrossPlatformAccessPermission(Builder builder) {
        this.aclPermission = builder.aclPermission;
        this.posixPermission = builder.posixPermission;
        if (this.aclPermission.type() != this.posixPermission.type()) {
            throw new IllegalArgumentException("ACL permission type and POSIX permission type do not match");
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static CrossPlatformAccessPermission of(
            PosixAccessPermission posixPermission,
            AclAccessPermission aclPermission) {
        return builder().posixPermission(posixPermission)
                        .aclPermission(aclPermission)
                        .build();
    }

    private static IllegalArgumentException unsupportedFileSystem(Path path) {
        return new IllegalArgumentException("Filesystem lacks capability to configure file permissions");
    }

    @Override
    public Path create(Path path) throws IOException {
        // A file system that lists both views is handled only through POSIX, so the ACL half is
        // then never consulted.
        if (supportsPosix(path)) {
            return posixPermission.create(path);
        } else if (supportsAcls(path)) {
            return aclPermission.create(path);
        }
        throw unsupportedFileSystem(path);
    }

    @Override
    public Path configure(Path path) throws IOException {
        if (supportsPosix(path)) {
            return posixPermission.configure(path);
        } else if (supportsAcls(path)) {
            return aclPermission.configure(path);
        }
        throw unsupportedFileSystem(path);
    }

    @Override
    public boolean verify(Path path) throws IOException {
        // Returns the chosen half's result: with POSIX it is false when the path is missing or of
        // the wrong type, and with ACL it compares the whole ACL against the single expected
        // entry.
        if (supportsPosix(path)) {
            return posixPermission.verify(path);
        } else if (supportsAcls(path)) {
            return aclPermission.verify(path);
        }
        throw unsupportedFileSystem(path);
    }

    /**
     * The support checks look up the view names on every call rather than caching them, so a path
     * from another file system is judged by that file system's own capabilities.
     */
    private boolean supportsAcls(Path folder) {
        return folder.getFileSystem()
                     .supportedFileAttributeViews()
                     .contains("acl");
    }

    private boolean supportsPosix(Path folder) {
        return folder.getFileSystem()
                     .supportedFileAttributeViews()
                     .contains("posix");
    }

    /**
     * The {@code Builder} class creates instances of {@code CrossPlatformAccessPermission}.
     */
    public static final class Builder {
        private AclAccessPermission aclPermission;
        private PosixAccessPermission posixPermission;

        private Builder() {
        }

        /**
         * Sets the ACL configuration of the builder.
         *
         * @param aclPermission ACL permission configuration
         * @return {@code this} builder
         */
        public Builder aclPermission(AclAccessPermission aclPermission) {
            this.aclPermission = aclPermission;
            return this;
        }

        /**
         * Sets the POSIX configuration of the builder.
         *
         * @param posixPermission POSIX permission configuration
         * @return {@code this} builder
         */
        public Builder posixPermission(PosixAccessPermission posixPermission) {
            this.posixPermission = posixPermission;
            return this;
        }

        /**
         * Creates a new instance of {@code CrossPlatformAccessPermission}.
         *
         * @return new instance of {@code CrossPlatformAccessPermission}
         */
        public CrossPlatformAccessPermission build() {
            return new CrossPlatformAccessPermission(this);
        }
    }
}
