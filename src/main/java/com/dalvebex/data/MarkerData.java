/*
 * Describes one marker: an optional MyCameraInfo, a numeric key, type codes, sender, time, text,
 * address, direction and a coordinate pair. It is plain state behind getters and setters with no
 * validation, so the meaning of each code, and whether info is filled, rests with the caller.
 */
package com.dalvebex.data;

public class MarkerData {
    MyCameraInfo info;


    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    /**
     * key is a long that defaults to 0 until setKey runs, so an unset marker cannot be told apart
     * from one keyed 0.
     */
    long key;

    public MyCameraInfo getInfo() {
        return info;
    }

    public void setInfo(MyCameraInfo info) {
        this.info = info;
    }

    public String getRoadpic() {
        return roadpic;
    }

    public void setRoadpic(String roadpic) {
        this.roadpic = roadpic;
    }

    public String getSenduser() {
        return senduser;
    }

    public void setSenduser(String senduser) {
        this.senduser = senduser;
    }



    public int getMarkerType() {
        return MarkerType;
    }

    public void setMarkerType(int markerType) {
        MarkerType = markerType;
    }

    public int getRoadtype() {
        return roadtype;
    }

    public void setRoadtype(int roadtype) {
        this.roadtype = roadtype;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }




    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getRoadinfo() {
        return roadinfo;
    }

    public void setRoadinfo(String roadinfo) {
        this.roadinfo = roadinfo;
    }

    String roadpic;
    String senduser;//发送人
    String sendtime;
    String roadinfo;
    int roadtype;
    /**
     * roadtype and MarkerType are ints that default to 0, so any code giving them fixed meanings
     * must also read 0 as possibly never set.
     */
    int MarkerType;
    String address;
    String direction;
    /**
     * These coordinates are doubles, unlike the string pair in RoadData. Converting between the
     * two needs Double.parseDouble, which throws on null or bad text.
     */
    double Longitude;
    double Latitude;

}
