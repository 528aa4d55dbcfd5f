package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import g.x;

import j.s;

/**
 * Universal retrofit client
 */
public class ApiClient {
    private static s retrofit = null;

    /**
     * Built on the first call and then reused; every service shares its base URL and HTTP client.
     */
    public static s getRetrofit() {
        if (retrofit == null) {

            x.b_2 httpClient = new x.b_2();

            // If logging setup throws, the client is still built without it.
            try {

                g.i0.a_2 logging = new g.i0.a_2();

                logging.a(g.i0.a_2.a_3.BASIC);

                httpClient.a(logging);

            } catch (Exception e) {
                l.a.a_2.a(e);
            }

            s.b_2 builder =
                    new s.b_2();
            builder.a("https://filters.example");

            builder.a(j.x.a.a_2.a());
            builder.a(httpClient.a());
            retrofit = builder.a();
        }
        return retrofit;
    }
}
