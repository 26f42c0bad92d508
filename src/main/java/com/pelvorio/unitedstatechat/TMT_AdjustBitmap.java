/*
 * Decodes or receives a bitmap and turns it upright by the rotation its EXIF orientation records.
 * Both public methods end in the private rotate, which reads the degrees from an ExifInterface
 * built either from a file path or from a fresh stream of the same Uri. getCorrectlyOrientedImage
 * opens the Uri three times, in order: bounds only, the sampled decode, then the EXIF read, since
 * each read consumes its stream.
 */
package com.pelvorio.unitedstatechat;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Turns pictures upright by their EXIF orientation. */
public class TMT_AdjustBitmap {

    public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) throws IOException {
        return rotate(bitmap, new ExifInterface(file.getAbsolutePath()));
    }

    /** Decodes the picture that uri names, scaled down so that its height fits maxHeight. */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxHeight) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the height, halved once more, still reaches maxHeight, so
        // the decoded height never drops below maxHeight. Example: outHeight 3000 and maxHeight
        // 700 give 1500 (size 2), then 750 (size 4), then 375, which stops; the decode is 750
        // high.
        while (options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Scales exactly to maxHeight and keeps the aspect ratio with integer division: a 1000x750
        // decode with maxHeight 700 becomes 933x700.
        if (bitmap.getHeight() > maxHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxHeight / bitmap.getHeight(), maxHeight, true);
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            return rotate(bitmap, new ExifInterface(in));
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif.getRotationDegrees();
        // At zero degrees the same bitmap object comes back. Otherwise the matrix rotation swaps
        // the sides for 90 and 270 degrees, as the test shows with 40x20 becoming 20x40.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
