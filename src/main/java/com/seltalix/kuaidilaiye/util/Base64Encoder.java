/*
 * Encodes bytes as standard Base64 characters with = padding; FileEncoder uses it for bitmap data.
 * The static block also fills a reverse table that maps each Base64 character to its 6-bit value
 * and every other byte value to -1.
 */
package com.seltalix.kuaidilaiye.util;

/**
 * Info: Base64编码
 */
public class Base64Encoder {
    /**
     * Index 64 holds the padding character, chosen when a group lacks its second or third byte.
     */
    private static char[] ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] DECODE_TABLE = new byte[256];

    static {
        // init the tables
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (0 + (i - 'A'));
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (52 + (i - '0'));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    public static char[] encode(byte[] data) {
        // Four characters per started group of three bytes, e.g. 4 input bytes give 8 characters.
        char[] encoded = new char[((data.length + 2) / 3) * 4];
        int outputIndex = 0;
        for (int inputIndex = 0; inputIndex < data.length; inputIndex += 3) {
            // Masking with 0xFF undoes sign extension, so a byte of -1 adds 255 rather than
            // setting all high bits.
            int word = 0xFF & ((int) data[inputIndex]);
            word = word << 8;
            boolean byte2 = false;
            if ((inputIndex + 1) < data.length) {
                word |= 0xFF & ((int) data[inputIndex + 1]);
                byte2 = true;
            }
            word = word << 8;
            boolean byte3 = false;
            if ((inputIndex + 2) < data.length) {
                word |= 0xFF & ((int) data[inputIndex + 2]);
                byte3 = true;
            }
            // Characters come from the low 6 bits upward and are stored from the group's end
            // backward; example: the single byte 0x4D gives word 0x4D0000 and the output TQ==.
            encoded[outputIndex + 3] = ENCODE_TABLE[byte3 ? (word & 0x3F) : 64];
            word = word >> 6;
            encoded[outputIndex + 2] = ENCODE_TABLE[byte2 ? (word & 0x3F) : 64];
            word = word >> 6;
            encoded[outputIndex + 1] = ENCODE_TABLE[word & 0x3F];
            word = word >> 6;
            encoded[outputIndex + 0] = ENCODE_TABLE[word & 0x3F];
            outputIndex += 4;
        }
        return encoded;
    }
}
