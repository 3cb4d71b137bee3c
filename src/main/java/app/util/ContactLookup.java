/*
 * Turns a phone number into a contact display name. It first queries the phone-lookup filter URI
 * and, if that query throws, retries against the legacy contacts provider. It returns the
 * display_name of the first matching row, or null for empty input, a failed query or no match.
 */
package app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dalvodex.sms.announcer.base.BaseApplication;

public abstract class ContactLookup {
    public static boolean enabled = false;

    public static String lookupContactName(String phoneNumber) {
        // Empty or null input returns at once, so no content resolver is touched.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        ContentResolver resolver = BaseApplication.getInstance()
                .getContentResolver();
        String[] projection = new String[]{"_id",
                "display_name"};
        Cursor cursor;
        try {
            cursor = resolver.query(
                    Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), projection, null,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the legacy contacts provider
            try {
                // This runs only when the first query threw. A null cursor from a query that did
                // not throw does not trigger this fallback.
                cursor = resolver.query(
                        Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                                Uri.encode(phoneNumber)), projection,
                        null, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                cursor = null;
            }
        }
        String name = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Column 1 is display_name, the second entry of the projection, and only the first
            // matching row is read.
            name = cursor.getString(1);
        }
        // The cursor is closed on every path that obtained one, including when no row matched.
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }
}
