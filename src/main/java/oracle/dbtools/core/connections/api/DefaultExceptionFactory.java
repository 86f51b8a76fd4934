/*
 * Supplies the default exception factory, a single shared instance that builds each connection
 * exception type straight from the identifier or text and its cause, with no further wrapping.
 */
package oracle.dbtools.core.connections.api;

class DefaultExceptionFactory implements Connections.Exception.Factory {

    /**
     * Created eagerly when the class loads, so instance() always returns this same object.
     */
    private static final DefaultExceptionFactory INSTANCE = new DefaultExceptionFactory();

    static DefaultExceptionFactory instance() {
        return INSTANCE;
    }

    private DefaultExceptionFactory() {
        super();
    }

    @Override
    public Connections.ConnectionUnavailableException connectionUnavailable(final Connections.Identifier identifier, final Throwable cause) {
        return new Connections.ConnectionUnavailableException(identifier, cause);
    }

    @Override
    public Connections.ConnectionNotAuthorizedOrNotFoundException connectionNotAuthorizedOrNotFound(final Connections.Identifier identifier, final Throwable cause) {
        return new Connections.ConnectionNotAuthorizedOrNotFoundException(identifier, cause);
    }

    @Override
    public Connections.IdentifierSyntaxException identifierSyntaxException(final CharSequence text, final Throwable cause) {
        return new Connections.IdentifierSyntaxException(text, cause);
    }

    @Override
    public Connections.OperationFailedException operationFailed(final Connections.Identifier identifier, final Throwable cause) {
        return new Connections.OperationFailedException(identifier, cause);
    }

    /**
     * Overrides the interface default, which would route through the deprecated
     * supplierUnavailable; here the call goes the other way.
     */
    @Override
    public Connections.ProviderUnavailableException providerUnavailable(final Connections.Identifier identifier, final Throwable cause) {
        return new Connections.ProviderUnavailableException(identifier, cause);
    }

    @Override
    public Connections.ProviderUnavailableException supplierUnavailable(final Connections.Identifier identifier, final Throwable cause) {
        // Delegates to providerUnavailable so that both names build the same exception type;
        // because providerUnavailable is overridden above, this cannot loop back.
        return providerUnavailable(identifier, cause);
    }
}
