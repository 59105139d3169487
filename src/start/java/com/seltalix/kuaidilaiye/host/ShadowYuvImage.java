/*
 * Replaces YuvImage.compressToJpeg under Robolectric. It converts the requested rectangle of the
 * NV21 data to RGB one pixel at a time and writes the result with the first JPEG ImageWriter that
 * ImageIO offers, at the caller's quality. It returns true after a successful write and false when
 * writing throws an IOException.
 */
package com.seltalix.kuaidilaiye.host;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * YuvImage's JPEG encoder is native code on a device, which Robolectric lacks: this shadow encodes
 * the NV21 image with the JDK's JPEG writer instead (the camera screen's cloud engine uploads
 * frames as JPEG). Named in robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = real.getYuvData();
        int width = real.getWidth();
        // The chroma plane starts right after the width × height luma bytes.
        int frame = width * real.getHeight();
        // The output is only the size of the rectangle, so source coordinates are shifted by its
        // left and top edges when stored.
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int lum = data[y * width + x] & 0xff;
                // In NV21 each 2×2 block shares one V and U byte pair, V first. The row is y/2 and
                // the column is x rounded down to even: x=5, y=3 reads from frame + width + 4.
                int vu = frame + (y / 2) * width + (x & ~1);
                int v = (data[vu] & 0xff) - 128;
                int u = (data[vu + 1] & 0xff) - 128;
                // Full-range YCbCr-to-RGB conversion. clamp rounds the result and limits it to
                // 0..255, so lum 200 with v=+100 gives 340.2, stored as 255.
                int r = clamp(lum + 1.402 * v);
                int g = clamp(lum - 0.344 * u - 0.714 * v);
                int b = clamp(lum + 1.772 * u);
                image.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Maps the 0..100 quality to ImageIO's 0.0..1.0 scale, so 90 becomes 0.9.
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The writer is disposed on both the success path and the failure path.
            writer.dispose();
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
