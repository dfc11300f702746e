package app.profile.model

import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceInfoTest {

    @Test
    fun aDeviceWhoseAnswerOmitsFieldsHashesLikeItsEqual() {
        // The account server's answer to a registration gives the id, not every field.
        val answer = """{"id":"42","type":1}"""
        val devices = hashSetOf(Gson().fromJson(answer, DeviceInfo::class.java))
        assertTrue(devices.contains(Gson().fromJson(answer, DeviceInfo::class.java)))
    }
}
