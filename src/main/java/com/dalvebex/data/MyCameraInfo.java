/*
 * Serializable string record for a camera entry holding an identifier, description, name, device
 * serial, total and praise count. It has the same string fields as CameraListData but no
 * CameraInfo member, so every field it serializes is a String.
 */
package com.dalvebex.data;

import java.io.Serializable;

public class MyCameraInfo implements Serializable {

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

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPraiseNum() {
        return PraiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        PraiseNum = praiseNum;
    }

    String ID;
    String desc;
    String CameraName;
    String DeviceSerial;
    /**
     * total and PraiseNum hold numbers as text, so parse them before doing arithmetic.
     */
    String total;
    String PraiseNum;

}
