package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

/**
 * Names of the preset looks of the image filter screen.
 */
public class FilterTools {

    /**
     * One preset look: the named lookup filters (I_*) and the plain GPUImage filters.
     */
    public enum FilterType {
        I_NEUTRAL,
        I_EMMA,
        I_OLIVIA,
        I_AVA,
        I_ISABELLA,
        I_SOPHIA,
        I_MIA,
        I_CHARLOTTE,
        I_AMELIA,
        I_EVELYN,
        I_ABIGAIL,
        I_HARPER,
        I_EMILY,
        I_ELIZABETH,
        I_AVERY,
        I_SOFIA,
        I_ELLA,
        I_MADISON,
        GPU_SKETCH,
        THREE_X_THREE_CONVOLUTION,
        PIXELATION,
        INVERT,
        BRIGHTNESS,
        BLEND_OVERLAY,
        WHITE_BALANCE,
        VIGNETTE
    }
}
