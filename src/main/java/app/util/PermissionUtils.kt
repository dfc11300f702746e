/*
 * Wraps runtime-permission checks and requests, and remembers permissions the user has blocked.
 * saveBlockedPermissions is fed from a permission-result callback and adds permissions that were
 * denied with no rationale to a string set in private shared preferences. isPermissionAskable then
 * treats those permissions as not askable. requestFragmentPermissions uses that check to either
 * request again or send the user to the app's settings, so the blocked set should be saved after
 * each result for later requests to choose correctly.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionUtils {

    companion object {
        /**
         * Askable means not granted and not in the stored blocked set. An ungranted permission in
         * the set gives false, and a granted one gives false regardless.
         */
        fun isPermissionAskable(context: Context, permission: String): Boolean {
            val sp = context.getSharedPreferences("com.briledor.android.library.askpermissions", Context.MODE_PRIVATE)
            val blockedPermissions = sp.getStringSet("blockedPermissions", null)

            return (blockedPermissions == null || !blockedPermissions.contains(permission)) && !isPermissionGranted(context, permission)
        }

        fun isAnyPermissionAskable(context: Context, permissions: List<String>): Boolean {
            return PermissionUtils.isAnyPermissionAskable(context, *permissions.toTypedArray())
        }

        /**
         * Stops at the first askable permission; an empty list gives false.
         */
        fun isAnyPermissionAskable(context: Context, vararg permissions: String): Boolean {
            for (permission in permissions) {
                if (isPermissionAskable(context, permission)) {
                    return true
                }
            }
            return false
        }

        fun isPermissionGranted(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED
        }

        /**
         * Checks every permission without stopping early; an empty list gives true.
         */
        fun areAllPermissionsGranted(
            context: Context,
            vararg permissions: String
        ): Boolean {
            var result = true
            for (permission in permissions) {
                if (!isPermissionGranted(context, permission)) {
                    result = false
                }
            }
            return result
        }

        /**
         * permissions and grantResults must be the parallel arrays from the same result callback,
         * since index i of one is read against index i of the other.
         */
        @SuppressLint("ApplySharedPref")
        fun saveBlockedPermissions(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Before M there are no runtime prompts, so nothing is recorded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }

            val blockedPermissions = mutableListOf<String>()
            // A denial with shouldShowRequestPermissionRationale false means the system will not
            // show the prompt again, so the permission counts as blocked.
            for ((i, permission) in permissions.withIndex()) {
                // Check if user blocked permission
                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                    blockedPermissions.add(permission)
                }
            }

            // The stored set is only rewritten when this result blocked something. Entries are
            // merged in and never removed by this class.
            if (blockedPermissions.isNotEmpty()) {

                val sp = activity.getSharedPreferences("com.briledor.android.library.askpermissions", Context.MODE_PRIVATE)
                val spBlockedPermissions = sp.getStringSet("blockedPermissions", null)

                // Add the already saved blocked permissions that are not in the list yet
                spBlockedPermissions?.forEach { permission ->
                    if (!blockedPermissions.contains(permission)) {
                        blockedPermissions.add(permission)
                    }
                }

                // commit writes to storage before returning rather than in the background.
                sp.edit().putStringSet("blockedPermissions", blockedPermissions.toSet()).commit()
            }
        }

        fun areAllPermissionsGranted(
            context: Context,
            permissions: List<String>
        ): Boolean {
            return areAllPermissionsGranted(context, *permissions.toTypedArray())
        }

        fun hasPermissions(
            context: Context,
            vararg permissions: String
        ): Boolean {
            return areAllPermissionsGranted(context, *permissions)
        }

        fun requestPermissions(
            activity: Activity,
            requestCode: Int,
            vararg permissions: String
        ) {
            ActivityCompat.requestPermissions(
                activity,
                permissions,
                requestCode
            )
        }

        fun requestFragmentPermissions(
            fragment: Fragment,
            requestCode: Int,
            permissions: List<String>
        ) {
            PermissionUtils.requestFragmentPermissions(fragment, requestCode, *permissions.toTypedArray())
        }

        fun requestFragmentPermissions(
            fragment: Fragment,
            requestCode: Int,
            vararg permissions: String
        ) {
            // Nothing happens when the fragment has no context. If no permission is askable,
            // because each is granted or blocked, the app's settings screen is opened instead of a
            // request.
            fragment.context?.let { context ->
                if (isAnyPermissionAskable(context, *permissions)) {
                    fragment.requestPermissions(
                        permissions,
                        requestCode
                    )
                } else {
                    ApplicationLauncher.openAppSettings(context, context.packageName)
                }
            }
        }

    }
}
