package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Public entry point for the two standard single-user settings; each constant forwards to the
 * matching cross-platform configuration.
 */
public enum StandardAccessPermissions implements AccessPermission {
    /**
     * A cross-platform configuration as a required standard for creating and verifying folders.
     */
    SECURE_FOLDER(CrossPlatformAccessPermission.SECURE_FOLDER),

    /**
     * A cross-platform configuration as a required standard for creating and verifying files.
     */
    SECURE_FILE(CrossPlatformAccessPermission.SECURE_FILE);

    private final CrossPlatformAccessPermission permission;

    StandardAccessPermissions(CrossPlatformAccessPermission permission) {
        this.permission = permission;
    }

    @Override
    public Path create(Path path) throws IOException {
        return this.permission.create(path);
    }

    @Override
    public Path configure(Path path) throws IOException {
        return this.permission.configure(path);
    }

    @Override
    public boolean verify(Path path) throws IOException {
        return this.permission.verify(path);
    }
}
