package oracle.dbtools.core.connections.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.function.Supplier;

/**
 *<h1>Connections</h1>
 *
 * The primary API manages the resolution of connection identifiers to connection providers.
 * <p>
 * Connection identifiers represent a contract which identifies connection providers in various locations.
 *
 *<h2>Connection Identifiers</h2>
 *
 * A connection identifier is an opaque identifier (object) that represents how to locate a Connection Provider
 * in a given platform.
 * <p>
 * As an object, connection identifiers can be created from the Connections API and tools can internally map these
 * identifiers to relevant data (such as Net Service Names
 * or local proxy registry keys) sent through the net or persisted locally between sessions.
 * <p>
 * To provide this flexibility, implementations of the identifiers must provide at least equals and hashcode.
 * Additionally, all implementations should provide a toString representation that provides an informative title
 * for identifiers based on their underlying scheme. This is important for display of the identifiers in the UI.
 *<p>
 * Identifiers should be generated using the ConnectionIdentifiers mechanism and dependencies outside of the `api` should
 * always simply compare these identifiers opaquely without concerning themselves with their underlying details.
 *
 *<h2>Identifier to Connection Provider Resolution</h2>
 *
 * {@link Resolver}s will convert an Identifier into a {@link Provider} which can create Connection objects.
 * <p>
 * An identifier does not represent a specific connection nor does a provider represent a reference to a connection.
 * Instead, each time a connection is required, consumers should invoke the {@link Provider#get() get} method on the provider.
 * The provider will always produce an open connection and is responsible for cleanly disposing of connections it produces.
 * Failing to satisfy this contract can result in orphaned connections across the system.
 *<p>
 * Providers also represent the only layer that should be aware of more detailed aspects of the underlying connection such
 * as the type of connection (e.g. UCP, OCI, etc) or the location (e.g. physically or logically hosted, local or remote).
 * Further, producers of individual providers are also responsible for managing the credentials to apply.
 *<p>
 * NOTE: The Resolvers and Providers are not entirely described by the extension point. They are part of the API surface
 * of the Connections provider though the {@link Connections} interface.
 *<p>
 * NOTE: Multiple resolvers can exist and different extensions should take care to manage which tools are applied
 * when as well as what level of responsibility they assume if unable to resolve a given Identifier. Multiple
 * resolvers can handle different schemes of the identifiers or can apply chaining of fallbacks such as resolving
 * a Global identifier to a local identifier or resolving a local identifier to a Global connection.
 *<p>
 * NOTE: Since a Provider represents the only level beyond the Identifier where end users should hold references,
 * local Identifier to Provider mapping should take care to consider uniqueness and lifecycle of the Providers.
 * For example, a given user should avoid creating multiple Providers for the same Identifier and should instead
 * reference the same Provider instance for a given identifier. This can both reduce the cost of creation but
 * can also prevent user confusion when opening individual connections.
 *
 *<h2>Asynchronous vs Synchronous</h2>
 *
 * All methods in the package are synchronous. Extensions of the contract should use the same methods but can
 * apply asynchronous implementations and must take care to apply appropriate synchronization controls to the
 * implementations.
 * <p>
 * If a method returns a object of any type (e.g. Identifier, Resolvers, etc) then it is immediately available for use.
 */
public interface Connections {

    /**
     * Convert the connection identifier as text into an opaque identifier of the connection.
     *
     * @param id a textually represented connection identifier
     * @throws IdentifierSyntaxException when the identifier's syntax cannot be interpreted according to the requirements
     */

    Identifier identifier(CharSequence id) throws IdentifierSyntaxException;

    /**
     * Convert the connection identifier into the class used creating connections.
     *
     * @param id a opaque connection identifier
     * @throws ProviderUnavailableException when the provider cannot be created or resolved for the given id
     */
    default Provider resolve(final Identifier id) throws ProviderUnavailableException {
        // Delegates to the single resolver; any chaining or fallback between schemes lives inside
        // that resolver.
        return resolver().resolve(id);
    }

    /**
     * Convert the connection identifier as text into the class for creating connections.
     *
     * @param id a textually represented connection identifier
     * @throws IdentifierSyntaxException when the identifier's syntax cannot be interpreted according to the requirements
     * @throws ProviderUnavailableException when the provider cannot be created or resolved for the given id
     */
    default Provider resolve(final CharSequence id) throws ProviderUnavailableException {
        // Null text fails here with NullPointerException rather than being passed to the
        // implementation's parser.
        Objects.requireNonNull(id);

        final Identifier identifier = identifier(id);
        // An implementation may return null for unparseable text instead of throwing; that null is
        // passed straight back to the caller rather than resolved.
        if (null == identifier) return null;

        return resolver().resolve(identifier);
    }

    Resolver resolver();


    /* *****************************************
     *                 Interfaces
     * *****************************************/

    /*
     * Objects
     */

    public interface Identifier {
        /**
         * Identifier implementations <b>must</b> implement an operational {@link Object#hashCode()} method suitable
         * for use with a {@link java.util.Map} or {@link java.util.Set}.
         */
        @Override
        int hashCode();

        /**
         * Identifier implementations <b>must</b> implement an operational {@link Object#equals(Object)} method suitable
         * for resolving equivalent identifiers (from text or content) as well as providing
         * storage within a {@link java.util.Map} or {@link java.util.Set}.
         */
        @Override
        boolean equals(Object other);
    }

    /**
     * A unit of work run against one borrowed connection; it may throw SQLException, unlike
     * Consumer.
     */
    public interface Operation {

        void accept(Connection connection) throws SQLException;

