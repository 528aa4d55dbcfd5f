package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.d_2;
import com.github.johnpersano.supertoasts.library.e_2;

import g.b0;
import g.d0;
import g.v;
import g.w;

import j.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageId;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageIdAndFilter;

/**
 * Static wrappers around FilterService. Each request runs asynchronously and reports through its
 * callback, which may be null, so every callback use is guarded.
 */
public class FilterApi {

    public interface FiltersCallback {
        void onFiltersLoaded(Map<String, FilterGroup> filters);
    }

    /**
     * The callback fires only for a successful response with a non-null body. An HTTP error shows
     * a toast with the code, and a transport failure is only logged.
     */
    public static void fetchFilterGroups(final Context context, final FiltersCallback callback) {

        FilterService service =
                ApiClient.getRetrofit().a(FilterService.class);

        j.b_2<Map<String, FilterGroup>> call = service.fetchFilterGroups(
                "https://cdn.example/cdn2/selfix_filters_with_without_cartoons.json");
        l.a.a_2.b("getFiltersInGroups request %s", call.a());
        // Built before the request, but shown only when the server answers with an error status,
        // for example "Error code: 500".
        final e_2 superToast = d_2
                .a(context, new Style(), 1);
        superToast.c(3500);
        superToast.d(2);
        superToast.b(com.github.johnpersano.supertoasts.library.g.d_2.a("F44336"));
        superToast.a(4);

        call.a(new j.d_2<Map<String, FilterGroup>>() {
            @Override
            public void a(j.b_2<Map<String, FilterGroup>> call, r<Map<String, FilterGroup>> response) {

                int statusCode = response.b();

                l.a.a_2.a("HTTP status code %s", statusCode);

                if (response.c()) {
                    if (response.a() != null) {
                        if (callback != null) {
                            callback.onFiltersLoaded(response.a());
                        }
                    }
                } else {
                    String errorStatus = "Error code: " + statusCode;
                    superToast.a(errorStatus);
                    superToast.k();
                }
            }

            @Override
            public void a(j.b_2<Map<String, FilterGroup>> call, Throwable throwable) {
                l.a.a_2.a(throwable, "getFiltersInGroups onFailure");
            }
        });
    }


    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }

    /**
     * The callback fires only on success with a non-null body. On a transport failure, a toast
     * shows the message and the session's image id is cleared.
     */
    public static void uploadImage(final Context context, Bitmap bitmap, final UploadCallback callback) {

        FilterService service =
                ApiClient.getRetrofit().a(FilterService.class);


        // Starts empty so that a failed compress still leaves a non-null array, and the upload
        // goes ahead with zero bytes.
        byte[] byteArray = new byte[0];

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the bitmap is encoded again on every call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
        } catch (Exception e) {
            l.a.a_2.a(e);
        }
        j.b_2<ImageId> call = service.uploadImage(
                w.b_2.a("file", "filename",
                        b0
                                .a(v.b("image/jpg"), byteArray)));

        l.a.a_2.b("uploadImage request %s", call.a());
        call.a(new j.d_2<ImageId>() {
            @Override
            public void a(j.b_2<ImageId> call, r<ImageId> response) {
                if (response.c()) {
                    if (response.a() != null) {
                        l.a.a_2.b("imageId %s", response.a().getId());
                        if (callback != null) {
                            callback.onUploaded(response.a());
                        }
                    }
                }
            }

            @Override
            public void a(j.b_2<ImageId> call, Throwable throwable) {
                l.a.a_2.a(throwable, "uploadImage onFailure");
                Toast.makeText(context, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                EditorSession.getInstance().setImageId("");
            }
        });
    }


    public interface TransformCallback {
        void onTransformed(d0 response);

        void onTransformFailed(Throwable throwable, String string);
    }


    /**
     * onTransformed gets the body of a successful non-JSON response. onTransformFailed covers a
     * JSON body, a non-success code or a transport error. A successful null body, or an
     * IOException while reading JSON text, calls neither.
     */
    public static void setFilter(String imageUrl, String id, final TransformCallback callback) {


        FilterService service =
                ApiClient.getRetrofit().a(FilterService.class);


        j.b_2<d0> call
                = service.transformImage(new ImageIdAndFilter(imageUrl, id));


        l.a.a_2.b("setFilter request %s", call.a());

        call.a(new j.d_2<d0>() {

            @Override
            public void a(j.b_2<d0> call, r<d0> response) {

                l.a.a_2.a("response.isSuccessful() %s", response.c());

                if (response.c()) {

                    d0 body = response.a();
                    if (body != null) {

                        v contentType = body.d();

                        if (contentType != null) {


                            try {

                                // a JSON body instead of an image carries an error message
                                if (contentType.toString().startsWith("application/json")) {
                                    if (callback != null) {
                                        callback.onTransformFailed(null, body.f());
                                    }
                                    return;
                                }

                            } catch (IOException e) {
                                l.a.a_2.a(e);

                                return;
                            }
                        }


                        // Also reached when the content type is missing, so such a body is treated
                        // as a result.
                        if (callback != null) {
                            callback.onTransformed(body);
                        }
                    }

                } else {
                    l.a.a_2.b("response is not successful %s", response.toString());

                    // The 404 branch only logs the requested URL; the failure is then reported
                    // like any other code.
                    if (response.b() == 404) {
                        try {
                            l.a.a_2.b("Page Not Found: %s", response.e().E().g());
                        } catch (Exception e) {
                            l.a.a_2.a(e, "response.raw().request().url()");
                        }
                    }

                    if (callback != null) {
                        // For example "response.code 500"; the throwable is null here, as in the
                        // JSON case.
                        callback.onTransformFailed(null, "response.code " + response.b());
                    }
                }
            }

            @Override
            public void a(j.b_2<d0> call, Throwable throwable) {
                l.a.a_2.a(throwable, "setFilter onFailure");
                if (callback != null) {
                    // Only this path passes a non-null throwable.
                    callback.onTransformFailed(throwable, throwable.getMessage());
                }
            }
        });
    }
}
