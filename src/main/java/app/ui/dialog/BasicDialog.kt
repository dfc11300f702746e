/*
 * Message dialog with an optional toolbar title, a message and up to three buttons, whose window
 * fills the screen while the content root sits centred with side margins. The companion builders
 * set the content view, size the root, cap the message scroll area at half the screen height, bind
 * the content, attach a click listener and show the dialog, so callers get it back already
 * showing. Every button click goes to the one click listener as BUTTON_POSITIVE, BUTTON_NEUTRAL or
 * BUTTON_NEGATIVE; no button click dismisses the dialog by itself.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.resources.DialogDimenIds
import app.resources.DialogLayoutIds
import app.resources.DialogThemeIds
import app.resources.DialogViewIds
import app.util.DensityUtils
import app.util.DeviceUtils2
import app.util.ScreenMetrics
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.ui.dialog.ScrollViewMaxHeight
import f.e.a.b.n.ui.dimen
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.isTablet
import f.e.a.b.n.ui.setPadding

class BasicDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId), View.OnClickListener
{
    // While null, button clicks do nothing.
    private var clickListener: DialogInterface.OnClickListener? = null

    fun setClickListener(clickListener: DialogInterface.OnClickListener?) {
        this.clickListener = clickListener
    }

    // Looks up views, so it works only after setContentView. An icon goes at the start side of its
    // button with intrinsic bounds; a null icon leaves the button's drawables as they are.
    fun bindContent(
        title: String? = null, @StringRes titleRes: Int? = null,
        message: String? = null, @StringRes messageRes: Int? = null,
        positiveText: String? = null, @StringRes positiveRes: Int? = null, @DrawableRes positiveIcon: Int? = null,
        negativeText: String? = null, @StringRes negativeRes: Int? = null, @DrawableRes negativeIcon: Int? = null,
        neutralText: String? = null, @StringRes neutralRes: Int? = null, @DrawableRes neutralIcon: Int? = null,
        gravity: Int = Gravity.CENTER
    )
    {
        val toolbar: BriledorToolbarView = findViewById(DialogViewIds.dialog2BriledorToolbarView)
        val contentTextView: TextView = findViewById(DialogViewIds.contentDialog2TextView)
        val yesDialog2Button: Button = findViewById(DialogViewIds.yesDialog2Button)
        val neutralDialog2Button: Button = findViewById(DialogViewIds.otherDialog2Button)
        val noDialog2Button: Button = findViewById(DialogViewIds.noDialog2Button)

        toolbar.setRootBackgroundWithDefaults()
        // For the title a resource id wins over a string, the reverse of bindText; with neither
        // the toolbar is hidden.
        if (titleRes != null) {
            toolbar.setTitle(titleRes)
        } else if (title != null) {
            toolbar.setTitle(title)
        } else {
            toolbar.hide()
        }
        bindText(contentTextView, message, messageRes)
        bindText(yesDialog2Button, positiveText, positiveRes)
        bindText(neutralDialog2Button, neutralText, neutralRes)
        bindText(noDialog2Button, negativeText, negativeRes)

        contentTextView.gravity = gravity
        positiveIcon?.let { yesDialog2Button.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
        neutralIcon?.let { neutralDialog2Button.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
        negativeIcon?.let { noDialog2Button.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }

        yesDialog2Button.setOnClickListener(this)
        // All three buttons share this dialog's onClick, which tells them apart by view id.
        neutralDialog2Button.setOnClickListener(this)
        noDialog2Button.setOnClickListener(this)

        // Checks the toolbar's actual visibility, so this also applies when it was already hidden
        // before this call.
        if (toolbar.visibility != View.VISIBLE) {
            toolbar.setPadding(top=toolbar.paddingBottom)
        }
    }

    // A non-blank string wins over a resource; a resource id of zero or below is ignored. With
    // neither, the view keeps its current text, e.g. text from the layout, and is shown only if
    // that text is not blank; a blank one makes it gone, so unused buttons disappear.
    fun bindText(
        textView: TextView,
        raw: String?,
        @StringRes rawRes: Int?
    ) {
        if (!raw.isNullOrBlank()) {
            textView.text = raw
        } else if (rawRes != null && rawRes > 0) {
            textView.setText(rawRes)
        }
        textView.isVisible = textView.text.isNullOrBlank().not()
    }

    override fun onClick(v: View?)
    {
        // Only a listener and a view together lead anywhere; the view id decides which button
        // constant is sent, and a click from any other view is ignored.
        if (clickListener != null && v != null) {
            if (v.id == DialogViewIds.yesDialog2Button) clickListener!!.onClick(
                this,
                DialogInterface.BUTTON_POSITIVE
            )
            if (v.id == DialogViewIds.otherDialog2Button) clickListener!!.onClick(
                this,
                DialogInterface.BUTTON_NEUTRAL
            )
            if (v.id == DialogViewIds.noDialog2Button) clickListener!!.onClick(
                this,
                DialogInterface.BUTTON_NEGATIVE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The window fills the screen in both directions; the builders centre the smaller root
        // inside it through its layout params.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun show()
    {
        // Phones show normally. On other devices the window is shown without focus, given
        // immersive full-screen system UI flags, and only then made focusable, so it takes focus
        // after the flags are set; clearing the flag at the end is needed for the dialog to
        // receive key input.
        if (DeviceUtils2.isPhone(context))
            super.show()
        else
        {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show()

            window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    companion object
    {
        fun buildWithListener(
            context: Context,
            title: String? = null, @StringRes titleRes: Int? = null,
            message: String? = null, @StringRes messageRes: Int? = null,
            positiveText: String? = null, @StringRes positiveRes: Int? = null,
            negativeText: String? = null, @StringRes negativeRes: Int? = null,
            neutralText: String? = null, @StringRes neutralRes: Int? = null,
            gravity: Int = Gravity.CENTER,
            clickListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnCancelListener? = null
            ): BasicDialog {
            // Same setup as build, but with the caller's listener, a chosen message gravity, no
            // icons and an optional cancel listener; the caller's listener must dismiss the dialog
            // itself.
            val dialog = BasicDialog(context, DialogThemeIds.BasicDialogTheme)
            dialog.setContentView(DialogLayoutIds.common_basic_dialog2)
            val root: ConstraintLayout = dialog.findViewById(DialogViewIds.rootDialog2ConstraintLayout)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = context.dimen(DialogDimenIds.basicDialogMarginStart)
                marginEnd = context.dimen(DialogDimenIds.basicDialogMarginEnd)
                this.gravity = Gravity.CENTER
            }
            // Root padding is 20 dp on tablets and 10 dp elsewhere, converted to pixels.
            val padding = if (root.isTablet) DensityUtils.dpToPx(context, 20)
            else DensityUtils.dpToPx(context, 10)
            root.setPadding(padding, null, padding, padding)
            root.setLayoutParams(lp)
            val screenSize = ScreenMetrics.screenSize(context)
            val scroll: ScrollViewMaxHeight = dialog.findViewById(DialogViewIds.contentDialog2ScrollView)
            // Half the screen height, e.g. a screenSize.y of 1920 gives a 960 cap, beyond which
            // the message scrolls.
            scroll.maxHeight = screenSize.y / 2
            dialog.bindContent(title, titleRes,
                            message, messageRes,
                            positiveText, positiveRes,
                            null,
                            negativeText, negativeRes,
                            null,
                            neutralText, neutralRes, null,
                            gravity)
            dialog.setClickListener(clickListener)
            // Without a cancel listener the dialog's default cancel handling applies.
            if (cancelListener != null) dialog.setOnCancelListener(cancelListener)
            dialog.show()

            return dialog
        }

        // Shows a dialog whose buttons all just dismiss it, with optional icons, centred message
        // text and no cancel listener.
        fun build(
            context: Context,
            title: String? = null, @StringRes titleRes: Int? = null,
            message: String? = null, @StringRes messageRes: Int? = null,
            positiveText: String? = null, @StringRes positiveRes: Int? = null, @DrawableRes positiveIcon: Int? = null,
            negativeText: String? = null, @StringRes negativeRes: Int? = null, @DrawableRes negativeIcon: Int? = null,
            neutralText: String? = null, @StringRes neutralRes: Int? = null, @DrawableRes neutralIcon: Int? = null
        ): BasicDialog {
            val dialog = BasicDialog(context, DialogThemeIds.BasicDialogTheme)
            dialog.setContentView(DialogLayoutIds.common_basic_dialog2)
            val root: ConstraintLayout = dialog.findViewById(DialogViewIds.rootDialog2ConstraintLayout)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = context.dimen(DialogDimenIds.basicDialogMarginStart)
                marginEnd = context.dimen(DialogDimenIds.basicDialogMarginEnd)
                gravity = Gravity.CENTER
            }
            val padding = if (root.isTablet) DensityUtils.dpToPx(context, 20)
            else DensityUtils.dpToPx(context, 10)
            root.setPadding(padding, null, padding, padding)
            root.setLayoutParams(lp)
            val screenSize = ScreenMetrics.screenSize(context)
            val scroll: ScrollViewMaxHeight = dialog.findViewById(DialogViewIds.contentDialog2ScrollView)
            scroll.maxHeight = screenSize.y / 2
            dialog.bindContent(title, titleRes,
                message, messageRes,
                positiveText, positiveRes, positiveIcon,
                negativeText, negativeRes, negativeIcon,
                neutralText, neutralRes, neutralIcon)
            dialog.setClickListener(DismissListener)
            dialog.show()

            return dialog
        }

        // Shared stateless listener that ignores which button was pressed and dismisses the dialog
        // it is given; a null dialog throws.
        object DismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog!!.dismiss()
            }
        }
    }
}
