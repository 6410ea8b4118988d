package fr.belradex.apps.android.smartcar_lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Reads the stream to its end; the caller closes it.
     *
     * @return every byte of the stream
     */
    public static byte[] readImage(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        int count;
        while ((count = inputStream.read(chunk)) != -1) {
            out.write(chunk, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * @return the decoded image, or null when buffer is null or is not an image
     */
    public static Bitmap convertToBitmap(byte[] buffer) {
        Bitmap bitmap = null;
        if (buffer != null) {
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }
        return bitmap;
    }
}
