/*
 * Works out the per-user tool folder once at construction and then hands out that path or paths
 * under it. An explicit path from the builder wins; otherwise the system context's file system
 * separator picks the Windows rule for a backslash and the Unix rule for anything else. The system
 * context defaults to the global one, and the result stays fixed even if properties or environment
 * variables change later.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.FileSystem;
import java.nio.file.Path;

import oracle.dbtools.core.system.SystemContext;

public class HomeFolder {
    private static final String CONNECTIONS = "connections"; // NON-NLS

    private static final String APP_DATA_ENVIRONMENT_VARIABLE = "APPDATA"; // NON-NLS
    private static final String WINDOWS_FOLDER = "DBTools";
    private static final String USER_HOME = "user.home"; // NON-NLS
    private static final String UNIX_FOLDER = ".dbtools"; // NON-NLS
    private static final String APP_DATA = "AppData"; // NON-NLS
    private static final String ROAMING = "Roaming";
    private final Path path;

    private HomeFolder(Builder builder) {
        this(path(builder));
    }

    private HomeFolder(Path path) {
        this.path = path;
    }

    private static Path path(Builder builder) {
        Path explicit = builder.explicit;
        return explicit == null ? path(builder.systemContext)
                                : explicit;
    }

    private static Path path(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();
        // Switches on the separator string, not on the host OS name, so a context whose file
        // system uses backslashes is treated as Windows even on another host.
        switch (fileSystem.getSeparator()) {
            case "\\":
                return windowsPath(systemContext);
            default:
                return unixPath(systemContext);
        }
    }

    private static Path unixPath(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();
        String userHome = systemContext.getSystemProperty(USER_HOME);
        // For example, a user.home of /home/me gives /home/me/.dbtools.
        return fileSystem.getPath(userHome, UNIX_FOLDER);
    }

    private static Path windowsPath(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();
        String appData = systemContext.getEnvironmentVariable(APP_DATA_ENVIRONMENT_VARIABLE);
        Path appDataFolder;
        // Without APPDATA the roaming folder is rebuilt under user.home, so C:\Users\me gives
        // C:\Users\me\AppData\Roaming, and DBTools is appended in either case.
        if (appData == null) {
            String userHome = systemContext.getSystemProperty(USER_HOME);
            appDataFolder = fileSystem.getPath(userHome, APP_DATA, ROAMING);
        } else {
            appDataFolder = fileSystem.getPath(appData);
        }
        return appDataFolder.resolve(WINDOWS_FOLDER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static HomeFolder ofSystem() {
        return of(SystemContext.global());
    }

    public static HomeFolder of(SystemContext systemContext) {
        return builder().systemContext(systemContext).build();
    }

    public Path path() {
        return path;
    }

    public Path connectionsPath() {
        return path().resolve(CONNECTIONS);
    }

    @Override
    public String toString() {
	    return path.toString();
    }

    public Path resolve(String first, String... more) {
        // The parts are joined on this path's own file system before resolving; an absolute
        // argument replaces the home path entirely, because Path.resolve returns it unchanged.
        return path.resolve(path.getFileSystem().getPath(first, more));
    }


    /**
     * The {@code Builder} class creates instances of {@code HomeFolder}.
     */
    public static class Builder {
        private Path explicit;
        private SystemContext systemContext;

        private Builder() {
            // Starts from the global context so build() works without a call to systemContext; an
            // explicit path, if set, leaves this context unused.
            this.systemContext = SystemContext.global();
        }

        /**
         * Sets the path of the builder, bypassing the default behavior based on operating system.
         *
         * @param explicit exact path to use for the new instance of {@code HomeFolder}
         * @return {@code this} builder
         */
        public Builder explicit(Path explicit) {
            this.explicit = explicit;
            return this;
        }

        /**
         * Sets the {@code SystemContext} associated with the builder.
         *
         * @return {@code this} builder
         */
        public Builder systemContext(SystemContext systemContext) {
            this.systemContext = systemContext;
            return this;
        }

        /**
         * Builds a new instance of {@code HomeFolder}.
         *
         * @return a new instance of {@code HomeFolder}
         */
        public HomeFolder build() {
            return new HomeFolder(this);
        }
    }
}
