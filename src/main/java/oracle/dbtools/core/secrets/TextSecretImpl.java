package oracle.dbtools.core.secrets;

import java.util.Arrays;

import oracle.dbtools.core.text.Text;

/**
 * Implementation detailing the ability for the secured text contents to be decoded externally,
 * prior to permitting work with the contents programmatically. The {@code TextSecret}
 * objects provide the text equivalent of {@code BinarySecret} objects, decoding raw values
 * only when required.
 */
class TextSecretImpl implements TextSecret {
    /**
     * This wraps the shared empty binary secret, so closing it has no effect.
     */
    private static final TextSecret NONE = new TextSecretImpl(BinarySecret.none());

    private final BinarySecret secret;

    TextSecretImpl(BinarySecret secret) {
        this.secret = secret;
    }

    /**
     * Provides access to the shared empty secret instance.
     * 
     * @return A blank secret.
     */
    public static TextSecret none() {
        return NONE;
    }

    /**
     * Creates a new secret, dependent on whether the binary value provided 
     * is itself present.
     *
     * @param secret The binary secret provided.
     * @return A text-based secret, or an empty secret if the input is absent or not present.
     * @see BinarySecret#asText()
     */
    static TextSecret of(BinarySecret secret) {
        // Erased and absent inputs both become none(). The present input is kept by reference, so
        // closing the text secret closes it too.
        if (secret != null && secret.isPresent()) {
            return new TextSecretImpl(secret);
        }
        return none();
    }

    /**
     * Converts the byte-array to a characters-equivalent value.
     * 
     * @param content The raw value to decode.
     * @return The characters value represented by the content.
     */
    static char[] asCharacters(byte[] content) {
        // Decoding is delegated to Text.decode. The caller is responsible for wiping the returned
        // array.
        return Text.decode(content);
    }

    @Override
    public BinarySecret asSecret() {
        return secret;
    }

    @Override
    public void close() {
        secret.close();
    }

    @Override
    public boolean isPresent() {
        return secret.isPresent();
    }

    @Override
    public void set(Setter<String> setter) {
        map(text -> {
            String string = new String(text);
            setter.accept(string);
            return null;
        });
    }

    @Override
    public void setChars(Setter<char[]> setter, boolean duplicate) {
        map(text -> {
            char[] copy = duplicate ? Arrays.copyOf(text, text.length) : text;
            setter.accept(copy);
            return null;
        });
    }

    @Override
    public int hashCode() {
        // The text secret shares its hash and its equality with the binary secret it wraps, so the
        // two stay consistent.
        return secret.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof TextSecretImpl))
            return false;

        TextSecretImpl secret = (TextSecretImpl) o;

        return this.secret.equals(secret.secret);
    }
}
