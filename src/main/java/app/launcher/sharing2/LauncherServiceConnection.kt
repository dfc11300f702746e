package app.launcher.sharing2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.launcher.sharing.SharingService
import app.util.CoroutinesUtils

class LauncherServiceConnection(
    private val connectionCallback: ((SharingService) -> Unit)?
) : ServiceConnection {
    private var service: SharingService? = null

    override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
        service = SharingService.Stub.asInterface(binder)
        connectionCallback?.invoke(service!!)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The binding stays registered: Android connects again when the service restarts, and
        // unbind still releases it.
    }

    companion object {
        private val connections = ArrayList<LauncherServiceConnection>()

        fun bind(
            context: Context,
            serviceConnection: LauncherServiceConnection
        ): Boolean {
            val intent = Intent()
            intent.setClassName(
                "com.briledor.android.tablet.launcher",
                "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService"
            )
            // BIND_AUTO_CREATE starts the service if it is not already running. A false result
            // means no binding was made and no callback will arrive. Only bindings made are
            // tracked, connected yet or not, until unbind releases them.
            return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                .also { bound -> if (bound) connections.add(serviceConnection) }
        }

        fun unbind(
            context: Context,
            serviceConnection: LauncherServiceConnection
        ) {
            // A connection that is not bound is not passed to unbindService.
            if (connections.remove(serviceConnection)) {
                CoroutinesUtils.runOrNull {
                    context.unbindService(serviceConnection)
                }
            }
        }
    }
}
