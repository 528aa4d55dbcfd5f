/*
 * Application class that, at process start, sets up crash reporting, OpenCV, the face-detection
 * and makeup engines, analytics and a Picasso image loader. onCreate stores the instance and
 * registers an activity counter before anything else, then initializes each library in turn. The
 * two engines are lazily created static singletons shared across the app; the OpenCV success path
 * creates both, and onTerminate releases whichever exist. getInstance returns null until onCreate
 * has run.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.MakeupEngine.MakeupProcessor;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

public class SelfixApp extends BaseApplication {

    static {
        // Runs when the class loads, before any activity inflates vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static SelfixApp instance;

    public static FaceDetector faceDetectEngine;
    public static MakeupProcessor makeupEngine;

    public static SelfixApp getInstance() {
        return instance;
    }

    /**
     * Only the context passed on the first call is used for init; later arguments are ignored once
     * the engine exists.
     */
    public static FaceDetector getFaceDetectEngine(Context context) {
        if (faceDetectEngine == null) {
            faceDetectEngine = new FaceDetector();
            faceDetectEngine.init(context);
        }

        return faceDetectEngine;
    }

    public static MakeupProcessor getMakeupEngine() {
        if (makeupEngine == null) {
            makeupEngine = new MakeupProcessor();
            makeupEngine.init();
        }

        return makeupEngine;
    }

    /**
     * On SUCCESS it creates both engines; any other status goes to BaseLoaderCallback's default
     * handling.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    timber.log.Timber.i("onManagerConnected SUCCESS");

                    getFaceDetectEngine(getApplicationContext());

                    SelfixApp.getMakeupEngine();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    private void configureYandexMetrica() {
        // Creating an extended library configuration.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.APPMETRICA_API_KEY))
                .build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private AppEventsLogger appEventsLogger;

    public AppEventsLogger getAppEventsLogger() {
        return appEventsLogger;
    }

    // Activities of the app between onStart and onStop.
    private int startedActivities;

    /**
     * Increments on start and decrements on stop; going from A to B, B starts (count 2) before A
     * stops (count 1), so the count stays above zero during the switch.
     */
    private final ActivityLifecycleCallbacks activityCounter = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * True while one of the app's activities is started, that is, visible to the user.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    /**
     * The help videos of the tools are shown.
     */
    public boolean isHelpEnabled() {
        return true;
    }

    /**
     * The editor offers its change-face button.
     */
    public boolean isChangeFaceEnabled() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered first so activities started during the rest of setup are counted too.
        registerActivityLifecycleCallbacks(activityCounter);

        // The NDK kit is passed alongside Crashlytics so native crashes are reported as well;
        // disabled(false) keeps reporting on.
        final CrashlyticsNdk crashlyticsNdk = new CrashlyticsNdk();
        Fabric.with(this, new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder()
                                .disabled(false)
                                .build())
                        .build(),
                crashlyticsNdk);

        timber.log.Timber.d("CrashlyticsNdk.getVersion(): %s ",
                crashlyticsNdk.getVersion());

        // Initialize OpenCV manager.
        if (!OpenCVLoader.initDebug()) {
            try {
                OpenCVLoader.initAsync("", getApplicationContext(), openCvLoaderCallback);
            } catch (Exception e) {
                // some devices doesn't have opencv?
                timber.log.Timber.e(e);
                timber.log.Timber.i("maybe device has not OpenCV");
            }
        } else {
            // Calls the callback directly so the packaged-library path reaches the same engine
            // setup as the async path.
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        // The SDK is initialized before activateApp and newLogger use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(instance);

        appEventsLogger = AppEventsLogger.newLogger(instance);

        configureYandexMetrica();

        AppPreferences.checkPremiumExpiry(this);

        // Disk cache of 250,000,000 bytes in the app's cache directory; setSingletonInstance
        // throws if a Picasso singleton already exists, so this has to run before any other code
        // obtains one.
        Picasso built = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(getCacheDir(), 250000000))
                .build();
        Picasso.setSingletonInstance(built);
    }

    @Override
    public void onTerminate() {
        // Releases only the engines that were created; Android does not call onTerminate on real
        // devices.
        if (SelfixApp.faceDetectEngine != null) SelfixApp.faceDetectEngine.release();
        if (SelfixApp.makeupEngine != null) SelfixApp.makeupEngine.release();
        super.onTerminate();
    }
}
