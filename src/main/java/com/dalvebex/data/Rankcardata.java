/*
 * Holds one ranking entry as five strings: user photo, user identifier, row number, nickname and
 * amount, each with a plain getter and setter.
 */
package com.dalvebex.data;

public class Rankcardata {

    public String getUserPhoto() {
        return UserPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        UserPhoto = userPhoto;
    }

    String UserPhoto;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    String UserID;

    public String getRowNum() {
        return RowNum;
    }

    public void setRowNum(String rowNum) {
        RowNum = rowNum;
    }

    /**
     * RowNum is text, so sort on its parsed value, since string order puts "10" before "2".
     */
    String RowNum;

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    String Nick;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    String num;
}
