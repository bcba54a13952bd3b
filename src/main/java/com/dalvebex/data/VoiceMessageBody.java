/*
 * Holds a local URL string and a listened flag that starts false; isListened() shares the field's
 * name, which Java allows.
 */
package com.dalvebex.data;

public class VoiceMessageBody {
    public String getLocalUrl() {
        return LocalUrl;
    }

    public void setLocalUrl(String LocalUrl) {
        this.LocalUrl = LocalUrl;
    }

    boolean isListened;
    String LocalUrl;

    public boolean isListened() {
        return isListened;
    }

    public void setListened(boolean listened) {
        isListened = listened;
    }
}
