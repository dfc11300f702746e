/*
 * Shows an install button for the dialer. While resumed, it checks on a timer whether the dialer
 * is installed, and once it is, finishes the host activity and starts the dialer. The timer is
 * created in onResume and cancelled in onPause.
 */
package com.briledor.android.modules.dialer.calllogs

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.util.ApplicationLauncher
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import com.briledor.android.modules.dialer.common.AbstractDialerFragment
import java.util.Timer
import java.util.TimerTask

class CallLogsLauncherFragment : AbstractDialerFragment() {
    private var pollTimer: Timer? = null

    override fun getLayoutId(): Int {
        return LayoutIds.dialer_mod_fragment_call_logs_launcher
    }

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.callLogsLauncherInstallButton).setOnClickListener {
            ApplicationLauncher.openMarketPage(view.context, "com.briledor.android.dialer")
        }
    }

    // Every two seconds, closes this screen and opens the dialer once it is installed
    private fun startPolling() {
        // Cancelling any earlier timer keeps at most one poller running.
        pollTimer?.cancel()
        pollTimer = Timer(false)
        pollTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's own thread, so the fragment may already be detached
                // here.
                if (activity != null && ApplicationLauncher.isDialerInstalled(requireActivity())) {
                    requireActivity().finish()
                    ApplicationLauncher.startDialer(requireActivity())
                }
            }
        }, 0, 2000)
    }

    override fun onPause() {
        pollTimer?.cancel()
        pollTimer?.purge()
        super.onPause()
    }
}
