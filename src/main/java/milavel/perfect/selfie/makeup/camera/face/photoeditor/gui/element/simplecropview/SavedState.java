/*
 * Carries a crop view's full state across a save and restore as a Parcelable, on top of the
 * superclass state. Every field is written in writeToParcel and read back in the private Parcel
 * constructor. The two sequences must match value for value, since a Parcel holds no field names,
 * so a new field has to go in at the same position in both methods. CREATOR is how the platform
 * rebuilds an instance from a Parcel.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

// Save/load the crop view state
class SavedState extends View.BaseSavedState {
    CropImageView.CropMode cropMode;
    int imageWidth;
    int imageHeight;
    int rotateDegrees;
    CropImageView.ShowMode guideShowMode;
    CropImageView.ShowMode handleShowMode;
    boolean fixAspectRatio;
    int aspectRatioX;
    int aspectRatioY;
    boolean gridEnabled;
    float frameLeft;
    float frameTop;
    float frameRight;
    float frameBottom;
    float minFrameSize;
    boolean flipped;
    int maxWidth;
    int maxHeight;
    float translateX;
    float translateY;
    boolean circleCrop;
    int outputWidth;
    int outputHeight;
    Uri sourceUri;
    Uri saveUri;
    Bitmap.CompressFormat compressFormat;
    int compressQuality;
    boolean saveAsFile;
    int frameX;
    int frameY;
    int frameWidth;
    int frameHeight;
    boolean fixedOutputSize;
    int padLeft;
    int padTop;
    int padRight;
    int padBottom;

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Enums go through writeSerializable, so each one is read back with readSerializable and a
        // cast to the same type.
        out.writeSerializable(cropMode);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);

        out.writeInt(rotateDegrees);
        out.writeSerializable(guideShowMode);
        out.writeSerializable(handleShowMode);

        // Booleans are stored as ints, 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        out.writeInt(fixAspectRatio ? 1 : 0);
        out.writeInt(gridEnabled ? 1 : 0);
        out.writeInt(aspectRatioX);
        out.writeInt(aspectRatioY);

        out.writeFloat(frameLeft);
        out.writeFloat(frameTop);
        out.writeFloat(frameRight);
        out.writeFloat(frameBottom);
        out.writeFloat(minFrameSize);

        out.writeInt(flipped ? 1 : 0);
        out.writeInt(maxWidth);
        out.writeInt(maxHeight);
        out.writeFloat(translateX);
        out.writeFloat(translateY);

        out.writeInt(circleCrop ? 1 : 0);
        out.writeInt(outputWidth);
        out.writeInt(outputHeight);

        // Uris are written as Parcelables and read back with Uri's class loader; a null Uri comes
        // back as null.
        out.writeParcelable(sourceUri, flags);
        out.writeParcelable(saveUri, flags);

        out.writeSerializable(compressFormat);
        out.writeInt(compressQuality);
        out.writeInt(saveAsFile ? 1 : 0);

        out.writeInt(frameX);
        out.writeInt(frameY);
        out.writeInt(frameWidth);
        out.writeInt(frameHeight);

        out.writeInt(fixedOutputSize ? 1 : 0);

        out.writeInt(padLeft);
        out.writeInt(padTop);
        out.writeInt(padRight);
        out.writeInt(padBottom);
    }

    /**
     * Used when saving: wraps the superclass state, and the fields keep their Java defaults until
     * they are set.
     */
    SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. For example, fixAspectRatio
     * comes before gridEnabled, then aspectRatioX and aspectRatioY, so swapping any pair would
     * hand each value to the wrong field.
     */
    private SavedState(Parcel in) {
        super(in);

        cropMode = (CropImageView.CropMode) in.readSerializable();
        imageWidth = in.readInt();
        imageHeight = in.readInt();

        rotateDegrees = in.readInt();
        guideShowMode = (CropImageView.ShowMode) in.readSerializable();
        handleShowMode = (CropImageView.ShowMode) in.readSerializable();
        fixAspectRatio = in.readInt() != 0;
        gridEnabled = in.readInt() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();

        frameLeft = in.readFloat();
        frameTop = in.readFloat();
        frameRight = in.readFloat();
        frameBottom = in.readFloat();
        minFrameSize = in.readFloat();

        flipped = in.readInt() != 0;
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        translateX = in.readFloat();
        translateY = in.readFloat();

        circleCrop = in.readInt() != 0;
        outputWidth = in.readInt();
        outputHeight = in.readInt();

        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        saveUri = in.readParcelable(Uri.class.getClassLoader());
        compressFormat = (Bitmap.CompressFormat) in.readSerializable();
        compressQuality = in.readInt();
        saveAsFile = in.readInt() != 0;

        frameX = in.readInt();
        frameY = in.readInt();
        frameWidth = in.readInt();
        frameHeight = in.readInt();

        fixedOutputSize = in.readInt() != 0;

        padLeft = in.readInt();
        padTop = in.readInt();
        padRight = in.readInt();
        padBottom = in.readInt();
    }

    /**
     * Declared with a raw Creator type; createFromParcel delegates to the private constructor and
     * newArray supplies typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
