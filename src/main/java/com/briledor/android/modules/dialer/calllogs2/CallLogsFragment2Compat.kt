/*
 * A dialer tab fragment whose only addition is supplying the call-logs compat layout to
 * AbstractDialerFragment.
 */
package com.briledor.android.modules.dialer.calllogs2

import app.dialer.tabs.LayoutIds
import com.briledor.android.modules.dialer.common.AbstractDialerFragment

class CallLogsFragment2Compat : AbstractDialerFragment()
{
    override fun getLayoutId(): Int {
        return LayoutIds.dialer_mod_fragment_call_logs_compat
    }
}
