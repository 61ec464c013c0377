package com.ixdero.doubletap;

/**
 * Settings screen for shake lock: ShakeUnlockSettings' screen, writing the keys that ser reads for
 * locking.
 */
public class ShakeLockSettings extends ShakeUnlockSettings {
    public ShakeLockSettings() {
        noOfShakesKey = "ShakeLockNos";
        sensitivityKey = "ShakelockSensitivity";
        titleId = R.string.ShakeLock;
    }
}
