package com.tencent.mm.sdk.constants;

/** Stand-in for the WeChat SDK's constants (outside SDK, not served): the types of requests and answers. */
public final class ConstantsAPI {
    /** A sign-in (SendAuth). */
    public static final int COMMAND_SENDAUTH = 1;
    /** A share (SendMessageToWX). */
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
