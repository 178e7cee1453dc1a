/*
 * Turns a phone number into a SimpleContact through the contacts provider's phone lookup, adding
 * the contact's picture as a bitmap and its photo URI. Every non-empty number gets a non-null
 * result, built from the number alone when nothing better can be read.
 */
package app.call.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks a phone number up in the contacts, for the caller's name and picture on the call screens.
 */
public class ContactRepository {

    /**
     * The column order fixes the indexes 0, 1 and 2 that getContact reads.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_URI
    };

    /**
     * The first contact that has this number, or null for an empty number. A number in no
     * contact, or read without READ_CONTACTS, comes back with no name, so that the call screens
     * still show the number. The header is the contact's picture, when it has one.
     */
    public static SimpleContact getContact(String number) {
        Context context = ContextUtils.getAppContext();
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Checked first so the provider query never runs without the permission, which would throw
        // a SecurityException.
        if (!PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            return new SimpleContact(0, null, number, null, null);
        }
        ContentResolver resolver = context.getContentResolver();
        // PhoneLookup matches numbers the way phone numbers are compared rather than as exact
        // text; Uri.encode keeps characters such as '#' or '+' from breaking the path.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = resolver.query(lookupUri, PROJECTION, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return new SimpleContact(0, null, number, null, null);
            }
            long contactId = cursor.getLong(0);
            String name = cursor.getString(1);
            String photo = cursor.getString(2);
            Uri headerUri = photo == null ? null : Uri.parse(photo);
            return new SimpleContact(contactId, name, number, loadHeader(resolver, contactId), headerUri);
        } finally {
            // Runs on every return, including the no-match one.
            CursorUtils.closeCursor(cursor);
        }
    }

    private static Bitmap loadHeader(ContentResolver resolver, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Without asking for high resolution this returns the contact's thumbnail photo, or null
        // when there is none.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it can't decode.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
