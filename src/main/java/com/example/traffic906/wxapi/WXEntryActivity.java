/*
 * Receives WeChat SDK callbacks and routes them by result code and type. A share result sends a
 * coin-award request to the server, and a login result is forwarded as a message to
 * LoginActivity's static handler. onCreate and onNewIntent both pass the current intent to the
 * application's shared WeChat API object, which calls back onReq or onResp on this activity. Each
 * callback ends by finishing the activity.
 */
package com.example.traffic906.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalvebex.httputil.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	 private BaseApplication application;
	 /**
	  * Kept so the toasts inside the anonymous response handler can reach the activity, where
	  * `this` would mean the handler.
	  */
	 private Context context = this;
	  @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
	        application = (BaseApplication) getApplicationContext();  
	        handleIntent(getIntent());
	    }
	  @Override
	  public void onReq(BaseReq arg0) {  
	      finish();  
	    }
	  @Override  
	    protected void onNewIntent(Intent intent) {  
	        super.onNewIntent(intent);  
	        // Replaces the stored intent so a reused instance's getIntent returns the newest
	        // callback, not the one it was created with.
	        setIntent(intent);  
	        handleIntent(intent);  
	    }
	  private void handleIntent(Intent intent)
	  {
	    BaseApplication.getWxApi().handleIntent(intent, this);
	  }
	  
	  @Override
	public void onResp(BaseResp resp) {
		Log.v("resTa", resp.errCode+" resType = "+resp.getType());
		 switch (resp.errCode)
		    {
		    case BaseResp.ErrCode.ERR_OK:
		    	// Type 2 is handled as a share result, as the comment below says; every other type
		    	// is handled as a login authorization result.
		    	if(2 == resp.getType()){
		    		//分享成功
		    		RequestParams params = new RequestParams();
		    		params.put("telephone", ""+application.getTelephone());
		    		// The fixed award of 3 coins matches the amount named in the success toast.
		    		params.put("coin", "3");
		    		params.put("token", ""+application.getAccessToken());
		    		HttpUtil.post(BaseApplication.HTTPURL+"action=UpdateCoin", params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Log.v("resYta", new String(responseBody)+"");
							 try {
								JSONObject json = new JSONObject(new String(responseBody));
								// A result of "0" means the award was granted and "-1" means the
								// daily limit is reached; any other value shows nothing. A missing
								// "result" key throws JSONException, which is only printed.
								if(json.getString("result").equals("0")){
									Toast.makeText(context, "微信分享成功,赠送3枚堵币", Toast.LENGTH_LONG).show();
								}else if(json.getString("result").equals("-1")){
									Toast.makeText(context, "今日的分享堵币已经领取完了!", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Network or server failures show the user nothing.
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
						}
					});
		    	}else{
		    		// The authorization code travels as msg.obj with WX_LOGIN_OK, so this relies
		    		// on LoginActivity having set its static loginHandler.
		    		String code = ((SendAuth.Resp) resp).code;
		        	System.out.println("微信确认登录返回的code：" + code);
		        	Message msg = new Message();
		            msg.what = LoginActivity.WX_LOGIN_OK;
		            msg.obj = code;
		        	LoginActivity.loginHandler.sendMessage(msg);	        	
		    	}
		    	
		        break;
		    case BaseResp.ErrCode.ERR_USER_CANCEL:
		    	//cancel
		    	if(2 == resp.getType()){
		    		Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX3");
		    	}else{
		    		System.out.println("微信确认登录返回的  cancel：");
		    		Log.v("resTra", "微信确认登录返回的  cancel：");
		    		Message msg = new Message();
		            msg.what = LoginActivity.WX_LOGIN_CANCEL;
		    		LoginActivity.loginHandler.sendMessage(msg);		        	
		    	}
		        break;
		    case BaseResp.ErrCode.ERR_AUTH_DENIED:
		        //denied
		    	if(2 == resp.getType()){
		    		Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX1");
		    	}else{
			    	System.out.println("微信确认登录返回的  ERR_AUTH_DENIED：");
			    	Log.v("resTra", "微信确认登录返回的  ERR_AUTH_DENIED");
			    	// Denial carries no payload, so only the message code is sent.
			    	LoginActivity.loginHandler.sendEmptyMessage(LoginActivity.WX_LOGIN_DENIED);
		    	}
		    	break;
		    }
		    // Runs for every result code, including ones no case matches, even while the coin
		    // request is still pending.
		    finish();
	}
	  

}
