/*
 * Public fields with no accessors; the ints start at 0 and the strings at null.
 */
package com.dalvebex.data;

public class VideoEntity {
    public String filePath;
    public String title;
    public int ID;
    public int duration;
    public int size;
}
