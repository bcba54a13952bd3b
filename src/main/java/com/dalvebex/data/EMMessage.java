package com.dalvebex.data;

/**
 * One row of the radio message wall. Type: 1 text, 2 picture, 3 location, 4 voice, 5 video,
 * 6 file. Direct 0 is a received row (drawn on the left), 1 a sent one. MsgFlag 1 means the
 * picture or voice is on the server in the sender's folder, 0 that mTxtData is a local path.
 * ImageBody is the sender's avatar file name.
 */
public class EMMessage {

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The voice icon and animation follow this value too: 0 uses the "from" drawables, anything
     * else the "to" ones.
     */
    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getmTxtData() {
        return mTxtData;
    }

    public void setmTxtData(String mTxtData) {
        this.mTxtData = mTxtData;
    }

    public String getImageBody() {
        return imageBody;
    }

    public void setImageBody(String imageBody) {
        this.imageBody = imageBody;
    }

    public VoiceMessageBody getVoiceBody() {
        return voiceBody;
    }

    public void setVoiceBody(VoiceMessageBody voiceBody) {
        this.voiceBody = voiceBody;
    }

    /**
     * Read together with direct. A received row is on the server for any value but 0; a sent row
     * only for 1.
     */
    public int getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    int type;
    int direct;
    String name;
    String userid;
    String mTxtData;
    String imageBody;
    VoiceMessageBody voiceBody;
    int msgFlag;
    int status;
    String date;
    String msgtype;
}
