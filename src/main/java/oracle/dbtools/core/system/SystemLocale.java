/*
 * Derives a Locale from the user.* entries of a property map. It picks the parts, drops the null
 * or blank ones, joins the rest with hyphens into a language tag and parses that tag with
 * Locale.forLanguageTag. The map is held by reference and read again on each call to locale(), so
 * later changes to it are seen.
 */
package oracle.dbtools.core.system;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class SystemLocale {

    private final Map<String, String> properties;

    private SystemLocale(Map<String, String> properties) {
        this.properties = properties;
    }
    
    public static SystemLocale of(Map<String, String> properties) {
        return new SystemLocale(properties);
    }
    
    /**
     * Build the locale from the user system properties. {@code user.region}, in the format
     * {@code [country]_[variant]}, takes precedence over {@code user.script},
     * {@code user.country} and {@code user.variant}.
     *
     * @return the locale described by the system properties.
     */
    public Locale locale() {
        final Map<String, String> props = this.properties;

        // Without user.language the tag starts with en, so an empty map gives the English locale.
        final String language = props.getOrDefault("user.language", "en");
        final String region = props.get("user.region");

        final String country;
        final String variant;
        final String script;
        if (region != null) {
            // A region of US_POSIX splits into country US and variant POSIX, while a region with
            // no underscore is used whole as the country.
            int underscore = region.indexOf('_');
            if (underscore >= 0) {
                country = region.substring(0, underscore);
                variant = region.substring(underscore + 1);
            } else {
                country = region;
                variant = null;
            }
            script = null;
        } else {
            script = props.get("user.script");
            country = props.get("user.country");
            variant = props.get("user.variant");
        }

        // With language en and region GB the parts reduce to en and GB, so the tag is en-GB.
        final List<String> localeComponents = Stream.of(language, script, country, variant)
                .filter(v -> v != null && !v.isBlank())
                .collect(Collectors.toList());
        final String languageTag = String.join("-", localeComponents);
        return Locale.forLanguageTag(languageTag);
    }
}
