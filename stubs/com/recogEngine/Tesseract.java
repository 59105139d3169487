// Part of the stand-in for the recognition engine (see RecogEngine): runs Debian's tesseract-ocr on
// a picture file, digits only, and finds the 11-digit mobile numbers in what it reads. The server
// stand-in's cloud engine (backend.OcrService) reads uploaded pictures with it too.
package com.recogEngine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Tesseract {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private Tesseract() {
    }

    /** The mobile numbers read in the picture, in reading order; none when tesseract fails. */
    public static List<String> mobiles(File picture) {
        List<String> found = new ArrayList<>();
        try {
            Process p = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=0123456789")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return found;
            }
            // Groups of digits on one line make one number: "138 0013 8000".
            Matcher m = MOBILE.matcher(text.replaceAll("[^0-9\\n]", ""));
            while (m.find()) {
                found.add(m.group());
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("tesseract: " + e);
        }
        return found;
    }
}
