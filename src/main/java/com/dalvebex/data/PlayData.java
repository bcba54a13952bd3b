/*
 * Serializable string record for one entry holding an identifier, join and over flags, a join
 * count, pictures, description, theme, content and praise counts, start and end times, location,
 * maximum size and row number. Every member is a String behind a plain accessor, so flags, counts
 * and times arrive as text and the caller must parse them.
 */
package com.dalvebex.data;

import java.io.Serializable;

public class PlayData implements Serializable {

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    /**
     * isJoin and IsOver are string flags, and Boolean.parseBoolean returns true only for "true" in
     * any letter case, so any other encoding needs its own comparison.
     */
    String isJoin;

    public String getIsOver() {
        return IsOver;
    }

    public void setIsOver(String isOver) {
        IsOver = isOver;
    }

    String IsOver;

    public String getJoinNum() {
        return JoinNum;
    }

    public void setJoinNum(String joinNum) {
        JoinNum = joinNum;
    }

    /**
     * JoinNum and MaxPerson are text, and comparing them as strings ranks "9" above "10", so parse
     * both before comparing them.
     */
    String JoinNum;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    String ID;

    public String getConverPic() {
        return ConverPic;
    }

    public void setConverPic(String converPic) {
        ConverPic = converPic;
    }

    String ConverPic;

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    String Pic;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }



    String desc;

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    String Theme;
    String contentnum;

    public String getContentnum() {
        return contentnum;
    }

    public void setContentnum(String contentnum) {
        this.contentnum = contentnum;
    }

    public String getPraiseNum() {
        return PraiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        PraiseNum = praiseNum;
    }

    String PraiseNum;

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getMaxPerson() {
        return MaxPerson;
    }

    public void setMaxPerson(String maxPerson) {
        MaxPerson = maxPerson;
    }

    public String getRowNum() {
        return RowNum;
    }

    public void setRowNum(String rowNum) {
        RowNum = rowNum;
    }

    /**
     * BeginTime and EndTime are unparsed strings, and no format is enforced here.
     */
    String BeginTime;
    String EndTime;
    String Location;
    String MaxPerson;
    String RowNum;

}
