/*
 * Builds a device id string once and then returns the same string on later calls by keeping it in
 * StorageManager preferences. On the first call it tries the IMEI, then the Wi-Fi MAC address,
 * then the SIM serial, and finally a random UUID, taking the first usable one. Each new id gets a
 * prefix that shows its source.
 */
package com.solrivik.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solrivik.dm.StorageManager;

import java.util.UUID;

public class Device {
    public static final String KEY_UUID = "uuid";

    /**
     * Rejects null, blank and whitespace-only strings, and the literal text "null"; for example "
     * " trims to length 0 and fails.
     */
    private static boolean isNotNull(String str) {

        if(str == null || str.trim().length() <= 0 || "null".equals(str))
            return false;
        else
            return true;
    }

    /**
     * Returns a stored id as it is; a newly made one gets a prefix ("imei", "wifi", "sn" or "id")
     * and is stored with it, so every call gives the same string for one device.
     */
    public static String getDeviceId(Context context){

        StringBuffer deviceId = new StringBuffer();
        // The preference file "BAApplication" and key "uuid" must match the put calls below, or a
        // stored id would never be found.
        String storedId = StorageManager.getInstance(context).getPreferValue("BAApplication",KEY_UUID,"");
        // A stored id is returned unchanged, since it already carries its prefix.
        if(isNotNull(storedId)){
            deviceId.append(storedId);
            return deviceId.toString();
        }
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if(isNotNull(imei)){
                deviceId.append("imei");
                deviceId.append(imei);
                StorageManager.getInstance(context).putPreferValue("BAApplication",KEY_UUID,deviceId.toString());
                return deviceId.toString();
            }
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info.getMacAddress();
            if(isNotNull(mac)){
                // Colons become hyphens, so "aa:bb:cc" is stored as "wifiaa-bb-cc".
                mac = mac.replaceAll(":","-");
                deviceId.append("wifi");
                deviceId.append(mac);
                StorageManager.getInstance(context).putPreferValue("BAApplication",KEY_UUID,deviceId.toString());
                return deviceId.toString();
            }

            String sn = tm.getSimSerialNumber();
            if(isNotNull(sn)){
                deviceId.append("sn");
                deviceId.append(sn);
                StorageManager.getInstance(context).putPreferValue("BAApplication",KEY_UUID,deviceId.toString());
                return deviceId.toString();
            }

            // A UUID string is never null or blank, so this branch always returns unless the store
            // call throws.
            String random = UUID.randomUUID().toString();
            if(isNotNull(random)){
                deviceId.append("id");
                deviceId.append(random);
                StorageManager.getInstance(context).putPreferValue("BAApplication",KEY_UUID,deviceId.toString());
                return deviceId.toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Reached only when an exception was caught above, because the random-UUID branch always
        // returns otherwise.
        String id = UUID.randomUUID().toString();
        deviceId.append("id").append(id);

        StorageManager.getInstance(context).putPreferValue("BAApplication",KEY_UUID,deviceId.toString());

        return deviceId.toString();
    }

}
