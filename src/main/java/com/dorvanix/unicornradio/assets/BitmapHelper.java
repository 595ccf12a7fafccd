package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down (by a power of two) toward the size they are shown at.
 */
public class BitmapHelper {

    /**
     * Decodes the image file at filePath.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the real decode, otherwise it again returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Decodes the content at uri; the stream is opened twice, once for the bounds and once for the
     * pixels.
     */
    public static Bitmap decodeSampledBitmapFromInputStream(Uri uri, int reqWidth, int reqHeight, Context context)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null)
            inputStream.close();

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Reopened because the first decode consumed the stream, and a content stream cannot be
        // assumed to rewind.
        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null)
            inputStream.close();
        return bitmap;
    }

    /**
     * File path of a MediaStore image; the uri's own path when the provider has no such column.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex is -1 when the provider has no DATA column, and the uri path is
                // then used.
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && cursor.getString(columnIndex) != null)
                    return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // Any exception from the query also falls back to the uri path.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contentUri.getPath();
    }

    /**
     * Largest power of two that keeps both sides at least the requested size. A size of 0 or less
     * (a view not laid out yet) means no scaling.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        // A failed bounds decode leaves -1 here, so no scaling is chosen.
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0)
            return inSampleSize;
        // Example: 4000x3000 requested at 1000x750. The halves, 2000x1500, still fit at divisors 1
        // and 2 but not at 4, so the result is 4 and the decode is 1000x750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
