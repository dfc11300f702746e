/*
 * Exercises the demo-video path: turning demo mode on from PreferencesActivity makes
 * VideoDemoManager download a locale-named video into the external cache, falling back to the
 * English file, and then start VideoViewActivity with the path of the cached file. A loopback
 * HttpServer serves files from a temporary folder, and the demo.video.url system property points
 * the code at it. VideoDemoManager is used through a shared instance, so its pending play and
 * launched flag are cleared both before and after each test. Further tests cover a response sent
 * without a length, two download tasks whose steps interleave, and a missing network.
 */
package app.video

import android.app.AlertDialog
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import com.briledor.android.launcher.PreferencesActivity
import com.briledor.android.launcher.R
import com.briledor.android.library.ui.VideoViewActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.idle
import testsupport.internet
import testsupport.waitUntil
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VideoDemoTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default locale is captured here so that stopVideoHost can restore it after a test
     * changes it.
     */
    private val locale = Locale.getDefault()
    private val hosted = Files.createTempDirectory("videos").toFile()
    private lateinit var server: HttpServer
    /**
     * A test sets this to false to make the server send the body without a length.
     */
    private var lengthKnown = true

    @Before
    fun startVideoHost() {
        // A plain file server on this machine is the video host.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Port 0 lets the system pick a free port, and each request path is resolved under the
        // temporary folder, so /documents/phone-demo-en.mp4 maps to
        // hosted/documents/phone-demo-en.mp4.
        server.createContext("/") { exchange ->
            val file = File(hosted, exchange.requestURI.path)
            if (file.isFile) {
                // In the JDK HttpServer API a length of 0 means chunked transfer of unknown size,
                // while the -1 used for 404 means no body at all.
                exchange.sendResponseHeaders(200, if (lengthKnown) file.length() else 0)
                exchange.responseBody.use { file.inputStream().copyTo(it) }
            } else exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        // The URL ends in "/documents/" so that a file name can be appended to it directly.
        System.setProperty("demo.video.url", "http://127.0.0.1:${server.address.port}/documents/")
        // The shared manager may still hold a play scheduled by an earlier test, so it is cleared
        // before this one starts.
        VideoDemoManager.instance.cancelPendingPlay()
        VideoDemoManager.instance.setVideoLaunched(false)
    }

    @After
    fun stopVideoHost() {
        server.stop(0)
        System.clearProperty("demo.video.url")
        Locale.setDefault(locale)
        // Cleared again so that the delayed replay scheduled in a test does not fire in the next
        // one.
        VideoDemoManager.instance.cancelPendingPlay()
        VideoDemoManager.instance.setVideoLaunched(false)
    }

    /** Demo mode is switched on in the preferences, which play the demo video from there. */
    private fun turnDemoOn(): PreferencesActivity {
        val activity = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        VideoDemoManager.getInstance(activity).play(activity.preferencesFragment, true)
        return activity
    }

    @Test
    fun downloadsTheVideoThenPlaysItInALoopUntilTouched() {
        // A French phone; the host has only the English video.
        Locale.setDefault(Locale.FRANCE)
        // 10,000 bytes that wrap through the byte range, for example index 200 becomes -56, so a
        // truncated or reordered copy fails the array comparison.
        val video = ByteArray(10_000) { it.toByte() }
        File(hosted, "documents").mkdirs()
        File(hosted, "documents/phone-demo-en.mp4").writeBytes(video)
        // Both cache files are deleted so that the code has to download instead of reusing a file
        // from an earlier run.
        File(app.externalCacheDir, "phone-demo-fr.mp4").delete()
        File(app.externalCacheDir, "phone-demo-en.mp4").delete()

        internet()
        turnDemoOn()
        // The download runs off the main thread, and the first started activity marks its end.
        waitUntil("video downloaded") { shadowOf(app).peekNextStartedActivity() != null }
        val play = shadowOf(app).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, play.component!!.className)
        val cached = File(play.getStringExtra("videoPath")!!)
        // The host has no French file, so the file that gets cached is the English one under its
        // English name.
        assertEquals(File(app.externalCacheDir, "phone-demo-en.mp4"), cached)
        assertArrayEquals(video, cached.readBytes())

        // The player loops the cached file.
        val controller = Robolectric.buildActivity(VideoViewActivity::class.java, play).setup()
        assertNull(controller.get().supportActionBar)
        val videoView = controller.get().videoView!!
        assertEquals(cached.path, shadowOf(videoView).videoPath)
        // ShadowMediaPlayer needs media info registered for the path before prepare is called: a
        // duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = MediaPlayer().apply { setDataSource(cached.path); prepare() }
        // The view's prepared listener is called by hand with this player, and it is expected to
        // switch looping on.
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        player.release()

        // A touch closes it; five minutes later it plays again from the cache.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(controller.get().isFinishing)
        // After pause, nothing has been started yet; the replay is still waiting.
        controller.pause()
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Advancing the main looper clock by five minutes runs the delayed replay, which must
        // reuse the cached path without downloading again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(cached.path, shadowOf(app).nextStartedActivity.getStringExtra("videoPath"))
    }

    @Test
    fun aVideoSentWithoutItsLengthIsKeptWhole() {
        // The server now answers with chunked transfer, so the download cannot rely on a length
        // header.
        lengthKnown = false
        Locale.setDefault(Locale.ENGLISH)
        val video = ByteArray(10_000) { it.toByte() }
        File(hosted, "documents").mkdirs()
        File(hosted, "documents/phone-demo-en.mp4").writeBytes(video)
        File(app.externalCacheDir, "phone-demo-en.mp4").delete()

        internet()
        turnDemoOn()
        waitUntil("video downloaded") { shadowOf(app).peekNextStartedActivity() != null }
        // All 10,000 bytes must be in the cached file even though no length was sent.
        assertArrayEquals(video, File(shadowOf(app).nextStartedActivity.getStringExtra("videoPath")!!).readBytes())
    }

    @Test
    fun eachDownloadTaskReportsItsOwnFile() {
        val reported = mutableListOf<File>()
        val listener = object : VideoDownloadTask.DownloadListener {
            override fun retryWithEnglish(videoFile: File, listener: VideoDemoManager.VideoCallback?, playVideo: Boolean) { reported += videoFile }
            override fun onVideoDownloaded(videoFile: File, playVideo: Boolean) { reported += videoFile }
        }
        val (french, german) = listOf("fr", "de").map { File(app.externalCacheDir, "phone-demo-$it.mp4") }
        // Two tasks share one listener, which records the file each of them reports through either
        // callback.
        val (first, second) = List(2) { VideoDownloadTask().apply { setDownloadListener(listener) } }
        // The host has neither: the second task's background step runs before the first's post step.
        val firstResult = first.doInBackground(android.util.Pair(System.getProperty("demo.video.url") + french.name, french))
        val secondResult = second.doInBackground(android.util.Pair(System.getProperty("demo.video.url") + german.name, german))
        first.onPostExecute(firstResult)
        second.onPostExecute(secondResult)
        // Each task must report the file it was given, even though the other task's background
        // step ran in between.
        assertEquals(listOf(french, german), reported)
    }

    @Test
    fun withoutNetworkItTellsSo() {
        // Both the file for the current locale and the English fallback are deleted, so nothing
        // cached can be played.
        File(app.externalCacheDir, "phone-demo-${Locale.getDefault().language}.mp4").delete()
        File(app.externalCacheDir, "phone-demo-en.mp4").delete()
        // The shadow ConnectivityManager now reports the default network as inactive.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)

        turnDemoOn()
        // idle runs the posted work so that the warning dialog is showing before it is checked.
        idle()
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.demo_mode_no_network_warning), shadowOf(dialog).message.toString())
        // No player was started while the network was off.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
