/*
 * Ranking row holding rank, nickname, amount, car type, user identifier and picture, all strings
 * behind plain accessors and null until set; it has the same shape as MyCoinRank.
 */
package com.dalvebex.data;

public class RankingData {
    String Rank;

    public String getRank() {
        return Rank;
    }

    public void setRank(String rank) {
        Rank = rank;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    public String getCarType() {
        return CarType;
    }

    public void setCarType(String carType) {
        CarType = carType;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getNickPic() {
        return NickPic;
    }

    public void setNickPic(String nickPic) {
        NickPic = nickPic;
    }

    String Nick;
    /**
     * Num holds the amount as text, and Integer.parseInt throws on null or non-digit values, so
     * guard before converting.
     */
    String Num;
    String CarType;
    String UserID;
    String NickPic;


}
