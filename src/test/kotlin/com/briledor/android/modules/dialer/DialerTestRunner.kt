package com.briledor.android.modules.dialer

import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.internal.DefaultManifestFactory
import org.robolectric.internal.ManifestFactory
import java.util.Properties

/** Runs a test in the dialer program: its manifest (package com.briledor.android.dialer) and resources apk. */
class DialerTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun getManifestFactory(config: Config): ManifestFactory =
        DefaultManifestFactory(Properties().apply {
            DialerTestRunner::class.java.getResourceAsStream("/com/android/tools/dialer_test_config.properties").use { load(it) }
        })
}
