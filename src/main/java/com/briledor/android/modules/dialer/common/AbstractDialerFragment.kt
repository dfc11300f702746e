/*
 * Base for the dialer's fragments: each subclass supplies only a layout id through getLayoutId,
 * which the config getter wraps in a Config, and reaches its host through getDialerActivity.
 */
package com.briledor.android.modules.dialer.common

import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.modules.dialer.DialerActivity

abstract class AbstractDialerFragment : BriledorFragment(){
    enum class DialerTab {
        FAVORITE_CONTACTS,
        COMPOSE,
        CONTACTS,
        CALL_LOGS;
    }

    abstract fun getLayoutId(): Int

    fun getDialerActivity() : DialerActivity? {
        return activity as DialerActivity?
    }

    override val config: Config
        get() {
            return Config(getLayoutId())
        }
}
