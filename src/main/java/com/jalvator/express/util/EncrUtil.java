/*
 * Converts strings to and from Base64 text using AES with the key taken from the UTF-8 bytes of a
 * string. encrypt produces the Base64 text that decrypt expects, and both must be given the same
 * key string.
 */
package com.jalvator.express.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncrUtil {

    private static final String TAG = "EncrUtil";

    public static String encrypt(String data, String secretKey) {
        try {
            // The key string must encode to 16, 24 or 32 bytes, for example 16 ASCII characters;
            // any other length throws here and is handled by the catch below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encryptedData);  // 使用 Base64 编码
        } catch (Exception e) {
            Log.e(TAG, "加密失败", e);
            // Any failure, such as a wrong key length or a null input, returns the input
            // unchanged, so callers cannot tell from the result alone whether encryption happened.
            return data;  // 发生异常时返回原始数据
        }
    }

    public static String decrypt(String encryptedData, String secretKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Text that is not valid Base64 throws here, and so does a wrong key when padding is
            // checked; both return the input unchanged.
            byte[] decodedData = Base64.getDecoder().decode(encryptedData);  // 使用 Base64 解码
            return new String(cipher.doFinal(decodedData), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "解密失败", e);
            return encryptedData;  // 发生异常时返回加密数据
        }
    }
}
