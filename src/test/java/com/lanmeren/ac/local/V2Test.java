/*
 * Checks V2 credential text end to end: its format and iteration floor, the round trip through
 * parsing, password matching, the older ACV2 prefix, malformed input, and wiping on destroy.
 */
package com.lanmeren.ac.local;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class V2Test {

    @Test
    void hashesStoresAndChecks() throws Exception {
        final String text = new V2("secret".toCharArray()).toString();
        // The text is ACV2.1, then the iteration count, then fields of 128 and 512 lower-case hex
        // digits, which are 64 and 256 bytes.
        assertTrue(text.matches("ACV2\\.1:\\d+:[0-9a-f]{128}:[0-9a-f]{512}"), text);
        // The second field is the iteration count, and it must be at least 600,000.
        assertTrue(Integer.parseInt(text.split(":")[1]) >= 600_000, text);
        final V2 stored = new V2(text);
        // Parsing the text and printing it again gives the identical text.
        assertEquals(text, stored.toString());
        assertTrue(stored.isEquals("secret".toCharArray()));
        // Matching is case-sensitive.
        assertFalse(stored.isEquals("Secret".toCharArray()));
    }

    @Test
    void recordUnderAcv2StillVerifies() throws Exception {
        // Building under the ACV2 version writes the older prefix, and parsing still accepts it.
        final String text = new V2(V2.CredentialVersions.ACV2, "secret".toCharArray()).toString();
        assertTrue(text.startsWith("ACV2:"), text);
        assertTrue(new V2(text).isEquals("secret".toCharArray()));
    }

    @Test
    void textNotInFourPartsRejects() throws Exception {
        final String[] hexes = new V2("".toCharArray()).toString().split(":");
        // Dropping the last field leaves three parts, and isEquals answers false instead of
        // throwing; null text gives the same result.
        assertFalse(new V2(hexes[0] + ":" + hexes[1] + ":" + hexes[2]).isEquals("".toCharArray()));
        assertFalse(new V2((String) null).isEquals("".toCharArray()));
    }

    @Test
    void destroyWipes() throws Exception {
        final V2 v2 = new V2("secret".toCharArray());
        v2.destroy();
        assertTrue(v2.isDestroyed());
        // Package access to salt and hash shows that destroy zeroes them in place and keeps their
        // lengths.
        assertArrayEquals(new byte[V2.SALT_BYTES], v2.salt);
        assertArrayEquals(new byte[V2.HASH_BYTES], v2.hash);
    }
}
