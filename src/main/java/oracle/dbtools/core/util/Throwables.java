package oracle.dbtools.core.util;

/**
 * Helpers for reporting throwables.
 */
public class Throwables
{
	/**
	 * The text to report for an error: its message, or its class name when it has none.
	 */
	public static String message(Throwable error)
	{
		String message = error.getLocalizedMessage();
		// The result is never null; an empty message is returned as it is.
		return message != null ? message : error.getClass().getName();
	}
}
