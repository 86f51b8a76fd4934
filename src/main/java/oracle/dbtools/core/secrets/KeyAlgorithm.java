package oracle.dbtools.core.secrets;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Descriptor for the encryption algorithm used when internalizing secrets. Encapsulates
 * the cipher configuration in a single location, to yield descriptions of cipherspecs
 * and reduce the opportunity for vulnerable misconfiguration across a complex state machine.
 */
enum KeyAlgorithm {
    /**
     * 256 bits divided by 8 gives a 32-byte key.
     */
    AES_GCM("AES/GCM/NoPadding", 256/Byte.SIZE);

    private final String algorithm;
    private final int keySizeBytes;
    
    /**
     * Constructs a new cipher configuration descriptor.
     * 
     * @param algorithm The cipher algorithm and padding.
     * @param keySizeBytes The key size needed to perform the algorithm, expressed in bytes.
     */
    KeyAlgorithm(final String algorithm, final int keySizeBytes) {
        this.algorithm = algorithm;
        this.keySizeBytes = keySizeBytes;
    }
    
    /**
     * Deconstructs the algorithm variable, providing the main algorithm name.
     * 
     * @param algo The algorithm configuration to parse.
     * @return The main algorithm to use.
     */
    private static String family(String algo) {
        // Example: "AES/GCM/NoPadding" gives "AES", which is the name SecretKeySpec expects.
        int slash = algo.indexOf('/');
        if (slash == -1)
            return algo;
        return algo.substring(0, slash);
    }

    /**
     * Factory method for access to a configured instance of the cipher used for this descriptor.
     * 
     * @return A blank cipher to initialise.
     * @throws NoSuchPaddingException The padding algorithm is not available.
     * @throws NoSuchAlgorithmException Encryption is no implemented according to this descriptor.
     */
    Cipher cipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(algorithm);
    }
    
    /**
     * Produces the parameter configuration associated with this algorithm; its initialization
     * vector, used for encryption operations with this descriptor.
     * 
     * @param iv The initialization vector as a byte array.
     * @return The generated parameter specification for the given initialization vector.
     */
    AlgorithmParameterSpec parameterSpec(byte[] iv) {
        // The tag length is set from the IV length in bits. With the 16-byte IV used by Secrets,
        // this is a 128-bit tag.
        return new GCMParameterSpec(iv.length*Byte.SIZE, iv);
    }

    /**
     * Produces an encryption key inside an external method-call, using this descriptor.
     * 
     * @param entropyGenerator The source of bytes for encoding the key.
     * @return A key using this object as its algorithm, and containing key material from the entropy generator.
     */
    Key generate(Consumer<byte[]> entropyGenerator) {
        byte[] bytes = new byte[keySizeBytes()];

        try {
            // The generator must fill the whole array. The key material is wiped after toKey,
            // whether or not key creation succeeds.
            entropyGenerator.accept(bytes);
            return toKey(bytes);
        }
        finally {
            BinarySecret.erase(bytes);
        }
    }
    
    /**
     * Indicates how long the key for this algorithm is, expressed in bytes.
     * 
     * @return The number of bytes that need to be persisted in order to encode the key,
     * under this descriptor. 
     */
    int keySizeBytes() {
        return keySizeBytes;
    }
    
    /**
     * Produces an encryption key from the given raw input material.
     *
     * @param keyMaterial The artefact to use for generating an encryption key.
     * @return An encryption key composed from the algorithm and the material.
     */
    private Key toKey(byte[] keyMaterial) {
        String algoFamily = family(algorithm);
        return new SecretKeySpec(keyMaterial, algoFamily);
    }
}
