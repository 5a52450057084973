/*
 * Decodes Base64 text that uses the '+' and '/' alphabet with '=' padding into bytes. The static
 * block builds the lookup tables once. decode then removes whitespace from the input in place and
 * rejects lengths that are not a multiple of four. It converts all but the last four-character
 * group in a loop and handles the last group on its own, because only that group may carry padding
 * that shortens the output. Malformed input is reported by returning null.
 */
package com.tellavo.zao.util;

public final class Base64Util {
    private static char PADDING_CHAR = '=';
    /**
     * Maps a character code below 128 to its 6-bit value; -1 marks characters outside the
     * alphabet, which isValidBase64Char relies on.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE = new char[64];

    static {
        int i;
        for (i = 0; i < 128; ++i) {
            DECODE_TABLE[i] = -1;
        }

        // These ranges make DECODE_TABLE the inverse of ENCODE_TABLE: each character stored at
        // index i of ENCODE_TABLE decodes back to i, e.g. 'a' at index 26 and '0' at index 52.
        for (i = 90; i >= 65; --i) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (i = 122; i >= 97; --i) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }

        for (i = 57; i >= 48; --i) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for (i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26; i <= 51; ++i) {
            ENCODE_TABLE[i] = (char) ('a' + (i - 26));
        }

        for (i = 52; i <= 61; ++i) {
            ENCODE_TABLE[i] = (char) ('0' + (i - 52));
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isPadding(char c) {
        return c == PADDING_CHAR;
    }

    private static boolean isValidBase64Char(char c) {
        // The c < 128 test comes first so a non-ASCII char never indexes past the 128-entry table;
        // '=' is never assigned a value, so padding counts as invalid here.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        } else {
            char[] base64Data = encoded.toCharArray();
            // Kept characters are shifted to the front of base64Data; entries at len and beyond
            // are leftovers and must not be read.
            int len = removeWhitespace(base64Data);
            if (len % 4 != 0) {
                return null;
            } else {
                int numberQuadruple = len / 4;
                if (numberQuadruple == 0) {
                    // Empty or whitespace-only input decodes to an empty array, not null.
                    return new byte[0];
                } else {
                    int encodedIndex = 0;
                    int dataIndex = 0;
                    // Sized for full groups; when the last group has padding, the result is copied
                    // into a shorter array below.
                    byte[] decodedData = new byte[numberQuadruple * 3];

                    // Stops one group early. Since '=' fails isValidBase64Char, padding in any
                    // earlier group returns null.
                    for (int i = 0; i < numberQuadruple - 1; ++i) {
                        char d1 = base64Data[dataIndex++];
                        char d2 = base64Data[dataIndex++];
                        char d3 = base64Data[dataIndex++];
                        char d4 = base64Data[dataIndex++];
                        if (isValidBase64Char(d1) && isValidBase64Char(d2) && isValidBase64Char(d3) && isValidBase64Char(d4)) {
                            byte b1 = DECODE_TABLE[d1];
                            byte b2 = DECODE_TABLE[d2];
                            byte b3 = DECODE_TABLE[d3];
                            byte b4 = DECODE_TABLE[d4];
                            // Each group packs four 6-bit values into three bytes: for "TWFu" the
                            // values 19, 22, 5, 46 give 76|1 = 77, 96|1 = 97 and (320|46) cast to
                            // byte = 110, i.e. "Man".
                            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                            decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
                            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
                        } else {
                            return null;
                        }
                    }

                    char d1 = base64Data[dataIndex++];
                    char d2 = base64Data[dataIndex++];
                    if (isValidBase64Char(d1) && isValidBase64Char(d2)) {
                        byte b1 = DECODE_TABLE[d1];
                        byte b2 = DECODE_TABLE[d2];
                        char d3 = base64Data[dataIndex++];
                        char d4 = base64Data[dataIndex++];
                        if (isValidBase64Char(d3) && isValidBase64Char(d4)) {
                            byte b3 = DECODE_TABLE[d3];
                            byte b4 = DECODE_TABLE[d4];
                            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                            decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
                            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
                            return decodedData;
                        } else if (isPadding(d3) && isPadding(d4)) {
                            if ((b2 & 15) != 0) {
                                return null;
                            } else {
                                // encodedIndex equals (numberQuadruple - 1) * 3 here, so the final
                                // byte lands right after the copied full groups.
                                byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 1];
                                System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);
                                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                                return tmp;
                            }
                        } else if (!isPadding(d3) && isPadding(d4)) {
                            byte b3 = DECODE_TABLE[d3];
                            if ((b3 & 3) != 0) {
                                return null;
                            } else {
                                byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 2];
                                System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);
                                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                                tmp[encodedIndex] = (byte) ((b3 >> 2 & 15) | (b2 & 15) << 4);
                                return tmp;
                            }
                        } else {
                            // Padding in the third position followed by a data character is
                            // rejected.
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        } else {
            int newSize = 0;
            int i = 0;

            for (int len = data.length; i < len; ++i) {
                if (!isWhitespace(data[i])) {
                    data[newSize++] = data[i];
                }
            }

            return newSize;
        }
    }

    private static boolean isWhitespace(char ch) {
        // Only space, CR, LF and tab are removed; any other character reaches the validity checks.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }
}
