/*
 * Small text checks: an emptiness test that also treats the word "null" as empty, an ASCII letter
 * test and a test for CJK and related punctuation.
 */
package app.call.util;

import android.text.TextUtils;

public class StringUtils2 {

    /**
     * 判断字符串是否为空
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // "NULL" in any case counts as empty, while a single space does not, because TextUtils
        // only checks length.
        return TextUtils.isEmpty(str) || str.equalsIgnoreCase("null");
    }

    /**
     * 判断字符是否为英文
     * @param c
     * @return
     */
    public static boolean isLetter(Character c){
        // Only ASCII letters pass; accented letters return false, and a null argument throws on
        // unboxing.
        return (c>='A'&&c<='Z') || (c>='a'&&c<='z');

    }

    /**
     * 判断字符是否为中文
     * @param c
     * @return
     */
    public static boolean isChinese(Character c){
        Character.UnicodeBlock chinese = Character.UnicodeBlock.of(c);
        // The accepted blocks include general punctuation and half-width and full-width forms, so
        // a dash or a full-width Latin letter also counts as Chinese.
        return chinese == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || chinese == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || chinese == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || chinese == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || chinese == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || chinese == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
