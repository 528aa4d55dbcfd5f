package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

public class BitmapUtils {

    /**
     * Downscale a Bitmap, if it is bigger than maxSize. This method may return the input.
     *
     * @param source  Input bitmap.
     * @param maxSize Maximum allowed size in pixel.
     * @return Bitmap having both sides not larger than maxSize.
     */
    public static Bitmap downscale(final Bitmap source,
                                   int maxSize) {

        // Recycles the source whenever it returns a new bitmap, so callers must keep only the
        // returned one.
        int width = source.getWidth();
        int height = source.getHeight();

        if(Math.max(width, height) <= maxSize){
            Timber.w("Bitmap has good size.");
            return source;
        }

        Timber.w("Bitmap will be downscaled.");

        int newWidth;
        int newHeight;

        // The longer side becomes maxSize and the other keeps the ratio, truncated: 4000x3000 with
        // maxSize 2148 gives 2148x1611. Square images take the else branch.
        if (width > height) {
            newWidth = maxSize;
            newHeight = height * maxSize / width;
        } else {
            newWidth = width * maxSize / height;
            newHeight = maxSize;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        source.recycle();

        return scaled;

    }

    /**
     * Decodes the file at display size, then rotates it according to the orientation tag read from
     * the same path.
     */
    public static Bitmap loadBitmap(final Activity activity,
                                    String localPath) {
        // Load bitmap
        Bitmap photo = BitmapUtils.decodeFileToScreen(activity, localPath);
        // Rotate if necessary
        photo = BitmapUtils.fixOrientation(localPath, photo);

        return photo;
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmapToFile(context, bitmap);
    }

    /**
     * Returns null for a null or recycled bitmap or when writing fails; otherwise returns the
     * absolute path of the new JPEG.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // Output directory on the external storage.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Perfect Selfie";

        // mkdir creates only the last directory level and its result is not checked; a missing
        // directory surfaces as an IOException when the file is opened.
        File file = new File(filePath);

        if (!file.exists()) {
            file.mkdir();
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        // The name has one-second resolution, so two saves within the same second target the same
        // file, and the older one is deleted first.
        File mediaFile = new File(file, context.getString(R.string.app_name)
                + "_" + timeStamp + ".jpg");

        if (mediaFile.exists()) {
            mediaFile.delete();
        }

        try {

            //Save picture in the best quality
            int quality = AppPreferences.isBestQualityEnabled(context) ? 100 : 50;
            // The whole compressed JPEG is held in memory before it is written out.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

            try (FileOutputStream fo = new FileOutputStream(mediaFile)) {
                fo.write(bytes.toByteArray());
            }

            return mediaFile.getAbsolutePath();
        }
        catch (IOException e) {
            Timber.e(e);
        }

        return null;
    }

    //*********************************************************
    // BITMAP LOADING
    //*********************************************************

    /**
     * Helper method for loading a bitmap from an image picker Intent, using a content resolver.
     *
     * @param activity Activity from which the bitmap will be loaded.
     * @param uri      Source image path (content://).
     * @param reqWidth Requested width.
     * @return The downscaled bitmap in ARGB_8888 format.
     */
    public static Bitmap decodeUri(Activity activity, Uri uri, int maxSize, int reqHeight,
                                   int reqWidth) {
        // System.gc only hints the runtime; the memory figures are logged for diagnostics.
        System.gc();
        long maxKB = Runtime.getRuntime().maxMemory() / 1024;
        Timber.w("before decodeUri Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");

        Bitmap result = null;

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            final ContentResolver resolver = activity.getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // reqWidth and reqHeight go in the order calculateInSampleSize expects, which is the
            // reverse of this method's parameter order.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inScaled = false;
            // Requests a mutable bitmap.
            options.inMutable = true;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The bounds pass consumed the first stream, so a fresh one is opened for the real
            // decode.
            inputStream = resolver.openInputStream(uri);
            // If decoding fails, decodeStream returns null, downscale throws on it, and the catch
            // below leaves result null.
            result = BitmapUtils.downscale(
                    BitmapFactory.decodeStream(inputStream, null, options), maxSize);
            inputStream.close();

            maxKB = Runtime.getRuntime().maxMemory() / 1024;
            Timber.w("after resize Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");

        }
        catch (Exception e) {
            Timber.e(e);
        }
        catch (OutOfMemoryError e) {
            maxKB = Runtime.getRuntime().maxMemory() / 1024;
            Timber.w("Out of memory: Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");
            // Showing a Toast requires the calling thread to have a Looper, normally the main
            // thread.
            Toast.makeText(activity, "Cannot open image, not enough memory",
                    Toast.LENGTH_LONG).show();
            Timber.e(e);
        }

        System.gc();
        return result;
    }

