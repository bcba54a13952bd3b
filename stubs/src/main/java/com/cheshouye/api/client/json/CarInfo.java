package com.cheshouye.api.client.json;

/** Stand-in for the violation service's car (outside SDK, not served): city, plate, frame and engine numbers. */
public class CarInfo {
    private int city_id;
    private String chepai_no;
    private String chejia_no;
    private String engine_no;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    /** The full plate, e.g. 闽A12345. */
    public String getChepai_no() {
        return chepai_no;
    }

    public void setChepai_no(String chepai_no) {
        this.chepai_no = chepai_no;
    }

    public String getChejia_no() {
        return chejia_no;
    }

    public void setChejia_no(String chejia_no) {
        this.chejia_no = chejia_no;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }
}
