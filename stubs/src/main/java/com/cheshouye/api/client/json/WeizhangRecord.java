package com.cheshouye.api.client.json;

/** Stand-in for one traffic violation of the violation service (outside SDK, not served). */
public class WeizhangRecord {
    private String time;
    private String place;
    private String reason;
    private int fine;
    private int points;

    /** When, as "yyyy-MM-dd HH:mm". */
    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }

    public String getReason() {
        return reason;
    }

    /** Fine in yuan. */
    public int getFine() {
        return fine;
    }

    /** Licence points. */
    public int getPoints() {
        return points;
    }
}
