/*
 * Checks that the contact picker helper turns one picked phone row into a one-element JSON array
 * of name and mobile. A content provider registered under the contacts authority answers the
 * helper's lookup. pick starts the picker through the activity and takes a callback for the
 * result. handleActivityResult is then called directly with the picked row's uri, and the callback
 * must already have fired when that call returns.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONArray;
import com.pelbelia.common.activity.ContactPickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerHelperTest {

    /**
     * Answers every query with the same single row, whatever uri, projection or selection is asked
     * for, so the row id in the picked uri selects nothing by itself.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The padding and separators are there on purpose: the expected output has the name
            // trimmed and the number reduced to digits, so 138 0013-8000 must come out as
            // 13800138000.
            c.addRow(new Object[]{" 张三 ", "138 0013-8000"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void returnsNameAndMobileOfThePickedRow() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda keep the callback's argument for the assertions below.
        JSONArray[] result = new JSONArray[1];
        ContactPickerHelper.pick(activity, contacts -> result[0] = contacts);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());

        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        // The picked row's uri is fed straight into the static result handler with RESULT_OK; the
        // appended 7 is a row id the provider never looks at.
        ContactPickerHelper.handleActivityResult(11001, Activity.RESULT_OK, new Intent().setData(picked));

        assertNotNull(result[0]);
        assertEquals("[{\"name\":\"张三\",\"mobile\":\"13800138000\"}]", result[0].toJSONString());
    }
}
