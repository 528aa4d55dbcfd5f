package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

/**
 * The editor's tools. The constant names are preference keys (AppPreferences.isFlagSet), so
 * renaming breaks them. Passed between screens as a Serializable extra.
 */
public enum FilterType2 {
    SMOOTH,
    FACE_SKIN,
    EYE_BAG,
    TEETH_WHITENING_MANUAL,
    BLEMISH,
    CROP,
    BLUR,
    RESHAPE,
    SLIM,
    LIP_COLOR,
    EYE_COLOR,
    LIPS,
    DETAILS_FILTER,
    NOSE,
    EYE_BRIGHTEN,
    EYE_LASH,
    EYE_LINER,
    EYE_DOUBLE_LID,
    EYE_BROW,
    EYE_SHADOW,
    EYE_RED,
    EYE_SCALE,
    EYE,
    EYEBROW_RESHAPE,
    MAGIC,
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    STICKER,
    TEMPERATURE,
    SHADOW,
    HIGHLIGHTS,
    GRAIN,
    VIGNETTE
}
