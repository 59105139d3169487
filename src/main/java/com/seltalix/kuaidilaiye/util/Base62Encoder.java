package com.seltalix.kuaidilaiye.util;

/**
 * Info: 生成短链接
 */
public class Base62Encoder {

    private static String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 利用分段压缩的方式缩短号码：
     * 1、从末尾起将号码每7位拆为一组。
     * 2、使用base62算法将每组数字映射成字符。
     * 3、不足4位的结果前面填充0。
     *
     * @param phoneNbr 纯数字号码
     * @return 编码后的字符串
     */
    public static String encode(String phoneNbr) {
        // With "12345678901" the groups are "1234" and "5678901", which give "00jU" and "nPlb", so
        // the result is "00jUnPlb". Every group is exactly 4 characters, because 9,999,999 is
        // below 62^4 = 14,776,336. Empty input returns "".
        String encode = "";
        // 1、从末尾起将号码每7位拆为一组，最前面一组可能不足7位
        for (int i = phoneNbr.length() - 7; i > -7; i -= 7) {
            int j = i < 0 ? 0 : i;
            // The third argument is a length. For the short leading group i is negative, so the
            // length is i + 7, e.g. 4 for 11 digits.
            String str = safeSubstring(phoneNbr, j, i + 7 - j);
            encode = toBase62(str) + encode;
        }

        return encode;
    }

    /**
     * Encodes the decimal number given as a String into its Base62
     * representation, using the characters of the ALPHABET defined, left-padded
     * with '0' to at least 4 characters.
     *
     * @param digits the decimal digits to be converted
     *
     * @return The Base62 representation
     */
    private static String toBase62(String digits) {
        // Text that is not digits throws NumberFormatException. A group of zeros still gives one
        // character, so "0000000" becomes "0000".
        long number = Long.parseLong(digits);
        String result = "";
        long remainder;
        do {
            // 2、使用base62算法将每组数转为字符串
            remainder = number % 62;
            result = ALPHABET.charAt((int) remainder) + result;
            number = (number - remainder) / 62;
        } while (number > 0);
        // 3、根据限定长度填充0
        result = padLeft(result, 4, '0');
        return result;
    }

    /**
     * Pads the left of a string with the given character up to the given length.
     * An empty text is returned unchanged.
     *
     * @param text      the text to pad on the left
     * @param maxLength the length to pad the text up to
     * @param padChar   the character to do the padding
     * @return the text padded on the left
     */
    public static String padLeft(String text, int maxLength, char padChar) {

        int textLength = text.length();
        String returnVal = text;

        if (textLength == 0) {
            return text;
        }

        // Text already at or over maxLength is returned unchanged and is never cut.
        int diff = maxLength - textLength;
        if (diff > 0) {
            returnVal = repeat(diff, padChar).concat(text);
        }

        return returnVal;
    }

    /**
     * Private helper function that repeats a character a set number of times.
     *
     * @param count the number of times to repeat the char
     * @param ch    the character to do the repeating
     * @return the concated String of repeating characters
     */
    private static String repeat(final int count, final char ch) {

        // Repeat a character as many times as needed.
        if (count < 0) {
            throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + count);
        }
        final char[] buf = new char[count];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = ch;
        }
        return new String(buf);

    }

    /**
     * Returns the whole source when it is not longer than the given length,
     * otherwise the part of the given length starting at the given position.
     *
     * @param source     the text to cut
     * @param fromPos    the start index of the cut
     * @param safelength the max length to cut from the start position
     * @return a substring of the source String, or the whole String, or null
     * when the source String is null.
     */
    public static String safeSubstring(String source, int fromPos, int safelength) {

        int length = safeLength(source);
        if (length <= safelength) {
            return source;
        }
        // Here safelength turns into the end index for substring. At fromPos 0 the length and the
        // end index are the same.
        if (fromPos > 0) {
            safelength = safelength + fromPos;
        }
        return source.substring(fromPos, safelength);
    }

    /**
     * A tiny inline helper to make sure we don't get null pointer exceptions
     * where we don't expect them. Suitable for only simple calls and not
     * recommended for chomping up on large text.
     *
     * @param source the text to calc the length
     * @return the length of the String OR 0
     */
    public static int safeLength(String source) {
        if (source != null) {
            return source.length();
        }
        return 0;
    }
}
