/*
 * Shows one contact's details as a list and turns taps on its rows into calls, messages, e-mails
 * or viewers in other apps, and also offers edit and delete. onCreate reads option extras, builds
 * a ListConfig whose ContactDetailsAdapter reports clicks back here, and asks for contact
 * permissions. onResume and the permission result call loadContactIfPermitted, which picks a
 * contact id and has loadContact fetch, optionally filter, group and sort the data into the
 * adapter. Row tags hold list positions: tag 0 opens a full-screen photo overlay added to the
 * content view, and tag n maps to adapter group n-1. The delete confirmation reports back through
 * the DialogInterface onClick.
 */
package com.briledor.android.modules.contacts.ui.details;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.alerts.AlertHelper;
import app.util.ApplicationLauncher;
import app.util.DeviceUtils;
import app.util.PermissionUtils2;
import app.analytics.AnalyticsHelper;
import app.launcher.base.modules.contacts.AppAnimations;
import app.resources2.AppDrawables;
import app.resources2.AppIds;
import app.resources2.AppLayouts;
import app.resources2.AppStrings;
import app.contacts.data.ContactsQuery;
import app.contacts.data.ContactsWorker;
import app.contacts.filter.ContactMimeTypes;
import app.contacts.filter.ContactPriorityComparator;
import app.contact.model.AndroidContact;
import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.contact.model.PhoneNumber;
import app.contacts.details.items.ContactDetailsAdapter;
import app.contacts.details.base.ListConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactDetailsActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Null until loadContact succeeds. It is the id fallback in loadContactIfPermitted and is read
     * by the edit, delete and photo actions.
     */
    public AndroidContact contact = null;
    public ListConfig<ContactDetailsAdapter> listConfig;
    /**
     * When true, loadContact keeps only the two phone-number account types.
     */
    public boolean displayPhoneNumbersOnly = false;
    /**
     * When true, tapping a data row finishes the screen before the action is launched.
     */
    public boolean autoClose = false;
    /**
     * False makes the edit and delete container INVISIBLE, which keeps its layout space.
     */
    public boolean displayEditionControls = true;
    public boolean nameFormattedBySurName = false;

    // ================================================================================================
    //  FullScreen Contact Utils Methods
    // ================================================================================================
    public final void removeFullscreenContact() {
        // findViewById returns the first match, so each call removes one overlay.
        ViewGroup parentLayout = findViewById(android.R.id.content);
        parentLayout.removeView(parentLayout.findViewById(AppIds.launcher_contacts_details_activity_fullscreen_contact));
    }

    public final boolean isFullscreenContactShown() {
        ViewGroup parentLayout = findViewById(android.R.id.content);
        return (parentLayout.findViewById(AppIds.launcher_contacts_details_activity_fullscreen_contact) != null);
    }

    /**
     * Fetches with the DETAILS mime filter. A null result closes the screen instead of showing an
     * empty list.
     */
    public final void loadContact(long contactId) {
        contact = ContactsWorker.Companion.getContact(this, contactId, ContactMimeTypes.DETAILS);

        if(contact == null) {
            // Close screen if contact is null
            finish();
        } else {
            // Items with a null account type are dropped too. Example: mobile, e-mail and other
            // phone items reduce to the mobile and other phone items, and the filtered list
            // replaces the contact's own list.
            if(displayPhoneNumbersOnly) {
                List<DataItem> dataItems = new ArrayList<>();
                for (DataItem item: contact.getDataItems()) {
                    if(item.getAccountType() != null) {
                        if (item.getAccountType().equals("com.briledor.android.launcher.mimetype.PHONE_NUMBER_OTHER") || item.getAccountType().equals("com.briledor.android.launcher.mimetype.PHONE_NUMBER_MOBILE")) {
                            dataItems.add(item);
                        }
                    }
                }
                contact.setDataItems(dataItems);
            }

            // Grouping then sorting fixes the group order, which decides the group that each row
            // tag n (group n-1) reaches in onClick.
            List<ContactGroup> list = ContactGroup.groupByMimeType(contact.getDataItems());
            Collections.sort(list, new ContactPriorityComparator());

            ContactDetailsAdapter adapter = listConfig.getAdapter();
            adapter.setContact(contact);
            adapter.setItems(list, true);
        }

    }

    public final void loadContactIfPermitted() {

        // Example: with no "contactId" extra, getLongExtra returns -1 and the id of the contact
        // already loaded is used. If both are missing, the id stays 0 and nothing loads.
        long contactId = 0;

        if (getIntent() != null && getIntent().getLongExtra("contactId", -1) > 0) {
            contactId = getIntent().getLongExtra("contactId", -1);
        } else if(contact != null) {
            contactId = contact.getId();
        }

        if(contactId > 0) {
            // Only checks permissions here; onCreate is where they are requested.
            if (PermissionUtils2.checkPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                loadContact(contactId);
            }
        }
    }

    public final void handleAccountItemClick(ContactGroup group, int viewId) {

        // On a mobile-number group, messaging or a row tap opens an "sms:" URI and audio call
        // dials. A video call on a mobile number does nothing.
        if (group.isMobilePhoneNumber()) {
            //
            // Un numéro de téléphone mobile a été cliqué
            //
            PhoneNumber phone = (PhoneNumber) group.getFirstItem().getInformation();

            if (viewId == AppIds.launcher_contact_details_activity_account_details_item_messaging || viewId == AppIds.launcher_contacts_details_activity_details_item) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:" + phone.getPhoneNumber()));
                DeviceUtils.launchActivityInNewTask(this, intent);
            } else if (viewId == AppIds.launcher_contact_details_activity_account_details_item_audio_call) {
                ApplicationLauncher.Companion.callNumber(this, phone.getPhoneNumber());
            }

        } else {
            //
            // Un autre type de donnéesa été cliqué
            //
            DataItem targetDataItem = null;

            // On other groups, the three action buttons map to the primary, secondary and third
            // item, and each is opened by its data URI and mime type.
            if (viewId == AppIds.launcher_contact_details_activity_account_details_item_messaging || viewId == AppIds.launcher_contacts_details_activity_details_item) {
                targetDataItem = group.getPrimaryItem();
            } else if (viewId == AppIds.launcher_contact_details_activity_account_details_item_audio_call) {
                targetDataItem = group.getSecondaryItem();
            } else if (viewId == AppIds.launcher_contact_details_activity_account_details_item_video_call) {
                targetDataItem = group.getThirdItem();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(targetDataItem.getData(), targetDataItem.getMimeType());
            DeviceUtils.launchActivityInNewTask(this, intent);

        }

    }

    // ================================================================================================
    //  Overrides
    // ================================================================================================
    @Override
    public void onBackPressed() {
        // The photo overlay is closed first; only without one does back leave the screen with a
        // slide-down.
        if(isFullscreenContactShown()) {
            removeFullscreenContact();
        } else {
            finish();
            overridePendingTransition(AppAnimations.no_change, AppAnimations.slide_down);
        }
    }

    @Override
    public void onClick(View view) {

        Log.d("Gelog", ""+view);
        // Accepts only rows whose tag is an Integer position; any other tag falls through to the
        // else branch.
        if( (view.getId() == AppIds.launcher_contacts_details_activity_details_item_root_layout ||
             view.getId() == AppIds.launcher_contact_details_activity_contact_item) && view.getTag() != null && view.getTag() instanceof Integer) {

            int index = (int)view.getTag();

            if(index == 0) {
                showFullscreenContact();
            } else if(index >= 1) {
                // Tag n reads adapter group n-1: a tag of 3 reaches group 2.
                ContactDetailsAdapter adapter = listConfig.getAdapter();
                ContactGroup group = adapter.getItem(index - 1);
                DataItem dataItem = group.getFirstItem();

                if (dataItem != null && dataItem.getAccountType() != null) {

                    if(autoClose) {
                        // finish() does not return, so the action below is still launched after
                        // the screen starts closing.
                        finish();
                    }

                    Intent intent = null;

                    // An "other" phone number is dialled directly and leaves intent null, so the
                    // launch below is skipped.
                    if (dataItem.getAccountType().equals("com.briledor.android.launcher.mimetype.PHONE_NUMBER_OTHER")) {
                        //
                        // Un numéro de téléphone autre que mobile a été cliqué
                        //
                        PhoneNumber phone = (PhoneNumber) dataItem.getInformation();
                        ApplicationLauncher.Companion.callNumber(this, phone.getPhoneNumber());

                    } else {

                        if (dataItem.getAccountType().equals("com.briledor.android.launcher.mimetype.EMAIL")) {
                            // The item's label is used as the mail address.
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", dataItem.getLabel(), null));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(dataItem.getData(), dataItem.getMimeType());
                        }
                    }

                    if (intent != null) {
                        DeviceUtils.launchActivityInNewTask(this, intent);
                    }
                }
            }

        } else {
            // The overlay's return button goes through onBackPressed, which removes the overlay.
            if(view.getId() == AppIds.contacts_details_fullscreen_contact_return_button) {
                onBackPressed();
            } else if(view.getId() == AppIds.launcher_contact_details_activity_account_details_item_messaging ||
                      view.getId() == AppIds.launcher_contact_details_activity_account_details_item_audio_call  ||
                      view.getId() == AppIds.launcher_contact_details_activity_account_details_item_video_call   || view.getId() == AppIds.launcher_contacts_details_activity_details_item) {

                ContactDetailsAdapter adapter = listConfig.getAdapter();

                // Action buttons carry the same position tag as rows, so they map to group tag-1.
                ContactGroup group = adapter.getItem((int)view.getTag() - 1);
                handleAccountItemClick(group, view.getId());

            } else if(view.getId() == AppIds.launcher_contact_details_activity_edit_button_card) {

                AnalyticsHelper.logEvent(this, "Edit contact");
                DeviceUtils.openContactEditor(this, contact.getId(), contact.getLookupKey());

            } else if(view.getId() == AppIds.launcher_contact_details_activity_delete_button_card) {

                // Passing this as listener sends the dialog's answer to onClick(DialogInterface,
                // int).
                AlertHelper.showAlert(this, getString(AppStrings.contacts_confirmation_deletion_title), getString(AppStrings.contacts_confirmation_deletion_description, contact.getDisplayName()),
                                             AppDrawables.common_warning_icon, this);

            } else {
                // Any other view, including the return card and the edition-buttons container,
                // closes the screen.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every API level except Android 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(AppLayouts.contacts_details_activity);

        // List initialization
        listConfig = new ListConfig<>(this);
        listConfig.setAdapter(new ContactDetailsAdapter(this, this));
        listConfig.setRecyclerViewId(AppIds.launcher_contact_details_activity_contact_details);

        // Runs after setContentView so the recycler view id can be found in the decor view.
        listConfig.bindRecyclerView(getWindow().getDecorView().getRootView());

        // Listeners binding
        findViewById(AppIds.launcher_contact_details_activity_return_card).setOnClickListener(this);
        findViewById(AppIds.launcher_contact_details_activity_edition_buttons).setOnClickListener(this);
        findViewById(AppIds.launcher_contact_details_activity_edit_button_card).setOnClickListener(this);
        findViewById(AppIds.launcher_contact_details_activity_delete_button_card).setOnClickListener(this);

        // Each option is overwritten only when its key is present; otherwise the field keeps its
        // default.
        if(getIntent() != null && getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("displayPhoneNumbersOnly")) {
                displayPhoneNumbersOnly = getIntent().getExtras().getBoolean("displayPhoneNumbersOnly", false);
            }

            if(getIntent().getExtras().containsKey("autoClose")) {
                autoClose = getIntent().getExtras().getBoolean("autoClose", false);
            }

            if(getIntent().getExtras().containsKey("displayEditionControls")) {
                displayEditionControls = getIntent().getExtras().getBoolean("displayEditionControls", true);
            }

            if(getIntent().getExtras().containsKey("nameFormattedBySurName")) {
                nameFormattedBySurName = getIntent().getExtras().getBoolean("nameFormattedBySurName", false);
            }
        }

        // Comes after the extras are read, so the adapter gets the final value.
        listConfig.getAdapter().setNameFormattedBySurName(nameFormattedBySurName);

        if(!displayEditionControls) {
            findViewById(AppIds.launcher_contact_details_activity_edition_buttons).setVisibility(ViewGroup.INVISIBLE);
        }

        if (!PermissionUtils2.checkPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            // The result comes back to onRequestPermissionsResult, which ignores this code and
            // checks again.
            PermissionUtils2.requestPermissions(this, 987, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        }

    }

    @Override
    public void onDestroy() {
        // The adapter is released before the list config is cleared.
        if(listConfig != null) {
            if(listConfig.getAdapter() != null) {
                listConfig.getAdapter().release();
            }

            // The adapter is released before the list config is cleared.
            listConfig.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the onResume that follows read the new "contactId".
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Granted permissions load the contact. A refusal closes the screen, since nothing can be
        // shown.
        if (PermissionUtils2.checkPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            loadContactIfPermitted();
        } else {
            finish();
        }

    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so the data is fetched again after returning from the editor or
        // another app.
        loadContactIfPermitted();
    }

    public final void showFullscreenContact() {
        // The overlay opens only when a thumbnail or photo exists, and the thumbnail is preferred.
        if(this.contact.getThumbnailUri() != null || this.contact.getPhotoUri() != null) {
            ViewGroup parentLayout = findViewById(android.R.id.content);
            // View.inflate with a parent attaches the layout and returns the parent, so the
            // lookups below search the whole content view and the fade-in runs on it.
            View fullscreenContact = View.inflate(this, AppLayouts.contacts_details_activity_fullscreen_contact, parentLayout);
            if(this.contact.getThumbnailUri() != null) {
                ImageView imageView = fullscreenContact.findViewById(AppIds.launcher_contacts_details_activity_fullscreen_contact_image);
                imageView.setImageURI(this.contact.getThumbnailUri());
            } else if(this.contact.getPhotoUri() != null) {
                ImageView imageView = fullscreenContact.findViewById(AppIds.launcher_contacts_details_activity_fullscreen_contact_image);
                imageView.setImageURI(this.contact.getPhotoUri());
            }
            fullscreenContact.findViewById(AppIds.contacts_details_fullscreen_contact_return_button).setOnClickListener(this);
            fullscreenContact.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // Only the positive button deletes, by lookup key, and then closes the screen; other
        // buttons do nothing.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            AnalyticsHelper.logEvent(this, "Contact deleted");
            ContactsQuery.deleteContact(this, contact.getLookupKey());
            finish();
        }
    }
}
