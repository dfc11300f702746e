/*
 * Holds what an error screen shows. Literal text wins over a resource ID, and both getters fall
 * back to fixed defaults.
 */
package app.util

import android.content.Context

data class ErrorData (val id : Int,
                           var textId : Int? = null,
                           var text : String? = null,
                           var buttonTextId : Int? = null,
                           var buttonText : String? = null,
                           var isButtonVisible: Boolean = true,
                           var throwable: Throwable? = null) {

    /**
     * With buttonText null and buttonTextId 0 the result is "Ok"; a positive ID is resolved
     * through the context.
     */
    fun getButtonText(context: Context) : String {
        return this.buttonText
            ?: if (this.buttonTextId!=null && this.buttonTextId!! >0) { context.getString(this.buttonTextId!!) } else { "Ok" }
    }

    fun getText(context: Context) : String {
        return this.text ?: if (this.textId!=null && this.textId!! >0) { context.getString(this.textId!!) } else { "Error" }
    }
}
