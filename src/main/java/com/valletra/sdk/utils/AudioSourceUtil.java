/*
 * Switches call audio between the earpiece, the loudspeaker and a non-speaker route, each time
 * putting AudioManager in communication mode.
 */
package com.valletra.sdk.utils;

import android.media.AudioManager;

public class AudioSourceUtil {

    public static void connectEarpiece(AudioManager audioManager) {
        // Unlike the other two methods, this one leaves Bluetooth SCO untouched.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void connectSpeaker(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // SCO is stopped and switched off before the speaker setting is applied, so the chosen
        // route is not left on a Bluetooth link.
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    public static void connectHeadphones(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
    }
}
