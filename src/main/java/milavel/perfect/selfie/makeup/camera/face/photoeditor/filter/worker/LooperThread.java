package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.worker;

import android.os.Handler;
import android.os.Looper;

// Thread with its own message loop; work is posted through the handler.
public class LooperThread extends Thread {
    /**
     * Stays null until run() has prepared the looper; posting before then throws
     * NullPointerException.
     */
    public Handler handler;

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new Handler();
        Looper.loop();
    }
}
