// Part of the stand-in for the app's backend (see BackendServer): ocrService&ocrReadPhone reads the
// mobile numbers in an uploaded picture (Base64 JPEG under "image") with Debian's tesseract-ocr,
// digits only, and answers them under "list".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OcrService {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private final BackendServer server;

    OcrService(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.on("ocrService&ocrReadPhone", true, this::readPhone);
    }

    private JsonElement readPhone(BackendServer.Call call) throws BackendServer.ApiException {
        String image = call.string("image");
        if (image == null || image.isEmpty()) {
            throw BackendServer.ApiException.failed("请上传图片");
        }
        JsonArray list = new JsonArray();
        Matcher m = MOBILE.matcher(read(Base64.getMimeDecoder().decode(image)).replaceAll("[^0-9\\n]", ""));
        while (m.find()) {
            list.add(m.group());
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    /** The digits tesseract reads in the picture, line by line. */
    private static String read(byte[] picture) throws BackendServer.ApiException {
        File file = null;
        try {
            file = File.createTempFile("ocr", ".jpg");
            Files.write(file.toPath(), picture);
            Process p = new ProcessBuilder("tesseract", file.getPath(), "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=0123456789")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw BackendServer.ApiException.failed("识别超时");
            }
            return text;
        } catch (IOException | InterruptedException e) {
            throw BackendServer.ApiException.failed("识别失败");
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
