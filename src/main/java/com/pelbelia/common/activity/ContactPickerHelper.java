/*
 * Lets an Activity pick one phone entry from the system contacts list and returns it as a JSON
 * array holding that entry's name and mobile number. pick stores the callback in a static field
 * and launches the picker. The host Activity must then forward onActivityResult to
 * handleActivityResult, which takes the callback out of that field and resolves the returned URI
 * through the app's content resolver. Only one pick can be pending at a time.
 */
package com.pelbelia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppContext;

/**
 * 系统原生联系人选择器。
 *
 * 仅使用 ACTION_PICK + CommonDataKinds.Phone URI，系统自动弹出联系人列表。
 *
 * 调用顺序：
 *   1. Activity 调用 ContactPickerHelper.pick(activity, callback)
 *   2. Activity.onActivityResult 中调用 ContactPickerHelper.handleActivityResult(...)
 *
 * 回调格式：[{"name":"...","mobile":"..."}]
 */
public class ContactPickerHelper {
    /**
     * handleActivityResult matches results against this request code, so it must not collide with
     * other request codes used by the host Activity.
     */
    public static final int REQ_PICK_CONTACT = 11001;
    /**
     * This is shared across all callers. A second pick before the result arrives overwrites the
     * first callback, which then never fires.
     */
    private static PickCallback sCallback;

    public interface PickCallback {
        void onResult(JSONArray contacts);
    }

    public static void pick(Activity activity, PickCallback cb) {
        sCallback = cb;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQ_PICK_CONTACT);
    }

    /**
     * 在 Activity.onActivityResult 中调用，返回 true 表示已处理。
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_PICK_CONTACT) return false;
        Log.d("ContactPickerHelper", "选择器返回: resultCode=" + resultCode + ", uri=" + (data != null && data.getData() != null ? data.getData().toString() : "null"));
        PickCallback cb = sCallback;
        // The field is cleared before the callback is used, so a repeated result cannot invoke the
        // same callback twice.
        sCallback = null;
        // Still returns true: the request code is this helper's, so the caller should not handle
        // it elsewhere.
        if (cb == null) return true;
        // The callback gets an empty array when the user cancels or the lookup fails, and
        // otherwise a single element.
        JSONArray arr = new JSONArray();
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            JSONObject contact = queryPickedContact(data.getData());
            if (contact != null) {
                arr.add(contact);
            }
        }
        cb.onResult(arr);
        return true;
    }

    /**
     * Reads only the first row of the picked URI. Returns null when no number is found, including
     * after an exception.
     */
    private static JSONObject queryPickedContact(Uri contactUri) {
        String name = "";
        String phone = "";
        Cursor cursor = null;
        try {
            cursor = CommonAppContext.getInstance().getContentResolver().query(
                    contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIdx   = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (nameIdx >= 0) name = cursor.getString(nameIdx);
                if (numberIdx >= 0) phone = cursor.getString(numberIdx);

                // 若URI未直接返回号码，取 _id 按 contact_id 再查一次
                if (TextUtils.isEmpty(phone)) {
                    int idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    if (idIdx >= 0) {
                        String contactId = cursor.getString(idIdx);
                        Cursor phoneCur = null;
                        try {
                            phoneCur = CommonAppContext.getInstance().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId}, null);
                            if (phoneCur != null && phoneCur.moveToFirst()) {
                                // Only the first matching number is kept.
                                phone = phoneCur.getString(0);
                            }
                        } finally {
                            if (phoneCur != null) phoneCur.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ContactPickerHelper", "queryPickedContact失败: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Catches an empty or null number from either query and from the exception path.
        if (TextUtils.isEmpty(phone)) {
            Log.w("ContactPickerHelper", "未取到手机号, uri=" + contactUri);
            return null;
        }

        JSONObject obj = new JSONObject();
        // getString may have returned null, so the name is normalized to an empty string;
        // otherwise it is trimmed.
        obj.put("name", TextUtils.isEmpty(name) ? "" : name.trim());
        // Removes whitespace and hyphens only, so "138 0013-8000" becomes "13800138000", while "+"
        // and parentheses stay.
        obj.put("mobile", phone.replaceAll("[\\s-]", ""));
        Log.d("ContactPickerHelper", "contacts选中: " + obj.toString());
        return obj;
    }
}
