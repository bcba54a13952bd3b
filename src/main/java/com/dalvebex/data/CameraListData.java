/*
 * Serializable holder for one camera list entry: an imported CameraInfo plus string identifier,
 * description, name, device serial, praise count and total, each behind a plain getter and setter
 * with no checks.
 */
package com.dalvebex.data;

import com.videogo.openapi.bean.resp.CameraInfo;

import java.io.Serializable;

public class CameraListData implements Serializable {
    CameraInfo camerainfo;

    public CameraInfo getCamerainfo() {
        return camerainfo;
    }

    public void setCamerainfo(CameraInfo camerainfo) {
        this.camerainfo = camerainfo;
    }

    /**
     * The praise accessors read and write the PraiseNum field, so the property name differs from
     * the field name.
     */
    public String getPraise() {
        return PraiseNum;
    }

    public void setPraise(String praise) {
        PraiseNum = praise;
    }

    String PraiseNum;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }


    String ID;
    String desc;
    String CameraName;

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    String DeviceSerial;
    /**
     * Counts such as total and PraiseNum are strings, so callers must parse them, and
     * Integer.parseInt throws on null or non-digits.
     */
    String total;
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }


}
