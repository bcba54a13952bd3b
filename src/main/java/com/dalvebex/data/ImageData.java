package com.dalvebex.data;

/**
 * A picture picked on the phone: its file name, its path and whether the user removed it.
 */
public class ImageData {

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * True means the user removed the picture; the object itself is kept.
     */
    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
    }

    public boolean getIsDel() {
        return isDel;
    }

    String filename;
    String filePath;
    boolean isDel;
}
