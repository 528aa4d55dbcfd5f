/*
 * Lazily builds one Retrofit instance that every caller of getRetrofit shares, with basic HTTP
 * logging, Gson conversion and callbacks delivered on the main thread.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Universal retrofit client
 */
public class ApiClient {
    /**
     * Read from the artbot.server system property, with a local address on port 8089 as the
     * fallback. FilterApi also builds its feed URL from this value.
     */
    public static final String BASE_URL = System.getProperty("artbot.server", "http://127.0.0.1:8089");
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // If creating the logging interceptor fails, the error is logged and the client is
            // built without it.
            try {

                okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();

                logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);

                httpClient.addInterceptor(logging);

            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

            Retrofit.Builder builder =
                    new Retrofit.Builder();
            // The filter server's address is a setting.
            builder.baseUrl(BASE_URL);
            // As Retrofit does on Android: callbacks run on the main thread.
            builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);

            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(httpClient.build());
            retrofit = builder.build();
        }
        return retrofit;
    }
}
