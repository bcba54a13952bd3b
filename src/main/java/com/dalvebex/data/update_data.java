package com.dalvebex.data;

/**
 * The info object of the update reply: the message for the update dialog and the server's
 * date as yyyyMMdd (empty when the server sends none).
 */
public class update_data {

    public String getMsg() {
        return msg;
    }

    /**
     * Compare as yyyyMMdd text and expect an empty string when the server sent no date.
     */
    public String getDate() {
        return date;
    }

    String msg;
    String date;
}
