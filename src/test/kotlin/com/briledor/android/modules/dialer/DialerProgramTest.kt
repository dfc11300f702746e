package com.briledor.android.modules.dialer

import app.util.ApplicationLauncher
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(DialerTestRunner::class)
class DialerProgramTest {

    @Test
    fun runsAsTheDialerProgram() {
        assertTrue(ApplicationLauncher.isDialerApp(RuntimeEnvironment.getApplication()))
    }
}
