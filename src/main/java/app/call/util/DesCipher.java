/*
 * Decrypts Base64 text with DES in CBC mode with PKCS5 padding and returns it as a UTF-8 string. A
 * key must be set first, through the String constructor or setKey; decrypt decodes the input and
 * hands the bytes to doCipher.
 */
package app.call.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    /**
     * The same fixed IV is used for every decryption, so the text must have been encrypted with
     * it.
     */
    private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

    Key key;

    public DesCipher() {

    }

    public DesCipher(String key) {

        setKey(key);
    }

    protected void setKey(String key) {

        try
        {

            this.key = new SecretKeySpec(key.getBytes(), "DES");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Any failure, a missing key included, yields the empty string: doCipher then returns null,
     * the String constructor throws, and the catch keeps the initial value.
     */
    protected String decrypt(String str) {

        String decrypedStr = "";

        try

        {

            byte[] bytes = Base642.decode(str, 8);
            byte[] utf8 = doCipher(bytes);
            decrypedStr = new String(utf8, "UTF8");
        } catch (Exception e) {

            e.printStackTrace();

        }

        return decrypedStr;

    }

    private byte[] doCipher(byte[] input) {

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] result = null;

        try

        {

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            result = cipher.doFinal(input);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;

    }

}
