/*
 * Holds one forum post parsed from the server. Only the reply count, praise count and praised flag
 * have setters, so these are the values a screen can change after loading. Some getters read
 * fields with other names: getNickName reads nickname, getUserPic reads photo and getPraiseCount
 * reads PraiseNum.
 */
package com.dalvebex.data;

import java.io.Serializable;

/**
 * A forum post. Pic holds "|"-joined picture names; the counts are digit strings and Praised
 * is "1" when the asking user praised the post, else "0".
 */
public class LuntItemData implements Serializable {

    public String getId() {
        return ID;
    }

    public String getNickName() {
        return nickname;
    }

    public String getContent() {
        return Content;
    }

    public String getTime() {
        return Time;
    }

    public String getUserPic() {
        return photo;
    }

    public String getUserID() {
        return UserID;
    }

    public String getPic() {
        return Pic;
    }

    public String getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(String replyCount) {
        ReplyCount = replyCount;
    }

    public String getPraiseCount() {
        return PraiseNum;
    }

    /**
     * The count is text, so the caller does the arithmetic and stores the new digits, for example
     * "12" becomes "13".
     */
    public void setPraiseCount(String praiseNum) {
        PraiseNum = praiseNum;
    }

    public String getPraised() {
        return Praised;
    }

    public void setPraised(String praised) {
        Praised = praised;
    }

    String ID;
    String nickname;
    String Content;
    String Time;
    String photo;
    String UserID;
    String Pic;
    String ReplyCount;
    String PraiseNum;
    String Praised;
}
