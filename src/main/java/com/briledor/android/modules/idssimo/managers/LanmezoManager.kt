package com.briledor.android.modules.idssimo.managers

import android.content.Context
import app.util.ApplicationLauncher
import app.util.DeviceUtils2
import app.util.LoggingUtils
import app.util.NetworkUtil
import app.util.launchIo
import com.briledor.android.launcher.R
import lanmezo.api.LanmezoService
import lanmezo.api.model.DeviceInfoRequest
import lanmezo.api.model.UpdateDeviceRequest
import app.profile.model.DeviceInfo
import lanmezo.api.response.UpdateDeviceResponse
import app.device.type.DeviceType
import app.device.type.LanmezoPreferences
import app.local.state.LocalInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @business Regulates the data exchanges between the remote lanmezo service and the local device.
 */
object LanmezoManager {

    // Made at each use, so that the service reads its URL setting when it is called.
    private val service: LanmezoService
        get() = LanmezoService.create()

    private var configFile: File? = null

    private var initialized: Boolean = false

    /**
     * Each read parses the config file again and throws before initialize.
     */
    val deviceId: String?
        get() = readLanmezoLocalInfo().deviceId

    val accountId: String?
        get() = readLanmezoLocalInfo().accountId

    /**
     * @business This initializes the LanmezoManager with the application context.
     * It must be called before any other operations are performed.
     */
    fun initialize(context: Context) {
        // The config lives at <filesDir>/lanmezo/config.
        configFile = File("${context.filesDir.absolutePath}${File.separator}lanmezo${File.separator}config")
        initialized = true
        LoggingUtils.logDebug("LanmezoManager", "initialize: deviceId=$deviceId accountId=$accountId")

    }
    /**
     * @business Checks if the lanmezo account is ok
     * @responsabilities Runs only one check at a time
     * - NetworkUtil.isNetworkAvailable
     * - migrate deviceId and accountId from the old preferences when none is stored
     * - check if the next check time has passed
     * - fetch the device information from the remote service when deviceId or accountId is missing
     *
     * @param callback The callback to be invoked with the result of the check.
     */
    fun check(context: Context?, callback: ((Boolean) -> Unit)?) {
        // readLanmezoLocalInfo throws before initialize, so an uninitialized manager answers false
        // at once.
        if (!initialized) {
            LoggingUtils.logDebug("LanmezoManager", "check: Lanmezo is not initialized !!!")
            callback?.invoke(false)
            return
        }

        launchIo {
            // The mutex makes the test and the set of checkRunning one step, so two concurrent
            // calls cannot both start a check. A call that finds a check running returns without
            // ever invoking its callback.
            checkMutex.withLock {
                if (checkRunning.get()) {
                    return@launchIo
                }
                checkRunning.set(true)
            }

        // Holds the most recently started check.
        checkJob = launchIo {
            internalCheck(context, callback)
        }
            // invokeOnCompletion also fires when internalCheck throws or the job is cancelled, so
            // checkRunning is always released.
            checkJob?.invokeOnCompletion {
                checkRunning.set(false)
            }
        }
    }

