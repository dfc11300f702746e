/*
 * Lets the user pick which contact accounts are displayed, while DisplayedContactAccountsViewModel
 * holds the list, the check marks and the screen state. onCreate binds state ids to the progress
 * bar, list and error views, sets up the list and the error button, subscribes to the view model's
 * LiveData and starts the permission check. onResume then asks the view model to load preferences
 * when permissions are held. Account taps go to the view model, which answers with row-refresh
 * events. Leaving by back or Up returns the checked accounts to the caller.
 */
package com.briledor.android.modules.contacts.preferences

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.keyboard.KeyboardAwareActivity
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.util.ApplicationLauncher
import app.util.PermissionUtils2
import com.briledor.android.launcher.R
import contacts.accounts.preferences.ContactAccountView
import app.contacts.data.ContactsAccount
import app.contacts.details.base.DividerDecoration
import com.briledor.android.library.ui.views.ErrorView
import com.briledor.android.modules.contacts.preferences.DisplayedContactAccountsViewModel.UiEvent
import app.state.helper.StateBuilder
import app.state.helper.StateHelper

class DisplayedContactAccountsActivity : KeyboardAwareActivity(), ContactAccountView.OnAccountClickListener {
    /**
     * The type arguments pair each item kind with its listener and view class: accounts use
     * ContactAccountView rows, and the SimpleItem header and footer both use EmptyItemView.
     */
    private val adapter = HeaderFooterAdapter<
            ContactsAccount, ContactAccountView.OnAccountClickListener, ContactAccountView,
            SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView,
            SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView>(
        ContactAccountView::class.java,
        EmptyItemView::class.java,
        EmptyItemView::class.java,
        this
    )

    /**
     * The view model flips the account and emits UpdateItem or UpdateItemAt events, which the
     * uiEvents observer turns into adapter refreshes.
     */
    override fun onAccountClick(accountView: ContactAccountView, account: ContactsAccount) {
        viewModel.toggleAccount(account)
    }

    companion object {
        /**
         * Starts the screen for a result, so the caller gets the checked accounts under the extra
         * displayedContactAccounts with the given request code.
         */
        fun start(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), DisplayedContactAccountsActivity::class.java)
            ApplicationLauncher.startActivityForResult(fragment, intent, requestCode)
        }
    }

    /**
     * Assigned in onCreate before any observer or listener uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DisplayedContactAccountsViewModel

    /**
     * The result is set before finishing so that the caller receives it; each entry is "name:type"
     * for a checked account, and the list is empty if no accounts have loaded.
     */
    override fun onBackPressed() {
        val resultIntent = Intent().apply {
            putStringArrayListExtra("displayedContactAccounts", viewModel.getDisplayedAccountNames())
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // ViewModelProvider returns the same view model across configuration changes, so the list
        // and the check marks survive rotation.
        viewModel = ViewModelProvider(this).get(DisplayedContactAccountsViewModel::class.java)

        setContentView(R.layout.contacts_activity_contacts_source)

        // States: 101 loading, 402 list, 332 error
        StateBuilder.from(this).apply {
            add(101, R.id.contactsSourceProgressBar)
            add(402, R.id.contactsSourceRecyclerView)
            add(332, R.id.contactsSourceErrorView)
            // Loading is shown until the view model posts another id; these ids must match the
            // ones the view model posts.
            setDefault(101)
            StateHelper.register(this)
        }

        // List
        findViewById<RecyclerView>(R.id.contactsSourceRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@DisplayedContactAccountsActivity)
            adapter = this@DisplayedContactAccountsActivity.adapter
            addItemDecoration(DividerDecoration(this@DisplayedContactAccountsActivity, DividerItemDecoration.VERTICAL))
        }

        // Error
        findViewById<ErrorView>(R.id.contactsSourceErrorView).run {
            // Only the missing-permissions message is set, since the view model posts state 332
            // only when permissions are refused.
            showError(
                textRes = R.string.contacts_no_contacts_permissions_to_continue_error,
                buttonTextRes = R.string.common_continue
            )

            setOnErrorViewClickListener {
                // Retrying shows the loading state again and asks for the permissions again if
                // they are still missing.
                viewModel.checkPermissionsAndLoad()
            }
        }

        // Observers
        viewModel.run {
            stateLiveData.observe(this@DisplayedContactAccountsActivity, Observer { state ->
                StateHelper.setState(this@DisplayedContactAccountsActivity, state)
            })

            // UpdateItem refreshes a row by its account and UpdateItemAt by its position; Finish
            // closes the screen without setting a result, as happens after the preferences
            // timeout.
            uiEvents.observe(this@DisplayedContactAccountsActivity, Observer { event ->
                when (event) {
                    is UiEvent.UpdateItem       -> adapter.updateItem(event.contactsAccount)
                    is UiEvent.UpdateItemAt     -> adapter.notifyItemChanged(event.position)
                    is UiEvent.AskPermissions   -> {
                        PermissionUtils2.requestPermissions(this@DisplayedContactAccountsActivity, event.requestCode, *event.permissions)
                    }
                    is UiEvent.Finish           -> {
                        finish()
                    }
                }
            })

            // Each new list replaces the adapter contents as a whole.
            accounts.observe(this@DisplayedContactAccountsActivity, Observer { list ->
                adapter.setItems(list)
            })

            // This only checks permissions; the accounts are loaded through refreshIfPermitted in
            // onResume.
            checkPermissionsAndLoad()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the view model can switch to the error state when the permissions were
        // refused.
        viewModel.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up behaves like back, so it also returns the result.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; when permissions are held, it requests the preferences again and
        // restarts the 5-second timeout.
        viewModel.refreshIfPermitted()
    }
}
