package com.dalvebex.data;

import java.util.List;

/**
 * The programme on air now: its name, begin and end as HH:mm strings and its hosts.
 */
public class HostData {

    public String getName() {
        return Name;
    }

    /**
     * HH:mm text, not a time value; parse it before comparing.
     */
    public String getBeginTime() {
        return BeginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public List<HostUserData> getHostInfo() {
        return HostInfo;
    }

    String Name;
    String BeginTime;
    String EndTime;
    List<HostUserData> HostInfo;
}
