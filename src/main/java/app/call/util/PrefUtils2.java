/*
 * Writes a value to AppPrefs under the key with the typed put that matches its runtime class; a
 * null value, or any type other than String, Integer, Boolean, Float or Long, is ignored with no
 * write.
 */
package app.call.util;

import android.content.Context;

public class PrefUtils2 {

    public static void setCommonSP(Context context,String key,Object obj){
        if(obj==null){
            return;
        }
        // Matching is on the simple class name, so only these boxed types reach a put, and a
        // Double, for example, falls through every branch.
        String type=obj.getClass().getSimpleName();
        if("String".equals(type)){
            AppPrefs.get().putString(key,(String) obj);
        }else if("Integer".equals(type)){
            AppPrefs.get().putInt(key,(Integer) obj);
        }else if("Boolean".equals(type)){
            AppPrefs.get().putBoolean(key,(Boolean) obj);
        }else if("Float".equals(type)){
            AppPrefs.get().putFloat(key,(Float) obj);
        }else if("Long".equals(type)){
            AppPrefs.get().putLong(key,(Long) obj);
        }
    }

}
