/*
 * Runs one of two flows, chosen by the "action" extra: "getusr" registers an account and "getpwd"
 * resets a password, both for the "phone" extra. OnClickReGister validates the two password fields
 * and the code, hashes the password with MD5, and starts an HttpTask with flag 2 (register) or 3
 * (reset). The result comes back through getResult, which finishes the screen when "result" is
 * "0". The car type row opens MyCarActivity with request 11, and onActivityResult writes the
 * chosen name into txt_addresscom.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.Md5Cipher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements TaskProcessor{

	private EditText edit_pwd;
	private EditText sure_edit;
	private EditText edit_check;
	private Button btn_register;
	private String phone = new String();
	/**
	 * Both fields are replaced by intent extras in onCreate; action must be present because equals
	 * is called on it.
	 */
	private String action = new String();
	private TextView txt_addresscom;
	private TextView txt_showre;
	private RelativeLayout relayout_community;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		DvAppUtil.initSystemBar(this);
		
		relayout_community = (RelativeLayout) findViewById(R.id.relayout_community);
		relayout_community.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent  tent = new Intent();
				tent.setClass(RegisterActivity.this, MyCarActivity.class );
				startActivityForResult(tent, 11);
				
			}
		});
		txt_addresscom = (TextView) findViewById(R.id.txt_addresscom);
		
		txt_showre = (TextView) findViewById(R.id.txt_showre);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		sure_edit = (EditText) findViewById(R.id.sure_edit);
		edit_check = (EditText) findViewById(R.id.edit_check);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickReGister();
			}
			
		});
		Intent intent = getIntent();
		phone=intent.getStringExtra("phone");
		action = intent.getStringExtra("action");
		// The reset flow relabels the button and title and hides the car type row.
		if(action.equals("getpwd"))
		{
			btn_register.setText("修改密码");
			txt_showre.setText("找回密码");
			relayout_community.setVisibility(View.GONE);
		}
		ImageView car_del  = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onClickBack();
			}
		});
	}
	/**
	 * Shows a confirmation for the current flow; with any other action, back does nothing.
	 */
	private void onClickBack()
	{
		
		if(action.equals("getusr"))
		{
			showDialog("点击“返回”将中断注册，确定返回?");
		}else if(action.equals("getpwd"))
		{
			showDialog("点击“返回”将中断找回密码，确定返回?");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Returning true consumes the back key so only the dialog can end the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
        	if(action.equals("getusr"))
    		{
    			showDialog("点击“返回”将中断注册，确定返回?");
    		}else if(action.equals("getpwd"))
    		{
    			showDialog("点击“返回”将中断找回密码，确定返回?");
    		}
        	// The dialog's "确定" finishes the screen; the key itself does not.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Checks run in order: password, confirmation, then code, each trimmed for emptiness, and the
	 * first empty one gets its toast. The equality check is untrimmed, so "abc " and "abc" count
	 * as different.
	 */
	private void OnClickReGister()
	{
		//用MD5加密密码
		if(edit_pwd .getText()!=null && !edit_pwd.getText().toString().trim().equals(""))
		{
			if(sure_edit.getText()!=null && !sure_edit.getText().toString().trim().equals(""))
			{
				if(edit_check.getText() !=null && !edit_check.getText().toString().trim().equals(""))
				{
					if (!sure_edit.getText().toString().equals(edit_pwd.getText().toString())) 
					{
						Toast.makeText(this, "两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
					} else 
					{
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("telephone", phone));
							
							// Only the MD5 hash of the untrimmed password is sent.
							String pwd=Md5Cipher.encrypt(edit_pwd.getText().toString());
							params.add(new BasicNameValuePair("pwd",pwd ));
							params.add(new BasicNameValuePair("code", edit_check.getText()+""));
							if(action.equals("getusr"))
							{
								// The car type text is URI-encoded into the query string; the
								// phone, hash and code travel as params.
								HttpTask task = new HttpTask(RegisterActivity.this, BaseApplication.HTTPURL+ "action=register"+
								"&cartype="+Uri.encode(txt_addresscom.getText().toString()), params, 2,true); 
								task.execute();
							}else if(action.equals("getpwd"))
							{
								HttpTask task = new HttpTask(RegisterActivity.this, BaseApplication.HTTPURL+ "action=resetpwd", params, 3,true); 
								task.execute();
							}
							
					}
					
				}else
				{
					Toast.makeText(this, "请输入校验码", Toast.LENGTH_SHORT).show();
				}

			}
			else 
			{
				Toast.makeText(this, "请再次输入密码",Toast.LENGTH_SHORT).show();
			}
		}
		else 
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 提示框
	 * @param mess
	 */
	private void showDialog(String mess)
	{
		// The negative button, labelled "确定", confirms and finishes; the positive one, "取消", only
		// dismisses.
		new AlertDialog.Builder(this).setTitle(null).setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	public void getResult(String result, int flag) {
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Flag 2 or 3 on success shows its toast and closes the screen.
			if (jsonObject.getString("result").equals("0")) 
			{	
				if (flag == 2) 
				{
					Toast.makeText(this, "注册成功",Toast.LENGTH_SHORT).show();
					finish();
				}
				
				else if (flag == 3) 
				{
					Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			else 
			{
				// Any non-"0" result logs "info" and shows the same verification-code message.
				Log.v("resTra",jsonObject.getString("info") + "");
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
			// On a parse error, flag 2 gets the registration failure text and any other flag gets
			// the password-change text.
			Toast.makeText(this, flag == 2 ? "注册失败,请稍后再试" : "密码修改失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 11 with result code 11 is handled, and the returned data is then expected
		// to carry "carname".
		if(requestCode == 11 && resultCode == 11)
		{
			String carname = data.getStringExtra("carname");
			txt_addresscom.setText(carname);
		}
	}
	
}
