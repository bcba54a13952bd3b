package com.dalvebex.data;

import java.io.Serializable;

/**
 * A prize a host gave the user; Pic holds "|"-joined picture names and DESC is HTML.
 */
public class GiftData implements Serializable {

    public String getName() {
        return Name;
    }

    public String getEndtime() {
        return EndTime;
    }

    public String getPrizeStatus() {
        return PrizeStatus;
    }

    /**
     * Joined names; split on "|" to get each picture.
     */
    public String getPic() {
        return Pic;
    }

    public String getTime() {
        return Time;
    }

    public String getAddress() {
        return Address;
    }

    /**
     * HTML markup that needs rendering before display.
     */
    public String getDesc() {
        return DESC;
    }

    /**
     * These fields are the serialized form, so renaming or retyping one changes what deserializes.
     */
    String Name;
    String EndTime;
    String PrizeStatus;
    String Pic;
    String Time;
    String Address;
    String DESC;
}
