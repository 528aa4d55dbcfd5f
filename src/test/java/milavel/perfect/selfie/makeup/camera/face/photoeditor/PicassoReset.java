package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: Robolectric makes a new SelfixApp for every test in one JVM, and Picasso refuses a second
 * singleton, so the new application's instance replaces the last one (a device makes the application once).
 */
@Implements(Picasso.class)
public class PicassoReset {
    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
