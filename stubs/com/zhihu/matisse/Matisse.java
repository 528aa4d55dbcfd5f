// Stand-in for Matisse's com.zhihu.matisse.Matisse (zhihu picker, not served; this app's variant of from() also takes
// host callbacks and a view hook for the picker's own screens): the picking is done by the platform's image picker
// (see SelectionCreator.forResult), and the results are read back from the data Uri of the returned Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** Callbacks for hints and events on the picker's own screens, which the platform picker does not have. */
    public interface HostCallbacks {
        void showHint(View view, String message, Context context);

        void logEvent(View view, String message, Context context);
    }

    /** Called with each view of the picker's own screens, which the platform picker does not have. */
    public interface ViewHook {
        void onViewCreated(View view);
    }

    /** The application context of the last from(), used to resolve content:// results. */
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity, HostCallbacks callbacks, ViewHook viewHook) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        return Collections.singletonList(data.getData());
    }

    /**
     * The file path of the picked Uri: the path of a file:// Uri; for content:// the MediaStore DATA column when
     * that file is readable, else a copy of the content in the cache folder.
     */
    public static List<String> obtainPathResult(Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return Collections.singletonList(uri.getPath());
        }
        try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            if (path != null && new File(path).canRead()) {
                return Collections.singletonList(path);
            }
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            File copy = File.createTempFile("picked", ".jpg", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Collections.singletonList(copy.getPath());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
