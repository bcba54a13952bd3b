/*
 * Sends a POST request on a background thread via PostTools, optionally behind a progress dialog,
 * and passes any usable response back to the context, which must implement TaskProcessor.
 */
package com.dalvebex.httputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalvebex.util.CommonUtils;
import com.dalvebex.view.Dialog_Go;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTask extends AsyncTask<Void, Void, String> {

	Context context;
	ProgressDialog pd;
	String url;
	List<NameValuePair> Nameparams;
	int flag;
	boolean display;

	/**
	 * flag is returned unchanged with the result, so one activity can tell its requests apart.
	 */
	public HttpTask(Context context, String url, List<NameValuePair> params, int flag, boolean display) {
		this.url = url;
		Nameparams = params;
		this.context = context;
		this.flag = flag;
		this.display = display;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (display)
			pd = Dialog_Go.getProgressDialog(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result;
		if (!CommonUtils.isNetWorkConnected(context)) {
			// "-1" marks no network connection.
			result = "-1";
		} else if (Nameparams == null)
			result = PostTools.getAllPostResult(url);
		else {
			result = PostTools.getPostResult(url, Nameparams);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (display)
			pd.dismiss();
		// Empty and "-1" results are dropped silently.
		if (result.length() == 0)
			;
		else if (result.equals("-1"))
			;
		else {
			((TaskProcessor)context).getResult(result, flag);
		}
	}

}
