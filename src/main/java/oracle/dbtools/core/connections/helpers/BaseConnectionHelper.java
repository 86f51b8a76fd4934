package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.util.MessageLogger;

/**
 * Subclasses get the definition and logger from the context. A context built by
 * ConnectionHelperContext always carries a non-null logger.
 */
public abstract class BaseConnectionHelper implements ConnectionHelper {
	protected final ConnectionDefinition definition;
	protected final MessageLogger logger;
	
	
	/**
	 * Check if the given character sequence has any length
	 * @param cs character sequence to check
	 * @return true if it is not null and not empty
	 */
	protected static boolean hasLength(CharSequence cs) {
		return cs != null && cs.length() > 0;
	}

	protected BaseConnectionHelper(ConnectionHelperContext ctx) {
		definition = ctx.getDefinition();
		logger = ctx.getLogger();
	}

	protected static DisplayEntry createDisplayEntry(String key, String value) {
		return createDisplayEntry(key, value, false);
	}

	protected static DisplayEntry createDisplayEntry(String key, String value, boolean useNewLine) {
		// A null value is shown as an empty string, so the output never reads "null".
		return ConnectionHelper.displayEntry(key, value != null ? value : "", useNewLine);
	}

	public static String getUsername(ConnectionDefinition definition) {
		return definition.getDbtoolsProperties().getProperty("userName");
	}

	public static String getDbtoolsProperty(ConnectionDefinition definition, String property) {
		return definition.getDbtoolsProperties().getProperty(property);
	}
}
