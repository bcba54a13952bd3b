/*
 * Serializable pairing of a type string with a list of GetMsgData items.
 */
package com.dalvebex.data;

import java.io.Serializable;
import java.util.List;

public class GetPushData implements Serializable {

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    String Type;

    public List<GetMsgData> getData() {
        return Data;
    }

    public void setData(List<GetMsgData> data) {
        Data = data;
    }

    /**
     * The setter stores the caller's list reference as given, so later changes to that list show
     * through getData.
     */
    List<GetMsgData> Data;
}
