package oracle.dbtools.connections.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Provides access to connections.
 * This interface is the primary entry point of the Connection API, and provides 
 * the ability to performs other operation such as 
 * {@linkplain #resolve(oracle.dbtools.connections.api.Connections.Identifier)
 * resolving} connections, or converting from {@linkplain #identifier(java.lang.CharSequence) 
 * character sequences to identifiers}
 */
public interface Connections {
    /**
     * Processes an operation.
     * This interface is the functional interface type to be used by calls to 
     * the {@link Provider#execute(oracle.dbtools.connections.api.Connections.Operation) }
     * method.
     */
    public interface Operation {
        /**
         * Processes an operation against the supplied connection
         * @param connection the connection used for the operation
         * @throws SQLException 
         */
        void accept(Connection connection) throws SQLException;
        
        /**
         * Provides a composite operation.
         * @param after the operation to execute once this one completes
         * @return the composite operation
         */
        default Operation andThen(Operation after) {
            // A null follow-up is rejected here, when the composite is built, rather than later
            // when it runs against a connection.
            Objects.requireNonNull(after);
            return (Connection connection) -> {
                // Both steps share the same connection in order; if the first throws, the second
                // is skipped and the exception propagates unchanged.
                accept(connection); after.accept(connection);
            };
        }
    }
    /**
     * Supplies connections for a single connection identifier.
     */
    public static abstract class Provider implements Supplier<Connection> {
        /**
         * Indicates the connection provider's identifier
         * This returns the connection identifier used to create the provider
         * @return the connection's identifier.
         */
        public Identifier identifier() {
            return identifier;
        }
        /*
         * Indicates the exception factory used by the provider
         * @return the exception factory
         */
        protected Exception.Factory errorFactory() {
            return errorFactory;
        }
        /**
         * Obtains a connection.
         * @return the connection
         * @throws ConnectionUnavailableException if connection to the underlying 
         * data source fails
         */
        @Override
        public abstract Connection get() throws ConnectionUnavailableException;
        /**
         * Executes an operation.
         * This method obtains a connection, runs the operation against it and
         * closes the connection afterwards.
         * 
         * @param operation the operation to execute
         * @throws OperationFailedException if the operation fails with an {@link SQLException}
         */
        public void execute(Operation operation) {
            // The connection is closed on every path, including when the operation throws, because
            // it is obtained in try-with-resources.
            try (Connection connection = get()) {
                operation.accept(connection);
            } catch (SQLException e) {
                // Only SQLException is wrapped, including one thrown by close(); unchecked
                // exceptions such as ConnectionUnavailableException from get() pass through
                // unwrapped.
                throw errorFactory.operationFailed(identifier(), e);
            }
        }
        /**
         * Default constructor.
         * This default constructor will use the standard exception factory.
         * @param identifier  the connection's identifier
         */
        protected Provider(Identifier identifier) {
            // Delegates so that both constructors share one assignment path; the factory is the
            // shared default singleton.
            this(identifier, Exception.Factory.instance());
        }
        /**
         * Constructor.
         * This constructor is protected and used internally.
         * @param identifier the connection's identifier.
         * @param errorFactory the exception factory.
         */
        protected Provider(Identifier identifier, Exception.Factory errorFactory) {
            // Neither argument is checked for null; a null factory surfaces only when execute()
            // hits an SQLException.
            this.identifier = identifier;
            this.errorFactory = errorFactory;
        }
        /**
         * The connection's identifier.
         */
        private final Identifier identifier;
        /*
         * The exception factory.
         */
        private final Exception.Factory errorFactory;
    }
    /**
     * Provides the ability to resolve connections against an identifier.
     */
    public interface Resolver {
        /**
         * Obtains the connection provider for the supplied connection identifier.
         * @param identifier the identifier of the connection to obtain
         * @return the connection provider
         * @throws ProviderUnavailableException 
         */
        public Provider resolve(Identifier identifier) throws ProviderUnavailableException;
    }
    /**
     * Provides the ability to transform a character sequence to an identifier.
     */
    public interface Identifier {
        /**
         * Indicates the identifier's hashCode.
         * @return the hash code, which should be constant
         */
        @Override
        int hashCode();
        /**
         * Compares equality
         * @param other the identifier to compare to.
         * @return {@code true} if the objects are equivalent
         */
        @Override
        boolean equals(Object other); 
    }
    /**
     * Base class for any exception thrown by a connection object.
     * This class presents the identifier from which the error or exception was thrown.
     */
    public static abstract class Exception extends IllegalStateException {
        /**
         * Provides the ability to create error objects
         */
        public interface Factory {
            /**
             * Obtains the default exception factory
             * @return the default exception factory
             */
            static Factory instance() {
                // Every call returns the same shared instance.
                return DefaultExceptionFactory.instance();
            }
            /**
             * Indicates the new connection unavailable error
             * @param identifier
             * @param cause
             * @return 
             */
            ConnectionUnavailableException connectionUnavailable(Identifier identifier, Throwable cause);
            /**
             * Indicates the new connection not found or not authorized error
             * @param identifier
             * @param cause
             * @return 
             */
            default ConnectionNotAuthorizedOrNotFoundException connectionNotAuthorizedOrNotFound(
                    Identifier identifier, Throwable cause) {
                return new ConnectionNotAuthorizedOrNotFoundException(identifier, cause);
            }
            /**
             * Indicates the new identifier syntax error
             * @param identifier
             * @param cause
             * @return 
             */
            IdentifierSyntaxException identifierSyntaxException(CharSequence identifier, Throwable cause);
            /**
             * Indicates the new operation failed error
             * @param identifier
             * @param cause
             * @return 
             */
            OperationFailedException operationFailed(Identifier identifier, Throwable cause);
            /**
             * Indicates the new provider unavailable error
             * @param identifier
             * @param cause
             * @return 
             */
            default ProviderUnavailableException providerUnavailable(Identifier identifier, Throwable cause) {
                // Routes to the deprecated method so that factories which implement only
                // supplierUnavailable keep working through the new name.
                return supplierUnavailable(identifier, cause);
            }
            /**
             * Indicates the new provider unavailable error
             * @param identifier
             * @param cause
             * @return 
             * @deprecated instead use {@link #providerUnavailable(Identifier, Throwable)}
             */
            @Deprecated()
            ProviderUnavailableException supplierUnavailable(Identifier identifier, Throwable cause);
        }
        /**
         * The identifier that resulted in the error or exception.
         */
        private final Identifier identifier;
        /**
         * Constructor.
         * @param identifier the identifier that resulted in the error or exception.
         * @param cause 
         */
        protected Exception(Identifier identifier, Throwable cause) {
            // The cause becomes the exception's cause and, with no explicit message, also supplies
            // the default message.
            super(cause);
            this.identifier = identifier;
        }
        /**
         * Obtains the identifier that resulted in the error or exception.
         * @return the identifier that resulted in the error or exception.
         */
        public Identifier identifier() {
            return identifier;
        }
    }
    /**
     * Provides an error object to be thrown on an error obtaining the provider.
     * This error is thrown for exceptions thrown by 
     * {@link Resolver#resolve(oracle.dbtools.connections.api.Connections.Identifier) } 
     */
    public static class ProviderUnavailableException extends Exception {
        /**
         * Constructor.
         * Internally only.
         * @param identifier
         * @param cause 
         */
        protected ProviderUnavailableException(Identifier identifier, Throwable cause) {
            super(identifier, cause);
        }
    }
    /**
     * Provides an error object to be thrown on an error obtaining a connection.
     */
    public static class ConnectionUnavailableException extends Exception {
        /**
         * Constructor.
         * Should not be invoked externally.
         * @param identifier
         * @param cause 
         */
        protected ConnectionUnavailableException(Identifier identifier, Throwable cause) {
            super(identifier, cause);
        }
    }
    /**
     * Provides an error object to be thrown on a authorization or unexpected 
     * connection error.
     * This error is an {@code IllegalStateException}.
     * 
     * Subclass of {@link ConnectionUnavailableException}.
     * 
     */
    public static class ConnectionNotAuthorizedOrNotFoundException  extends ConnectionUnavailableException {
        /**
         * Constructor.
         * Should not be invoked externally.
         * @param identifier
         * @param cause 
         */
        protected ConnectionNotAuthorizedOrNotFoundException(Identifier identifier, Throwable cause) {
            super(identifier, cause);
        }

    }
    /**
     * Provides an error object to be thrown on an invalid identifier being
     * passed to this factory.
     * This error is an {@code IllegalArgumentException}.
     */
    public static class IdentifierSyntaxException extends IllegalArgumentException {
        /**
         * The invalid identifier text.
         */
        private final CharSequence text;
        /**
         * Constructor.
         * This should not be invoked externally.
         * @param text the invalid text
         * @param cause 
         */
        protected IdentifierSyntaxException(CharSequence text, Throwable cause) {
            super(cause);
            this.text = text;
        }
        /**
         * Provides the error text
         * @return a string of the form {@code "Invalid Identifier Syntax: "} + text().
         */
        @Override
        public String getMessage() {
            // Built on every call from the stored text, so a null text yields the word null in the
            // message.
            return "Invalid Identifier Syntax: " + text();
        }
        /**
         * Provides the invalid identifier text.
         * @return the invalid identifier text
         */
        public CharSequence text() {
            return text;
        }
    }
    /**
     * Provides an error object to be thrown when invoking an operation fails.
     * This error is thrown for SQL exceptions raised while executing an operation.
     */
    public static class OperationFailedException  extends Exception {
        /**
         * Constructor.
         * This should not be constructed outside of this class.
         * @param identifier
         * @param cause 
         */
        protected OperationFailedException(Identifier identifier, Throwable cause) {
            super(identifier, cause);
        }
    }
    /**
     * Provides the connection resolver to use.
     * @return the resolver
     */
    public abstract Resolver resolver();
    /**
     * Obtains identifier from a character sequence.
     * 
     * @throws IdentifierSyntaxException if the text is not a valid identifier
     * @param text the identifier text to use.
     * @return the identifier.
     */
    public Connections.Identifier identifier(CharSequence text) throws IdentifierSyntaxException;
    /**
     * Resolves the passed identifier into the appropriate provider object.
     * @throws ProviderUnavailableException
     * @param identifier the identifier object, which should not be {@code null}.
     * @return the provider.
     */
    public default Provider resolve(Identifier identifier)  throws ProviderUnavailableException {
        return resolver().resolve(identifier);
    }
    /**
     * Obtains the connection provider associated with the passed identifier.
     * @param identifier the identifier to use.
     * @return the provider, or {@code null} if no identifier was obtained from the text.
     * @throws NullPointerException if identifier is {@code null}
     * @throws ProviderUnavailableException the specified connection is not
     * available, or the user does not exist.
     */
    public default Provider resolve(CharSequence identifier) throws ProviderUnavailableException {
        // A null text is rejected before parsing; only a null returned by identifier() gives a
        // null provider.
        Objects.requireNonNull(identifier);
        Identifier id = identifier(identifier);
        // A null identifier is passed back as a null provider rather than handed to the resolver.
        if (id == null) {
            return null;
        }
        return resolver().resolve(id);
    }
}
