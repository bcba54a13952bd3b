package com.dalvebex.data;

/**
 * A reply to a forum post; Pic is the replier's avatar file in the folder named by UserId.
 */
public class ReplayData {

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    /**
     * Returns the photo field: the replier's avatar file, found in the folder named by getUserId.
     */
    public String getPic() {
        return photo;
    }

    public void setPic(String photo) {
        this.photo = photo;
    }

    public String getUserId() {
        return UserID;
    }

    public void setUserId(String userID) {
        UserID = userID;
    }

    String nickname;
    String Content;
    String Time;
    String photo;
    String UserID;
}
