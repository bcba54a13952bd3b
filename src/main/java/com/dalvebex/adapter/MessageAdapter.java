/*
 * Binds a list of chat messages to list rows, choosing a row layout by message kind and by
 * direction, then filling that row. getView inflates a row through createViewByMessage on first
 * use, caches its child views in a ViewHolder tag, and hands the holder to the text, picture or
 * voice handler. It then sets the sender name, name color and avatar on every row. Pictures and
 * avatars load through the shared ImageLoader with the two option sets built in the constructor,
 * and a tap on either opens ShowBigImageActivity with that image's path. The message list is kept
 * by reference, so callers change it and then call refresh.
 */
package com.dalvebex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.example.traffic906.ShowBigImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.data.EMMessage;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.SmileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

@SuppressLint({ "SdCardPath", "InflateParams" })
public class MessageAdapter extends BaseAdapter
{

	// Used to build smiley text; activity below is the same object, cast so it can start
	// activities.
	private Context context;
	private List<EMMessage> conversation;
	private LayoutInflater inflater;
	private Activity activity;

	// options is for avatars and falls back to touxiang; options2 is for chat pictures and falls
	// back to default_image.
	private DisplayImageOptions options,options2;

	// View-type values returned by getItemViewType; each must stay below getViewTypeCount, and the
	// highest used is 7.
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public static final String IMAGE_DIR = "chat/image/";
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";
	private String username;
	// The context must be an Activity, since the cast below throws ClassCastException otherwise;
	// username is passed on to every voice click listener.
	public MessageAdapter(Context context, String username, int chatType,
			List<EMMessage> conversation)
	{
		this.username = username;
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		this.conversation = conversation;
		// RGB_565 stores two bytes per pixel and no alpha, halving memory against ARGB_8888; both
		// option sets cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang)
		.showImageOnFail(R.drawable.touxiang)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		options2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	
	}
	
	// Opaque light grey until setNameColor is called; getView applies it to each sender name.
	private int color = 0xFFCCCCCC;
	
	// Only rows bound afterwards pick up the new color; call refresh to redraw the visible ones.
	public void setNameColor(int color){
		this.color = color;
	}

	@Override
	public int getCount()
	{
		return conversation.size();
	}

	// Needed after the caller changes the message list, since getCount and getItem read it
	// directly.
	public void refresh()
	{
		notifyDataSetChanged();
	}

	@Override
	public EMMessage getItem(int position)
	{
		return conversation.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift when a message is inserted before others.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		EMMessage emMessage = conversation.get(position);
		// Type 1 maps to text, 2 to picture, 4 to voice, with direct 0 as received; for example
		// type 2 with direct 1 gives 2, MESSAGE_TYPE_SENT_IMAGE.
		return emMessage.getType() == 1 ? (emMessage.getDirect() == 0 ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT)
				: emMessage.getType() == 2 ? (emMessage.getDirect() == 0 ? MESSAGE_TYPE_RECV_IMAGE
						: MESSAGE_TYPE_SENT_IMAGE) : emMessage.getType() == 4 ? (emMessage
						.getDirect() == 0 ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE) : -1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must exceed every value returned by getItemViewType; 14 covers the range 0 to 7.
		return 14;
	}

