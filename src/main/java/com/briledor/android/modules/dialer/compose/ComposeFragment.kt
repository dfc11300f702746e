/*
 * Runs the phone keypad screen. It builds a 3-by-4 grid of key cards from DialPadKey, turns key
 * clicks and long clicks into text inserted at the cursor of the number field, and starts calls or
 * voicemail from that text. A tel: number carried by the host activity's VIEW or DIAL intent is
 * copied into the field once the view is built. Calling and voicemail both need every entry of
 * PERMISSIONS. When one is missing they ask for it or point to app settings, and
 * onRequestPermissionsResult repeats the action its request code names once all are granted.
 */
package com.briledor.android.modules.dialer.compose

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.briledor.android.modules.dialer.common.AbstractDialerFragment

import app.analytics.Analytics
import app.dialer.tabs.DialerStringRes
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import app.dialpad.DialPadKey
import app.touch.RepeatTouchListener
import app.ui.dialog.BasicDialog
import app.util.ApplicationLauncher
import app.util.DensityUtils
import app.util.DeviceUtils
import app.util.DeviceUtils2
import app.util.PermissionUtils
import app.util.TelephonyUtils

import contacts.accounts.preferences.PreferencesManager

import androidx.gridlayout.widget.GridLayout

class ComposeFragment : AbstractDialerFragment(), View.OnClickListener, View.OnLongClickListener {

    //region Constants
    companion object {
        /**
         * Both permissions are checked together; placeCall and callVoiceMail go on only when every
         * one of them is granted.
         */
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
        )

