/*
 * String record of one road entry: picture, type, address, direction, coordinates, send time, text
 * and sender. Unlike MarkerData, its type and coordinates are strings, so moving values into a
 * MarkerData needs parsing.
 */
package com.dalvebex.data;

public class RoadData {

    public String getRoadpic() {
        return roadpic;
    }

    public void setRoadpic(String roadpic) {
        this.roadpic = roadpic;
    }

    String roadpic;

    /**
     * getRoadtype and setRoadtype use the RoadType field, and the sendtime and roadinfo accessors
     * map to SendTime and RoadInfo, so accessor case differs from field case.
     */
    public String getRoadtype() {
        return RoadType;
    }

    public void setRoadtype(String roadtype) {
        RoadType = roadtype;
    }

    String RoadType;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getSendtime() {
        return SendTime;
    }

    public void setSendtime(String sendtime) {
        SendTime = sendtime;
    }

    public String getRoadinfo() {
        return RoadInfo;
    }

    public void setRoadinfo(String roadinfo) {
        RoadInfo = roadinfo;
    }

    public String getSenduser() {
        return senduser;
    }

    public void setSenduser(String senduser) {
        this.senduser = senduser;
    }

    String Address;
    String Direction;
    /**
     * Longitude and Latitude stay as text; Double.parseDouble turns "116.4" into 116.4 but throws
     * on null or empty input.
     */
    String Longitude;
    String Latitude;
    String SendTime;
    String RoadInfo;
    String senduser;
}
