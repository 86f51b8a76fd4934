package oracle.dbtools.core.system;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The {@link SystemContext} represents the system context.
 *
 */
public interface SystemContext {
    /**
     * The global context that represents the current {@link FileSystem global file system}, the
     * global {@link System#getProperties() system properties}, the global
     * {@link System#getenv() environment} and the global system {@link Clock clock}.
     * <p>
     * In general, this is not a good idea as it makes your code globally depend on global
     * environment details. For example, if you use the global context, then you will have a
     * dependency on the {@link FileSystems#getDefault()} rather than using the specific file system
     * actually supporting your file system data. Likewise, the global system properties and global
     * environment variables may differ from those expected to hold at runtime. This could cause
     * subtle issues that are difficult to identify at runtime. For example, it will make
     * concurrent unit testing impossible or will allow global state to overlap in unit tests.
     *
     * @return a context representing the current global context.
     */
    public static SystemContext global() {
        // The clock is left at the builder default, the UTC system clock. Properties and
        // environment are copied when build() runs, so later changes to the System properties are
        // not seen by the returned context.
        return SystemContext.builder()
                .fileSystem(FileSystems.getDefault())
                .systemProperties(System.getProperties())
                .environment(System.getenv())
                .build();
    }

    /**
     * Create an empty {@link Builder builder} for constructing a {@link SystemContext}.
     *
     * @return a builder for constructing a {@link SystemContext}.
     */
    public static Builder builder() {
        // A new builder starts with the UTC system clock, an empty environment and empty
        // properties, and no file system or locale.
        return new Builder();
    }

    /**
     * Get the environment variables associated with the operating system.
     * 
     * @return the system environment variables.
     */
    public Map<String, String> environment();

    /**
     * Get the value of a system environment variable.
     * 
     * @param name
     *            the environment variable name.
     * @return the value of the environment variable.
     */
    public default String getEnvironmentVariable(String name) {
        // Returns null for an absent variable. Base and Builder keep TreeMaps with natural
        // ordering, so names match case-sensitively and a null name throws NullPointerException.
        return environment().get(name);
    }

    /**
     * Get a path on the file system.
     *
     * @param first
     *            the first element of the path.
     * @param more
     *            elements (if any) of the path.
     * @return the path, or {@code null} if there is no file system.
     * @throws NullPointerException
     *             if one of the element is {@code null}
     * @throws java.nio.file.InvalidPathException
     *             if the path string cannot be converted to a path
     * @throws UnsupportedOperationException
     *             if the file system does not have a concept of paths or the path related concept
     *             do not map to the {@link java.nio.file.Path} model.
     * @throws java.nio.file.ProviderMismatchException
     *             if an element is associated with a different provider.
     * @see FileSystem#getPath(String, String...)
     * @see FileSystems#getDefault()
     */
    public default Path getPath(String first, String... more) {
        // A context without a file system yields null rather than throwing.
        return fileSystem() == null ? null : fileSystem().getPath(first, more);
    }

    /**
     * Get a system property.
     * 
     * @param name
     *            the system property name.
     * @return the system property value or {@code null} if the property does not exist.
     */
    public default String getSystemProperty(String name) {
        // Lookup is by exact key. With the TreeMap-backed maps, a null name throws
        // NullPointerException.
        return systemProperties().get(name);
    }
    
    /**
     * The user's {@link Locale}, identified by the system property {@code user.region} when it is
     * present, otherwise by the system properties {@code user.language}, {@code user.script},
     * {@code user.country} and {@code user.variant}.
     * <p>
     * The locale is set when the {@link SystemContext} is constructed. That is, if you modify the
     * {@link oracle.dbtools.core.system.SystemContext.Builder#locale(Locale) locale} or the
     * {@link oracle.dbtools.core.system.SystemContext.Builder#systemProperties(Properties) system
     * properties} after construction, then the {@link #locale()} implementation in the generated
     * context will not change and will continue to reflect the original result of the immutable
     * context.
     *
     * @return the user's locale based on the system properties.
     */
    public default Locale locale() {
        // This default rebuilds the locale from the current properties on every call. Base
        // overrides it with the value fixed at construction.
        return SystemLocale.of(systemProperties()).locale();
    }

    /**
     * Get the {@link FileSystem} of this context.
     *
     * @return the file system. May be {@code null}.
     */
    public FileSystem fileSystem();

    /**
     * Get the system properties of this context.
     *
     * @return the system properties.
     */
    public Map<String, String> systemProperties();

    /**
     * Get the current {@link Clock}.
     *
     * @return the current system clock.
     */
    Clock clock();

    /**
     * Create a {@link Builder builder} that can be used to construct a modified {@link SystemContext} by
     * copying this {@link SystemContext}'s internal state into the new {@link Builder}'s internal
     * state.
     *
     * @return a builder that can be used to construct a {@link SystemContext}.
     */
    public Builder modify();

    /**
     * A base implementation class for rapidly implementing a new {@link SystemContext}.
     * This implementation stores copies of the system properties and environment variables, so
     * later changes to the builder do not affect the context.
     *
     */
    static class Base implements SystemContext {
        private final Clock clock;
        private final Map<String, String> environment;
        private final FileSystem fileSystem;
        private final Map<String, String> systemProperties;
        private final Locale locale;

        /**
         * Sole constructor.
         *
         * @param builder
         *            the values to store in the context.
         */
        protected Base(Builder builder) {
            this.clock = builder.clock;
            this.fileSystem = builder.fileSystem;
            // Copied before the locale line below, which derives from this copy when the builder
            // has no explicit locale. Both maps are copied into new TreeMaps, so later builder
            // edits do not reach this context.
            this.systemProperties = new TreeMap<>(builder.systemProperties);
            this.locale = builder.locale == null ? SystemLocale.of(systemProperties).locale() : builder.locale;
            this.environment = new TreeMap<>(builder.environment);
        }

