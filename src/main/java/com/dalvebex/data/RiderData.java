package com.dalvebex.data;

/**
 * A rider seen near the map's visible box; the id is the rider's telephone and the
 * coordinates are strings for the caller to parse.
 */
public class RiderData {

    /**
     * Returns UserID, which holds the rider's telephone.
     */
    public String getId() {
        return UserID;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Text; parse it to a number before placing the rider.
     */
    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    String UserID;
    String nickname;
    String lon;
    String lat;
}
