package app.contacts.data

import android.accounts.AccountManager
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import app.contact.model.ContactAccount
import app.util.AndroidUtils
import app.util.DeviceUtils2
import com.briledor.android.modules.contacts.workers.ContactsGetWorker

class ContactsAccountManager {

    companion object {
        /**
         * Builds the list in four passes: raw contact accounts, contact sync adapters,
         * AccountManager names, then the local phone account. Later passes match by type only, so
         * they update just the first account of each type.
         */
        fun listAccounts(context: Context): MutableList<ContactAccount> {
            val accountsLookingFor = mutableListOf<ContactAccount>()
            val syncAdapterTypes = ContentResolver.getSyncAdapterTypes()
            val accountManager = AccountManager.get(context)
            val accounts = accountManager.accounts
            // Raw contact accounts come first, so the adapter pass below updates them instead of
            // adding duplicates.
            accountsLookingFor.addAll(
                listRawContactAccounts(
                    context
                )
            )
            syncAdapterTypes
                .filter { syncAdapter -> syncAdapter.authority == ContactsContract.AUTHORITY }
                .forEach { syncAdapter ->
                    //- if found an adapter for contacts provider
                    //set value for existing account
                    //or create a new account with info that exists only in SyncAdapterType
                    val existingAccount = accountsLookingFor.firstOrNull { account ->
                        account.type == syncAdapter.accountType
                    }
                    if (existingAccount != null) {
                        // Overrides the read-only flag set from raw contacts with what the sync
                        // adapter allows.
                        existingAccount.isReadOnly = !syncAdapter.supportsUploading()
                    } else {
                        // An account known only from its adapter has no name yet. It is dropped
                        // below unless the AccountManager pass gives it one.
                        accountsLookingFor.add(
                            ContactAccount(
                                syncAdapter.accountType,
                                null,
                                !syncAdapter.supportsUploading()
                            )
                        )
                    }
                }
            accounts.forEach { account ->
                accountsLookingFor.firstOrNull { savedAccount ->
                    account.type == savedAccount.type
                }?.let { savedAccount ->
                    //- saved account with cursor but for some reason don't have an account name
                    //using account name found in account manager
                    //how it works? devices allows multiple accounts signed for application. and its giving user name to identify each account
                    //if you dont add an account but find built-in cursor thats why we dont have account names
                    if (savedAccount.name.isNullOrEmpty()) {
                        // Only empty names are filled. Names read from raw contacts are kept.
                        savedAccount.name = account.name
                    }
                }
            }
            //- in last place add the local phone account if it is not already in accounts
            val formattedName = if (DeviceUtils2.isTablet(context)) "Tablet" else "Phone"
            //- as said find type Local Phone Account as used in default phone book
            //in case is not added to accounts add new one
            //and set not read only
            val localPhoneAccount = accountsLookingFor.firstOrNull { account ->
                account.type == "Local Phone Account"
            }
            // The local account is always present and writable. It is named "Tablet" or "Phone"
            // only when it is added here.
            if (localPhoneAccount == null) {
                accountsLookingFor.add(
                    ContactAccount(
                        "Local Phone Account",
                        formattedName,
                        false
                    )
                )
            } else {
                localPhoneAccount.isReadOnly = false
            }
            //filter additional accounts that are not named and are not necessary to show to user
            accountsLookingFor.removeAll { account ->
                account.name == null
            }

            if (accountsLookingFor.size > 1) {
                // Names are non-null here, so the order is a plain string order.
                accountsLookingFor.sortWith(compareBy { it.name })
            }
            return accountsLookingFor
        }

        /**
         * Returns one read-only entry per distinct name and type pair found in raw contacts.
         * Throws if the contacts provider client cannot be acquired.
         */
        internal fun listRawContactAccounts(context: Context): MutableList<ContactAccount> {
            val contentProvider: ContentProviderClient = context.contentResolver.acquireContentProviderClient(
                ContactsContract.RawContacts.CONTENT_URI)!!
            val accountsKnown = mutableListOf<ContactAccount>()
            try {
                ContactsGetWorker.query(
                    contentProvider,
                    ContactsContract.RawContacts.CONTENT_URI
                )?.apply { use {
                    if (count > 0) {
                        moveToFirst()
                        do {
                            val accountType = getString(getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))
                            val accountName = getString(getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME))
                            //if both name and type of account exist
                            //account is known and used by user
                            //dont add new one
                            val knownAccount = accountsKnown.firstOrNull { account ->
                                account.name == accountName && account.type == accountType
                            }
                            // Rows missing a type or a name are skipped.
                            if (knownAccount == null && accountType != null && accountName != null) {
                                //saved account used for contacts
                                //always readOnly
                                accountsKnown.add(ContactAccount(accountType, accountName, true))
                            }
                        } while (moveToNext())
                    }
                } }
            } finally {
                // close() replaces release() from Nougat on. The client is freed even when the
                // query throws.
                if (AndroidUtils.isNougatOrLater())
                    contentProvider.close()
                else
                    contentProvider.release()
            }
            return accountsKnown
        }

        /**
         * Rebuilds the whole account list on each call. Returns the read-only flag of the first
         * account of that type, or null if there is none.
         */
        fun isAccountReadOnly(context: Context, accountType: String): Boolean? = listAccounts(context).firstOrNull { account -> account.type == accountType }?.isReadOnly
    }
}