        /**
         * The first two request codes tell onRequestPermissionsResult which action to repeat after
         * a grant.
         */
        private const val REQUEST_PERMISSIONS_VOICEMAIL = 100
        private const val REQUEST_PERMISSIONS_CALL = 101
        /**
         * Request code handed to TelephonyUtils.requestDefaultDialer in onViewCreated.
         */
        private const val REQUEST_DEFAULT_DIALER = 102


    }

    //endregion
    //region Overrides

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activity?.let {
            // Results are recorded before the grant check, so a refused permission is saved even
            // though no action follows.
            PermissionUtils.saveBlockedPermissions(it, requestCode, permissions, grantResults)
        }
        // This reads the current grant state of all PERMISSIONS rather than grantResults, so an
        // action repeats only when both are held; any other request code does nothing.
        if (PermissionUtils.areAllPermissionsGranted(requireContext(), *PERMISSIONS)) {
            when (requestCode) {
                REQUEST_PERMISSIONS_VOICEMAIL -> callVoiceMail()
                REQUEST_PERMISSIONS_CALL -> placeCall()
            }
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialer_mod_fragment_compose
    }

    override fun onResume() {
        super.onResume()
        // The keypad takes the place of the soft keyboard, so the keyboard stays hidden while this
        // screen is shown; onPause switches the window back to resize mode.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //region Bottom layout
        view.findViewById<CardView>(ViewIds.callComposeCardView).setOnClickListener {
            placeCall()
        }
        view.findViewById<CardView>(ViewIds.voiceMailComposeCardView).setOnClickListener {
            callVoiceMail()
        }
        // The erase area uses a RepeatTouchListener instead of a plain click listener, with
        // eraseDigit as its action.
        view.findViewById<LinearLayout>(ViewIds.phoneNumberEraseComposeLinearLayout).setOnTouchListener(
            RepeatTouchListener(
                1000,
                500,
                View.OnClickListener {
                    eraseDigit()
                }
            )
            )
        //endregion
        //region Entry layout
        view.findViewById<DigitsEditText>(ViewIds.phoneNumberComposeDigitsEditText).also {
            // Clicks on the field also reach onClick; they insert text only if the field's parent
            // id maps to a DialPadKey.
            it.setOnClickListener(this)
            it.requestFocus()
            // The text is formatted as it is typed or inserted, so the field can hold separators
            // as well as digits.
            it.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        }
        //endregion
        //region Numbers layout
        view.findViewById<DialerGridLayout>(ViewIds.numbersComposeGridLayout).also {
            // Rows and columns are set before any key is added so each key's row and column spec
            // fits the grid; DialerGridLayout also divides its height by this row count.
            it.setColumnCount(3)
            it.setRowCount(4)
        }
        // One card per DialPadKey value, each placed by its own row and col.
        for(key in DialPadKey.values()){
            addNumberItem(key)
        }
        //endregion

        handleDialIntent()
        //Check default dialer
        activity?.let{
            // This runs after the keys exist. The default-dialer request is skipped only when this
            // app is already the default dialer, or when isVendorDevice and isOldFirmware are true
            // while isLeNumeroMiniDevice is false; in every other case it asks, using
            // REQUEST_DEFAULT_DIALER.
            if(!TelephonyUtils.isDefaultDialer(requireContext(), "com.briledor.android.dialer")){
                if(!DeviceUtils2.isVendorDevice() || DeviceUtils2.isLeNumeroMiniDevice() || !DeviceUtils2.isOldFirmware()){
                    TelephonyUtils.requestDefaultDialer(
                        requireActivity(),
                        REQUEST_DEFAULT_DIALER,
                        "com.briledor.android.dialer"
                    )
                }
            }
        }
    }

    override fun onPause() {
        // Resize mode is restored before super.onPause, so the window no longer keeps the keyboard
        // hidden once this screen leaves the foreground.
        activity?.let { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) }
        super.onPause()
    }
    //endregion

    //region Publics
    @SuppressLint("InflateParams")
    fun addNumberItem(key : DialPadKey){
        val inflater : LayoutInflater = requireActivity().layoutInflater
        // Inflated with no parent, so the root params from the layout are dropped; GridLayout
        // params are built for it below.
        val cardView : ViewGroup = inflater.inflate(LayoutIds.dialer_mod_view_compose_number_item, null) as ViewGroup

        //Item settings
        val numberView =  cardView.findViewById<TextView>(ViewIds.dialer_compose_fragment_number_item_text)
        // The card takes the key's view id; onClick and onLongClick read this id from the text
        // view's parent to find the key.
        cardView.id = key.viewRes
        cardView.setBackgroundColor(Color.WHITE)

        //TextView settings
        numberView.text = key.displayedText
        numberView.setOnClickListener(this)
        numberView.setOnLongClickListener(this)

        //LayoutParams settings
        val params : GridLayout.LayoutParams = GridLayout.LayoutParams()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Weight 1 on every column spreads spare width evenly over the three columns.
        params.columnSpec = GridLayout.spec(key.col, 1f)
        params.rowSpec = GridLayout.spec(key.row)
        // 1dp on each side; DialerGridLayout subtracts the same 2dp, top plus bottom, from each
        // row's share when it sizes the cards.
        val margin = DensityUtils.dpToPx(requireContext(),1)
        params.setMargins(margin, margin, margin, margin)
        cardView.layoutParams = params

        // The fragment's view must exist here, which holds while onViewCreated runs.
        view!!.findViewById<DialerGridLayout>(ViewIds.numbersComposeGridLayout).addView(cardView)
    }

    /**
     * Works like backspace. With a cursor and no selection after position 0 it removes one
     * character, so "123" with the cursor at 3 becomes "12". With a selection it removes the
     * selected range. With the cursor at 0 and nothing selected, or an empty field, nothing
     * changes.
     */
    fun eraseDigit(){
        view?.findViewById<DigitsEditText>(ViewIds.phoneNumberComposeDigitsEditText)?.also {
            val str = it.text.toString()
            var start = it.selectionStart
            val end = it.selectionEnd
            if (!TextUtils.isEmpty(str) && (start > 0 || start == 0 && end > 0)) {
                if (start > 0 && end == start) {
                    it.text.delete(start - 1, start)
                } else if (start > 0 && end > 0) {
                    it.text.delete(start, end)
                } else if (end > 0) {
                    it.text.delete(0, end)
                }
            }
        }
    }

    fun clearNumber() {
        // Does nothing when the view is gone.
        view?.findViewById<DigitsEditText>(ViewIds.phoneNumberComposeDigitsEditText)?.setText("")
    }

    /**
     * @return number to call
     */
    fun getNumberText(): CharSequence {
        // Precondition: the view must exist, or the !! throws. The result is the live field
        // content, formatting included.
        return view?.findViewById<DigitsEditText>(ViewIds.phoneNumberComposeDigitsEditText)!!.text
    }

    fun placeCall(){
        // Without both permissions the call is put off; the request code brings control back here
        // through onRequestPermissionsResult.
        if(!PermissionUtils.areAllPermissionsGranted(requireContext(), *PERMISSIONS)){
            requestCallPermission(REQUEST_PERMISSIONS_CALL)
            return
        }
        // An empty field places no call and is left as it is.
        if(!TextUtils.isEmpty(getNumberText())) {
            val phoneNumber : String= getNumberText().toString()
            // Only for the exact text *#06#: on Android Q and later device info is opened, and
            // before that an IMEI dialog is shown. The method returns only if that call reports
            // true; otherwise the text is dialled like any other number.
            if(phoneNumber == "*#06#" && (if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) ApplicationLauncher.openDeviceInfo(requireContext()) else DeviceUtils.showImeiDialog(requireContext())) ){
                return
            }
            Analytics.logSourcedEvent(requireContext(), "Start_call", source = "Dialer_screen")
            // Dial codes go out as tel: URIs built by TelephonyUtils; any other text goes through
            // callNumber.
            if (TelephonyUtils.isDialCode(phoneNumber)) {
                ApplicationLauncher.callUri(requireContext(), TelephonyUtils.toTelUri(phoneNumber))
            } else {
                ApplicationLauncher.callNumber(requireContext(), phoneNumber)
            }
            // The field is cleared only after a call was started, never on the *#06# early return.
            clearNumber()
        }
    }

    fun callVoiceMail(){
        if(!PermissionUtils.areAllPermissionsGranted(requireContext(), *PERMISSIONS)){
            requestCallPermission(REQUEST_PERMISSIONS_VOICEMAIL)
            return
        }
        // A number saved in preferences wins; the telephony value is used only when the saved one
        // is null or empty.
        var num : String? = PreferencesManager.preferences.voiceMailNumber
        if (TextUtils.isEmpty(num)) num = TelephonyUtils.getVoiceMailNumber(activity)
        if(!TextUtils.isEmpty(num)) {
            Analytics.logSourcedEvent(activity, "Start_call", source = "Dialer_screen")
            ApplicationLauncher.callNumber(requireActivity(), num)
        }else{
            // With no number from either source, a dialog offers the voicemail settings; both
            // buttons dismiss it, and only the positive one opens the settings.
            BasicDialog.buildWithListener(requireContext(),
                titleRes = DialerStringRes.dialer_compose_fragment_no_voicemail_popup_title,
                messageRes = DialerStringRes.dialer_compose_fragment_no_voicemail_popup_message,
                positiveRes = DialerStringRes.common_add,
                negativeRes = DialerStringRes.common_not_now,
                neutralRes = null,
                clickListener = { dialog, which ->
                    when(which){
                        DialogInterface.BUTTON_POSITIVE->{
                            DeviceUtils.openVoicemailSettings(requireContext())
                        }
                    }
                    dialog.dismiss()
                }
            )
        }
    }

    fun requestCallPermission(requestCode: Int){
        // When the system can still prompt for any of the permissions they are requested;
        // otherwise a dialog sends the user to this app's settings, and its button opens them.
        if(PermissionUtils.isAnyPermissionAskable(requireContext(), *PERMISSIONS)){
            PermissionUtils.requestFragmentPermissions(this, requestCode, *PERMISSIONS)
        }else {
            BasicDialog.buildWithListener(requireContext(),
                titleRes = DialerStringRes.dialer_mod_error_permissions_needed,
                messageRes = DialerStringRes.dialer_compose_fragment_error_no_permissions_message,
                positiveRes = DialerStringRes.common_next,
                neutralRes = null,
                clickListener = { dialog, which ->
                    dialog.dismiss()
                    ApplicationLauncher.openAppSettings(requireContext(), requireContext().packageName)
                }
            )
        }
    }

    fun insertDigits(charSequence: CharSequence?) {
        view?.findViewById<DigitsEditText>(ViewIds.phoneNumberComposeDigitsEditText)?.also {
            // Inserts at the selection start and leaves any selected text in place, so a key press
            // with the cursor after the last digit appends.
            val start = it.selectionStart
            it.text.insert(start, charSequence)
        }
    }

    fun handleDialIntent(){
        // Reads the host activity's current intent, so the number comes from whatever intent the
        // activity holds when the view is built.
        val intent: Intent? = requireActivity().intent
        if (intent == null || intent.getAction() == null) return

        if (intent.getScheme() != null && intent.getData() != null && intent.getData()!!
                .getSchemeSpecificPart() != null
        ) {
            if (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_DIAL) {
                // Only tel: data from VIEW or DIAL is copied. For "tel:123" the field then reads
                // "123" alone.
                if (intent.scheme == "tel") {
                    val phoneNumber = intent.data!!.schemeSpecificPart
                    // Clearing first makes the intent's number replace what the field held instead
                    // of being added to it.
                    clearNumber()
                    insertDigits(phoneNumber)
                }
            }
        }
    }

    //endregion

    //region Implementations

    override fun onClick(view: View) {
        (view.parent as? ViewGroup)?.let {
            // Clicks land on the key's TextView, and its parent card carries the key's view id.
            // Nothing is inserted when the parent is not a ViewGroup, or when fromViewRes or
            // writtenSimpleText gives null.
            DialPadKey.fromViewRes(it.id)?.writtenSimpleText?.let {
                insertDigits(it)
            }
        }
    }

    override fun onLongClick(view: View)  :Boolean{
        (view.parent as? ViewGroup)?.let {
            DialPadKey.fromViewRes(it.id)?.writtenExtendText?.let{
                insertDigits(it)
                // Returning true consumes the long press so no click follows. Returning false lets
                // the platform deliver a normal click, which then inserts the simple text instead.
                return true
            }
        }
        return false
    }
    //endregion
}
