package com.videogo.openapi.bean.req;

/** Stand-in for the EZVIZ SDK's camera list request (outside SDK, not served): which page of the account's cameras to list. */
public class GetCameraInfoList {
    private int pageStart;
    private int pageSize = 10;

    /** The page to list, from 0. */
    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageStart() {
        return pageStart;
    }

    public int getPageSize() {
        return pageSize;
    }
}
