package oracle.dbtools.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Interface for logging different types of messages. The supported types of messages are
 * interactive user messages, error messages, and trace messages. How exactly these messages
 * will or won't be displayed is up to the callers of the interface.
 * 
 * This class is immutable.
 * 
 */
public class MessageLogger
{

	/*
	 * Interface for logging messages to be displayed to a user. For a CLI, this might be over STDERR.
	 * For a GUI, this might be in a popup dialog.
	 * 
	 */
	public interface InteractiveLogger
	{
		void log(String message);
	}

	/*
	 * Interface for logging errors. 
	 * 
	 */
	public interface ErrorLogger
	{
		void error(String message, Throwable cause);
	}
	
	/*
	 * Interface for tracing messages. The Level for a trace message is something documented in 
	 * java.util.logging.Level.
	 * 
	 */
	public interface TraceLogger
	{
		void trace(Level level, String message);
	}
	
	/**
	 * Builder for MessageLogger objects.
	 * 
	 */
	public static class Builder
	{

		private InteractiveLogger interactiveLogger;
		private ErrorLogger errorLogger;
		private TraceLogger traceLogger;

		private Builder()
		{
		}

		/**
		 * Copies the current loggers so a caller can replace one of them and build a new instance.
		 * The source stays unchanged.
		 */
		private Builder(MessageLogger source)
		{
			interactiveLogger = source.interactiveLogger;
			errorLogger = source.errorLogger;
			traceLogger = source.traceLogger;
		}

		public Builder interactiveLogger(InteractiveLogger interactiveLogger)
		{
			this.interactiveLogger = interactiveLogger;
			return this;
		}

		public Builder errorLogger(ErrorLogger errorLogger)
		{
			this.errorLogger = errorLogger;
			return this;
		}
		
		public Builder traceLogger(TraceLogger traceLogger)
		{
			this.traceLogger = traceLogger;
			return this;
		}

		/**
		 * The defaults are written into the builder itself, so a later build reuses them unless
		 * they are replaced.
		 */
		public MessageLogger build()
		{
			// Only the interactive logger is required. The other two fall back to
			// java.util.logging under this class's name.
			if (interactiveLogger == null)
			{
				throw new IllegalStateException("MessageLogger requires InteractiveLogger");
			}
			if (errorLogger == null)
			{
				// The default sink writes errors at WARNING, whatever the cause.
				errorLogger = MessageLogger::logDefaultError;
			}
			if (traceLogger == null)
			{
				// The default sink passes the caller's level through unchanged, so the installed
				// logging configuration decides what is shown.
				traceLogger = MessageLogger::logDefaultTrace;
			}
			return new MessageLogger(interactiveLogger, errorLogger, traceLogger);
		}
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static Builder builder(MessageLogger source)
	{
		return new Builder(source);
	}
	
	private static void logDefaultError(String msg, Throwable t)
	{
		Logger.getLogger(MessageLogger.class.getName()).log(Level.WARNING, msg, t);
	}
	
	private static void logDefaultTrace(Level level, String msg)
	{
		Logger.getLogger(MessageLogger.class.getName()).log(level, msg);
	}

	private final InteractiveLogger interactiveLogger;
	private final ErrorLogger errorLogger;
	private final TraceLogger traceLogger;
	
	private MessageLogger(InteractiveLogger interactiveLogger, ErrorLogger errorLogger, TraceLogger traceLogger)
	{
		this.interactiveLogger = interactiveLogger;
		this.errorLogger = errorLogger;
		this.traceLogger = traceLogger;
	}
	
	/**
	 * Logs a message that should be displayed to the user.
	 */
	public void logUserMessage(String msg)
	{
		this.interactiveLogger.log(msg);
	}

	/**
	 * Logs an error with its cause.
	 */
	public void logError(String msg, Throwable t)
	{
		this.errorLogger.error(msg, t);
	}

	/**
	 * Traces a message to be displayed based on a level.
	 */
	public void traceMessage(Level level, String msg)
	{
		this.traceLogger.trace(level, msg);
	}
	
	/**
	 * Traces a message to be displayed at level FINE.
	 */
	public void traceMessage(String msg)
	{
		// FINE is hidden under the default java.util.logging configuration unless it is enabled.
		this.traceMessage(Level.FINE, msg);
	}
}
