// Stand-in for the Tencent IM SDK: offline push settings of one message.
package com.tencent;

import android.net.Uri;

/**
 * These settings are stored but never read here, so unlike in the SDK no push text, title or sound
 * takes effect.
 */
public class TIMMessageOfflinePushSettings {
    private boolean enabled;
    private String descr;
    private AndroidSettings androidSettings;
    private IOSSettings iosSettings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setAndroidSettings(AndroidSettings settings) {
        this.androidSettings = settings;
    }

    public void setIosSettings(IOSSettings settings) {
        this.iosSettings = settings;
    }

    public static class AndroidSettings {
        private Uri sound;
        private String title;

        public void setSound(Uri sound) {
            this.sound = sound;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class IOSSettings {
        private String sound;

        public void setSound(String sound) {
            this.sound = sound;
        }
    }
}
