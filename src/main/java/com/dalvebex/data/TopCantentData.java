package com.dalvebex.data;

/**
 * A top article or one of its related links; Pic holds "|"-joined picture names and Content
 * is HTML.
 */
public class TopCantentData {

    public String getTitle() {
        return Title;
    }

    public String getID() {
        return ID;
    }

    public String getPic() {
        return Pic;
    }

    /**
     * HTML markup that needs rendering before display.
     */
    public String getContent() {
        return Content;
    }

    String Title;
    String ID;
    String Pic;
    String Content;
}
