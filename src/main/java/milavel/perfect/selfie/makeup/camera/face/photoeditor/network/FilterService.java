package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.Map;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageId;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageIdAndFilter;

/**
 * API client interface
 */
public interface FilterService {
    @GET
    retrofit2.Call<Map<String, FilterGroup>> fetchFilterGroups(@Url String url);

    /**
     * Sends the body as JSON; the reply stays a ResponseBody so FilterApi can tell a result from a JSON
     * error by its content type.
     */
    @Headers("Content-Type: application/json")
    @POST("/transform")
    retrofit2.Call<ResponseBody> transformImage(
           @retrofit2.http.Body ImageIdAndFilter imageIdAndFilter);

    /**
     * Posts to /upload as a single part, which FilterApi.uploadImage names "file".
     */
    @Multipart
    @POST("/upload")
    retrofit2.Call<ImageId> uploadImage(@Part MultipartBody.Part file);
}