        @Override
        public Map<String, String> environment() {
            return environment;
        }

        @Override
        public FileSystem fileSystem() {
            return fileSystem;
        }

        @Override
        public Map<String, String> systemProperties() {
            return systemProperties;
        }

        @Override
        public Locale locale() {
            return locale;
        }

        @Override
        public Clock clock() {
            return clock;
        }

        @Override
        public Builder modify() {
            // A locale set explicitly is passed on. One derived from the properties is not, so a
            // context built from this builder derives it again from the properties it then holds.
            return SystemContext.builder()
                    .clock(clock)
                    .environment(environment)
                    .fileSystem(fileSystem)
                    .systemProperties(systemProperties)
                    .locale(locale.equals(SystemLocale.of(systemProperties).locale()) ? null : locale);
        }

        @Override
        public String toString() {
            // The environment and system properties are not included.
            return "{" + "clock=" + clock + ", fileSystem=" + fileSystem + ", locale=" + locale + "}";
        }
    }

    /**
     * A {@link Builder} for creating new {@link SystemContext} instances.
     *
     */
    static class Builder implements SystemContext {
        /**
         * Builder also implements SystemContext, so a partly configured builder can be read like a
         * context. modify() hands back the same instance.
         */
        private final Map<String, String> environment;
        private final Map<String, String> systemProperties;
        private Clock clock;
        private FileSystem fileSystem;
        private Locale locale;

        /**
         * Sole constructor.
         */
        protected Builder() {
            // Defaults are the UTC system clock and empty sorted maps. fileSystem and locale stay
            // null until set.
            clock = Clock.systemUTC();
            environment = new TreeMap<>();
            systemProperties = new TreeMap<>();
        }

        @Override
        public Map<String, String> environment() {
            return environment;
        }

        @Override
        public Map<String, String> systemProperties() {
            return systemProperties;
        }

        @Override
        public Clock clock() {
            return clock;
        }

        @Override
        public Builder modify() {
            return this;
        }

        @Override
        public FileSystem fileSystem() {
            return fileSystem;
        }

        /**
         * This context's {@link Clock}.
         * <p>
         * By default this is the {@link Clock#systemUTC() UTC system clock}
         *
         * @param clock
         *            this context's {@link Clock}
         * @return this builder
         */
        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }

        /**
         * Set an environment variable.
         *
         * @param name
         *            the name of the variable.
         * @param value
         *            the value of the variable.
         * @return this builder.
         */
        public Builder environment(String name, String value) {
            // Replaces any earlier value for the name. A null name throws NullPointerException
            // from the TreeMap, but a null value is stored.
            environment.put(name, value);
            return this;
        }

        /**
         * Set all the specified environment variables.
         *
         * @param environment
         *            the environment variables to set.
         * @return this builder.
         * @see System#getenv()
         */
        public Builder environment(Map<String, String> environment) {
            // A null map is ignored. Entries are merged into what is already set, and nothing is
            // cleared.
            if (environment != null) {
                environment.forEach(this::environment);
            }
            return this;
        }
        
        /**
         * A {@link FileSystem} representing the current file system.
         * 
         * @param fileSystem
         *            the {@link FileSystem} representing the current file system. May be {@code null}
         * @return this builder.
         * @see FileSystems#getDefault()
         */
        public Builder fileSystem(FileSystem fileSystem) {
            this.fileSystem = fileSystem;
            return this;
        }
        
        
        /**
         * The user's {@link Locale}, overriding the locale derived from the system properties.
         * <p>
         * If no locale is set explicitly, the built context derives it from the system property
         * {@code user.region} in the format {@code [country]_[variant]} when present, otherwise
         * from {@code user.language}, {@code user.script}, {@code user.country} and
         * {@code user.variant}.
         * 
         * @param locale
         *            the user's {@link Locale}
         * 
         * @return this builder.
         */
        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Set all system properties.
         *
         * @param properties
         *            the system properties to copy into this builder
         * @return this builder.
         * @see System#getProperties()
         */
        public Builder systemProperties(Properties properties) {
            if (properties != null) {
                // Only entries held directly by the Properties are copied, because chained
                // defaults are not visible through entrySet(). Keys and values are converted with
                // toString(), so non-string entries are kept as text.
                for (Map.Entry<Object, Object> next : properties.entrySet()) {
                    systemProperty(next.getKey().toString(), next.getValue().toString());
                }
            }
            return this;
        }

        /**
         * Set all the specified system properties.
         *
         * @param systemProperties
         *            the system properties to set.
         * @return this builder.
         * @see Properties
         * @see System#getProperties()
         */
        public Builder systemProperties(Map<String, String> systemProperties) {
            if (systemProperties != null) {
                // A null map is ignored. Entries merge over existing ones, and a null key throws
                // NullPointerException.
                this.systemProperties.putAll(systemProperties);
            }
            return this;
        }

        /**
         * Set a system property.
         *
         * @param name
         *            the name of the property.
         * @param value
         *            the value of the property.
         * @return this builder.
         */
        public Builder systemProperty(String name, String value) {
            systemProperties.put(name, value);
            return this;
        }

        /**
         * Create a {@link SystemContext} based on the attributes of this {@link Builder}
         *
         * @return a {@link SystemContext} based on the attributes of this {@link Builder}
         */
        public SystemContext build() {
            // Each call takes a new snapshot. The builder stays usable, and further edits do not
            // affect contexts already built.
            return new Base(this);
        }

        @Override
        public String toString() {
            // Builds a full context, copying both maps, only to render it.
            return build().toString();
        }
    }
}
