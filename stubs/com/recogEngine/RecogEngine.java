// Stand-in for the phone-number recognition engine (com.recogEngine), native code no registry
// serves: hands the frame area it is given, turned upright, to Debian's tesseract-ocr (digits
// only, see Tesseract) and puts the first 11-digit mobile number it reads into the app's
// RecogBuffer.
package com.recogEngine;

import android.graphics.Rect;

import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.RecogBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class RecogEngine {

    private File workDir;

    public void initEngine() {
        try {
            workDir = Files.createTempDirectory("recog").toFile();
        } catch (IOException e) {
            System.err.println("RecogEngine: " + e);
        }
    }

    public void endEngine() {
        if (workDir != null) {
            for (File f : workDir.listFiles()) {
                f.delete();
            }
            workDir.delete();
            workDir = null;
        }
    }

    /**
     * Reads the luminance of the NV21 frame within rect (frame coordinates), turned by rotation
     * (0 or 90 degrees clockwise) to stand upright. count is 11 with the digits in charBuffer when
     * a number was read, else 0.
     */
    public RecogBuffer RecogPhoneNumber_data(byte[] data, int width, int height, int rotation, Rect rect) {
        RecogBuffer buffer = new RecogBuffer();
        if (workDir == null) {
            return buffer;
        }
        boolean turned = rotation == 90;
        int w = turned ? rect.height() : rect.width();
        int h = turned ? rect.width() : rect.height();
        byte[] gray = new byte[w * h];
        for (int uy = 0; uy < h; uy++) {
            for (int ux = 0; ux < w; ux++) {
                int fx = turned ? rect.left + uy : rect.left + ux;
                int fy = turned ? rect.bottom - ux : rect.top + uy;
                gray[uy * w + ux] = data[fy * width + fx];
            }
        }
        File image = new File(workDir, "frame.pgm");
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(("P5\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(gray);
        } catch (IOException e) {
            System.err.println("RecogEngine: " + e);
            return buffer;
        }
        List<String> numbers = Tesseract.mobiles(image);
        if (!numbers.isEmpty()) {
            numbers.get(0).getChars(0, 11, buffer.charBuffer, 0);
            buffer.count = 11;
        }
        return buffer;
    }
}
