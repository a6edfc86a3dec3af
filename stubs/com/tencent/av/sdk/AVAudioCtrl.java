// Stand-in for the Tencent AV SDK audio control (mic, speaker, output route): keeps the device state.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    private boolean micEnabled;
    private boolean speakerEnabled;
    private boolean serviceRunning;
    private int outputMode;

    public void startTRAEService() {
        serviceRunning = true;
    }

    public void stopTRAEService() {
        serviceRunning = false;
    }

    /**
     * Only records the state; no microphone is opened, unlike the SDK, which captures audio.
     */
    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public boolean setAudioOutputMode(int mode) {
        if (mode != 0 && mode != 1) {
            return false;
        }
        outputMode = mode;
        return true;
    }
}
