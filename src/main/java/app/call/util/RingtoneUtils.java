/*
 * Sets a ringtone from an audio file path, either as the device default or for one contact. For
 * the default, setRing builds a title from the file name and calls applyRingtone. That method
 * replaces any MediaStore audio row for the path with a new one flagged as a ringtone and makes
 * the new row the default ringtone.
 */
package app.call.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.sollavex.global.GlobalApplication;

import java.io.File;

public class RingtoneUtils {
    public static void setRing(String path) {
        setRing(path, -1);
    }

    /**
     * 设置铃声，contactId 为 -1 时设置系统铃声，否则设置联系人铃声
     * @param contactId
     */
    public static void setRing(String path, long contactId) {
        // -1 chooses the system ringtone and any other value is taken as a contacts _ID. The title
        // is a fixed prefix plus the file name without its extension, so "/sdcard/tones/bell.mp3"
        // gives the prefix plus "bell"; a path with no '.' makes substring throw.
        if (contactId == -1) {
            // 系统铃声
            applyRingtone(GlobalApplication.get(), RingtoneManager.TYPE_RINGTONE, path, "亿" + path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
        } else {
            // 联系人铃声
            Uri uri = Uri.fromFile(new File(path));
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            GlobalApplication.get().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)});
        }
    }

    /**
     * 设置铃声
     *
     * @param type  RingtoneManager类型
     * @param path  铃声文件路径
     * @param title 铃声名称
     */
    private static void applyRingtone(Context context, int type, String path, String title) {
        Logger.d("RingtoneUtil", "设置铃声: path=" + path + ", title=" + title);
        // 获取默认铃声
        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // Insert it into the database
        Uri systemUri = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri newUri = null;
        String deleteId = "";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(systemUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (c != null && c.moveToFirst()) {
                deleteId = c.getString(c.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            Logger.d("RingtoneUtil", "准备删除, deleteId:" + deleteId);
            context.getContentResolver().delete(systemUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            // A failure in the query, delete or insert is logged and leaves newUri null, so the
            // default ringtone is not changed.
            newUri = context.getContentResolver().insert(systemUri, values);
        } catch (Exception e) {
            Logger.e("RingtoneUtil", e);
        }

        if (newUri != null) {
            String lastPathSegment = "";
            if (defaultRingtoneUri != null) {
                lastPathSegment = defaultRingtoneUri.getLastPathSegment();
            }

            // 选择设置来电铃声的索引
            if (type != RingtoneManager.TYPE_RINGTONE && (lastPathSegment == null || !lastPathSegment.equals(deleteId))) {
                newUri = defaultRingtoneUri;
            }
            // 设置为默认铃声
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            Logger.d("RingtoneUtil", "来电铃声设置完成");
        }

        // Runs after the catch, so the cursor is closed even when the query or insert threw.
        CursorUtils.closeCursor(c);
    }
}
