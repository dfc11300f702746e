/*
 * Keeps whether onboarding was accepted as one boolean in a private preferences file. isValidated
 * reads false until setValidated has written it, and setValidated saves through apply, which does
 * not wait for the write to reach disk.
 */
package dialer.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Onboarding preferences
 */
object OnBoardingPreferences {

    fun isValidated(context: Context) : Boolean {

        return getPreferences(context).getBoolean("onBoardingValidated", false);
    }


    fun setValidated(context: Context, value: Boolean = true) {

        getEditor(context).putBoolean("onBoardingValidated", value).apply()
    }

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("com.example.android.dialer.preferences", Context.MODE_PRIVATE)
    }

    fun getEditor(context: Context): SharedPreferences.Editor {
        return getPreferences(context).edit()
    }
}
