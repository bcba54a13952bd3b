/*
 * Wraps a single LocalUrl string with a getter and setter; it starts null.
 */
package com.dalvebex.data;

public class ImageMessageBody {
    String LocalUrl;

    public String getLocalUrl() {
        return LocalUrl;
    }

    public void setLocalUrl(String LocalUrl) {
        this.LocalUrl = LocalUrl;
    }

}
