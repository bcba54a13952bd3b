package com.dalvebex.data;

/**
 * One message of the radio message wall. Exactly one of Msg, Pic and Voice is set; Pic and
 * Voice are file names in the sender's folder, and the id is a number kept as a string.
 */
public class MsgData {

    public String getId() {
        return ID;
    }

    public String getTime() {
        return Time;
    }

    public String getNick() {
        return nickname;
    }

    public String getUserid() {
        return UserID;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * At most this, Msg or Voice is set on one message, so check which one before use.
     */
    public String getPic() {
        return Pic;
    }

    public String getVoice() {
        return Voice;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMsgtype() {
        return Msgtype;
    }

    String ID;
    String Time;
    String nickname;
    String UserID;
    String Msg;
    String Pic;
    String Voice;
    String photo;
    String Msgtype;
}
