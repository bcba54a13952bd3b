/*
 * Holds the member's profile as string fields, each with a getter and a setter, so screens can
 * read the values and store edited ones. getPhoto and setPhoto work on the field photo. No setter
 * checks its input, so null or empty text is kept exactly as given.
 */
package com.dalvebex.data;

/**
 * The logged-in member as the server's login and GetMember replies give it; every value is a
 * string, CoinNum included, so the coin digits are counted by the caller.
 */
public class UserData {

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        PlateNumber = plateNumber;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * CoinNum is text such as "120". A caller that needs a number must parse it and handle null or
     * text that is not digits.
     */
    public String getCoinNum() {
        return CoinNum;
    }

    public void setCoinNum(String coinNum) {
        CoinNum = coinNum;
    }

    String nickname;
    String sex;
    String birthday;
    String cartype;
    String PlateNumber;
    String Phone;
    String Address;
    String photo;
    String CoinNum;
}
