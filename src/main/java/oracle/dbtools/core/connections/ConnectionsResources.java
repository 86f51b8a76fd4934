/*
 * Looks up localized text in a resource bundle named after this class, loaded once for the default
 * locale through this class's loader. format fills MessageFormat placeholders in the text it
 * finds.
 */
package oracle.dbtools.core.connections;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ConnectionsResources {

    /* * * * * * * * *
     * Static Support
     * * * * * * * * */

    private static final ConnectionsResources INSTANCE = new ConnectionsResources();

    public static String format(final String key, final Object... formatArgs) {
        return MessageFormat.format(INSTANCE.get(key), formatArgs);
    }

    public static String getString(final String key) {
        return INSTANCE.get(key);
    }

    /* * * * * * *
     * Non-static
     * * * * * * */

    private final ResourceBundle bundle = ResourceBundle.getBundle(
            ConnectionsResources.class.getName(),
            Locale.getDefault(),
            ConnectionsResources.class.getClassLoader()
    );

    private ConnectionsResources() {
        super();
    }

    private String get(final String key) {
        String value;
        try {
            value = bundle.getString(key);
        } catch (MissingResourceException ex) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing, so
            // "title" becomes "!title!".
            value = '!' + key + '!';
        }
        return value;
    }
}
