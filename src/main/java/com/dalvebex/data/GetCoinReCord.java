/*
 * Holds one coin record as three strings, a type, a coin amount and a time, with plain accessors
 * and no parsing or validation; unset fields return null.
 */
package com.dalvebex.data;

public class GetCoinReCord {

    public String getGetType() {
        return GetType;
    }

    public void setGetType(String getType) {
        GetType = getType;
    }

    public String getCoinNum() {
        return CoinNum;
    }

    public void setCoinNum(String coinNum) {
        CoinNum = coinNum;
    }

    public String getGetTime() {
        return GetTime;
    }

    public void setGetTime(String getTime) {
        GetTime = getTime;
    }

    String GetType;
    String CoinNum;
    String GetTime;
}
