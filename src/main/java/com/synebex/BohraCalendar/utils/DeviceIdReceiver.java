/*
 * Gives the device a stable hashed identifier, cached in the private preferences file under key
 * imei. The value is generated once, as the lowercase hex MD5 of the telephony device id, and
 * reused on later calls. When that id is not a non-zero number, ANDROID_ID is hashed instead.
 */
package com.synebex.BohraCalendar.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdReceiver {
    Context mContext;

    private DeviceIdReceiver(Context context) {
        mContext = context;
    }

    public static String getDeviceId(Context context) {
        DeviceIdReceiver c = new DeviceIdReceiver(context);
        String deviceId = context.getSharedPreferences("masterpass",
                Context.MODE_PRIVATE).getString("imei", "0");
        // A stored value equal to the default "0" or shorter than 8 characters is treated as unset
        // and regenerated.
        if (deviceId.equals("0") || deviceId.length() < 8) {
            deviceId = c.getValues();
            context.getSharedPreferences("masterpass",
                    Context.MODE_PRIVATE).edit().putString("imei", deviceId)
                    .commit();
        }
        return deviceId;
    }

    private String getValues() {
        String imei = null;
        TelephonyManager telephony = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imeinumber = telephony.getDeviceId();
        MessageDigest mdEnc = null;
        if (!isValidIMEI(imeinumber)) {
            imeinumber = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(imeinumber.getBytes(), 0, imeinumber.length());
            imei = asHex(mdEnc.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return imei;

    }

    /**
     * True only for a string that parses as a non-zero long; null, letters or "0" give false,
     * which makes getValues use ANDROID_ID.
     */
    private boolean isValidIMEI(String imei) {
        boolean validate = false;
        try {
            if (Long.valueOf(imei) != 0) {
                validate = true;
            }
        } catch (NumberFormatException e) {
        }
        return validate;
    }

    private String asHex(byte buf[]) {
        char HEX_CHARS[] = "0123456789abcdef".toCharArray();
        char chars[] = new char[2 * buf.length];
        for (int i = 0; i < buf.length; i++) {
            // Masking before the shift avoids sign extension: byte 0xA7 gives 'a' then '7', so a
            // 16-byte MD5 becomes 32 characters.
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

}
