package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's API factory (outside SDK, not served; WeChat is a sign-in and sharing service,
 * not rebuilt). WeChat is not installed here: isWXAppInstalled() and sendReq() answer false. handleIntent()
 * reads an answer that WeChat would send to the app's wxapi.WXEntryActivity from the intent's extras
 * "wx_type" (1 sign-in, 2 share), "wx_errcode", "wx_errstr" and, for a sign-in, "wx_code".
 */
public class WXAPIFactory {
    public static final String EXTRA_TYPE = "wx_type";
    public static final String EXTRA_ERRCODE = "wx_errcode";
    public static final String EXTRA_ERRSTR = "wx_errstr";
    public static final String EXTRA_CODE = "wx_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalled(appId);
    }

    private static class NotInstalled implements IWXAPI {
        private String appId;

        NotInstalled(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w("WXAPI", "WeChat is not installed; request type " + req.getType() + " of " + appId + " not sent");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
            handler.onResp(resp);
            return true;
        }
    }
}
