/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which a real phone
 * provides and this machine lacks. A small SQLite store with a raw_contacts table and a data table;
 * the contacts, raw-contact and data views that the app queries are computed from them. Each raw
 * contact is a contact of its own (no aggregation), its lookup key is "c" and its id.
 * Registered as a phone has it: Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY); then insert RawContacts and Data rows (or applyBatch) as an app does.
 */
package host.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * A content provider that keeps raw contacts and their data rows in SQLite and answers contact,
 * raw-contact and data queries from SQL views over them. Each URI is matched to a view and to an
 * extra condition on id, lookup key or mime type, which is joined to the caller's selection.
 * Writes go to the underlying tables, with the rows picked through the same view, and every change
 * notifies observers of the whole authority.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_LOOKUP = 3, CONTACT_PHOTO = 4,
            RAW_CONTACTS = 5, RAW_CONTACT_ID = 6, DATA = 7, DATA_ID = 8, PHONES = 9, EMAILS = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACT_ID);
        MATCHER.addURI(authority, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(authority, "contacts/lookup/*/#", CONTACT_LOOKUP);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/#", DATA_ID);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data/emails", EMAILS);
    }

    private SQLiteOpenHelper store;

    @Override
    public boolean onCreate() {
        store = new SQLiteOpenHelper(getContext(), "phone_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createSchema(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, sourceid TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());

        db.execSQL("CREATE VIEW raw_contacts_view AS SELECT r.*, r._id AS contact_id, n.data1 AS display_name,"
                + " CASE WHEN n.mimetype = " + sql(StructuredName.CONTENT_ITEM_TYPE) + " AND n.data3 <> ''"
                + " THEN n.data3 || IFNULL(', ' || NULLIF(n.data2, ''), '') ELSE n.data1 END AS display_name_alt,"
                + " CAST(" + displayNameSource("n") + " AS INTEGER) AS display_name_source"
                + " FROM raw_contacts r LEFT JOIN data n ON n._id = (SELECT d._id FROM data d"
                + " WHERE d.raw_contact_id = r._id AND d.data1 <> '' AND " + displayNameSource("d") + " > 0"
                + " ORDER BY " + displayNameSource("d") + " DESC, d._id LIMIT 1)");
        String photoUri = "CASE WHEN p._id IS NULL THEN NULL ELSE "
                + sql(Contacts.CONTENT_URI + "/") + " || r._id || '/photo' END";
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r.display_name, r.display_name_alt,"
                + " r.display_name_source, 'c' || r._id AS lookup, r.starred, p._id AS photo_id,"
                + " " + photoUri + " AS photo_uri, " + photoUri + " AS photo_thumb_uri,"
                // Computed flags are cast so that a selection such as has_phone_number=? with "1"
                // compares them as numbers.
                + " CAST(EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = "
                + sql(Phone.CONTENT_ITEM_TYPE) + ") AS INTEGER) AS has_phone_number,"
                // No groups here: every contact is in the default, visible group.
                + " CAST(1 AS INTEGER) AS in_visible_group"
                + " FROM raw_contacts_view r LEFT JOIN data p ON p._id = (SELECT MIN(d._id) FROM data d"
                + " WHERE d.raw_contact_id = r._id AND d.mimetype = " + sql(Photo.CONTENT_ITEM_TYPE)
                + " AND d.data15 IS NOT NULL) WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id, r.account_name, r.account_type,"
                + " r.data_set, r.account_type || IFNULL('/' || r.data_set, '') AS account_type_and_data_set,"
                + " r.sourceid, c.display_name, c.display_name_alt, c.display_name_source, c.lookup,"
                + " c.starred, c.photo_id, c.photo_uri, c.photo_thumb_uri, c.has_phone_number, c.in_visible_group"
                + " FROM data d JOIN raw_contacts_view r ON r._id = d.raw_contact_id"
                + " JOIN contacts c ON c._id = r.contact_id");
    }

    /**
     * A raw contact is named by its structured name, else its nickname, organisation, phone number
     * or e-mail address: the display name source of a data row, 0 for other rows.
     */
    private static String displayNameSource(String row) {
        return "CASE " + row + ".mimetype"
                + " WHEN " + sql(StructuredName.CONTENT_ITEM_TYPE) + " THEN " + ContactsContract.DisplayNameSources.STRUCTURED_NAME
                + " WHEN " + sql(Nickname.CONTENT_ITEM_TYPE) + " THEN " + ContactsContract.DisplayNameSources.NICKNAME
                + " WHEN " + sql(Organization.CONTENT_ITEM_TYPE) + " THEN " + ContactsContract.DisplayNameSources.ORGANIZATION
                + " WHEN " + sql(Phone.CONTENT_ITEM_TYPE) + " THEN " + ContactsContract.DisplayNameSources.PHONE
                + " WHEN " + sql(Email.CONTENT_ITEM_TYPE) + " THEN " + ContactsContract.DisplayNameSources.EMAIL
                + " ELSE 0 END";
    }

    private static String sql(String value) {
        return DatabaseUtils.sqlEscapeString(value);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        Cursor cursor = store.getReadableDatabase().query(view(match), projection, where(match, selection),
                whereArgs(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = store.getWritableDatabase();
        Uri inserted;
        switch (match(uri)) {
            case RAW_CONTACTS:
                inserted = ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", "account_name", values));
                break;
            case DATA:
                values = new ContentValues(values);
                complete(values);
                inserted = ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, values));
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange();
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        // Contacts and raw contacts are written to the raw_contacts table (starred, deleted, ...),
        // data rows to the data table; the rows are chosen through the view the URI reads.
        String table = view(match).equals("data_view") ? "data" : "raw_contacts";
        int count = store.getWritableDatabase().update(table, values, ids(view(match), where(match, selection)),
                whereArgs(uri, match, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = store.getWritableDatabase();
        String ids = ids(view(match), where(match, selection));
        String[] args = whereArgs(uri, match, selectionArgs);
        int count;
        if (view(match).equals("data_view")) {
            count = db.delete("data", ids, args);
        } else {
            // Deleting a contact deletes its raw contact, and with it the raw contact's data rows.
            count = db.delete("raw_contacts", ids, args);
            // Deleting a contact or raw contact here removes its rows outright, unlike the phone's
            // provider, which only marks a raw contact deleted when the caller is not a sync
            // adapter.
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        }
        notifyChange();
        return count;
    }

    /** Serves a contact's photo (contacts/#/photo), the bytes of its photo data row. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        String contactId = uri.getPathSegments().get(1);
        try (Cursor cursor = store.getReadableDatabase().rawQuery(
                "SELECT data15 FROM data WHERE _id = (SELECT photo_id FROM contacts WHERE _id = ?)",
                new String[]{contactId})) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "contact_photo_" + contactId);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, unlike the phone's provider, which answers the MIME types
        // of its contact, raw-contact and data directories and items.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String view(int match) {
        switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACT_ID:
                return "raw_contacts_view";
            case DATA:
            case DATA_ID:
            case PHONES:
            case EMAILS:
                return "data_view";
            case CONTACT_PHOTO:
                // Querying contacts/#/photo throws in this stub; the phone's provider answers such
                // a query with the contact's photo data row.
                throw new IllegalArgumentException("A photo is read with openInputStream");
            default:
                return "contacts";
        }
    }

    /** The URI's own condition (an id, a lookup key, a mime type) joined to the caller's selection. */
    private static String where(int match, String selection) {
        switch (match) {
            case CONTACT_ID:
            case RAW_CONTACT_ID:
            case DATA_ID:
                return DatabaseUtils.concatenateWhere("_id=?", selection);
            case CONTACT_LOOKUP:
                return DatabaseUtils.concatenateWhere("lookup=?", selection);
            case PHONES:
            case EMAILS:
                return DatabaseUtils.concatenateWhere("mimetype=?", selection);
            default:
                return selection;
        }
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        String arg;
        switch (match) {
            case CONTACT_ID:
            case RAW_CONTACT_ID:
            case DATA_ID:
                arg = uri.getLastPathSegment();
                break;
            case CONTACT_LOOKUP:
                arg = uri.getPathSegments().get(2);
                break;
            case PHONES:
                arg = Phone.CONTENT_ITEM_TYPE;
                break;
            case EMAILS:
                arg = Email.CONTENT_ITEM_TYPE;
                break;
            default:
                return selectionArgs;
        }
        return selectionArgs == null ? new String[]{arg} : DatabaseUtils.appendSelectionArgs(new String[]{arg}, selectionArgs);
    }

    private static String ids(String view, String where) {
        return "_id IN (SELECT _id FROM " + view + (TextUtils.isEmpty(where) ? ")" : " WHERE " + where + ")");
    }

    /**
     * Derives what the phone derives from a new data row: the full name from its parts or the
     * given and family names from the full name, and a phone number's normalized form.
     */
    private static void complete(ContentValues values) {
        String mimeType = values.getAsString(Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            String fullName = values.getAsString(StructuredName.DISPLAY_NAME);
            String given = values.getAsString(StructuredName.GIVEN_NAME);
            String family = values.getAsString(StructuredName.FAMILY_NAME);
            if (TextUtils.isEmpty(fullName)) {
                StringBuilder name = new StringBuilder();
                for (String part : new String[]{values.getAsString(StructuredName.PREFIX), given,
                        values.getAsString(StructuredName.MIDDLE_NAME), family, values.getAsString(StructuredName.SUFFIX)}) {
                    if (!TextUtils.isEmpty(part)) {
                        name.append(name.length() > 0 ? " " : "").append(part.trim());
                    }
                }
                values.put(StructuredName.DISPLAY_NAME, name.length() > 0 ? name.toString() : null);
            } else if (TextUtils.isEmpty(given) && TextUtils.isEmpty(family)) {
                String name = fullName.trim();
                int space = name.lastIndexOf(' ');
                // The full name is split only at its last space, so "John Paul Smith" gives the
                // given name "John Paul" and the family name "Smith", whereas the phone's provider
                // would put "Paul" in the middle name and also recognizes prefixes and suffixes.
                values.put(StructuredName.GIVEN_NAME, space < 0 ? name : name.substring(0, space).trim());
                values.put(StructuredName.FAMILY_NAME, space < 0 ? null : name.substring(space + 1));
            }
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && values.getAsString(Phone.NORMALIZED_NUMBER) == null) {
            String number = values.getAsString(Phone.NUMBER);
            if (number != null) {
                String e164 = PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry());
                values.put(Phone.NORMALIZED_NUMBER, e164 != null ? e164 : PhoneNumberUtils.normalizeNumber(number));
            }
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }
}
