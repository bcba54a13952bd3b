/*
 * Serializable string record for an exchange entry holding an identifier, name, required amount,
 * picture, prize status and exchange time, read and written through plain accessors.
 */
package com.dalvebex.data;

import java.io.Serializable;

public class ExchangeData implements Serializable {

    public String getPrizeStatus() {
        return PrizeStatus;
    }

    public void setPrizeStatus(String prizeStatus) {
        PrizeStatus = prizeStatus;
    }

    public String getExchangeTime() {
        return ExchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        ExchangeTime = exchangeTime;
    }

    String ExchangeTime;
    /**
     * PrizeStatus is free text, and no values are checked here.
     */
    String PrizeStatus;

    public String getId() {
        return ID;
    }

    public void setId(String id) {
        ID = id;
    }

    String ID;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * getNeednum and setNeednum map to the field NeedNum, and the id accessors map to ID.
     */
    public String getNeednum() {
        return NeedNum;
    }

    public void setNeednum(String neednum) {
        NeedNum = neednum;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    String Name;
    String NeedNum;
    String Pic;
    String Goodsstock;
}
