/*
 * Text is sent straight to the server, while a picture or voice clip is first uploaded by FTP and
 * then registered under its file name. A picture comes back through onActivityResult from the
 * picker or the camera, is compressed on a worker thread, and is handed to myHandle as
 * UPLOAD_FILE. A voice clip reaches the same message from PressToSpeakListen on release. sendFile
 * and sendType carry the current upload between these steps, and the progress dialog stays up
 * until a success or failure message arrives. SendData registers the message, and addMessage
 * appends it to this screen's list only when the server accepts it.
 */
package com.example.traffic906;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvebex.adapter.MessageAdapter;
import com.dalvebex.data.EMMessage;
import com.dalvebex.data.VoiceMessageBody;
import com.dalvebex.httputil.FTPService;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.FileUtils;
import com.dalvebex.util.SmileUtils;
import com.dalvebex.util.VoiceRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台留言墙发言: 文字(可带表情), 图片(相册或拍照), 按住说话的语音. 图片和语音先通过FTP上传到用户目录,
 * 再由服务器(SendMsg)记录, 留言墙(GetNewMsg)就会显示.
 */
public class TalkActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code for volume updates; obj must be a Double.
	 */
	private static final int VOICE_AMPLITUDE = 1;
	/**
	 * Upload result codes. sendPicture also sends FTP_UPLOADFILE_FAILT when compression fails.
	 */
	private static final int FTP_UPLOADFILE_SUCCESS = 3;
	private static final int FTP_UPLOADFILE_FAILT = 4;
	/**
	 * Starts the FTP upload of sendFile on the handler's thread.
	 */
	private static final int UPLOAD_FILE = 10;
	private static final int REQUEST_PICK = 55;
	private static final int REQUEST_CAMERA = 100;
	/**
	 * Message kinds; SendData maps each one to one of the msg, pic or voice fields.
	 */
	private static final int TYPE_TXT = 1;
	private static final int TYPE_PIC = 2;
	private static final int TYPE_VOICE = 4;

	private BaseApplication application;
	private boolean isNight = false;
	private EditText et_sendmessage;
	private Button btn_set_mode_voice;
	private Button btn_set_mode_keyboard;
	private LinearLayout btn_press_to_speak;
	private RelativeLayout edittext_layout;
	private Button btn_send;
	private LinearLayout ll_face_container;
	private LinearLayout ll_btn_container;
	private RelativeLayout recording_container;
	private ImageView mic_image;
	private TextView recording_hint;
	private ProgressDialog ConnectProgressDialog;

	private List<EMMessage> conversation = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView list;
	private FTPService ftp;
	private VoiceRecorder voiceRecorder;
	private String cameraPath;
	// 正在上传的文件(本地路径)及其消息类型
	private String sendFile;
	/**
	 * Both are written just before UPLOAD_FILE is posted and read when the result arrives, so only
	 * one upload at a time can be tracked.
	 */
	private int sendType;

	private Handler myHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VOICE_AMPLITUDE:
				// 音量越大麦克风越亮
				double amplitude = (Double) msg.obj;
				// Opacity runs from 0.3 at silence to 1.0 at 8000 or more; for example, 4000 gives
				// 0.3 + 0.7 x 0.5 = 0.65.
				mic_image.setAlpha((float) (0.3 + 0.7 * Math.min(1.0, amplitude / 8000)));
				break;
			case UPLOAD_FILE:
				// Connects only when no connection is open, then uploads with the user's telephone
				// as the folder argument.
				if (!ftp.IsConnect()) {
					ftp.Connect(DensityUtil.SERVER_Host, DensityUtil.FTP_Port, DensityUtil.FTP_User, DensityUtil.FTP_Pwd);
				}
				ftp.UpLoadFile(sendFile, application.getTelephone());
				break;
			case FTP_UPLOADFILE_SUCCESS:
				ConnectProgressDialog.dismiss();
				// The server gets only the uploaded file's name, while the local path is kept to
				// show the message here.
				SendData(sendType, FileUtils.getNameByPath(sendFile), sendFile);
				break;
			case FTP_UPLOADFILE_FAILT:
				ConnectProgressDialog.dismiss();
				Toast.makeText(TalkActivity.this, sendType == TYPE_PIC ? "图片发送失败,请重试" : "语音发送失败,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This class never sends FTP_UPLOADFILE_SUCCESS itself; such a message can only reach the
	 * private myHandle through this getter.
	 */
	public Handler getHandler() {
		return myHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talk);
		DvAppUtil.initSystemBar(this);
		application = (BaseApplication) getApplicationContext();
		isNight = getIntent().getBooleanExtra("isNight", false);
		// Built with this activity and type 2; it is closed in onDestroy.
		ftp = new FTPService(this, 2);
		// The recorder is given myHandle, the handler that turns VOICE_AMPLITUDE messages into the
		// microphone's opacity.
		voiceRecorder = new VoiceRecorder(myHandle);
		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setMessage("发送中.....");
		// Touches outside the dialog do not dismiss it while a send is running.
		ConnectProgressDialog.setCanceledOnTouchOutside(false);

		RelativeLayout activity_talk_bg = (RelativeLayout) findViewById(R.id.activity_talk_bg);
		activity_talk_bg.setBackgroundResource(isNight ? R.drawable.radio_night : R.drawable.radio_daytime);
		TextView tt = (TextView) findViewById(R.id.tt);
		tt.setTextColor(isNight ? 0xFFCCCCCC : 0xff000000);
		findViewById(R.id.car_del).setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		// The adapter reads conversation directly, so addMessage adds to this list and then calls
		// refresh.
		adapter = new MessageAdapter(this, "", 0, conversation);
		adapter.setNameColor(isNight ? 0xFFCCCCCC : 0xff000000);
		list.setAdapter(adapter);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setOnClickListener(this);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		btn_set_mode_voice = (Button) findViewById(R.id.btn_set_mode_voice);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
		btn_set_mode_keyboard.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_normal).setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
		ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		mic_image = (ImageView) findViewById(R.id.mic_image);
		recording_hint = (TextView) findViewById(R.id.recording_hint);
		btn_press_to_speak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
		btn_press_to_speak.setOnTouchListener(new PressToSpeakListen());
		initExpression();
	}

	/**
	 * 表情面板: 存在的表情图片f_001..f_097, 点击后以"[f_NNN]"插入输入框
	 */
	private void initExpression() {
		final List<String> names = new ArrayList<String>();
		// Tries f_001 to f_097 (i = 7 gives f_007) and keeps only names that have a drawable,
		// since getIdentifier returns 0 for missing ones.
		for (int i = 1; i <= 97; i++) {
			String name = String.format("f_%03d", i);
			if (getResources().getIdentifier(name, "drawable", getPackageName()) != 0) {
				names.add(name);
			}
		}
		GridView gridview = (GridView) getLayoutInflater().inflate(R.layout.expression_gridview, ll_face_container,
				false);
		gridview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.row_expression, parent, false);
				}
				ImageView iv_expression = (ImageView) convertView.findViewById(R.id.iv_expression);
				iv_expression.setImageResource(
						getResources().getIdentifier(names.get(position), "drawable", getPackageName()));
				return convertView;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectionStart is -1 when the field has no cursor, so it is clamped to insert at
				// the start.
				int start = Math.max(et_sendmessage.getSelectionStart(), 0);
				et_sendmessage.getText().insert(start,
						SmileUtils.getSmiledText(TalkActivity.this, "[" + names.get(position) + "]"));
			}
		});
		ll_face_container.addView(gridview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;
		case R.id.btn_send:
			String txt = et_sendmessage.getText().toString();
			// Whitespace-only text is refused, but accepted text is sent untrimmed. Login is
			// checked only after the emptiness test.
			if (txt.trim().length() == 0) {
				Toast.makeText(this, "请输入内容,谢谢~", Toast.LENGTH_SHORT).show();
			} else if (checkLogin()) {
				SendData(TYPE_TXT, txt, txt);
			}
			break;
		// Voice mode hides the input row and both panels and shows the press-to-speak area.
		// Keyboard mode restores only the input widgets and leaves the panels closed.
		case R.id.btn_set_mode_voice:
			hideKeyboard();
			edittext_layout.setVisibility(View.GONE);
			btn_set_mode_voice.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			ll_face_container.setVisibility(View.GONE);
			ll_btn_container.setVisibility(View.GONE);
			btn_set_mode_keyboard.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_set_mode_keyboard:
			edittext_layout.setVisibility(View.VISIBLE);
			btn_set_mode_voice.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
			btn_set_mode_keyboard.setVisibility(View.GONE);
			btn_press_to_speak.setVisibility(View.GONE);
			break;
		case R.id.iv_emoticons_normal:
			hideKeyboard();
			// The emoji and more panels are exclusive: opening one hides the other, and a second
			// tap closes it.
			ll_btn_container.setVisibility(View.GONE);
			ll_face_container.setVisibility(
					ll_face_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.more:
			hideKeyboard();
			ll_face_container.setVisibility(View.GONE);
			ll_btn_container.setVisibility(
					ll_btn_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.et_sendmessage:
			ll_face_container.setVisibility(View.GONE);
			ll_btn_container.setVisibility(View.GONE);
			break;
		case R.id.btn_take_picture:
			if (checkLogin()) {
				// The camera writes to this path via EXTRA_OUTPUT; onActivityResult sends the
				// picture only if the file then exists.
				cameraPath = BaseApplication.IMAG_PATH + "/" + System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
			break;
		case R.id.btn_picture:
			if (checkLogin()) {
				Intent intent = new Intent();
				intent.setClass(this, SelectPictureActivity.class);
				// Limits the picker to one image, so only the first returned path is used.
				intent.putExtra("intent_max_num", 1);
				startActivityForResult(intent, REQUEST_PICK);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkLogin() {
		// This is the shared guard for every send path: when no one is logged in, it shows a
		// toast, opens LoginActivity and returns false, so callers just skip the action.
		if (application.isLogin()) {
			return true;
		}
		Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		return false;
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so the keyboard is hidden whichever control was
		// tapped.
		manager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; a RESULT_OK from the picker always carries its data
		// intent.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PICK) {
			ArrayList<String> selected = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			if (selected != null && selected.size() > 0) {
				sendPicture(selected.get(0));
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (new File(cameraPath).exists()) {
				sendPicture(cameraPath);
			}
		}
	}

	/**
	 * 压缩图片后上传
	 */
	private void sendPicture(final String path) {
		// Checked before the dialog is shown, so no upload starts while offline.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			return;
		}
		ll_btn_container.setVisibility(View.GONE);
		ConnectProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The compressed copy is named after the current second, as a .jpg under
				// files/compress.
				String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				String pressPath = getFilesDir().getPath() + "/compress/";
				try {
					Bitmap bit = FileUtils.comp(FileUtils.getLocalImage(path));
					FileUtils.saveFile(bit, filename, pressPath);
					// sendType and sendFile are set only after the file is saved; then UPLOAD_FILE
					// hands the upload to myHandle.
					sendType = TYPE_PIC;
					sendFile = pressPath + filename;
					myHandle.sendEmptyMessage(UPLOAD_FILE);
				} catch (Exception ex) {
					Log.v("res err", ex.toString());
					myHandle.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
				}
			}
		}).start();
	}

	/**
	 * 服务器记录留言, 成功后加到本页列表
	 * 
	 * @param type 1 文字, 2 图片, 4 语音
	 * @param data 文字内容或上传的文件名
	 * @param local 文字内容或本地文件路径
	 */
	private void SendData(final int type, String data, final String local) {
		RequestParams params = new RequestParams();
		params.put("telephone", application.getTelephone());
		params.put("token", application.getAccessToken());
		params.put("msgtype", "1");
		// Only the field for the given type carries data; for example, a picture sends pic with
		// the file name and leaves msg and voice empty.
		params.put("msg", type == TYPE_TXT ? data : "");
		params.put("pic", type == TYPE_PIC ? data : "");
		params.put("voice", type == TYPE_VOICE ? data : "");
		HttpUtil.post(BaseApplication.HTTPURL + "action=SendMsg", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getString("result").equals("0")) {
						// The input is cleared only after the server accepts the text, so a failed
						// send keeps it.
						if (type == TYPE_TXT) {
							et_sendmessage.setText("");
						}
						addMessage(type, local);
						Toast.makeText(TalkActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TalkActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(TalkActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void addMessage(int type, String local) {
		EMMessage message = new EMMessage();
		// The sender's name, photo and id come from the logged-in user.
		message.setName(application.getUserData().getNickname());
		message.setDirect(1);
		// 0: 图片和语音用本地文件显示
		message.setMsgFlag(0);
		message.setStatus(0);
		message.setUserid(application.getTelephone());
		message.setImageBody(application.getUserData().getPhoto());
		message.setType(type);
		// A voice message keeps the local path in a VoiceMessageBody marked as listened; text and
		// pictures put the text or the local path in mTxtData.
		if (type == TYPE_VOICE) {
			VoiceMessageBody voiceMsg = new VoiceMessageBody();
			voiceMsg.setLocalUrl(local);
			voiceMsg.setListened(true);
			message.setVoiceBody(voiceMsg);
		} else {
			message.setmTxtData(local);
		}
		conversation.add(message);
		adapter.refresh();
		// Scrolls to the message just added.
		list.setSelection(conversation.size() - 1);
	}

	/**
	 * 按住说话: 上滑松开取消, 否则上传录音
	 */
	private class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without a login, no recording starts and false is returned for the press.
				if (!checkLogin()) {
					return false;
				}
				v.setPressed(true);
				recording_container.setVisibility(View.VISIBLE);
				recording_hint.setText("手指上滑，取消发送");
				voiceRecorder.startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the button's top edge, which is the
				// cancel zone.
				recording_hint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recording_container.setVisibility(View.INVISIBLE);
				// Recording stops on every release, and the returned length decides whether the
				// clip is sent.
				int length = voiceRecorder.stopRecording();
				String file = voiceRecorder.getVoiceFilePath() + "/" + voiceRecorder.getVoiceFileName();
				if (event.getY() < 0) {
					// Released in the cancel zone: the clip is deleted and nothing is sent.
					new File(file).delete();
				} else if (length < 1) {
					Toast.makeText(TalkActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
				} else if (!CommonUtils.isNetWorkConnected(TalkActivity.this)) {
					Toast.makeText(TalkActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				} else {
					ConnectProgressDialog.show();
					sendType = TYPE_VOICE;
					// A voice clip needs no compression, so the upload is posted to myHandle at
					// once.
					sendFile = file;
					myHandle.sendEmptyMessage(UPLOAD_FILE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				recording_container.setVisibility(View.INVISIBLE);
				// A cancelled gesture stops recording without sending or deleting the file.
				voiceRecorder.stopRecording();
				return true;
			default:
				return false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the FTP service built in onCreate.
		ftp.CloseService();
	}
}
