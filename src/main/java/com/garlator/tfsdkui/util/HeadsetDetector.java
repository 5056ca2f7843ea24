/*
 * Reports whether a headset is connected by combining an audio-output check with a Bluetooth
 * headset-profile check, and either one is enough. On API 23 and later the audio check scans
 * AudioManager's output devices, and on older versions it uses the wired-headset flag.
 */
package com.garlator.tfsdkui.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * Checks for headsets
 */
public class HeadsetDetector {

    /**
     * Indicates if a headset is connected to the device
     * @param context Android context in order to obtain audio manager
     * @return true if connected, false otherwise
     */
    public static boolean isHeadsetConnected(Context context) {
        return isWiredHeadsetConnected(context) || isBluetoothHeadsetConnected();
    }

    /**
     * The lint suppression covers getDevices, an API 23 call, which only runs behind the SDK_INT
     * check below.
     */
    @SuppressLint("NewApi")
    private static boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(Build.VERSION.SDK_INT >= 23){
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo deviceInfo : audioDevices){
                // On API 23 and later, Bluetooth A2DP and SCO outputs and USB headsets also count
                // here, not only wired ones.
                if(deviceInfo.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfo.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || deviceInfo.getType()==AudioDeviceInfo.TYPE_USB_HEADSET
                        || deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES) return true;
            }
        } else {
            boolean connected = audioManager.isWiredHeadsetOn();
            if(connected) return connected;
        }
        return false;
    }

    private static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so that check comes first,
        // and a disabled adapter counts as not connected.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }
}
