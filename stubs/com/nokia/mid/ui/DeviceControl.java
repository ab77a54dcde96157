package com.nokia.mid.ui;

/** Stand-in for the handset's Nokia UI API: the backlight control; the emulator has no backlight. */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
