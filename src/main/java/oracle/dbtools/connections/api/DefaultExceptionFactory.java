/*
 * Builds each kind of Connections exception by calling its protected constructor, which is
 * reachable because this class shares the package. One shared, stateless instance is handed out
 * through Connections.Exception.Factory.instance().
 */
package oracle.dbtools.connections.api;

/**
 * Provides the default implementation of the exception factory.
 */
class DefaultExceptionFactory implements Connections.Exception.Factory {
    /**
     * Singleton instance.
     */
    private static final DefaultExceptionFactory INSTANCE = new DefaultExceptionFactory();
    /**
     * Returns the singleton instance
     * @return the singleton instance
     */
    static DefaultExceptionFactory instance() {
        // The instance is created eagerly when the class initializes, so every call returns the
        // same object.
        return INSTANCE;
    }

    /**
     * Constructor.
     */
    private DefaultExceptionFactory() {
    }
    @Override
    public Connections.ConnectionUnavailableException connectionUnavailable(Connections.Identifier identifier, Throwable cause) {
        return new Connections.ConnectionUnavailableException(identifier, cause);
    }
    @Override
    public Connections.ConnectionNotAuthorizedOrNotFoundException connectionNotAuthorizedOrNotFound(
            Connections.Identifier identifier, Throwable cause) {
        return new Connections.ConnectionNotAuthorizedOrNotFoundException(identifier, cause);
    }

    @Override
    public Connections.IdentifierSyntaxException identifierSyntaxException(CharSequence text, Throwable cause) {
        return new Connections.IdentifierSyntaxException( text,  cause);
    }

    @Override
    public Connections.OperationFailedException operationFailed(Connections.Identifier identifier, Throwable cause) {
        return new Connections.OperationFailedException(identifier, cause);
    }

    @Override
    public Connections.ProviderUnavailableException providerUnavailable(Connections.Identifier identifier, Throwable cause) {
        return new Connections.ProviderUnavailableException(identifier, cause);
    }

    @Override
    public Connections.ProviderUnavailableException supplierUnavailable(Connections.Identifier identifier, Throwable cause) {
        // Routes the deprecated method to providerUnavailable, the reverse of the interface
        // default that sends providerUnavailable to supplierUnavailable. Overriding both here
        // keeps the two from calling each other in a loop.
        return providerUnavailable(identifier, cause);
    }
}
