/*
 * Carries three string values, Num, CoinNum and UserID, through plain getters and setters. Numbers
 * are kept as text, so callers must handle null and parse them before doing arithmetic.
 */
package com.dalvebex.data;

public class GetPushCoinData {
    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    String Num;

    public String getCoinNum() {
        return CoinNum;
    }

    public void setCoinNum(String coinNum) {
        CoinNum = coinNum;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    String CoinNum;
    String UserID;
}
