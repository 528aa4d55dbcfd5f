package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import android.app.Application;

/**
 * Superclass of the app's Application class.
 */
public abstract class BaseApplication extends Application {
}