    /**
     * @business Internal method to check the lanmezo account.
     *
     * @param context The application context.
     * @param callback The callback to be invoked with the result of the check.
     */
    private suspend fun internalCheck(context: Context?, callback: ((Boolean) -> Unit)? ) {
        // The parent directory must exist and be writable before any config write; otherwise the
        // check reports false.
        if (configFile?.exists() == false) {
            configFile?.let {
                ensureConfigDirectory()
                if (it.parentFile?.exists() == false || it.parentFile?.canWrite() == false) {
                    LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: directories cannot be created")
                    callback?.invoke(false)
                    return
                }
            }
        }

        // Stamps the current time as lastCheck before anything else, so even a check that stops
        // early is recorded. It leaves nextCheck untouched.
        saveLastCheckTime(System.currentTimeMillis())
        var lanmezoLocalInfo = readLanmezoLocalInfo()

        // nextCheck is only set by delayLanmezo. While it lies in the future, every check reports
        // false without touching the network. For example, a delay at time T blocks checks until T
        // + 345600000 ms.
        lanmezoLocalInfo.nextCheck?.let {
            if (System.currentTimeMillis() < it) {
                LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: next check > current time")
                callback?.invoke(false)
                return
            }
        }
        if (context == null || !NetworkUtil.isNetworkAvailable(context)) {
            LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: no network")
            callback?.invoke(false)
            return
        }
        // Migration only runs when both ids are missing from the config file. Old values are
        // copied only if they are non-empty.
        if (deviceId == null && accountId == null) {
            // migration
            val deviceIdFromOldPreferences = LanmezoPreferences.getDeviceId(context)
            val accountIdFromOldPreferences = LanmezoPreferences.getAccountId(context)
            LoggingUtils.logDebug("LanmezoManager", "internalCheck: accountIdFromOldPreferences=$accountIdFromOldPreferences deviceIdFromOldPreferences=$deviceIdFromOldPreferences")
            if (deviceIdFromOldPreferences != null && deviceIdFromOldPreferences.length > 0) {
                saveDeviceId(deviceIdFromOldPreferences)
                if(accountIdFromOldPreferences != null && accountIdFromOldPreferences.length > 0){
                    saveAccountId(accountIdFromOldPreferences)
                    if (context != null) {
                        // The remote update runs in its own job. The callback below reports false
                        // without waiting for it, and the update's result is only logged.
                        updateRemoteLanmezoDevice(context) {
                            LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: deviceId is ok and accountId is ok from migration deviceId=$deviceId accountId=$accountId")
                        }
                    }
                    callback?.invoke(false)
                    return
                }
                // Refresh local info
                lanmezoLocalInfo = readLanmezoLocalInfo()
            }
        }
        // With a null context nothing can be fetched, so this falls through to the else branch and
        // reports false.
        if (context != null && (lanmezoLocalInfo.deviceId == null || lanmezoLocalInfo.accountId == null)) {
            // The check waits for the fetch, so a second check cannot register the device meanwhile.
            fetchDeviceInfoAndSave(context) {
                // The fetch result itself is ignored; the outcome is read back from the file. On
                // failure the file keeps its earlier ids.
                lanmezoLocalInfo = readLanmezoLocalInfo()
                // True means a device is registered but has no stored account. Any other
                // combination reports false.
                if (lanmezoLocalInfo.deviceId != null && lanmezoLocalInfo.accountId == null) {
                    LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ok: deviceId is ok and accountId is ko")
                    callback?.invoke(true)
                } else {
                    LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: deviceId is ok and accountId is ok")
                    callback?.invoke(false)
                }
            }.join()
        } else {
            LoggingUtils.logDebug("LanmezoManager", "internalCheck: lanmezo ko: deviceId is ok and accountId is ok deviceId=$deviceId accountId=$accountId")
            callback?.invoke(false)
        }
    }

