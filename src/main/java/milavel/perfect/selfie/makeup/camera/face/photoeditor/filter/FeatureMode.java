/*
 * Declares named feature modes as plain constants with no fields or methods; what each one enables
 * depends on the code that checks it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

public enum FeatureMode {

    AUTO_MODE,

    DETAIL_MODE,

    SHOW_PROGRESS_MODE,

    TAB_MODE,

    TWO_SEEKBAR_MODE,

    CONTAIN_MODE,

    SLIM_MODE,

    MAGIC_MODE,

    FACE_RESHAPE_MODE,

    FACE_TUNE_MODE,

    SHOW_RESTORE, PREMIUM_BADGE, SPARK_ANIMATION, MUST_HAVE_FACE, AUTO_FACE_ZOOM_IN, AUTO_OR_MANUAL_MODE, SHOW_LOADING, SEEKBAR_LOWER_BOUND
}
