/*
 * Holds an image name and a display name as plain strings, both null until their setters run.
 */
package com.dalvebex.data;

public class CarData {
    String ImgName;

    public String getImgName() {
        return ImgName;
    }

    public void setImgName(String imgName) {
        ImgName = imgName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    String Name;
}
