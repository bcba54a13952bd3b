/*
 * Runs as a started background service that polls a server while the user is logged in and turns
 * the replies into in-app broadcasts. One main-thread handler drives two self-rescheduling loops:
 * message 1 fetches push data every 5 seconds and message 11 uploads the current location every 30
 * seconds. Each push reply goes through getResult, which sorts entries by Type. It updates
 * KBConfig and the application's coin count, then sends one broadcast per kind of news, tagged
 * with a Type extra from 0 to 3.
 */
package com.dalvebex.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.traffic906.BaseApplication;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.GetMsgData;
import com.dalvebex.data.GetPushCoinData;
import com.dalvebex.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushDataService extends Service {
	BaseApplication application;
	/**
	 * Set only in onDestroy; once true, neither loop queues its next message.
	 */
	private boolean stop = false;
    /**
     * Created on the thread that constructs the service, so every message and every getResult call
     * runs on that thread's looper.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
			case 1:
				// 获取推送数据，每 5 秒一次
				if (application.isLogin()) {
					RequestParams params = new RequestParams();
					params.put("telephone", ""+application.getTelephone());
					params.put("token", ""+application.getAccessToken());
					HttpUtil.post(BaseApplication.HTTPURL + "action=GetPushData", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The bytes are decoded with the platform default charset before
							// parsing.
							getResult(new String(responseBody));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
				}
				// Rescheduling does not depend on login, so polling keeps ticking while logged out
				// and starts sending requests as soon as isLogin turns true.
				if (!stop) {
					mHandler.sendEmptyMessageDelayed(1, 5000);
				}
				break;

			case 11:
				// 上报位置，每 30 秒一次
				if (application.isLogin()) {
					RequestParams params = new RequestParams();
					params.put("telephone", ""+application.getTelephone());
					params.put("token", ""+application.getAccessToken());
					params.put("lon",application.getLocalLong());
					params.put("lat",application.getLocalLat());
					params.put("Address",application.getLocalAdd());
					// Location is sent fire-and-forget; both callbacks ignore the reply.
					HttpUtil.post(BaseApplication.HTTPURL + "action=SendLocationData", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
				}
				if (!stop) {
					mHandler.sendEmptyMessageDelayed(11, 30000);
				}
				break;

			default:
				break;
			}
        }
    };

    /**
     * Parses one push reply, whose info array holds objects with a Type and a Data array. Type 1
     * carries messages, Type 2 gifts and Type 3 coins; any other Type is ignored.
     */
    void  getResult(String result){
    	List<GetMsgData> mListmsg = new ArrayList<GetMsgData>();
		JSONObject jsonObject;
		try {
			int giftNum ;
			int CoinNum ;
			giftNum = 0;
			CoinNum = 0;
			String mRadioMsg = "";
			
			jsonObject = new JSONObject(result);
			// Any result other than "0" leaves all state unchanged and sends no broadcast.
			if (jsonObject.getString("result").equals("0")) {
				JSONArray jsonObjs=new JSONObject(result).getJSONArray("info");
		    	for(int i = 0 ; i < jsonObjs.length() ; i++){
		    		String jsondata = jsonObjs.getString(i);
		    		JSONObject jsonObject2 = new JSONObject(jsondata);
		    		String Type = jsonObject2.getString("Type");
		    		JSONArray jsonObjs2=new JSONObject(jsondata).getJSONArray("Data");
		    			if (Type.equals("1")) {
		    				 for(int j = 0 ; j < jsonObjs2.length() ; j++){
		    					 	String jsondata2 = jsonObjs2.getString(j);
		    					 	Gson gson = new Gson();
		    					 	GetMsgData msgdata = gson.fromJson(jsondata2, GetMsgData.class);
		    					 	if (Type.equals("1")) {
			    					 	// Infotype 0 is a common message that is queued for the
			    					 	// combined notice. Infotype 1 is a radio notice; if
			    					 	// several arrive, the last one stored wins.
			    					 	if (msgdata.getInfotype().equals("0")) {
											mListmsg.add(msgdata);
											
										}else  if (msgdata.getInfotype().equals("1")) {
											mRadioMsg = msgdata.getNotice();
											KBConfig.setRadioMsg(mRadioMsg);
										}
									}
		    					 //order by id
		    					Collections.sort(mListmsg, new Comparator<GetMsgData>() {
		    						@Override
		    						public int compare(GetMsgData o1, GetMsgData o2) {
		    							// Orders the common messages by ascending numeric id, so
		    							// the list's last element has the highest id.
		    							int result = Integer.valueOf(o1.getId()).intValue() - Integer.valueOf(o2.getId()).intValue();
		    							return result;
		    						}
		    					});
		    				 }
		    				 
						}else if (Type.equals("2")) {
		    				 for(int j = 0 ; j < jsonObjs2.length() ; j++){
		    					 // Only the number of gift entries matters; their contents are
		    					 // never read.
		    					 giftNum++;
		    				 }
						}else  if (Type.equals("3")) {
							Log.v("resTra234", jsonObjs2.toString());
		    				 for(int j = 0 ; j < jsonObjs2.length() ; j++){
		    					 String strjsondata2 = jsonObjs2.getString(j);
		    					 Gson gson = new Gson();
	    					 	GetPushCoinData msgdata = gson.fromJson(strjsondata2, GetPushCoinData.class);
	    					 	Log.v("resTra", msgdata.getCoinNum()+"");
	    					 	Log.v("resTra2", msgdata.getNum()+"");
		    					 // Coins from every Type 3 entry are summed and then added to the
		    					 // application's send_coin total.
		    					 CoinNum += Integer.valueOf(msgdata.getNum());
		    				 }
		    				 int NowCoin = application.getSend_coin();
		    				 Log.v("resTra", "mCoinNum = "+CoinNum+"NowCoin = "+NowCoin);
		    				 application.setSend_coin(NowCoin + CoinNum);
		    				 
							 
							
						}
		    		}	    	
		    	
		    	if (mListmsg.size() > 0) {
		    		// Joins up to five notices, highest id first, with "|". With ids 1 to 7 the
		    		// text is 7|6|5|4|3; with ids 1 and 2 it is 2|1.
		    		String mCommomMsg = mListmsg.get(mListmsg.size() - 1).getNotice();
		    		for (int k = 1;k < mListmsg.size() && k <= 4; k++) {
						mCommomMsg = mCommomMsg + "|" + mListmsg.get(mListmsg.size() - k -1).getNotice();
					}
					
		    		Intent tent = new Intent();
		    		tent.setAction("com.dalvebex.receiver.PUSHDATARECEIVER");
		    		// Restricting the package delivers the broadcast only to receivers in this
		    		// app.
		    		tent.setPackage(GetPushDataService.this.getPackageName());
		    		tent.putExtra("mCommomMsg", mCommomMsg);
		    		tent.putExtra("Type", 0);
		    		GetPushDataService.this.sendBroadcast(tent);
		    	}
		    	if (mRadioMsg.length() > 0) {
					Intent tent = new Intent();
		    		tent.setAction("com.dalvebex.receiver.PUSHDATARECEIVER");
		    		tent.setPackage(GetPushDataService.this.getPackageName());
		    		tent.putExtra("mRadioMsg", mRadioMsg);
		    		tent.putExtra("Type", 1);
		    		GetPushDataService.this.sendBroadcast(tent);
		    	}
		    	// The stored gift count grows across polls, but the broadcast carries only this
		    	// reply's gift count, as a string.
		    	if (giftNum > 0) {
		    		// 电台页的礼物角标从这里开始计数
		    		KBConfig.setGiftNum(KBConfig.getGiftNum() + giftNum);
					Intent tent = new Intent();
		    		tent.setAction("com.dalvebex.receiver.PUSHDATARECEIVER");
		    		tent.setPackage(GetPushDataService.this.getPackageName());
		    		tent.putExtra("mGiftNum", giftNum+"");
		    		tent.putExtra("Type", 2);
		    		GetPushDataService.this.sendBroadcast(tent);
		    	}
		    	// As with gifts, only this reply's coin count is sent; the running total lives in
		    	// send_coin.
		    	if (CoinNum > 0) {
		    		
					Intent tent = new Intent();
		    		tent.setAction("com.dalvebex.receiver.PUSHDATARECEIVER");
		    		tent.setPackage(GetPushDataService.this.getPackageName());
		    		tent.putExtra("mCoinNum", CoinNum+"");
		    		tent.putExtra("Type", 3);
		    		GetPushDataService.this.sendBroadcast(tent);
		    	}
			}
			
		} catch (JSONException e) {
			// The rest of the reply is dropped. Changes already made, such as the radio message or
			// send_coin, are kept, but no broadcasts follow.
			e.printStackTrace();
		}
    }
    
 	@Override
    public IBinder onBind(Intent intent) {
        Log.v("resTra", "onBind");
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
    	Log.v("resTra", "oncreat");
    	// Both loops start at once. The messages are handled only after onCreate returns, so
    	// application is set before they read it.
    	mHandler.sendEmptyMessage(1);
    	mHandler.sendEmptyMessage(11);
        super.onCreate();
        KBSpreferences.initPreferences(this); 
        application = (BaseApplication) getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("resTra", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// Messages that are already queued still run once, but they stop rescheduling.
    	stop = true;
	}
}
