package oracle.dbtools.core.secrets;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A representation of a secret that is treated inaccessible to a memory dump or snapshot.
 * Prevents retrieval of the plain-text representation of the secret unless called with a function
 * that acts on it without lingering retention on the heap. For character-based secrets, this
 * differs from {@code BinarySecret} in that the content is handed out as decoded characters.
 */
public interface TextSecret extends AutoCloseable {
    /**
     * Factory method that creates a new secret equivalent to the original.
     * 
     * @param existing The secret to copy.
     * @return A new copy of the input. Throws 
     * {@link SecretErasedException SecretErasedException} 
     * if the secret is destroyed.
     */
    public static TextSecret copyOf(TextSecret existing) {
        if (existing == null) {
            return TextSecret.none();
        }
        
        // The result shares the underlying binary secret rather than copying it, so closing one
        // closes both. An absent or erased source gives none().
        return TextSecret.of(existing.asSecret());
    }
    /**
     * Helper method that attempts to erase the secret from memory.
     * 
     * @param chars The character content to erase.
     */
    public static void erase(char[] chars) {
        if (chars != null) {
            int length = chars.length;
            if (length > 0) {
                chars[0] = '\0';
            }
            // This uses the same doubling fill as BinarySecret.erase: each pass copies the zeroed
            // prefix onto the next block.
            for (int pos = 1; pos < length; pos += pos) {
                System.arraycopy(chars, 0, chars, pos, Math.min(length - pos, pos));
            }
        }
    }
    /**
     * Factory method for an empty secret. Represents the absence of a value.
     * 
     * @return An empty secret.
     */
    public static TextSecret none() {
        return TextSecretImpl.none();
    }
    /**
     * Builds a text secret from the binary value. Returns an empty secret if the binary
     * secret is absent or not present.
     * 
     * @param secret The secret to internalize. (Erase is not implied.)
     * @return A text-based secret representing the binary secret input.
     * @see BinarySecret#asText()
     */
    public static TextSecret of(BinarySecret secret) {
        return TextSecretImpl.of(secret);
    }
    /**
     * Representation of this secret in its underlying binary form.
     * 
     * @return The binary secret backing this text secret.
     */
    BinarySecret asSecret();
    /**
     * Empties the secret from memory. The secret will no longer be present and attempted
     * access will result in an instance {@code SecretErasedException}.
     */
    @Override
    void close();
    /**
     * Flag indicating whether plain-text content is available.
     * 
     * @return {@code true} if the secret is provided, but only while not erased.
     * {@code false} otherwise due to erasure or absence.
     */
    boolean isPresent();
    /**
     * Provides a means to access and modify the decoded plain-text content hidden within the secret. In-memory
     * snapshots will still be capable of revealing the content, but the secret-content is not retained
     * on the heap outside of the time this method stack-frames.
     *
     * @param <T> The return type of the action.
     * @param mapper The function accepting the plain-text content of the secret.
     * @return A result of the operation. May be {@code null}.
     * @throws SecretException Throws if the secret is destroyed and {@code SecretErasedException}.
     */
    default <T> T map(Mapper<T> mapper) {
        BinarySecret secret = asSecret();

        return secret.map(bytes -> {
            // The bytes argument is ignored and a second decryption is made to get the characters.
            // This fails if the secret is erased between the two calls.
            char[] text = secret.map(TextSecretImpl::asCharacters);
            
            try {
                return mapper.apply(text);
            }
            finally {
                // The decoded characters are wiped after the mapper returns. A mapper must copy
                // anything it needs to keep.
                TextSecret.erase(text);
            }
        });
    }
    /**
     * Retrieves a value from an action/mapping outcome, depending on whether the secret is provided.
     *
     * @param <T> The return type of the action.
     * @param mapper The mapping to perform if this secret is present/available.
     * @param action The action to perform if this secret is absent/not present.
     * @return A result of the operation. May be {@code null}.
     * @throws SecretException Throws if the secret is destroyed and {@code SecretErasedException}.
     */
    default <T> T mapOrElse(Mapper<T> mapper, Callable<T> action) {
        BinarySecret secret = asSecret();

        return secret.mapOrElse(bytes -> {
            char[] text = secret.map(TextSecretImpl::asCharacters);
            
            try {
                return mapper.apply(text);
            }
            finally {
                erase(text);
            }
        }, action);
    }

    /**
     * Applies this secret to a string-accepting handler, if and only if the secret is present.
     * Provides a means to support secret-passing to API's without compromising the unsecured
     * lifetime of the content.
     * @param setter The operation to perform using the plain-text content of the secret.
     * @throws SecretException Any issues occurring during the operation, or if the secret is erased.
     */
    default void set(Setter<String> setter) {
        map(text -> {
            // A String cannot be wiped, so this copy stays on the heap until it is garbage
            // collected.
            String string = new String(text);
            setter.accept(string);
            return null;
        });
    }
    /**
     * Applies this secret to a character-array accepting handler, if and only if the secret is present. Provides
     * a means to support secret-passing to API's without compromising the unsecured lifetime
     * of the original content. Optionally, you can set the duplicate flag, which duplicates the
     * entire character array.
     * 
     * @param setter The operation to perform using the plain-text content of the secret.
     * @param duplicate Flag indicating whether to duplicate the buffer. <strong>Do not use this
     * unless there is good reason, as it inflates the amount of space taken by in-memory snapshots.</strong>
     * @throws SecretException Any issues occurring during the operation, or if the secret is erased.
     */
    default void setChars(Setter<char[]> setter, boolean duplicate) {
        map(text -> {
            // When duplicate is false, the setter receives the buffer that is wiped when the call
            // returns.
            char[] copy = duplicate ? Arrays.copyOf(text, text.length) : text;
            setter.accept(copy);
            return null;
        });
    }
    /**
     * Describes handler for unencrypted character-array content during retrieval events. Accepts character-array
     * data and returns an object explaining how the operation itself behaved.
     * @param <T> The return type of the retrieval operation.
     */
    @FunctionalInterface
    public interface Mapper<T> {
        /**
         * Accepts the plain-text character data of the secret to parse.
         * 
         * @param chars The plain-text content of the secret.
         * @return The result of the mapping operation. May be {@code null}.
         * @throws Exception Any issue decoding the secret content. Includes {@code SecretErasedException}.
         */
        T apply(char[] chars) throws Exception;
    }
    /**
     * Describes handler for unencrypted character-array content during retrieval events. Accepts an instance of 
     * secret data and does something unspecific with it. Unlike the {@code Mapper} method, this provides a means
     * to use-and-destroy content outside of consideration as a result.
     * 
     * @param <T> The type of value expected to be passed into the method.
     */
    @FunctionalInterface
    public interface Setter<T> {
        /**
         * Accepts the secret values, as plain-text data.
         *
         * @param value The plain-text content to use as the secret value.
         * @throws Exception Any issue applying the value.
         */
        void accept(T value) throws Exception;
    }
}
