package com.dalvebex.data;

/**
 * A pushed notice: Infotype "0" is a notice for the status bar, "1" the radio's scrolling
 * text; the id is a number kept as a string.
 */
public class GetMsgData {

    public String getId() {
        return ID;
    }

    /**
     * Compared as a string, so only the exact texts "0" and "1" match.
     */
    public String getInfotype() {
        return Infotype;
    }

    public String getNotice() {
        return Notice;
    }

    String ID;
    String Infotype;
    String Notice;
}
