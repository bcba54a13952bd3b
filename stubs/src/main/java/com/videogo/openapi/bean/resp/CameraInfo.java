/*
 * Holds one camera's id, name, device serial and status as plain fields, and writes and reads them
 * through a Parcel in that same fixed order.
 */
package com.videogo.openapi.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the EZVIZ SDK's camera (outside SDK, not served): one camera of the account; status 1 online, 0 offline. */
public class CameraInfo implements Parcelable {
    private String cameraId;
    private String cameraName;
    private String deviceSerial;
    private int status;

    public CameraInfo() {
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cameraId);
        out.writeString(cameraName);
        out.writeString(deviceSerial);
        out.writeInt(status);
    }

    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            CameraInfo info = new CameraInfo();
            info.cameraId = in.readString();
            info.cameraName = in.readString();
            info.deviceSerial = in.readString();
            info.status = in.readInt();
            return info;
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
