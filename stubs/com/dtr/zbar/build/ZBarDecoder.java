// Stand-in for the ZBar decoder (com.dtr.zbar.build), native code no registry serves: hands the
// crop of the frame's luminance to ZXing, across and, as ZBar also scans, along the crop.
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class ZBarDecoder {

    /**
     * The text of the barcode within the crop of the NV21 (or any YUV420) frame, or null.
     */
    public String decodeCrop(byte[] data, int width, int height, int x, int y, int cropWidth, int cropHeight) {
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, x, y, cropWidth, cropHeight, false);
        String text = decode(source);
        if (text == null) {
            // The crop turned by 90 degrees, so bars that run across the frame are read too.
            byte[] crop = source.getMatrix();
            byte[] turned = new byte[crop.length];
            for (int row = 0; row < cropHeight; row++) {
                for (int col = 0; col < cropWidth; col++) {
                    turned[col * cropHeight + (cropHeight - 1 - row)] = crop[row * cropWidth + col];
                }
            }
            text = decode(new PlanarYUVLuminanceSource(turned, cropHeight, cropWidth, 0, 0, cropHeight, cropWidth, false));
        }
        return text;
    }

    private static String decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
