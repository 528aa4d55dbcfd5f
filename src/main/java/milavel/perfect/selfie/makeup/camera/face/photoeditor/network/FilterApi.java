/*
 * Wraps the filter server's three calls: fetching the filter groups, uploading a bitmap, and
 * asking for an image to be transformed with a filter. Each method creates a FilterService from
 * the shared Retrofit in ApiClient, enqueues the call, and reports back through its own callback
 * interface on the main thread, as ApiClient sets up. A null callback is allowed and is simply
 * skipped. When an upload fails, the image id in the shared EditorSession is set to an empty
 * string.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageId;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageIdAndFilter;

public class FilterApi {

    /**
     * Called only for a 2xx reply with a non-null body. Error codes show a toast instead, and
     * transport failures are only logged.
     */
    public interface FiltersCallback {
        void onFiltersLoaded(Map<String, FilterGroup> filters);
    }

    public static void fetchFilterGroups(final Context context, final FiltersCallback callback) {

        FilterService service =
                ApiClient.getRetrofit().create(FilterService.class);

        // Because of @Url, this full address replaces the base URL. The filters.feed system
        // property overrides the default path under BASE_URL.
        retrofit2.Call<Map<String, FilterGroup>> call = service.fetchFilterGroups(
                System.getProperty("filters.feed", ApiClient.BASE_URL + "/cdn2/selfix_filters_with_without_cartoons.json"));
        timber.log.Timber.i("getFiltersInGroups request %s", call.request());
        // The toast is built before the call so the response handler can show it with the status
        // code; a 500 reply, for example, shows "Error code: 500".
        final SuperActivityToast superToast = SuperActivityToast
                .create(context, new Style(), 1);
        superToast.setDuration(3500);
        superToast.setFrame(2);
        superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        superToast.setAnimations(4);

        call.enqueue(new retrofit2.Callback<Map<String, FilterGroup>>() {
            @Override
            public void onResponse(retrofit2.Call<Map<String, FilterGroup>> call, Response<Map<String, FilterGroup>> response) {

                int statusCode = response.code();

                timber.log.Timber.d("HTTP status code %s", statusCode);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onFiltersLoaded(response.body());
                        }
                    }
                } else {
                    String errorStatus = "Error code: " + statusCode;
                    superToast.setText(errorStatus);
                    superToast.show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Map<String, FilterGroup>> call, Throwable throwable) {
                timber.log.Timber.e(throwable, "getFiltersInGroups onFailure");
            }
        });
    }


    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }

    public static void uploadImage(final Context context, Bitmap bitmap, final UploadCallback callback) {

        FilterService service =
                ApiClient.getRetrofit().create(FilterService.class);


        // Starts empty so that if compressing throws, for example on a null bitmap, the upload
        // still goes out with zero bytes.
        byte[] byteArray = new byte[0];

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the most detail the format allows, at the cost of a larger
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        // Sent as the multipart form field "file" with the file name "filename" and type
        // image/jpg, matching FilterService.uploadImage.
        retrofit2.Call<ImageId> call = service.uploadImage(
                MultipartBody.Part.createFormData("file", "filename",
                        RequestBody
                                .create(MediaType.parse("image/jpg"), byteArray)));

        timber.log.Timber.i("uploadImage request %s", call.request());
        call.enqueue(new retrofit2.Callback<ImageId>() {
            @Override
            public void onResponse(retrofit2.Call<ImageId> call, Response<ImageId> response) {
                // A non-2xx reply or an empty body ends here with no callback and no toast.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        timber.log.Timber.i("imageId %s", response.body().getId());
                        if (callback != null) {
                            callback.onUploaded(response.body());
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ImageId> call, Throwable throwable) {
                timber.log.Timber.e(throwable, "uploadImage onFailure");
                Toast.makeText(context, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                // Only transport failures reach this point. The session's image id is set to an
                // empty string and the callback is not called.
                EditorSession.getInstance().setImageId("");
            }
        });
    }


    /**
     * onTransformFailed gets a null throwable when the server answered. Its string is then either
     * the JSON error text or "response.code" plus the status, such as "response.code 404". A
     * throwable is passed only when the call itself failed.
     */
    public interface TransformCallback {
        void onTransformed(ResponseBody response);

        void onTransformFailed(Throwable throwable, String string);
    }


    public static void setFilter(String imageUrl, String id, final TransformCallback callback) {


        FilterService service =
                ApiClient.getRetrofit().create(FilterService.class);


        retrofit2.Call<ResponseBody> call
                = service.transformImage(new ImageIdAndFilter(imageUrl, id));


        timber.log.Timber.i("setFilter request %s", call.request());

        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

                timber.log.Timber.d("response.isSuccessful() %s", response.isSuccessful());

                if (response.isSuccessful()) {

                    ResponseBody body = response.body();
                    // A 2xx reply with no body ends without any callback.
                    if (body != null) {

                        MediaType contentType = body.contentType();

                        // A body without a content type skips the JSON check and is passed on as
                        // the result.
                        if (contentType != null) {


                            try {

                                // a JSON body instead of an image carries an error message
                                if (contentType.toString().startsWith("application/json")) {
                                    if (callback != null) {
                                        callback.onTransformFailed(null, body.string());
                                    }
                                    return;
                                }

                            } catch (IOException e) {
                                timber.log.Timber.e(e);

                                // If the JSON body can't be read, the failure is only logged and
                                // neither callback method runs.
                                return;
                            }
                        }


                        if (callback != null) {
                            // The receiver gets the open body and is responsible for reading and
                            // closing it.
                            callback.onTransformed(body);
                        }
                    }

                } else {
                    timber.log.Timber.i("response is not successful %s", response.toString());

                    // For a 404, the requested URL is also logged to show which path was not
                    // found.
                    if (response.code() == 404) {
                        try {
                            timber.log.Timber.i("Page Not Found: %s", response.raw().request().url());
                        } catch (Exception e) {
                            timber.log.Timber.e(e, "response.raw().request().url()");
                        }
                    }

                    if (callback != null) {
                        callback.onTransformFailed(null, "response.code " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
                timber.log.Timber.e(throwable, "setFilter onFailure");
                if (callback != null) {
                    callback.onTransformFailed(throwable, throwable.getMessage());
                }
            }
        });
    }
}