    /**
     * Loads a bitmap from disk.
     *
     * @param activity Activity from which the bitmap will be loaded.
     * @param path     Source image path.
     * @param reqWidth Requested width.
     * @return The downscaled bitmap in ARGB_8888 format.
     */
    public static Bitmap decodeFile(Activity activity, String path, int maxSize, int reqHeight,
                                   int reqWidth) {
        System.gc();
        long maxKB = Runtime.getRuntime().maxMemory() / 1024;
        Timber.w("before decodeUri Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");

        Bitmap result = null;

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            // Same reversed argument order as in decodeUri.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inScaled = false;
            options.inMutable = true;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result = BitmapUtils.downscale(
                    BitmapFactory.decodeFile(path, options), maxSize);

            maxKB = Runtime.getRuntime().maxMemory() / 1024;
            Timber.w("after resize Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");

        }
        catch (Exception e) {
            Timber.e(e);
        }
        catch (OutOfMemoryError e) {
            maxKB = Runtime.getRuntime().maxMemory() / 1024;
            Timber.w("Out of memory: Memory Use :" + Runtime.getRuntime().totalMemory()/1024 + "KB/" + maxKB + "KB");
            Toast.makeText(activity, "Cannot open image, not enough memory",
                    Toast.LENGTH_LONG).show();
        }

