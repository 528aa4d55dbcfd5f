package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A share target: display name, package to send to ("" for the fixed items), icon, the id of the
 * view that shows it, and whether the app is installed.
 */
public class ShareApp {
    private String name;
    private String packageName;
    private int iconRes;
    private int viewId;
    private boolean installed;

    public ShareApp(String name, String packageName, int iconRes) {
        this.name = name;
        this.packageName = packageName;
        this.iconRes = iconRes;
    }

    /**
     * True when the package manager knows the package.
     */
    public static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