	@SuppressLint("InflateParams") 
	private View createViewByMessage(EMMessage message, int position)
	{
		// Each row is inflated with no parent, so the root's layout_ attributes from XML are not
		// applied.
		switch (message.getType())
		{
		case 1:
			return message.getDirect() == 0 ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(
					R.layout.row_sent_message, null);
		case 2:
			return message.getDirect() == 0 ? inflater.inflate(
					R.layout.row_received_picture, null) : inflater.inflate(
					R.layout.row_sent_picture, null);
		

		case 4:
			return message.getDirect() == 0 ? inflater.inflate(
					R.layout.row_received_voice, null) : inflater.inflate(
					R.layout.row_sent_voice, null);
		

		default:
			return null;
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final EMMessage message = getItem(position);
		ViewHolder holder;
		// A recycled convertView always comes from the same view type, so its stored holder
		// already points at the views that this message kind needs.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = createViewByMessage(message, position);
          if (message.getType() == 2)
			{
				// Exceptions are swallowed, so a failed cast leaves that field and the ones after
				// it in this block unset.
				try
				{
					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));
					holder.head_iv = (CircularImage) convertView
							.findViewById(R.id.iv_userhead);
					holder.status_iv = (ImageView) convertView
							.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView)  convertView.findViewById(R.id.tv_userid);
				}
				catch (Exception e)
				{
				}
				
			}
			else if (message.getType() == 1)
			{
					try{
						Log.v("res ", "hera txt");
						holder.status_iv = (ImageView) convertView
								.findViewById(R.id.msg_status);
						holder.head_iv = (CircularImage) convertView.findViewById(R.id.iv_userhead);
						holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
						holder.tv_userId =(TextView) convertView.findViewById(R.id.tv_userid);
					} catch (Exception e) {
					}
				
				
			}
			else if (message.getType() == 4)
			{
				try
				{
					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_voice));
					holder.head_iv = (CircularImage) convertView.findViewById(R.id.iv_userhead);
					holder.tv_userId =(TextView) convertView.findViewById(R.id.tv_userid);
				}
				catch (Exception e)
				{
				}
				
			}
			
			// The holder is stored on the row so later binds skip the findViewById lookups.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		 // 设置内容
		switch (message.getType())
		{
		// Only kinds 1, 2 and 4 get content; the name and avatar steps below run for every row.
		case 1:
			this.handleTextMessage(message, holder, position);
			break;
		case 2:

			handleImageMessage(message, holder, position, convertView);
			break;
		case 4:
			handleVoiceMessage(message, holder, position, convertView);
			break;
		default:
			break;
		}

		// Every row layout must provide tv_userid and iv_userhead, because these lines run for all
		// message kinds.
		holder.tv_userId.setText(message.getName());
		holder.tv_userId.setTextColor(color);
		// Example: userid 42 and image body "a.jpg" load IMAGE_URL + "42/a.jpg"; otherwise the
		// default resource also clears any avatar left on a recycled row.
		if(message.getImageBody() != null && message.getImageBody().length()!=0){
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+message.getUserid()+"/"+message.getImageBody(), holder.head_iv, options);
			
		}
		else{
			holder.head_iv.setImageResource(R.drawable.touxiang);
		}
		
		// A new listener is set on each bind so it captures this row's message rather than the one
		// the recycled view last showed.
		holder.head_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A user without an avatar has no big image to open.
				if (message.getImageBody() == null || message.getImageBody().length() == 0) {
					return;
				}
				Intent intent = new Intent(activity, ShowBigImageActivity.class);
				String filePath = DensityUtil.IMAGE_URL + message.getUserid() +"/"+message.getImageBody();
				intent.putExtra("filePath", filePath);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * 文字消息
	 */
	private void handleTextMessage(EMMessage message, ViewHolder holder,
			final int position)
	{
			Spannable span = SmileUtils.getSmiledText(context,
					(message.getmTxtData()));
			// 设置内容
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * 图片消息
	 */
	private void handleImageMessage(EMMessage message, ViewHolder holder,
			final int position, View convertView)
	{
		if (message.getDirect() == 0)
		{
			String filePath = "";
			// The placeholder is set first so a recycled row does not show its previous picture
			// while the new one loads.
			holder.iv.setImageResource(R.drawable.default_image);
			if (message.getMsgFlag() == 0)
			{
				filePath = "file:///" + message.getmTxtData();
			}
			else
			{
				String url = DensityUtil.IMAGE_URL + message.getUserid() + "/"
						+ message.getmTxtData();
				try
				{
					// The whole URL is decoded, so percent escapes in the stored name become plain
					// characters before loading; a plus in the name stays a plus.
					filePath = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			if (filePath != null)
			{
				showImageView(holder.iv, filePath);
			}
		}
		else
		{
			// The test here differs from the received branch: only flag 1 is treated as remote,
			// every other flag as a local file.
			if (message.getMsgFlag() == 1)
			{
				String filePath = DensityUtil.IMAGE_URL + message.getUserid() + "/"
						+ message.getmTxtData();
				String url = "";
				try
				{
					// Example: a stored name "a+b%20c.jpg" becomes "a+b c.jpg", keeping the plus
					// that URLDecoder would otherwise turn into a space.
					url = URLDecoder.decode(filePath.replace("+", "%2B"), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				showImageView(holder.iv, url);
			}
			else
			{
				String filePath = "file:///" + message.getmTxtData();
				showImageView(holder.iv, filePath);
			}

			// Status 0 hides the status icon; every other status is passed to sendPictureMessage.
			switch (message.getStatus())
			{
			case 0:
				holder.status_iv.setVisibility(View.GONE);
				break;
			default:
				sendPictureMessage(message, holder);
				break;
			}
		}
	}
	
	/**
	 * 音频消息
	 */
	private void handleVoiceMessage(EMMessage message, ViewHolder holder,
			final int position, View convertView)
	{
	    // The listener receives this adapter and the icon view, so playback can act on this row.
	    holder.iv.setOnClickListener(new VoicePlayClickListener(message, holder.iv, this, activity, username));
	    // isPlaying is a static flag on the listener class, not per message, so while it is set
	    // every voice row bound starts the animation.
	    if (VoicePlayClickListener.isPlaying){
	    	if (message.getDirect() == 0){
	    		holder.iv.setImageResource(R.anim.voice_from_icon);
	    	}else{
	    		holder.iv.setImageResource(R.anim.voice_to_icon);
	    	}
	        
	        // The cast holds because an animation resource was just set; an AnimationDrawable does
	        // not run until start is called.
	        AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
	        voiceAnimation.start();
	    }else{
	    	if (message.getDirect() == 0){
	    		holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
	    	}else{
	    		holder.iv.setImageResource(R.drawable.chatto_voice_playing);
	    	}
	    }
	}

	// Holds a row's child views so binding skips lookups; iv is the picture for picture rows and
	// the voice icon for voice rows, and tv is set only for text rows.
	public static class ViewHolder
	{

		ImageView iv;
		TextView tv;
		CircularImage head_iv;
		ImageView status_iv;
		TextView tv_userId;

	}

	public void sendMsgInBackground(EMMessage message, ViewHolder holder)
	{
		
	}

	private void sendPictureMessage(EMMessage imgMessage, ViewHolder holder)
	{
		

	}

	 // Sizes the picture to a square a quarter of the stored width, such as 270 by 270 for a width
	 // of 1080, loads it, and always returns true.
	 private boolean showImageView(ImageView iv,
			final String localFullSizePath)
	{
		 // This params type assumes the picture's parent in the row layout is a RelativeLayout.
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					BaseApplication.getMywidth()/4, BaseApplication.getMywidth()/4);
			iv.setLayoutParams(params);
		
			ImageLoader.getInstance().displayImage(localFullSizePath, iv,options2);

		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity,
						ShowBigImageActivity.class);

				intent.putExtra("filePath", localFullSizePath);

				activity.startActivity(intent);

			}
		});
		return true;
	}

}
