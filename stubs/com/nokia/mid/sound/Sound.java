package com.nokia.mid.sound;

/** Stand-in for the handset's Nokia sound API: keeps whether the sound is playing, plays nothing. */
public class Sound {
    public static final int FORMAT_WAV = 5;

    private boolean playing;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
