package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.util.MessageLogger;

/**
 * A context for initializing ConnectionHelper objects
 * 
 *
 */
public final class ConnectionHelperContext {
	public static final class Builder {

		private ConnectionDefinition definition;
		private MessageLogger logger;

		/**
		 * The builder is reachable only through builder() or of(). The definition is stored
		 * without a null check.
		 */
		private Builder(ConnectionDefinition definition) {
			this.definition = definition;
		}

		public Builder logger(MessageLogger logger) {
			this.logger = logger;
			return this;
		}

		public ConnectionHelperContext build() {
			return new ConnectionHelperContext(this);
		}
	}

	/**
	 * Creates a connection helper context builder using the required connection
	 * definition.
	 * 
	 * @param definition connection definition
	 * @return builder to specify extra connection properties and build a
	 *         connection helper context.
	 */
	public static Builder builder(ConnectionDefinition definition) {
		return new Builder(definition);
	}

	/**
	 * Helper method to quickly create a Connection Helper Context using the
	 * minimum required.
	 * 
	 * @param definition Connection definition
	 * @param logger Message logger, a console logger is used when null
	 * @return Context to pass into a connection helper factory method
	 */
	public static ConnectionHelperContext of(ConnectionDefinition definition, MessageLogger logger) {
		// This is the same as builder(definition).logger(logger).build(), so a null logger gets
		// the console default.
		return new Builder(definition).logger(logger).build();
	}

	private final ConnectionDefinition definition;
	private final MessageLogger logger;

	/**
	 * When no logger was given, a console logger writing to System.out is used. getLogger
	 * therefore never returns null.
	 */
	private ConnectionHelperContext(Builder builder) {
		definition = builder.definition;
		if (builder.logger == null) {
			logger = MessageLogger.builder().interactiveLogger(System.out::println).build();
		} else {
			logger = builder.logger;
		}
	}

	public ConnectionDefinition getDefinition() {
		return definition;
	}

	public MessageLogger getLogger() {
		return logger;
	}
}
