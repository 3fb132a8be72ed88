/*
 * Converts between bytes and hex text, compares byte arrays and zeroes them; each method delegates
 * to a single JDK call and keeps no state.
 */
package com.lanmeren.ac.util;

import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * CommonUtils provides utility methods for bytes and their hex text.
 */
public final class CommonUtils {

  private CommonUtils() {
    // just preventing the default constructor from being generated.
  }

  /**
   * Decode hex text, two digits a byte.
   *
   * @param hex the specified hex digits
   * @return the decoded bytes
   * @throws IllegalArgumentException if the text is not an even count of hex digits
   */
  public static byte[] hexToBytes(char[] hex) {
    // Wrapping the array in a CharBuffer reads the digits without building a String. Digits of
    // either case parse, so "0aFF" yields {0x0A, (byte) 0xFF}.
    return HexFormat.of().parseHex(CharBuffer.wrap(hex));
  }

  /**
   * Encode bytes as lower-case hex text, two digits a byte.
   *
   * @param bytes the specified bytes
   * @return the hex text
   */
  public static String bytesToHex(byte[] bytes) {
    // Always writes two lower-case digits per byte, so {10, -1} becomes "0aff" and an empty array
    // becomes "".
    return HexFormat.of().formatHex(bytes);
  }

  /**
   * Compare two arrays in a time that does not depend on where they differ.
   *
   * @param a the one array
   * @param b the other array
   * @return true if both hold the same bytes, otherwise false
   */
  public static boolean slowEquals(byte[] a, byte[] b) {
    // Arrays of different lengths are unequal. Two null references compare equal, but a null
    // compared with an array does not.
    return MessageDigest.isEqual(a, b);
  }

  /**
   * Overwrite the specified array with zeros.
   *
   * @param bytes the specified array
   */
  public static void wipe(byte[] bytes) {
    // The array keeps its length; passing null throws NullPointerException.
    Arrays.fill(bytes, (byte) 0);
  }

}
