/*
 * Serializable string record for one store item holding an identifier, name, required amount,
 * stock, picture, description and exchange time, each behind a plain getter and setter.
 */
package com.dalvebex.data;

import java.io.Serializable;

public class DuStoreData  implements Serializable {

    public String getExchangeTime() {
        return ExchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        ExchangeTime = exchangeTime;
    }

    String ExchangeTime;

    /**
     * getId and setId use the field ID, and getDesc and setDesc use DESC, so accessor names do not
     * match field case.
     */
    public String getId() {
        return ID;
    }

    public void setId(String id) {
        ID = id;
    }

    String ID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNeednum() {
        return neednum;
    }

    public void setNeednum(String neednum) {
        this.neednum = neednum;
    }

    public String getGoodsstock() {
        return goodsstock;
    }

    public void setGoodsstock(String goodsstock) {
        this.goodsstock = goodsstock;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getDesc() {
        return DESC;
    }

    public void setDesc(String desc) {
        DESC = desc;
    }

    String name;
    /**
     * neednum and goodsstock hold quantities as text, so parse them before comparing.
     */
    String neednum;
    String goodsstock;
    String Pic;
    String DESC;
}
