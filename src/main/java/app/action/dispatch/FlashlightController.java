package app.action.dispatch;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * Process-wide singleton that owns the camera while the torch is lit.
 */
public class FlashlightController {

    public Camera camera = null;
    public FlashToggleThread thread = null;
    public boolean torchOn = false;

    public final static FlashlightController INSTANCE = new FlashlightController();
    public static FlashlightController getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores calls while a toggle is running. torchOn is flipped at once, and then overwritten
     * from the actual flash mode.
     */
    public void startToggleThread() {
        if(thread == null) {
            torchOn = !torchOn;
            thread = new FlashToggleThread();
            thread.start();
        }
    }

    /**
     * Opens the camera when off and releases it when turning off. After any failure, including
     * the camera being in use or a camera without flash mode, the torch is off and the camera free.
     */
    public void toggleTorch() {

        Camera.Parameters parameters;

        try {
            if(camera == null) {
                // Lock camera for later use i.e torchlight on
                camera = Camera.open();
            }
            if(camera != null) {
                parameters = camera.getParameters();
                Log.d("JDOE","invert: "+parameters.getFlashMode());
                // A mode other than off or torch changes nothing, but the preview is still
                // restarted.
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF))
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    torchOn = true;
                    camera.setParameters(parameters);
                    // needed to actually turn on the flash
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                else if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)){
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    torchOn = false;
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Restart preview, unless the camera was just released
                if (camera != null) {
                    camera.startPreview();
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            torchOn = false;
            if(camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public class FlashToggleThread extends  Thread {
        public FlashToggleThread(){
        }

        @Override
        public void run() {
            toggleTorch();
            // Clearing this lets the next startToggleThread call run.
            thread = null;
        }
    }
}
