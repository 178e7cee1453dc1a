/*
 * Call helpers that answer a ringing call and read the system call log into CallAdBean objects.
 * answerCall reaches the hidden telephony interface by reflection; autoAnswerPhone falls back to
 * ordered broadcasts that imitate a headset hook button and a headset plug when that throws. The
 * log readers share one cursor-to-bean conversion: missed calls take their duration from
 * CallTimeRecorder.callDurations keyed by number, and the other types use the log's own duration
 * column. getCall builds on getOrderCallDetails, which builds on getCallDetails, to give the
 * newest incoming number once repeats are collapsed.
 */
package app.call.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.eltaria.bean.CallAdBean;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallUtils {

    /**
     * 是否 API 9 及以上版本
     */
    public static boolean hasGingerbread() {
        // Gingerbread is API level 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 通过模拟耳机插拔与按键广播接听来电
     * @param context
     */
    public static synchronized void answerRingingCall(Context context) {
        // The order is plug a headset in, press and release the hook key, then unplug. Each
        // broadcast only reaches receivers holding CALL_PRIVILEGED, and the plug intents only
        // reach dynamically registered receivers.
        try {
            Intent plugIntent = new Intent("android.intent.action.HEADSET_PLUG");
            plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            plugIntent.putExtra("state", 1);
            plugIntent.putExtra("microphone", 1);
            plugIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(plugIntent, "android.permission.CALL_PRIVILEGED");
            Intent downIntent = new Intent("android.intent.action.MEDIA_BUTTON");
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
            Intent upIntent = new Intent("android.intent.action.MEDIA_BUTTON");
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            context.sendOrderedBroadcast(upIntent,"android.permission.CALL_PRIVILEGED");
            Intent unplugIntent = new Intent("android.intent.action.HEADSET_PLUG");
            unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            unplugIntent.putExtra("state", 0);
            unplugIntent.putExtra("microphone", 1);
            unplugIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(unplugIntent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception ex) {
            // Failures are printed and swallowed, so callers get no signal that answering failed.
            System.out.println("接听电话报异常 :" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 接听电话
     * @param context
     * @throws Exception
     */
    public static synchronized void answerCall(Context context) throws Exception {

        // Calls the private getITelephony method reflectively and then answerRingingCall on the
        // returned object; a missing method, denied access or a failure inside the call propagates
        // to the caller.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);// 开启可访问
        Object telephony = getITelephony.invoke(telManager);
        telephony.getClass().getMethod("answerRingingCall").invoke(telephony);// 调用接听电话的方法
    }

    /**
     * Any exception from answerCall sends control to the broadcast fallback.
     */
    public static void autoAnswerPhone(Context context) {
        try {
            answerCall(context);
        } catch (Exception e) {
            System.out.println("接听电话 autoAnswerPhone   e:" + e.getMessage());
            e.printStackTrace();
            try {
                // The fallback sends a hook press and release on its own and then the full plug,
                // press, release and unplug sequence, so the hook key is delivered twice.
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                Intent plugIntent = new Intent("android.intent.action.HEADSET_PLUG");
                plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                plugIntent.putExtra("state", 1);
                plugIntent.putExtra("microphone", 1);
                plugIntent.putExtra("name", "Headset");
                context.sendOrderedBroadcast(plugIntent, "android.permission.CALL_PRIVILEGED");

                Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");

                Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                context.sendOrderedBroadcast(upIntent,"android.permission.CALL_PRIVILEGED");

                Intent unplugIntent = new Intent("android.intent.action.HEADSET_PLUG");
                unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                unplugIntent.putExtra("state", 0);
                unplugIntent.putExtra("microphone", 1);
                unplugIntent.putExtra("name", "Headset");
                context.sendOrderedBroadcast(unplugIntent, "android.permission.CALL_PRIVILEGED");
            } catch (Exception e2) {
                System.out.println("接听电话  下边方法报错  e2:" + e2.getMessage());
                e2.printStackTrace();
                // Last resort is a single hook release broadcast with no required permission; an
                // exception here is not caught and reaches the caller.
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent mediaButtonKeyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, mediaButtonKeyEvent);
                context.sendOrderedBroadcast(mediaButtonIntent, null);
            }
        }
    }


    /**
     * Returns the first row of the result in DEFAULT_SORT_ORDER, which is newest first by date,
     * after converting every matching row. It returns null when the permission is missing, the
     * cursor is null or no incoming, missed or rejected call exists.
     */
    public static CallAdBean getLastCallDetails(Context context) {
        List<CallAdBean> callDetailList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String CALLLOG_SELECTION = CallLog.Calls.TYPE + " in (?,?,?)";
        String[] CALLLOG_SELECTION_ARGS = new String[]{"" + CallLog.Calls.INCOMING_TYPE, "" + CallLog.Calls.MISSED_TYPE, "" + CallLog.Calls.REJECTED_TYPE};
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION
                }
                , CALLLOG_SELECTION
                , CALLLOG_SELECTION_ARGS
                , CallLog.Calls.DEFAULT_SORT_ORDER
        );
        if (cursor == null) {
            return null;
        }
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column indexes follow the projection order: 0 number, 1 cached name, 2 type, 3 date,
            // 4 duration.
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            int type = cursor.getInt(2);
            long duration = cursor.getLong(4);
            CallAdBean callAdModel = new CallAdBean();
            callAdModel.setNumber(number);
            callAdModel.setName(name);
            // The date column is read as text and parsed as epoch millis; formatTime keeps only
            // the time of day.
            callAdModel.setTime(formatTime(Long.parseLong(cursor.getString(3))));
            if (type == CallLog.Calls.MISSED_TYPE) {
                // Missed calls take the recorded milliseconds for the number, truncated to whole
                // seconds: 4500 ms gives "4s"; with nothing recorded the value is "0s".
                if (CallTimeRecorder.callDurations.get(number) == null) {
                    callAdModel.setCalledTime("0s");
                } else {
                    callAdModel.setCalledTime(CallTimeRecorder.callDurations.get(number) / 1000 + "s");
                }
            } else {
                callAdModel.setCalledTime(String.valueOf(duration) + "s");
            }
            callAdModel.setType(type);
            callDetailList.add(callAdModel);
            cursor.moveToNext();
        }
        CursorUtils.closeCursor(cursor);
        return callDetailList.size() > 0 && callDetailList.get(0) != null ? callDetailList.get(0) : null;
    }

        /**
         * Zero or negative input gives an empty string. The date is dropped and the default time
         * zone is used, so two calls at the same clock time on different days format alike.
         */
        private static String formatTime(long millisecond){
            if (millisecond <= 0) {
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            return sdf.format(millisecond);
        }

    /**
     * 获取具体的通话详情  拒接、未接、接听的通话记录
     * @param context
     * @param minDate   筛选的最小日期
     * @return
     */
    public static List<CallAdBean> getCallDetailsIncludeRefuse(Context context, long minDate) {
        // Same conversion as getLastCallDetails, but returns every matching row newer than minDate.
        // It gives an empty list instead of null when the permission or cursor is missing.
        List<CallAdBean> callDetailList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return callDetailList;
        }
        // The date test is strict, so a call logged exactly at minDate is left out. Argument order
        // must match placeholder order: the date first, then the three types.
        String CALLLOG_SELECTION = CallLog.Calls.DATE + ">?" + " and " + CallLog.Calls.TYPE + " in (?,?,?)";
        String[] CALLLOG_SELECTION_ARGS = new String[]{minDate +"", "" + CallLog.Calls.INCOMING_TYPE, "" + CallLog.Calls.MISSED_TYPE, "" + CallLog.Calls.REJECTED_TYPE};

        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION
                }
                , CALLLOG_SELECTION
                , CALLLOG_SELECTION_ARGS
                , CallLog.Calls.DEFAULT_SORT_ORDER
        );
        if (cursor == null) {
            return callDetailList;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            int type = cursor.getInt(2);
            long duration = cursor.getLong(4);
            CallAdBean callAdModel = new CallAdBean();
            callAdModel.setNumber(number);
            callAdModel.setName(name);
            callAdModel.setTime(formatTime(Long.parseLong(cursor.getString(3))));
            if (type == CallLog.Calls.MISSED_TYPE) {
                if (CallTimeRecorder.callDurations.get(number) == null) {
                    callAdModel.setCalledTime("0s");
                } else {
                    callAdModel.setCalledTime(CallTimeRecorder.callDurations.get(number) / 1000 + "s");
                }
            } else {
                callAdModel.setCalledTime(String.valueOf(duration) + "s");
            }
            callAdModel.setType(type);
            callDetailList.add(callAdModel);
            cursor.moveToNext();
        }
        CursorUtils.closeCursor(cursor);
        return callDetailList;
    }

    /**
     * 获取未接与接听的通话记录
     * @param context
     * @param minDate  筛选的最小日期
     * @return
     */
    public static List<CallAdBean> getCallDetails(Context context, long minDate) {
        List<CallAdBean> callDetailList = new ArrayList<>();
        // This reader tests for PERMISSION_DENIED instead of not GRANTED; checkSelfPermission only
        // returns those two values, so the outcome matches the other readers.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
            return callDetailList;
        }
        // Only incoming and missed calls are selected here; rejected calls are left out.
        String CALLLOG_SELECTION = CallLog.Calls.DATE + ">?" + " and " + CallLog.Calls.TYPE + " in (?,?)";
        String[] CALLLOG_SELECTION_ARGS = new String[]{minDate +"", "" + CallLog.Calls.INCOMING_TYPE, "" + CallLog.Calls.MISSED_TYPE};
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION
                }
                , CALLLOG_SELECTION
                , CALLLOG_SELECTION_ARGS
                , CallLog.Calls.DEFAULT_SORT_ORDER
        );
        if (cursor == null) {
            return callDetailList;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            int type = cursor.getInt(2);
            long duration = cursor.getLong(4);
            CallAdBean callAdModel = new CallAdBean();
            callAdModel.setNumber(number);
            callAdModel.setName(name);
            // Unlike the other readers, this keeps the raw epoch millis on the bean as well as the
            // formatted time.
            long date= Long.parseLong(cursor.getString(3));
            callAdModel.setDate(date);
            callAdModel.setTime(formatTime(date));
            if (type == CallLog.Calls.MISSED_TYPE) {
                if (CallTimeRecorder.callDurations.get(number) == null) {
                    callAdModel.setCalledTime("0s");
                } else {
                    callAdModel.setCalledTime(CallTimeRecorder.callDurations.get(number) / 1000 + "s");
                }
            } else {
                callAdModel.setCalledTime(String.valueOf(duration) + "s");
            }
            callAdModel.setType(type);
            callDetailList.add(callAdModel);
            cursor.moveToNext();
        }
        CursorUtils.closeCursor(cursor);
        return callDetailList;
    }

    /**
     * 获取指定时间之后的通话记录并按号码归类计数
     * @param context
     * @param minDate
     * @return
     */
    public static List<CallAdBean> getOrderCallDetails(Context context, long minDate) {
        // The list is newest first, so the first bean seen for each number is kept and later ones
        // are counted and removed. Example: numbers A, B, A, A give the list [A, B] with counts
        // A=3 and B=1.
        List<CallAdBean> callAdBeanList=getCallDetails(context, minDate);
        Map<String,Integer> map=new HashMap<>();
        Iterator<CallAdBean> iterator=callAdBeanList.iterator();
        while (iterator.hasNext()){
            CallAdBean callAdBean=iterator.next();
            // HashMap accepts a null key, so entries without a number are grouped together too.
            if (map.containsKey(callAdBean.getNumber())){
                map.put(callAdBean.getNumber(),map.get(callAdBean.getNumber())+1);
                iterator.remove();
            }else {
                map.put(callAdBean.getNumber(),1);
            }
        }
        // Counts are set after the scan because a total is only known once every row has been
        // seen.
        for (CallAdBean callAdBean:callAdBeanList) {
            callAdBean.setCount(map.get(callAdBean.getNumber()));
        }
        return callAdBeanList;
    }

    /**
     * 获取除去相同之后 最后的接听记录
     * @param context
     * @param minDate
     * @return
     */
    public static CallAdBean getCall(Context context, long minDate) {
        // Returns the first incoming entry of the collapsed list, or null if none. A number whose
        // newest call was missed is skipped even if it was answered earlier, because its kept
        // entry is the missed one.
        List<CallAdBean> callAdBeanList=getOrderCallDetails(context, minDate);
        Iterator<CallAdBean> iterator=callAdBeanList.iterator();
        while (iterator.hasNext()){
            CallAdBean callAdBean=iterator.next();
            if (callAdBean.getType()==CallLog.Calls.INCOMING_TYPE){
                return callAdBean;
            }
        }
        return null;
    }

}
