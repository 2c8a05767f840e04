package com.norritec.shared.common;

import java.util.Locale;

/**
 * 
 * PasswordEncoder - This is encoding/decoding utility for encodidng/decoding user password.
 * 
 */
public final class PasswordEncoder {
  /* ***************************** Variables *********************** */
  
  private static final double MAX_ASCI = 255d;
  private static final int HEX_BASE = 16;
  private static final String EMPTY = "";
  private static final String FIX_USER = "internaluser";

  /* *************************** Functions ************************* */
  private PasswordEncoder() {
  }

  /**
   * Encode the password. If something happens, return empty string. 
   * @param pPassword
   * @return the encoded password
   */
  public static String encode(String pPassword) {
    try {
      return encode(FIX_USER, pPassword);
    } catch (Throwable e) {
      // Make it silent
    }
    return EMPTY;
  }

  /**
   * encode the password using internal algorithm.
   * @param user
   * @param password
   * @return the encoded password
   */
  private static String encode(String user, String password) {
    String hexChunk = " ";
    int rotate = getRotate(user);
    String rotateHex = Integer.toHexString(rotate);

    if (rotateHex.length() == 1) {
      rotateHex = "0" + hexChunk;
    }

    String encoded = rotateHex;

    for (int i = 0; i < password.length(); i++) {
      char oneChar = password.charAt(i);
      int numValue = oneChar - rotate;

      if (numValue < 0) {
        numValue = numValue + (int) MAX_ASCI;
      }

      hexChunk = Long.toHexString(numValue);
      if (hexChunk.length() == 1) {
        hexChunk = "0" + hexChunk;
		  }
      encoded = encoded + hexChunk;
    }

    String encodedValue = encoded + rotateHex;

    return encodedValue.toUpperCase(Locale.ENGLISH);
  }

  /**
   * decode the password using internal algorithm. Return empty string if it fails.
   * 
   * @param codedPassword
   * @return the decoded password
   */
  public static String decode(String codedPassword) {
    try {
      return decodePassword(FIX_USER, codedPassword);
    } catch (Throwable e) {
      // Make it silent
    }
    return EMPTY;
  }

  /**
   * decoding password using internal algorithm.
   * 
   * @param userId
   * @param inCodedString
   * @return the decoded password
   */
  private static String decodePassword(String userId, String inCodedString) {
    String decodedValue = EMPTY;
    int numValue = 0;
    int rotate = getRotate(userId);
    String rotateHex = Integer.toHexString(rotate);

    if (rotateHex.length() == 1) {
      rotateHex = "0 ";
    }
    String codedString = inCodedString.substring(rotateHex.length(), inCodedString.length()
        - rotateHex.length());

    for (int i = 0; i < codedString.length(); i = i + 2) {
      String twoChar = codedString.substring(i, i + 2);
      numValue = hexToNum(twoChar);

      numValue = numValue + rotate;

      if (numValue > (int) MAX_ASCI) {
        numValue = numValue - (int) MAX_ASCI;
      }

      decodedValue = decodedValue + (char) numValue;
    }

    return decodedValue;
  }

  /**
   * Get the internal number for rotating the place.
   * 
   * @param pUser
   * @return the rotation amount
   */
  private static int getRotate(String pUser) {

    double rotate = 0;

    /* loop the user bytes, compute the number */
    byte[] bytes = pUser.getBytes();
    for (int i = 0; i < pUser.length(); i++) {
      rotate += bytes[i];
    }

    /* reduce the sum to the range of 255 */
    rotate = Math.IEEEremainder(rotate, MAX_ASCI);

    return (int) rotate;

  }

  /**
   * hexDigit - convert a hex digit to an integer number
   * 
   * @param hexDigit - hex digit
   * @return the digit value
   */
  private static int hexDigit(char hexDigit) {
    if (hexDigit >= 'A') {
      /* process char */
      return hexDigit - 55;
    } else {
      /* process number */
      return hexDigit - '0';
    }
  }

  /**
   * hexToNum - convert a two hex number to an integer number
   * 
   * @param oHexValue
   * @return the numeric value
   */
  private static int hexToNum(String oHexValue) {
    char[] hexChars = oHexValue.toCharArray();

    /* assume this have two hex digit only */
    int firstDigit = hexDigit(hexChars[0]);
    int secondDigit = hexDigit(hexChars[1]);

    int numberValue = HEX_BASE * firstDigit + secondDigit;

    return numberValue;
  }
}
