/*
 * Persists Java-serialisable objects in a private SharedPreferences file as uppercase hex strings.
 * putObject serialises with ObjectOutputStream, hex-encodes through bytesToHex and commits;
 * getObject reverses this through hexToBytes and ObjectInputStream. The public read and write
 * methods are synchronized on the class, so they never interleave. Lookup and IO failures are
 * logged or swallowed: reads yield null and writes are skipped.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Optional;

public class ObjectStorage {
    private static String SP_NAME = "OBJECT_STORAGE_SP";

    /**
     * Get shared preferences used to store serialized objects, or null if unavailable.
     */
    @Nullable
    private static synchronized SharedPreferences getPreferences() {
        SharedPreferences sp = null;
        try {
            // Any Throwable while getting the context or preferences is logged and turned into a
            // null return.
            sp = SdkContext.getInstance().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        } catch (Throwable t) {
            YsdkLogger.debug("YSDK.ObjectStorageHelper", t.getLocalizedMessage());
        }
        return sp;
    }

    public static synchronized Object getObject(String key) {
        try {
            SharedPreferences sp = getPreferences();
            // A missing key and a stored null both read back as null, so getObject(key,
            // defaultValue) returns the default for either.
            if (sp == null || !sp.contains(key)) {
                return null;
            }
            String data = sp.getString(key, "");
            if (!TextUtils.isEmpty(data)) {
                // Malformed hex gives a null array; ByteArrayInputStream then throws
                // NullPointerException, which the catch below turns into null.
                byte[] binaryData = hexToBytes(data);
                ByteArrayInputStream bis = new ByteArrayInputStream(binaryData);
                ObjectInputStream ois = new ObjectInputStream(bis);
                // Unknown classes or corrupt streams throw here and also end as null.
                return ois.readObject();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static Integer hexHighNibble(char hexChar) {
        // Scales a digit into the upper four bits, for example 'B' to 11 * 16 = 176; a non-hex
        // character stays null.
        return Optional.ofNullable(hexDigitValue(hexChar)).map(v -> v * 16).orElse(null);
    }

    private static Integer hexDigitValue(char hexChar) {
        int value;

        if (hexChar >= '0' && hexChar <= '9') {
            value = hexChar - '0';
        } else if (hexChar >= 'A' && hexChar <= 'F') {
            // '7' is code 55, so 'A' (65) maps to 10 and 'F' to 15. Lowercase letters are rejected
            // here; hexToBytes upper-cases its input first.
            value = hexChar - '7';
        } else {
            return null;
        }

        return value;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        else if (bytes.length == 0) {
            return "";
        }

        StringBuffer hexData = new StringBuffer(bytes.length);
        for (int byteLoop = 0; byteLoop < bytes.length; byteLoop++) {
            // Masking turns a negative byte into 0 to 255, for example -1 to 255, which becomes
            // "ff" and then "FF".
            String hex = Integer.toHexString(bytes[byteLoop] & 0xff);
            if (hex.length() < 2) {
                // Pads single-digit values so each byte takes exactly two characters, for example
                // 10 becomes "0A".
                hexData.append(0);
            }

            hexData.append(hex.toUpperCase());
        }

        return hexData.toString();
    }

    /**
     * As getObject, with defaultValue where nothing readable is stored.
     */
    public static Object getObject(String key, Object defaultValue) {
        Object value = getObject(key);
        return value == null ? defaultValue : value;
    }

    public static synchronized void putObject(String key, Object value) {
        try {
            SharedPreferences sp = getPreferences();
            if (sp == null) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            // A value that is not Serializable throws NotSerializableException, an IOException, so
            // nothing is written and the key keeps its old value.
            out.writeObject(value);
            editor.putString(key, bytesToHex(baos.toByteArray()));
            // commit() writes to disk before returning, so the caller blocks until the write
            // finishes; its boolean result is not checked.
            editor.commit();
        } catch (IOException e) {
            YsdkLogger.debug("YSDK.ObjectStorageHelper", e.getLocalizedMessage());
        }
    }

    static byte[] hexToBytes(String hexString) {
        // Upper-casing and trimming let lowercase input and surrounding whitespace decode.
        hexString = hexString.toUpperCase().trim();
        // Odd length returns null, as does any non-hex character below.
        if ((hexString.length() % 2) != 0) {
            return null;
        }

        int resultLength = hexString.length() / 2;
        byte[] result = new byte[resultLength];

        for (int i = 0; i < hexString.length(); i += 2) {
            Integer firstDigit = hexHighNibble(hexString.charAt(i));
            if (firstDigit == null) {
                return null;
            }
            Integer secondDigit = hexDigitValue(hexString.charAt(i + 1));
            if (secondDigit == null) {
                return null;
            }

            // "7F" gives 112 + 15 = 127; "FF" gives 255, which the cast turns into -1.
            result[i / 2] = (byte) (firstDigit + secondDigit);
        }

        return result;
    }
}
