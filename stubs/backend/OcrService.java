// Part of the stand-in for the app's backend (see BackendServer): ocrService&ocrReadPhone reads the
// mobile numbers in an uploaded picture (Base64 JPEG under "image") the way the camera screen's
// recogniser stand-in reads its frames, with Debian's tesseract-ocr (com.recogEngine.Tesseract),
// and answers them under "list".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.recogEngine.Tesseract;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

final class OcrService {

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
        File picture = null;
        try {
            picture = File.createTempFile("ocr", ".jpg");
            Files.write(picture.toPath(), Base64.getMimeDecoder().decode(image));
            for (String number : Tesseract.mobiles(picture)) {
                list.add(number);
            }
        } catch (IOException e) {
            throw BackendServer.ApiException.failed("识别失败");
        } finally {
            if (picture != null) {
                picture.delete();
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }
}
