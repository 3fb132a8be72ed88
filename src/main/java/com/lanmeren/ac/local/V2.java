package com.lanmeren.ac.local;

import com.lanmeren.ac.ACException;
import com.lanmeren.ac.ACV;
import com.lanmeren.ac.ErrorCodes;
import com.lanmeren.ac.util.CommonUtils;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Since ACV 2
 */
@ACV(version = 2)
final class V2 implements Destroyable {

    /**
     * Sizes in bytes and the base iteration count used for encoding.
     */
    static final int    SALT_BYTES   = 64,
        HASH_BYTES   = 256,
        ITERATIONS   = 600_000;
    static final char   SEPARATOR_CHAR = ':';
    final CredentialVersions version;
    final int           iterationCount; // This value is from 600000 to 1200000
    final byte[]        salt;           // 512 bits
    final byte[]        hash;           // 2048 bits
    private boolean     destroyed;

    /**
     * Each version fixes the PBKDF2 and salt algorithm names. The version name is the first field
     * of the stored text.
     */
    enum CredentialVersions {

        /**
         * PBKDF2 with HMAC-SHA1 hashing and SHA1PRNG salt.
         */
        ACV2   ("ACV2",     "PBKDF2WithHmacSHA1",   "SHA1PRNG"),

        /**
         * PBKDF2 with HMAC-SHA256 hashing and SHA1PRNG salt; the default.
         */
        ACV2_1 ("ACV2.1",   "PBKDF2WithHmacSHA256", "SHA1PRNG");

        private final String versionName, hashAlgorithm, saltAlgorithm;

        /**
         * Create a credential version with its hash and salt algorithms.
         *
         * @param __name        the name of version, cannot be    {@code null} or empty
         * @param __hash        the hash algorithm, cannot be {@code null} or
         *                      empty
         * @param __salt        the salt algorithm, cannot be {@code null} or
         *                      empty
         */
        private CredentialVersions(final String __name, final String __hash, final String __salt) {
            versionName = __name;
            hashAlgorithm = __hash;
            saltAlgorithm = __salt;
        }

        /**
         * @return the name of version; never {@code null}
         */
        String getVersionName() {
            return versionName;
        }

        /**
         * @return the hash algorithm; never {@code null}
         */
        String getHashAlgorithm() {
            return hashAlgorithm;
        }

        /**
         * @return the salt algorithm; never {@code null}
         */
        String getSaltAlgorithm() {
            return saltAlgorithm;
        }

        /**
         * Search the specified version and return either a member of this
         * enum or the default version.
         *
         * @param versionName   the specified name of version
         *
         * @return the search result; never null
         */
        static CredentialVersions named(final String versionName) {
            // An unknown or null name falls back to the default ACV2.1 rather than failing, so a
            // record with an unrecognised prefix is hashed with HMAC-SHA256.
            return Stream.of(values()).filter(v -> v.getVersionName().equals(versionName)).findFirst().orElse(getDefault());
        }

        /**
         * @return current default version of credential.
         */
        static CredentialVersions getDefault() {
            return ACV2_1;
        }
    }

    V2() {
        version = CredentialVersions.getDefault();
        // The upper bound of nextInt is exclusive, so ITERATIONS * 2 + 1 gives counts from 600000
        // through 1200000 inclusive.
        iterationCount = ThreadLocalRandom.current().nextInt(ITERATIONS, ITERATIONS * 2 + 1);
        salt = new byte[SALT_BYTES];
        Arrays.fill(salt, (byte) 0x20);
        hash = new byte[HASH_BYTES];
        Arrays.fill(hash, (byte) 0x20);
    }

    /**
     * Create an ACV from its character version. The version of the ACV is
     * taken from the stored text, so older algorithm sets can still be
     * compared.
     *
     * @param stored        the character version of this ACV to compare, may be
     *                      {@code null} or empty
     */
    V2(final String stored) {
        // A null stored text produces the same filled instance as the no-argument constructor.
        if (null == stored) {
            version = CredentialVersions.getDefault();
            iterationCount = ThreadLocalRandom.current().nextInt(ITERATIONS, ITERATIONS * 2 + 1);
            salt = new byte[SALT_BYTES];
            Arrays.fill(salt, (byte) 0x20);
            hash = new byte[HASH_BYTES];
            Arrays.fill(hash, (byte) 0x20);
        } else {
            // The expected form is name:iterations:saltHex:hashHex, as written by toString. split
            // drops trailing empty strings, so "a:b:c:" has three parts. Any count other than four
            // is treated like a null stored text.
            final String[] part = stored.split(String.valueOf(SEPARATOR_CHAR));
            if (part.length != 4) {
                version = CredentialVersions.getDefault();
                iterationCount = ThreadLocalRandom.current().nextInt(ITERATIONS, ITERATIONS * 2 + 1);
                salt = new byte[SALT_BYTES];
                Arrays.fill(salt, (byte) 0x20);
                hash = new byte[HASH_BYTES];
                Arrays.fill(hash, (byte) 0x20);
            } else {
                version = CredentialVersions.named(part[0]);
                // The stored count is used as given, with no range check. Non-numeric text throws
                // NumberFormatException out of the constructor.
                iterationCount = Integer.parseInt(part[1]);
                salt = CommonUtils.hexToBytes(part[2].toCharArray());
                hash = CommonUtils.hexToBytes(part[3].toCharArray());
            }
        }
    }

    V2(final char[] secret)
        throws ACException {
        this(CredentialVersions.getDefault(), secret);
    }

    /**
     * Hashes a new secret under a fresh salt from the version's salt algorithm. Any
     * GeneralSecurityException is rethrown as ACException WAC11001.
     */
    V2(final CredentialVersions version, final char[] secret)
        throws ACException {
        try {
            this.version    = version;
            iterationCount  = ThreadLocalRandom.current().nextInt(ITERATIONS, ITERATIONS * 2 + 1);
            salt            = LocalUtilsV2.salt(this.version.getSaltAlgorithm(), SALT_BYTES);
            hash            = LocalUtilsV2.hash(secret, salt, iterationCount, HASH_BYTES, this.version.getHashAlgorithm());
        } catch (GeneralSecurityException e) {
            throw new ACException(e, ErrorCodes.WAC11001, e.getMessage());
        }
    }

    /**
     * Rehashes the candidate with the stored salt, iteration count and version algorithm, so
     * records made under ACV2 still verify. slowEquals then compares the two hashes.
     */
    final boolean isEquals(final char[] secret) throws ACException {
        try {
            final byte[] target = LocalUtilsV2.hash(secret, salt, iterationCount, HASH_BYTES, version.getHashAlgorithm());
            return CommonUtils.slowEquals(hash, target);
        } catch (GeneralSecurityException e) {
            throw new ACException(e, ErrorCodes.WAC11001, e.getMessage());
        }
    }

    @Override
    public final String toString() {
        // The fields are joined by SEPARATOR_CHAR in the order the String constructor parses them.
        // With two hex digits per byte, the 64-byte salt and 256-byte hash become 128 and 512
        // characters.
        return version.getVersionName() + SEPARATOR_CHAR + iterationCount + SEPARATOR_CHAR + CommonUtils.bytesToHex(salt) + SEPARATOR_CHAR + CommonUtils.bytesToHex(hash);
    }

    @Override
    public void destroy() throws DestroyFailedException {
        // Clears hash and salt through CommonUtils.wipe and marks the instance destroyed. isEquals
        // and toString do not consult this flag.
        CommonUtils.wipe(hash);
        CommonUtils.wipe(salt);
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