    /**
     * @business Ensures that the configuration directory exists, creating it if necessary.
     */
    private fun ensureConfigDirectory() {
        configFile?.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * @business Reads the lanmezo local information from the configuration file.
     * @return The LocalInfo object containing the lanmezo local information.
     * @throws LanmezoNotInitializedException If Lanmezo is not initialized.
     */
    private fun readLanmezoLocalInfo(): LocalInfo {
        // Every accessor and save goes through here, so all of them throw before initialize.
        if (!initialized) throw LanmezoNotInitializedException()
        // Both a missing file and a failed read (content stays null) yield an empty LocalInfo
        // instead of an error.
        if (configFile?.exists() == false) return LocalInfo()
        var content: String? = null
        runCatching {
            content = configFile!!.readText()
        }
        content?.let { nonNullContent ->
            if (nonNullContent.isNotEmpty()) {
                val gson = GsonBuilder().serializeNulls().create()
                val localInfo = try {
                    gson.fromJson(nonNullContent, LocalInfo::class.java)
                } catch (e: Exception) {
                    LoggingUtils.logError("LanmezoManager", "readLanmezoLocalInfo: ", e)
                    // Unparsable JSON deletes the file, so later reads start from an empty
                    // LocalInfo and the stored ids are lost.
                    runCatching {
                        configFile?.delete()
                    }
                    LocalInfo()
                }
                LoggingUtils.logDebug("LanmezoManager", "readLanmezoLocalInfo: $this")
                return localInfo
            }
        }
        return LocalInfo()
    }

    /**
     * @business Saves the last check time to the configuration file.
     *
     * @param lastCheck The check time in milliseconds.
     *
     * @throws LanmezoNotInitializedException If Lanmezo is not initialized.
     */
    private fun saveLastCheckTime(lastCheck: Long) {
        val lanmezoLocalInfo = readLanmezoLocalInfo()
        lanmezoLocalInfo.lastCheck = lastCheck
        writeLocalInfo(lanmezoLocalInfo)
    }

    /**
     * @business Writes the lanmezo local information to the configuration file.
     *
     * @param localInfo The LocalInfo object containing the lanmezo local information.
     */
    private fun writeLocalInfo(localInfo: LocalInfo) {
        // Each save rewrites the whole record from a fresh read, so fields it does not touch keep
        // their stored values. A null configFile makes this a no-op. If writing fails after the
        // delete, no file remains and later reads return an empty LocalInfo.
        configFile?.let { file ->
            // Ensure the configFile directory exists
            ensureConfigDirectory()

            // Replace the previous content
            file.delete()
            // Plain Gson leaves null fields out of the JSON.
            val json = Gson().toJson(localInfo)
            runCatching {
                file.writeText(json)
            }
        }
    }

    fun clearAccountId() {
        val lanmezoLocalInfo = readLanmezoLocalInfo()
        lanmezoLocalInfo.accountId = null
        writeLocalInfo(lanmezoLocalInfo)
    }

    /**
     * @business Saves the device ID to the configuration file.
     *
     * @param deviceId The device ID to be saved.
     *
     * @throws LanmezoNotInitializedException If Lanmezo is not initialized.
     */

    private fun saveDeviceId(deviceId: String?) {
        val lanmezoLocalInfo = readLanmezoLocalInfo()
        lanmezoLocalInfo.deviceId = deviceId
        writeLocalInfo(lanmezoLocalInfo)
    }

    /**
     * @business Saves the account ID to the configuration file.
     *
     * @param accountId The account ID to be saved.
     *
     * @throws LanmezoNotInitializedException If Lanmezo is not initialized.
     */
    fun saveAccountId(accountId: String) {
        val lanmezoLocalInfo = readLanmezoLocalInfo()
        lanmezoLocalInfo.accountId = accountId
        writeLocalInfo(lanmezoLocalInfo)
    }

    /**
     * @business Delays the next check
     */
    fun delayLanmezo(): Job {
        return launchIo {
            val lanmezoLocalInfo = readLanmezoLocalInfo()
            // 4 days = 4 × 24 × 60 × 60 × 1000 = 345600000 ms.
            val checkPeriod = 345600000 // 4 days
            lanmezoLocalInfo.nextCheck = (System.currentTimeMillis() + checkPeriod)
            writeLocalInfo(lanmezoLocalInfo)
        }
    }

    /**
     * @business The type of errors within the LanmezoManager process
     */
    enum class LanmezoError(private val errorStringRes: Int) {
        NO_DEVICE_ID(R.string.lanmezo_error_no_device_id),
        NO_ACCOUNT_ID(R.string.lanmezo_error_no_account_id),
        NO_ACCOUNT_ID_AFTER_CREATION(R.string.lanmezo_error_create_account),
        NO_ACCOUNT_ID_AFTER_UPDATE(R.string.lanmezo_error_update_account),
    }
    /**
     * @business Fetches the device information and saves it to the configuration file.
     */
    fun fetchDeviceInfoAndSave(context: Context, listener: (Result<DeviceInfo>) -> Unit): Job {
        return launchIo {
            // Collect the device information
            val imei1 = DeviceUtils2.getImei(context)
            val imei2 = DeviceUtils2.getSecondImei(context)
            val advertisingId = DeviceUtils2.getAdvertisingId(context)
            LoggingUtils.logDebug("LanmezoManager", "fetchDeviceInfoAndSave: imei1=$imei1 imei2=$imei2 advertisingId=$advertisingId")
            // At least one of the two IMEIs or the advertising id must be non-empty to register.
            if (imei1.isNullOrEmpty() && imei2.isNullOrEmpty() && advertisingId.isNullOrEmpty()) {
                listener(Result.failure(LanmezoRequestException(LanmezoError.NO_DEVICE_ID)))
                return@launchIo
            } else {
                try {
                    val version = if (DeviceUtils2.isTablet(context)) {
                        ApplicationLauncher.getTabletLauncherVersion(context)
                    } else {
                        ApplicationLauncher.getLauncherVersion(context)
                    }
                    val deviceInfoRequest = DeviceInfoRequest(
                        type = DeviceType.getPlatformLevel(context),
                        model = DeviceType.getModelCode(),
                        phoneHardwareManufacturer = DeviceUtils2.getManufacturer(),
                        phoneHardwareModel = DeviceUtils2.getModel(),
                        phoneLauncherVersion = version,
                        phoneDialerVersion = ApplicationLauncher.getDialerVersion(context),
                        deviceId = imei1,
                        deviceId2 = imei2,
                        androidAdvertisingId = advertisingId,
                    )
                    // Any failure here, including in the saves below, is caught and passed to the
                    // listener as a failure.
                    val deviceInfoResponse = service.registerDevice(deviceInfoRequest).await()

                    LoggingUtils.logDebug("Gelog", "LanmezoManager - fetchDeviceInfoAndSave: deviceInfoResponse=$deviceInfoResponse")

                    saveDeviceId(deviceInfoResponse.id)

                    // getOrNull(0) tolerates an empty list; only the first active account is kept.
                    val account = deviceInfoResponse.accountsActive?.getOrNull(0)
                    // The accountId is cleared before saving, so a response without an active
                    // account with an id leaves none stored.
                    clearAccountId()
                    account?.let {
                        it.id?.let { id ->
                            saveAccountId(id)
                            // The old preferences are cleared only once an account id has been
                            // stored.
                            LanmezoPreferences.clear()
                        }
                    }
                    listener(Result.success(deviceInfoResponse))
                } catch (e: Exception) {
                    LoggingUtils.logError("Gelog", "LanmezoManager - fetchDeviceInfo: ", e)
                    listener(Result.failure(e))
                }
            }
        }
    }

    private fun updateRemoteLanmezoDevice(context: Context, listener: ((Result<UpdateDeviceResponse>) -> Unit)?): Job {
        return launchIo {
            // Collect the device information
            val deviceId = deviceId
            val imei1 = DeviceUtils2.getImei(context)
            val imei2 = DeviceUtils2.getSecondImei(context)
            val advertisingId = DeviceUtils2.getAdvertisingId(context)
            LoggingUtils.logDebug("LanmezoManager", "updateRemoteLanmezoDevice: imei1=$imei1 imei2=$imei2 advertisingId=$advertisingId")
            // An update needs a stored deviceId as well as at least one non-empty identifier.
            if (deviceId== null || (imei1.isNullOrEmpty() && imei2.isNullOrEmpty() && advertisingId.isNullOrEmpty())) {
                listener?.invoke(Result.failure(LanmezoRequestException(LanmezoError.NO_DEVICE_ID)))
                return@launchIo
            } else {
                try {
                    val version = if (DeviceUtils2.isTablet(context)) {
                        ApplicationLauncher.getTabletLauncherVersion(context)
                    } else {
                        ApplicationLauncher.getLauncherVersion(context)
                    }
                    val updateDeviceRequest = UpdateDeviceRequest(
                        type = DeviceType.getPlatformLevel(context),
                        model = DeviceType.getModelCode(),
                        phoneHardwareManufacturer = DeviceUtils2.getManufacturer(),
                        phoneHardwareModel = DeviceUtils2.getModel(),
                        phoneLauncherVersion = version,
                        phoneDialerVersion = ApplicationLauncher.getDialerVersion(context),
                        deviceId = imei1,
                        deviceId2 = imei2,
                        androidAdvertisingId = advertisingId
                    )

                    val updateDeviceResponse = service.updateDevice(deviceId, updateDeviceRequest).await()
                    // The old preferences are cleared only after the remote update succeeds.
                    LanmezoPreferences.clear()
                    LoggingUtils.logDebug("Gelog", "LanmezoManager - updateRemoteLanmezoDevice: updateDeviceResponse=$updateDeviceResponse")

                    listener?.invoke(Result.success(updateDeviceResponse))
                } catch (e: Exception) {
                    LoggingUtils.logError("Gelog", "LanmezoManager - updateRemoteLanmezoDevice: ", e)
                    listener?.invoke(Result.failure(e))
                }
            }
        }
    }

    private var checkJob: Job? = null
    private val checkRunning = AtomicBoolean(false)
    private val checkMutex = Mutex()

    class LanmezoRequestException(error: LanmezoError) : Exception()
    class LanmezoNotInitializedException : Exception("Lanmezo is not initialized !!!")

}
