/*
 * Plain holder that pairs an imported CameraInfo object with string fields for an identifier,
 * name, device serial and coordinates. It has no logic: each getter returns its field as set, and
 * unset fields read null.
 */
package com.dalvebex.data;

import com.videogo.openapi.bean.resp.CameraInfo;

public class CameraData {
    /**
     * Stays null until setCamerainfo runs, and nothing here keeps it in step with the separate
     * string fields below.
     */
    CameraInfo camerainfo;

    public CameraInfo getCamerainfo() {
        return camerainfo;
    }

    public void setCamerainfo(CameraInfo camerainfo) {
        this.camerainfo = camerainfo;
    }

    public String getId() {
        return ID;
    }

    public void setId(String id) {
        this.ID = id;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    String ID ;
    String CameraName;
    String DeviceSerial;
    String lon;
    String lat;
}
