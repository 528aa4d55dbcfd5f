/*
 * Maps a billing response code to short English text for display or logs. Codes 0 to 8 each have
 * fixed text, and any other value, negative or larger, falls to the default, which keeps the
 * number: 12 gives "Unknown error 12".
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

/**
 * Text for a Google Play billing response code.
 */
public class BillingErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "User canceled";
            case 2:
                return "Service unavailable";
            case 3:
                return "Billing unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer error";
            case 6:
                return "Error";
            case 7:
                return "Item already owned";
            case 8:
                return "Item not owned";
            default:
                return "Unknown error " + code;
        }
    }
}
