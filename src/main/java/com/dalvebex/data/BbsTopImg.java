package com.dalvebex.data;

/**
 * A forum top banner; Img holds "|"-joined picture names.
 */
public class BbsTopImg {

    /**
     * Returns the raw joined string; the caller splits it on "|".
     */
    public String getImg() {
        return Img;
    }

    String Img;
}
