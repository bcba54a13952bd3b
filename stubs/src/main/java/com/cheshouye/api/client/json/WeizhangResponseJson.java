package com.cheshouye.api.client.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the violation service's answer (outside SDK, not served): status 2001 when it lists new
 * violations of the car, 2000 when there are none; the violations.
 */
public class WeizhangResponseJson {
    public static final int STATUS_NONE = 2000;
    public static final int STATUS_NEW = 2001;

    private final int status;
    private final List<WeizhangRecord> list;

    public WeizhangResponseJson(List<WeizhangRecord> list) {
        this.list = list == null ? new ArrayList<WeizhangRecord>() : list;
        this.status = this.list.isEmpty() ? STATUS_NONE : STATUS_NEW;
    }

    public int getStatus() {
        return status;
    }

    public List<WeizhangRecord> getList() {
        return list;
    }
}
