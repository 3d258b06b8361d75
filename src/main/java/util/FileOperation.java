package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps under external storage and loads them back, scaled down when asked.
 */
public class FileOperation {

    /**
     * Writes the bitmap as PNG to <external storage><dir><name>; dir is created when missing.
     * A null bitmap only creates the folder.
     */
    public void SaveImage(String name, Bitmap bitmap, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        folder.mkdirs();
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at full size, in RGB_565 when lowMemory; null when it is missing or
     * unreadable.
     */
    public Bitmap GetImage(String path, boolean lowMemory) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return decode(path, options);
    }

    /**
     * Decodes the file subsampled near size, then scales it as Adapttoscreen does; null when it
     * is missing or unreadable.
     */
    public Bitmap GetImage(String path, int size, boolean byWidth, boolean enlarge) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int side = byWidth ? options.outWidth : options.outHeight;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        return new BitmapOperation().Adapttoscreen(bitmap, size, byWidth, enlarge);
    }

    /** Reads the file through a stream of our own; null when it is missing or unreadable. */
    private Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public class BitmapOperation {
        /**
         * Scales the bitmap, keeping its aspect ratio, so its width (byWidth) or height is size.
         * A smaller bitmap is returned as it is unless enlarge is set.
         */
        public Bitmap Adapttoscreen(Bitmap bitmap, int size, boolean byWidth, boolean enlarge) {
            int side = byWidth ? bitmap.getWidth() : bitmap.getHeight();
            if (side == size || (side < size && !enlarge)) {
                return bitmap;
            }
            float scale = (float) size / side;
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
    }
}
