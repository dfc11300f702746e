package app.camera.torch;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * Singleton that keeps one Camera open while the torch is lit and releases it when the torch is
 * switched off.
 */
public class TorchController {

    public static final TorchController INSTANCE = new TorchController();

    public Camera camera = null;

    public FlashThread torchThread = null;

    public boolean torchOn = false;

    public static TorchController getInstance() {
        return INSTANCE;
    }

    // Toggles the torch on a background thread; ignored while a toggle is still running
    public void start() {
        if (torchThread == null) {
            // Flipped before the thread runs so callers see the requested state at once.
            // toggleFlash then sets it again from the actual flash mode.
            torchOn = !torchOn;
            torchThread = new FlashThread();
            torchThread.start();
        }
    }

    public class FlashThread extends Thread {
        @Override
        public void run() {
            toggleFlash();
            // Clearing the reference lets the next start call begin a new toggle.
            torchThread = null;
        }
    }

    public void toggleFlash() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }

            if (camera != null) {

                Camera.Parameters parameters = camera.getParameters();
                Log.d("TorchDebug", "invert: " + parameters.getFlashMode());

                // Flash modes other than off and torch leave the camera unchanged. A null mode
                // throws here.
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    torchOn = true;
                    camera.setParameters(parameters);

                    // startPreview needs a preview target. A SurfaceTexture with texture name 0
                    // gives one that is never shown.
                    SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                    camera.setPreviewTexture(surfaceTexture);

                } else if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    torchOn = false;
                    camera.setParameters(parameters);

                    camera.stopPreview();
                    // Releasing frees the camera so that Camera.open succeeds on the next toggle.
                    camera.release();
                    camera = null;
                }

                // the camera has been released when the torch was switched off
                if (camera != null) {
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed toggle leaves the torch off: the flipped state is set back and an opened
            // camera is released.
            torchOn = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

    }
}
