/*
 * Draws random salts and derives PBKDF2 hashes for V2 credentials. Both methods take the algorithm
 * name as text, so an unknown name comes back as a GeneralSecurityException from the JCA lookup.
 */
package com.lanmeren.ac.local;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salt and hash functions of {@link V2}.
 */
final class LocalUtilsV2 {

    private LocalUtilsV2() {
        // just preventing the default constructor from being generated.
    }

    /**
     * @param saltAlgorithm the name of the SecureRandom algorithm
     * @param bytes         the count of bytes
     *
     * @return a new random salt
     */
    static byte[] salt(final String saltAlgorithm, final int bytes) throws GeneralSecurityException {
        // A negative count fails here with NegativeArraySizeException, and zero yields an empty
        // salt.
        final byte[] salt = new byte[bytes];
        // Looks up a new SecureRandom by name on every call; a name no provider offers throws
        // NoSuchAlgorithmException.
        SecureRandom.getInstance(saltAlgorithm).nextBytes(salt);
        return salt;
    }

    /**
     * @param secret        the secret to hash
     * @param salt          the salt
     * @param iterations    the PBKDF2 iteration count
     * @param bytes         the count of bytes to return
     * @param hashAlgorithm the name of the PBKDF2 algorithm
     *
     * @return the PBKDF2 output
     */
    static byte[] hash(final char[] secret, final byte[] salt, final int iterations, final int bytes,
        final String hashAlgorithm) throws GeneralSecurityException {
        // PBEKeySpec takes the key length in bits, so a request for 256 bytes becomes 2048 bits.
        final PBEKeySpec spec = new PBEKeySpec(secret, salt, iterations, bytes * 8);
        try {
            // getEncoded returns the derived key, with exactly the number of bytes that was
            // requested.
            return SecretKeyFactory.getInstance(hashAlgorithm).generateSecret(spec).getEncoded();
        } finally {
            // Runs even when the lookup or derivation throws, and clears the spec's copy of the
            // secret; the caller's char array is left as it is.
            spec.clearPassword();
        }
    }
}
