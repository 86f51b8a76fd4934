/*
 * Keeps a format string, its arguments and a locale, and runs java.util.Formatter only when
 * toString or localized is called; each call formats anew, so the text reflects the arguments as
 * they are then.
 */
package oracle.dbtools.core.io;

import java.util.Formatter;
import java.util.Locale;

/**
 * A lazily formatted string.
 * 
 */
class FormattedString
{

    private final Object[] args;
    private final String fmt;
    private final Locale locale;

    private FormattedString(Locale locale, String fmt, Object[] args)
    {
        this.fmt = fmt;
        this.args = args;
        this.locale = locale;
    }

    static FormattedString of(String fmt, Object... args)
    {
        // The default locale is read now, when the object is created, not when it is formatted.
        return of(Locale.getDefault(), fmt, args);
    }

    static FormattedString of(Locale locale, String fmt, Object... args)
    {
        return new FormattedString(locale, fmt, args);
    }

    String localized(Locale locale)
    {
        // Formats with the caller's locale and ignores the stored one.
        return new Formatter(locale).format(fmt, args)
                .toString();
    }

    @Override
    public String toString()
    {
        return new Formatter(locale).format(fmt, args)
                .toString();
    }
}
