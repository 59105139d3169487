/*
 * Mutable, publicly shared holder for one recognition pass: up to 12 characters in two char
 * arrays, a position per slot, a fill count, a score and a timestamp.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog;

public class RecogBuffer {
    /**
     * Sets the size of all three arrays, so count should stay within 0 to 12.
     */
    public final int capacity = 12;
    public int count = 0;
    public char[] charBuffer = new char[capacity];
    public char[] textBuffer = new char[capacity];
    public int[] positions = new int[capacity];
    public double score = 0;
    public long timestamp = 0;

    public RecogBuffer(){
    }
}
