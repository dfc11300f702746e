/*
 * Reads and deletes entries in the platform contacts provider and turns the rows into app model
 * objects. queryContacts builds one AND-joined selection and returns a contacts cursor sorted
 * case-insensitively by display name. loadContacts walks that cursor to build AndroidContact
 * objects, optionally filling emails and phones through getEmails and getPhones, and getContacts
 * and getFavorites sit on top of it. getContactActions gathers one contact's data rows, phones and
 * emails into DataItem entries. The methods keep no state between calls.
 */
package app.contacts.data;

import android.Manifest;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import app.contact.model.AndroidContact;
import app.contact.model.DataItem;
import app.contact.model.PhoneNumber;
import app.contacts.filter.ContactMimeTypes;
import app.resources2.AppStrings;
import app.util.AndroidUtils;
import app.util.DebugLog;
import app.util.PermissionUtils2;
import app.util.TelephonyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContactsQuery {

    public static final String TAG = ContactsQuery.class.getName();

    // Full projection, including the SIM index column.
    public static final String[] PROJECTION_FULL = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.Contacts.DISPLAY_NAME_SOURCE,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            "index_in_sim"
    };

    // Fallback projection without the SIM index column.
    public static final String[] PROJECTION_BASIC = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.Contacts.DISPLAY_NAME_SOURCE,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    /**
     * Copies selections and filters into lists so the visible-group pair can be removed, then
     * joins the remaining selections with AND. Filters must hold one argument per selection at the
     * same index, because the argument removed is the one at the visible-group selection's index;
     * only the first such selection is removed. Example: selections [starred=?,
     * in_visible_group=?] with filters [1, 1] give the selection "starred=?" and arguments [1].
     * With no selections the selection is the empty string. Selections are concatenated as
     * written, so values belong in filters as ? arguments.
     */
    public static Cursor queryContacts(Context context, ContentProviderClient client, String[] selections, String[] filters, boolean nameAlternative) throws RemoteException {
        List<String> selectionList;
        List<String> filterList;
        String[] selectionArg;
        selectionList = new ArrayList<>();
        if (selections != null) {
            selectionList.addAll(Arrays.asList(selections));
        }
        filterList = new ArrayList<>();
        if (filters != null) {
            filterList.addAll(Arrays.asList(filters));
        }
        // The visible-group selection and its argument are dropped from the query
        if (selectionList.contains("in_visible_group=?")) {
            int index = selectionList.indexOf("in_visible_group=?");
            filterList.remove(index);
            selectionList.remove(index);
        }

        selectionArg = filterList.toArray(new String[filterList.size()]);
        String selection = "";
        for (int i = 0; i < selectionList.size(); i++) {
            selection += selectionList.get(i);
            if (i < selectionList.size() - 1) {
                selection += " AND ";
            }
        }

        // These logs only report the permission state; the query below runs whatever they print.
        DebugLog.logDebug("Gelog", "ContactsWorker - buildCursor: HAS PERMISSION READ = " + PermissionUtils2.hasPermission(context, Manifest.permission.READ_CONTACTS));
        DebugLog.logDebug("Gelog", "ContactsWorker - buildCursor: HAS PERMISSION WRITE = " + PermissionUtils2.hasPermission(context, Manifest.permission.WRITE_CONTACTS));
        Cursor cursor;
        // The full projection is tried first. If that query throws any Exception, the catch
        // repeats it with PROJECTION_BASIC, and a RemoteException or other failure from that
        // second query propagates to the caller. A null result from the first query is returned as
        // is, with no fallback.
        try {
            cursor = client.query(
                    Contacts.CONTENT_URI,
                    PROJECTION_FULL,
                    selection, selectionArg, Contacts.DISPLAY_NAME + " COLLATE NOCASE");
            if (cursor != null) {
                return cursor;
            }
        } catch (Exception e) {
            // Fall back to the basic projection if the full one fails
            cursor = client.query(
                    Contacts.CONTENT_URI,
                    PROJECTION_BASIC,
                    selection, selectionArg, Contacts.DISPLAY_NAME + " COLLATE NOCASE");
            if (cursor != null) {
                return cursor;
            }
        }
        // Reached only with a null cursor from whichever query ran, so callers must handle null. A
        // non-null cursor belongs to the caller, who must close it.
        return cursor;
    }

    /**
     * Reads the lookup key of every contact, and for each key equal to lookupKey ignoring case,
     * deletes through the lookup URI built from the given lookupKey. Returns true once any delete
     * removed at least one row, and false for a null cursor. Any exception, including one from a
     * row with a null key, is printed and ends the scan, and the result reached so far is
     * returned. The cursor is closed in finally.
     */
    public static boolean deleteContact(Context context, String lookupKey) {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts.LOOKUP_KEY
                },
                null, null, null);
        boolean deleted = false;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    String key = cursor.getString(index);
                    if (key.equalsIgnoreCase(lookupKey)) {
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        int deletedRows = context.getContentResolver().delete(uri, null, null);
                        if (!deleted && deletedRows >= 1) {
                            deleted = true;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deleted;
    }

    /**
     * Collects one contact's data rows as DataItem entries: every row whose MIME type appears in
     * filter, or every row when filter is null. Note rows with non-empty text are added even when
     * filter leaves them out. Phones and then emails are inserted ahead of those rows. Any
     * exception is logged and the partly filled list is returned.
     */
    public static List<DataItem> getContactActions(Context context, long id, String filter) {
        List<DataItem> actions = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        // A null projection returns every column, which the branches below need (MIME type, _ID,
        // account and source columns, DATA1/3/4). The contact id is written into the selection as
        // a number rather than passed as an argument.
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = " + id,
                null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                    String mime = cursor.getString(index);
                    DebugLog.logDebug("Gelog", "mimeType=" + mime);
                    // filter is matched with String.contains, so a pipe-joined string such as
                    // ContactMimeTypes.DETAILS matches any MIME type that occurs in it as a
                    // substring.
                    if (filter == null || filter.contains(mime)) {
                        DataItem data = new DataItem();
                        data.setMimeType(mime);

                        // The item's URI points at this data row itself, formed from the row's _ID
                        // under the contacts data path.
                        data.setData(Uri.parse("content://com.android.contacts/data/" + cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID))));
                        data.setAccountName(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
                        data.setAccountType(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));

                        // The label comes from DATA3, and from DATA4 when DATA3 is null or empty.
                        // What these generic columns mean depends on the row's MIME type.
                        String dataLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                        if (TextUtils.isEmpty(dataLabel)) {
                            dataLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                        }
                        data.setLabel(dataLabel);

                        String sourceId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
                        data.setSourceId(sourceId);

                        actions.add(data);
                    } else if (ContactMimeTypes.noteMimeType.equals(mime)) {
                        String note = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        DebugLog.logDebug("Gelog", "label=" + note);
                        if (!TextUtils.isEmpty(note)) {
                            DataItem data = new DataItem();
                            data.setMimeType(mime);
                            // A note item carries a fixed marker string in the account-type field
                            // instead of an account, and the note text as its label.
                            data.setAccountType("com.briledor.android.launcher.mimetype.NOTE");
                            data.setLabel(note);
                            actions.add(data);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // Phones and emails are read inside the same try as the data rows, so a failure here
            // is logged the same way and the rows collected so far are kept.
            List<PhoneNumber> phones = getPhones(cr, id);
            List<String> emails = getEmails(cr, id);

            // offset is shared by both loops. Each insert goes to the next index counting from 0,
            // so phones keep their order, emails follow them, and the data rows move behind.
            // Example: data rows [X, Y], phones [P1, P2] and emails [E1] give [P1, P2, E1, X, Y].
            int offset = 0;

            for (PhoneNumber number : phones) {
                DataItem data = new DataItem();
                // A number gets the mobile marker when its type is TYPE_MOBILE or when isValid()
                // returns true; every other number gets the other-phone marker.
                if (number.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE || number.isValid()) {
                    data.setAccountType("com.briledor.android.launcher.mimetype.PHONE_NUMBER_MOBILE");
                } else {
                    data.setAccountType("com.briledor.android.launcher.mimetype.PHONE_NUMBER_OTHER");
                }
                data.setInformation(number);
                actions.add(offset++, data);
            }

            for (String mail : emails) {
                DataItem data = new DataItem();
                data.setLabel(mail);
                data.setAccountType("com.briledor.android.launcher.mimetype.EMAIL");
                actions.add(offset++, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "getContactAccountActions: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return actions;
    }

    /**
     * Returns the first contact whose lookup key equals lookup exactly, with case counted, or null
     * when none does. lookup must not be null, since equals is called on it.
     */
    public static AndroidContact findContact(List<AndroidContact> contacts, String lookup) {
        for (AndroidContact contact : contacts) {
            if (lookup.equals(contact.getLookupKey())) {
                return contact;
            }
        }

        return null;
    }

    /**
     * Get the distinct email addresses of a contact.
     */
    public static List<String> getEmails(ContentResolver cr, long id) {
        // Rows are filtered by contact id passed as a bound argument. Empty addresses are skipped
        // and repeats are dropped with List.contains, so each address appears once, in the order
        // it was first seen.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DATA1
                },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{String.valueOf(id)}, null);

        List<String> emails = new ArrayList<>();
        while (cursor.moveToNext()) {
            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            if (!TextUtils.isEmpty(email) && !emails.contains(email)) {
                emails.add(email);
            }
        }
        cursor.close();

        return emails;
    }

    /**
     * Returns the starred contacts, those listed in {@code fav} first and in that order.
     */
    public static List<AndroidContact> getFavorites(Context context, List<String> fav) {
        // Loads the starred contacts without emails or phones. loadContacts returns null when
        // there are none or its query fails.
        List<AndroidContact> list = getContacts(context, new String[]{Contacts.STARRED + "=?"}, new String[]{"1"}, false);
        List<AndroidContact> contacts = null;
        // When fav is given, the contacts it names come first in fav's order, and keys with no
        // starred contact are skipped. The remaining starred contacts follow in query order;
        // List.contains relies on AndroidContact.equals. Example: fav [K2, K9] with starred
        // [A(K1), B(K2)] gives [B, A].
        if (fav != null && list != null) {
            contacts = new ArrayList<>();
            for (String lookupKey : fav) {
                AndroidContact obj = findContact(list, lookupKey);
                if (obj != null) {
                    contacts.add(obj);
                }
            }
            if (list != null) {
                for (AndroidContact obj : list) {
                    if (!contacts.contains(obj)) {
                        contacts.add(obj);
                    }
                }
            }
        } else {
            contacts = list;
        }

        // A null result becomes an empty list, so this method never returns null.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        return contacts;
    }

    /**
     * Reads the primary or alternative display-name column from the cursor's current row, so the
     * cursor must include that column and sit on a row. Both projections include both columns.
     * Null or empty names become the localized unknown-name string.
     */
    public static String getDisplayName(Context context, Cursor cursor, boolean alt) {
        String displayName;
        if (alt) {
            displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
        } else {
            displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = context.getString(AppStrings.contacts_unknow_name);
        }

        return displayName;
    }

    /**
     * Reads one contact's phone rows, storing the type, label, raw number and a version formatted
     * for the default locale's country. Repeats are dropped through PhoneNumber.equals, keeping
     * the order first seen. A null cursor gives an empty list.
     */
    public static List<PhoneNumber> getPhones(ContentResolver cr, long id) {

        // Get all phone numbers.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL
                }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(id)}, null);

        List<PhoneNumber> phones = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        PhoneNumber number = new PhoneNumber();
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        number.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                        number.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
                        number.setPhoneNumber(phoneNumber);
                        number.setFormattedPhoneNumber(TelephonyUtils.formatPhoneNumber(phoneNumber, Locale.getDefault().getCountry()));
                        if (!phones.contains(number)) {
                            phones.add(number);
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        return phones;
    }

    /**
     * Delegates to loadContacts with nameAlternative set to true. details decides whether each
     * contact also gets its emails and phones, which costs two extra queries per contact.
     */
    public static List<AndroidContact> getContacts(Context context, String[] select, String[] filter, boolean details) {
        return loadContacts(context, select, filter, true, details);
    }

    /**
     * Walks the cursor from queryContacts and builds one AndroidContact per row. Returns null when
     * the cursor is null or empty, or when a RemoteException is thrown, so callers must handle
     * null. The cursor and the acquired provider client are released in finally.
     */
    public static List<AndroidContact> loadContacts(Context context, String[] select, String[] filter, boolean nameAlternative, boolean details) {
        final ContentResolver cr = context.getContentResolver();
        List<AndroidContact> contacts = null;
        ContentProviderClient client = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        Cursor contactsCursor = null;
        try {
            contactsCursor = queryContacts(context, client, select, filter, nameAlternative);
            if (contactsCursor != null) {
                if (contactsCursor.getCount() > 0) {
                    contacts = new ArrayList<>();
                    contactsCursor.moveToFirst();

                    do {
                        AndroidContact contact = new AndroidContact();
                        contact.setAdapterId(contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID)));
                        contact.setDisplayName(getDisplayName(context, contactsCursor, false));
                        // The alternative display name is stored as displayNameAlternative, which
                        // ContactNameComparator sorts by when alternateName is set.
                        contact.setDisplayNameAlternative(getDisplayName(context, contactsCursor, true));
                        contact.setLookupKey(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                        contact.setPhotoId(contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));
                        // Only a STARRED value of exactly 1 marks the contact as starred, and as
                        // primary as in ContactsWorker.getContact.
                        contact.setStarred(contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);
                        contact.setPrimary(contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);

                        String thumbnail = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                        String photo = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                        // Photo and thumbnail URIs are set only when their column is non-empty;
                        // otherwise the contact keeps its default values.
                        if (!TextUtils.isEmpty(photo)) {
                            contact.setPhotoUri(Uri.parse(photo));
                        }
                        if (!TextUtils.isEmpty(thumbnail)) {
                            contact.setThumbnailUri(Uri.parse(thumbnail));
                        }

                        // With details, each contact triggers one email query and one phone query,
                        // both keyed by contact.getId().
                        if (details) {
                            List<String> emails = getEmails(cr, contact.getId());

                            /* get phones */
                            List<PhoneNumber> phones = getPhones(cr, contact.getId());

                            contact.setEmails(emails);
                            contact.setPhoneNumbers(phones);
                        }

                        // Inclusion tests the raw DISPLAY_NAME column, not the fallback name from
                        // getDisplayName. A row with a null name is still built, and with details
                        // still queried, but it is left out of the list.
                        String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (displayName != null) {
                            contacts.add(contact);
                        }
                    } while (contactsCursor.moveToNext());
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            // ContentProviderClient.close exists from API 24 (Nougat) on; earlier versions free
            // the client with release().
            if (AndroidUtils.isNougatOrLater()) {
                client.close();
            } else {
                client.release();
            }
        }

        return contacts;
    }
}
