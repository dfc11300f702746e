package app.util

import android.annotation.SuppressLint
import android.content.Context
import kotlinx.coroutines.Job

/**
 * History stored in SharedPreferences of the APK versions that were installed on the device.
 * History is most recent last.
 * History is used to determine the version before and after an update.
 */
internal class VersionsHistoryPreference {
  companion object {
    fun setUpdatePending(value: Boolean) {
    }

    fun setLastVersion(version: Long) {

    }

    fun recordCurrentVersion(context: Context) {
      val appPackage = context.packageName
      val currentVersion = ApplicationLauncher.getVersionCode(
        context,
        appPackage
      )
      val versions = loadVersions(context).toMutableList()
      val previousVersion = versions.lastOrNull()
      if (previousVersion == null || previousVersion < currentVersion) {
        versions.add(currentVersion)
        saveVersions(context, versions)
        // A new version was recorded
        setUpdatePending(true)
        //This value is used for informing the version before the upgrade
        if (previousVersion !== null) {
          setLastVersion(previousVersion)
        }
      }
    }

    fun loadVersions(context: Context): List<Long> {
      try {
        val prefs =
          context.getSharedPreferences("versionsHistoryPreference", Context.MODE_PRIVATE)
        val versionsAsString = prefs.getString("versions", "")
        val list = mutableListOf<Long>()
        (versionsAsString?.split(";") ?: listOf()).forEach {
          if (!it.isEmpty() && it.toLongOrNull() !== null) {
            list.add(it.toLong())
          }
        }
        return list
      } catch (e: Exception) {
        return listOf()
      }
    }

    @SuppressLint("ApplySharedPref")
    fun saveVersions(context: Context, versions: List<Long>
    ): Job {
      return launchIo {
        val prefsEditor =
          context.getSharedPreferences("versionsHistoryPreference", Context.MODE_PRIVATE).edit()
        val versionsAsString: String = versions.foldIndexed(
          initial = "",
          operation = { index: Int, acc: String, next: Long ->
            acc + next.toString() + if (index < versions.size) ";" else ""
          }
        )
        prefsEditor.putString("versions", versionsAsString)
        prefsEditor.commit()
      }
    }
  }
}
