/*
 * Holds a host name, a picture reference and an identifier as three strings, each with a plain
 * getter and setter. Nothing is validated, and every field starts as null.
 */
package com.dalvebex.data;

public class HostUserData {

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String hostName) {
        HostName = hostName;
    }

    String HostName;

    public String getHostPic() {
        return HostPic;
    }

    public void setHostPic(String hostPic) {
        HostPic = hostPic;
    }

    String HostPic;

    public String getHostID() {
        return HostID;
    }

    public void setHostID(String hostID) {
        HostID = hostID;
    }

    String HostID;
}