        /**
         * Both steps run on the same connection, in order; if the first throws, the second is
         * skipped.
         */
        default Operation andThen(final Operation after) {
            Objects.requireNonNull(after);
            return connection -> {
                accept(connection);
                after.accept(connection);
            };
        }
    }

    public interface Resolver {
        /**
         * Resolve an identifier to a connection provider.
         * @param identifier the connection id to resolve.
         * @return The provider of connections to the given connection identifier.
         * @throws ProviderUnavailableException when the provider cannot be created for the given identifier.
         * This may occur when:
         * <ul>
         *     <li>A given identifier cannot be resolved to a provider due to connection syntax, location, or other reasons</li>
         *     <li>The identifier represents a syntactically valid connection and the connection doesn't correspond
         *      to a connection creation subsystem</li>
         *     <li>The network or any other parts or machinery required to create the connection for the given identifier cannot connect at the given time</li>
         * </ul>
         */
        Provider resolve(Identifier identifier) throws ProviderUnavailableException;
    }

    /**
     * Supplies fresh open connections for one identifier on every get call; it does not hold a
     * single connection itself.
     */
    public abstract class Provider implements Supplier<Connection> {

        private final Exception.Factory errorFactory;
        private final Identifier identifier;

        protected Provider(final Identifier identifier) {
            // Without an explicit factory, the shared default factory builds the exceptions this
            // provider throws.
            this(identifier, Exception.Factory.instance());
        }

        protected Provider(final Identifier identifier, final Exception.Factory errorFactory) {
            this.identifier = identifier;
            this.errorFactory = errorFactory;
        }

        protected Exception.Factory errorFactory() {
            return errorFactory;
        }

        /**
         * Creates a viable connection that matches the identifier associated with the provider.
         * <p>
         * Callers must close the returned connection instance when the connection is no longer required.
         * @return a valid connection to the underlying database.
         * @throws ConnectionUnavailableException when the provider resolved to a connection that is unavailable or not authorized.
         */
        @Override
        public abstract Connection get() throws ConnectionUnavailableException;

        /**
         * The connection is closed when the operation ends, whether it succeeds or fails, so the
         * operation must not keep it. Only SQLException is wrapped; unchecked exceptions,
         * including connection failures thrown by get, pass through unchanged.
         */
        public void execute(final Operation operation) {
            try (final Connection connection = get()) {
                operation.accept(connection);
            } catch (SQLException e) {
                // The wrapped failure carries this provider's identifier so callers can tell which
                // connection failed.
                throw errorFactory.operationFailed(identifier(), e);
            }
        }

        public Identifier identifier() {
            return identifier;
        }

    }

    /*
     * Exceptions
     */

    /**
     * Base of the connection exceptions; unchecked, and carries the identifier involved.
     */
    public abstract class Exception extends IllegalStateException {

        private final Identifier identifier;

        protected Exception(final Identifier identifier, final Throwable cause) {
            super(cause);
            this.identifier = identifier;
        }

        public Identifier identifier() {
            return identifier;
        }


        /**
         * Lets providers supply their own exception subclasses, for example to add detail, while
         * callers still catch the base types.
         */
        public interface Factory {

            static Factory instance() {
                return DefaultExceptionFactory.instance();
            }

            ConnectionUnavailableException connectionUnavailable(Identifier identifier, Throwable cause);
            /**
             * The default builds the plain type directly, so a factory that overrides
             * connectionUnavailable should override this too to stay consistent.
             */
            default ConnectionNotAuthorizedOrNotFoundException connectionNotAuthorizedOrNotFound(Identifier identifier, Throwable cause) {
                return new ConnectionNotAuthorizedOrNotFoundException(identifier, cause);
            }
            IdentifierSyntaxException identifierSyntaxException(CharSequence text, Throwable cause);
            OperationFailedException operationFailed(Identifier identifier, Throwable cause);
            /**
             * Routes to the deprecated method so factories that only implement supplierUnavailable
             * still work. An implementation must override one of the two, or each calls the other
             * forever.
             */
            default ProviderUnavailableException providerUnavailable(Identifier identifier, Throwable cause) {
                return supplierUnavailable(identifier, cause);
            }

            @Deprecated
            ProviderUnavailableException supplierUnavailable(Identifier identifier, Throwable cause);
        }
    }

    /**
     * Extends IllegalArgumentException rather than the base Exception here, because bad text is a
     * caller error and no identifier exists yet.
     */
    public static class IdentifierSyntaxException extends IllegalArgumentException {

        private final CharSequence text;

        protected IdentifierSyntaxException(final CharSequence text, final Throwable cause) {
            super(cause);
            this.text = text;
        }

        @Override
        public String getMessage() {
            // The message is built from the rejected text each time, so any message of the cause
            // is not shown here.
            return "Invalid Identifier Syntax: " + text();
        }

        public CharSequence text() {
            return text;
        }
    }

    public static class OperationFailedException extends Exception {
        protected OperationFailedException(final Identifier identifier, final Throwable cause) {
            super(identifier, cause);
        }
    }

    public static class ProviderUnavailableException extends Exception {
        protected ProviderUnavailableException(final Identifier identifier, final Throwable cause) {
            super(identifier, cause);
        }
    }

    public static class ConnectionUnavailableException extends Exception {
        protected ConnectionUnavailableException(final Identifier identifier, final Throwable cause) {
            super(identifier, cause);
        }
    }

    /**
     * A subtype of ConnectionUnavailableException, so handlers for unavailability also catch
     * authorization and not-found failures.
     */
    public static class ConnectionNotAuthorizedOrNotFoundException extends ConnectionUnavailableException {
        protected ConnectionNotAuthorizedOrNotFoundException(final Identifier identifier, final Throwable cause) {
            super(identifier, cause);
        }
    }

}
