package oracle.dbtools.core.connections.helpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.ServiceLoader;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;

/**
 * This factory interface pairs helpers with connection types. This allows
 * operations that utilize connection types (updating, exporting, etc) to be
 * done without needing to alter the core functionality.
 * 
 *
 */
public interface ConnectionHelperFactory {
	/**
	 * Returns the helper type that this factory can create. The helper type
	 * listed here must correspond to the strings inside of the connection
	 * storage.
	 * 
	 * @return type that this factory can create
	 */
	String getConnectionType();

	/**
	 * Creates a new connection helper that can describe the details of this
	 * connection definition
	 * 
	 * @param ctx context holding a connection definition supported by the
	 *            type of helper and the logger for messages generated during
	 *            instantiation of the helper
	 * @return new helper instance
	 */
	ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx);

	/**
	 * Static list of all connection definition factories
	 */
	ServiceLoader<ConnectionHelperFactory> LOADER = ServiceLoader.load(ConnectionHelperFactory.class);

	/**
	 * Method used internally to find the appropriate factory from the already
	 * instantiated factories and produce the correct helper.
	 * 
	 * @param ctx context holding the connection definition to find a helper for
	 * @return helper for the given connection definition
	 */
	public static ConnectionHelper findHelper(ConnectionHelperContext ctx) {
		ConnectionHelper helper = null;

		ConnectionDefinition definition = ctx.getDefinition();
		String type = definition.getConnectionType();
		// The first factory whose type equals the definition's type wins, and later factories with
		// the same type are ignored. The match is exact and case-sensitive, and a null type
		// matches only a factory that reports null.
		for (ConnectionHelperFactory factory : LOADER) {
			if (Objects.equals(type, factory.getConnectionType())) {
				try {
					helper = factory.createConnectionHelper(ctx);
				} catch (Exception ex) {
					// Creation errors are logged, not rethrown. The loop still stops, so the
					// fallback helper is used instead of trying another factory.
					ctx.getLogger().logError("Error creating ConnectionHelper", ex);
				}
				break;
			}
		}
		// findHelper never returns null. An unknown type or a failed creation yields the fallback.
		if (helper == null) {
			helper = createFallbackHelper();
		}
		return helper;
	}

	/**
	 * The fallback returns "" for the URL and spec and has no display properties.
	 */
	public static ConnectionHelper createFallbackHelper() {
		return new ConnectionHelper() {
			@Override
			public String getURL() {
				return "";
			}

			@Override
			public String getConnectionSpec() {
				return "";
			}

			@Override
			public void completeConnectionDetails(ProductConnectDetails cd) {
			}

			@Override
			public Collection<DisplayEntry> getDisplayProperties() {
				return Collections.emptyList();
			}
		};
	}
}
