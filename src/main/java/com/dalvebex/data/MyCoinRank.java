/*
 * Holds one ranking row as six strings: rank, nickname, amount, car type, user identifier and
 * picture, with plain accessors. Its fields match RankingData one for one.
 */
package com.dalvebex.data;

public class MyCoinRank {
    /**
     * Rank is text, so sorting on it directly puts "10" before "9"; parse it to get numeric order.
     */
    String Rank;
    String Nick;
    String Num;
    String CarType;
    String UserID;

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

    String NickPic;
}
