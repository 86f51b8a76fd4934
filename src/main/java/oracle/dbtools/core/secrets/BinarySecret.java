package oracle.dbtools.core.secrets;

import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * A representation of a secret that is best treated inaccessible to a memory dump or snapshot.
 * Prevents retrieval of the plain-text representation of the secret unless called with a function
 * that acts on it without lingering retention on the heap.
 */
public interface BinarySecret extends AutoCloseable {
    /**
     * Factory method that creates a new secret equivalent to the original.
     * 
     * @param existing The secret to copy.
     * @return A new copy of the input. Throws 
     * {@link SecretErasedException SecretErasedException} 
     * if the secret is destroyed.
     */
    public static BinarySecret copyOf(BinarySecret existing) {
        return BinarySecretImpl.copyOf(existing);
    }
    /**
     * Helper method that attempts to erase the secret from memory.
     * 
     * @param bytes The content to overwrite, if present.
     */
    public static void erase(byte[] bytes) {
        // A null array is ignored, and an empty array is left as it is.
        if (bytes != null) {
            int length = bytes.length;
            if (length > 0) {
                // Seeds a single zero byte. The loop below then doubles the zeroed prefix on each
                // pass, so erasing takes about log2(length) arraycopy calls rather than one write
                // per byte.
                bytes[0] = 0;
            }
            // Example with length 10: copies 1 byte to position 1, then 2 bytes to 2, then 4 bytes
            // to 4, then min(10-8, 8)=2 bytes to 8. The min keeps the last copy inside the array.
            for (int pos = 1; pos < length; pos += pos) {
                System.arraycopy(bytes, 0, bytes, pos, Math.min(length - pos, pos));
            }
        }
    }
    /**
     * Factory method for an empty secret. Represents the absence of a value.
     * 
     * @return An empty secret.
     */
    public static BinarySecret none() {
        return BinarySecretImpl.none();
    }
    /**
     * Representation of this secret as text. Outcomes described by this are the same as: {@code TextSecret.of(this)}
     * @return A representation of this object as a text secret.
     * @see TextSecret#of(BinarySecret)
     */
    default TextSecret asText() {
        // Text conversion goes through TextSecret.of, so a secret that is absent or erased becomes
        // the shared empty text secret rather than an error.
        return TextSecret.of(this);
    }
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
     * Access the plain-text content hidden within the secret. In-memory snapshots 
     * will still be capable of revealing the content, but less likely during the
     * time this method stack-frames.
     *
     * @param mapper The function accepting the plain-text content of the secret.
     * @return A result of the operation. May be {@code null}.
     * @param <T> The return type of the action.
     * @throws SecretException Throws if the secret is destroyed and {@code SecretErasedException}.
     */
    default <T> T map(Mapper<T> mapper) {
        // An absent secret returns null without calling the mapper. An erased secret still throws,
        // because the fallback is only used for the absent case.
        return mapOrElse(mapper, () -> null);
    }
    /**
     * Provides a means to access a secret together with a password, for use in authentication scenarios.
     * 
     * @param mapper The operation to perform using the password and secret content.
     * @param password An optional password passed along with the secret content. The mapper receives
     * {@code null} for the password if it is not present.
     * @return The result of performing the operation, or {@code null} if this secret is not present.
     * @param <T> The return type of the operation.
     * @throws SecretException Throws if the secret is destroyed and {@code SecretErasedException}.
     */
    <T> T map(ProtectedMapper<T> mapper, TextSecret password);
    /**
     * Retrieves a value from an action/mapping outcome, depending on whether the secret is provided.
     *
     * @param mapper The mapping to perform if this secret is present/available.
     * @param action The action to perform if this secret is absent/not present.
     * @return A result of the operation. May be {@code null}.
     * @param <T> The return type of the action.
     * @throws SecretException Throws if the secret is destroyed and {@code SecretErasedException}.
     */
    <T> T mapOrElse(Mapper<T> mapper, Callable<T> action);
    /**
     * Writes the plain-text secret content to an output stream, if the secret is present.
     * @param outputStream The destination for the secret.
     * @throws SecretException Any issues occurring during the stream-write operation.
     */
    default <T> void write(OutputStream outputStream) {
        // The callback runs only while the plaintext buffer exists. The implementation overwrites
        // that buffer after the callback returns, so the stream must have consumed the bytes by
        // then. Nothing is written when the secret is absent.
        map(plainText -> {
            outputStream.write(plainText);
            return null;
        });
    }
    /**
     * Describes handler for unencrypted byte content during retrieval events.
     * @param <T> The return type of the retrieval operation.
     */
    @FunctionalInterface
    public interface Mapper<T> {
        /**
         * Accepts the plain-text binary content of the secret to parse.
         * 
         * @param bytes The plain-text content of the secret.
         * @return The result of the mapping operation. May be {@code null}.
         * @throws Exception Any issue decoding the secret content. Includes {@code SecretErasedException}.
         */
        T apply(byte[] bytes) throws Exception;
    }
    /**
     * Describes handler for unencrypted byte content during retrieval events, during authentication with a password.
     * @param <T> The return type of the retrieval operation.
     */
    @FunctionalInterface
    public interface ProtectedMapper<T> {
        /**
         * Accepts the plain-text binary content of the secret to parse, along with an optional password.
         * 
         * @param bytes The plain-text content of the secret.
         * @param password An optional password, {@code null} if not present.
         * @return The result of the mapping operation. May be {@code null}.
         * @throws Exception Any issue decoding the secret content. Includes {@code SecretErasedException}.
         */
        T apply(byte[] bytes, char[] password) throws Exception;
    }
}