        System.gc();
        return result;
    }

    /**
     * Loads a bitmap from a uri, considering the display size of the activity.
     *
     * @param activity Activity from which the bitmap will be loaded.
     * @param path     Source image path.
     * @return The downscaled bitmap in ARGB_8888 format.
     */
    public static Bitmap decodeUriToScreen(Activity activity, Uri path) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // After sampling toward the display size, both sides are capped at 2148.
        return decodeUri(activity, path, 2148, displayMetrics.heightPixels, displayMetrics.widthPixels);
    }

    /**
     * Loads a bitmap from a path, considering the display size of the activity.
     *
     * @param activity Activity from which the bitmap will be loaded.
     * @param path     Source image path.
     * @return The downscaled bitmap in ARGB_8888 format.
     */
    public static Bitmap decodeFileToScreen(Activity activity, String path) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return decodeFile(activity, path, 2148, displayMetrics.heightPixels, displayMetrics.widthPixels);
    }

    /**
     * Returns a power of two. Example: a 3000x4000 image for a 1080x1920 request has halves
     * 1500x2000, which stay at least 864x1536 at sample 1 but not at 2. The result is 2, and the
     * image decodes to 1500x2000. An image not larger than the request on either side keeps 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width at least 80% of the requested height and width.
            while ((halfHeight / (float) inSampleSize) >= reqHeight*0.8
                    && (halfWidth / (float) inSampleSize) >= reqWidth*0.8) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap fixOrientation(String srcPath, Bitmap bitmap) {
        // A null path returns null even when a bitmap was passed in.
        if(srcPath == null)
            return null;
        try {
            ExifInterface exif = new ExifInterface(srcPath);
            // Values 3, 6 and 8 rotate by 180, 90 and 270 degrees, and any other value leaves the
            // bitmap unchanged. A read failure is logged and the bitmap returned unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // 1        2       3      4         5            6           7          8

            // 888888  888888      88  88      8888888888  88                  88  8888888888
            // 88          88      88  88      88  88      88  88          88  88      88  88
            // 8888      8888    8888  8888    88          8888888888  8888888888          88
            // 88          88      88  88
            // 88          88  888888  888888

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotate(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotate(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotate(bitmap, 90);
                    break;

                default:
                    break;
            }
        }
        catch (IOException e) {
            Timber.e(e);
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap, with width and height swapped for 90 or 270 degrees. Out of memory is
     * logged and rethrown, and fixOrientation passes it on because it catches only IOException.
     */
    public static Bitmap rotate(final Bitmap bitmap,
                                final float angle) {
        Bitmap ret;
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e) {
            Timber.e(e);
            throw new OutOfMemoryError("Low Memory");
        }
        return ret;
    }

    /**
     * Save a Bitmap as a JPEG file and trigger the media scan on it.
     *
     * @param context Context used to save the file and send the media scan broadcast.
     * @param bitmap  Bitmap to save.
     * @return Absolute result filepath.
     */
    public static String saveBitmapAndScan(final Context context,
                                           final Bitmap bitmap) {
        String savedPath = saveBitmapToFile(context, bitmap);

        // add file to gallery, send broadcast message
        if(savedPath != null) scanMediaFile(context, savedPath);

        return savedPath;
    }

    //*********************************************************
    // FILE SCANNING
    //*********************************************************

    /**
     * Trigger the media scan on a file.
     */
    public static void scanMediaFile(final Context context,
                                     String path) {
        // Broadcasts a scan request for the file URI so the media store picks up the new image.
        final Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScan);
    }

    //*********************************************************
    // BITMAP BLENDING
    //*********************************************************

    /**
     * Draw a bitmap and blend a filter layer over it, mapping the filter
     * from the target view's coordinates to the bitmap's coordinates.
     *
     * @param bitmap Base bitmap.
     * @param filter Bitmap filter to apply over.
     * @param view   Target view.
     * @return The filtered bitmap
     */
    public static Bitmap blendToView(final Bitmap bitmap,
                                     Bitmap filter,
                                     final View view,
                                     Context context) {

        if(bitmap == null) return null;

        Bitmap destination = null;

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        final int dw = view.getWidth();
        final int dh = view.getHeight();

        // Fit-center scale of the bitmap inside the view, with px and py as the margins around it.
        // Example: a 2000x1000 bitmap in a 1000x1000 view gives ratio 0.5, px 0 and py 250.
        final float ratio = Math.min(
                (float) dw / bw,
                (float) dh / bh);

        final float px = (dw - bw * ratio) / 2f;
        final float py = (dh - bh * ratio) / 2f;

        try {
            destination = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            Timber.e(e);
            return null;
        }

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        final Canvas canvas = new Canvas(destination);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Maps view coordinates back to bitmap coordinates by shifting out the margins, then
        // scaling the shown area to full size. In the example, the view band from y=250 to 750 is
        // scaled by 2 in both directions onto the 2000x1000 bitmap.
        final Matrix matrix = new Matrix();
        matrix.postTranslate(-px, -py);
        matrix.postScale(
                (float) bw / (dw - px * 2),
                (float) bh / (dh - py * 2));
        canvas.drawBitmap(filter, matrix, paint);

        return destination;
    }

    /**
     * Check if two Bitmaps are equal, byte by byte.
     *
     * @param b1 Bitmap to compare.
     * @param b2 Bitmap to compare.
     */
    public static boolean isSameBitmap(final Bitmap b1,
                                       final Bitmap b2) {

        // Returns false if either bitmap is null; otherwise sameAs compares size, config and pixel
        // data.
        return !(b1 == null || b2 == null) && b1.sameAs(b2);
    }

    /**
     * Draws the source through the color filter onto a new ARGB_8888 bitmap and leaves the source
     * itself unchanged.
     */
    public static Bitmap applyColorFilter(final Bitmap source,
                                          final ColorFilter filter){
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if(source.isRecycled()) return result;

        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        c.drawBitmap(source, 0f, 0f, paint);

        return result;
    }

}
