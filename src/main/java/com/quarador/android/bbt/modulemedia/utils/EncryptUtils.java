/*
 * Encrypts request payloads with DES in CBC mode and returns the result as Base64 text. The key is
 * derived from the device id and the app version code. It is computed once per process and cached,
 * so a changed device id or version code is picked up only after a restart.
 */
package com.quarador.android.bbt.modulemedia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quarador.LEAP.Base.json.JsonHelper;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtils
{
        private static String cachedKey;

        /**
         * The key inputs are the device id, a fixed app name, the version code (0 when package
         * info is unavailable) and the platform.
         */
        public static String buildKey(Context context)
        {
                return buildSign(DeviceIdUtils.getDeviceId(context), "BBT",
                        String.valueOf(PackageUtils.getVersionCode(context)),
                        "android");
        }

        @SuppressWarnings("rawtypes")
        public static String encryptParams(Map params, Context context)
        {
                String json = JsonHelper.getInstance().toJson(params);
                return encryptWithDevice(json, context);
        }

        public static String encryptWithDevice(String params, Context context)
        {
                // The key is kept in a static field, so the context passed by the first caller is
                // the one used to build it.
                if (TextUtils.isEmpty(cachedKey))
                {
                        cachedKey = EncryptUtils.buildKey(context);
                }
                String encryptKey = cachedKey;
                String encryptParam = desEncrypt(params, encryptKey);
                return encryptParam;
        }

        /**
         * The same 8-character key supplies both the DES key bytes and the IV. Any failure, such
         * as a key shorter than the 8 bytes DESKeySpec needs, is caught and yields null. PKCS5
         * padding rounds the output up to a multiple of 8 bytes: a 20-byte input becomes 24 bytes,
         * which is 32 Base64 characters.
         */
        public static String desEncrypt(String incomingParam, String encryptKey)
        {
                try
                {
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        DESKeySpec dks = new DESKeySpec(encryptKey.getBytes("UTF-8"));
                        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                        SecretKey securekey = keyFactory.generateSecret(dks);
                        IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));
                        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
                        byte[] p = incomingParam.getBytes("UTF-8");
                        byte[] pResult = cipher.doFinal(p);
                        String resultString = encodeBytes(pResult);
                        return resultString;
                } catch (Exception e)
                {
                        return null;
                }
        }

        /**
         * Hashes the id, version, name and platform with MD5 in that order, which differs from the
         * parameter order. The hex result has 32 characters. The first loop keeps the even
         * indices, leaving 16, and the second loop halves that again to 8. The key is thus hex
         * characters 0, 4, 8 and so on up to 28, exactly the 8 bytes DES needs.
         */
        public static String buildSign(String androidId, String appName, String appVersion, String platform)
        {
                // 摘要转成十六进制后，两次隔一位取字符
                char[] encodeStr = Hex.encodeHex(DigestUtils.md5(String.format("%s%s%s%s", androidId, appVersion, appName, platform)));
                String key = new String(encodeStr);
                String key0 = "";
                for (int i = 0; i < key.length(); i = i + 2)
                {
                        char kc = key.toCharArray()[i];
                        key0 = key0 + kc;
                }
                String key2 = "";
                for (int i = 0; i < key0.length(); i = i + 2)
                {
                        char kc = key0.toCharArray()[i];
                        key2 = key2 + kc;
                }
                return key2;
        }

        /**
         * A null input or an encoder failure yields null, which desEncrypt passes on to its
         * caller.
         */
        private static String encodeBytes(byte[] bytes)
        {
                if (bytes == null)
                {
                        return null;
                }
                try
                {
                        base64.Base64Encoder b64Encoder = new base64.Base64Encoder();
                        return b64Encoder.encode(bytes);
                } catch (Exception e)
                {
                        return null;
                }
        }
}
