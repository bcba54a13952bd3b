/*
 * Holds three strings, backRoad, backCamera and backRoader, each with a plain getter and setter
 * and no checks. The similar names are distinct fields, so callers must pick the accessor that
 * matches the field they intend.
 */
package com.dalvebex.data;

public class MarkDataClass {



    public String getBackRoad() {
        return backRoad;
    }

    public void setBackRoad(String backRoad) {
        this.backRoad = backRoad;
    }

    public String getBackCamera() {
        return backCamera;
    }

    public void setBackCamera(String backCamera) {
        this.backCamera = backCamera;
    }

    public String getBackRoader() {
        return backRoader;
    }

    public void setBackRoader(String backRoader) {
        this.backRoader = backRoader;
    }

    String backRoad;
    String backCamera;
    String backRoader;

}
