/*
 * Checks that the TorchController singleton, reset by hand to off with no camera or thread, ends
 * start() with the torch still off and the camera released when the camera parameters have no
 * flash-mode entry. The test treats a null torchThread as the sign that the background toggle has
 * finished.
 */
package app.camera.torch

import android.hardware.Camera
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class TorchControllerTest {

    @Test
    fun aCameraWithoutFlashModeLeavesTheTorchOffAndTheCameraFree() {
        Camera.open().run { parameters.remove("flash-mode"); release() }
        // Resetting the singleton's fields keeps state left by earlier tests from changing the
        // outcome.
        val torch = TorchController.getInstance().apply { torchOn = false; camera = null; torchThread = null }

        torch.start()
        waitUntil("toggle done") { torch.torchThread == null }
        assertFalse(torch.torchOn)
        assertNull(torch.camera)
    }
}
