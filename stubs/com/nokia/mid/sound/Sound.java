// Stand-in for the Nokia UI API's tone player, which no registry serves. It keeps the state that
// the game reads (0 while playing) and drives no sound device.
package com.nokia.mid.sound;

public class Sound {

    private int state = 1;

    public Sound(byte[] data, int format) {
    }

    public void setGain(int gain) {
    }

    public void play(int loops) {
        // State stays 0 until stop; Nokia's Sound returns to stopped once playing ends.
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
