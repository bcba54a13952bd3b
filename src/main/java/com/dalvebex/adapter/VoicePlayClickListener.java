/*
 * Plays a voice message when its row is clicked and animates the row's icon, with at most one
 * playback at a time across all rows through the shared static isPlaying and currentPlayListener.
 * onClick first stops whatever is playing and returns if that was this same message. Otherwise
 * getSource picks a server URL or a local path, and playVoice prepares a MediaPlayer
 * asynchronously and starts it in onPrepared. Completion, playback errors and setup failures all
 * end in stopPlayVoice, which resets the icon, releases the player and clears the shared state
 * only when this instance owns it.
 */
package com.dalvebex.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvebex.data.EMMessage;
import com.dalvebex.data.VoiceMessageBody;
import com.dalvebex.util.DensityUtil;
import com.example.traffic906.R;

/**
 * 点击语音消息:播放语音并让图标动起来;同一时间只播放一条,再点正在播放的一条则停止
 */
public class VoicePlayClickListener implements View.OnClickListener {

	// 是否有语音正在播放(所有行共用)
	public static boolean isPlaying = false;
	// 正在播放的那一条
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private ImageView voiceIconView;
	private MessageAdapter adapter;
	private Activity activity;
	private MediaPlayer mediaPlayer = null;
	private AnimationDrawable voiceAnimation = null;

	public VoicePlayClickListener(EMMessage message, ImageView v, MessageAdapter adapter, Activity activity,
			String username) {
		this.message = message;
		this.voiceIconView = v;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			VoicePlayClickListener playing = currentPlayListener;
			if (playing != null) {
				playing.stopPlayVoice();
				// This is a reference comparison, so only the very same EMMessage object counts as
				// clicking the playing row again.
				if (playing.message == message) {
					// 再点正在播放的一条:只停止
					return;
				}
			}
		}
		playVoice(getSource());
	}

	/**
	 * 语音地址:服务器上的语音为 IMAGE_URL+userid+"/"+文件名,本地语音为文件路径
	 * (与MessageAdapter中图片的规则相同)
	 */
	private String getSource() {
		VoiceMessageBody body = message.getVoiceBody();
		if (body == null || body.getLocalUrl() == null || body.getLocalUrl().length() == 0) {
			return null;
		}
		// Received rows (direct 0) count as on the server for any nonzero flag, sent rows only for
		// flag 1. For example, direct 1 with flag 0 plays the local path, while direct 0 with flag
		// 2 plays IMAGE_URL + userid + "/" + name.
		boolean onServer = message.getDirect() == 0 ? message.getMsgFlag() != 0 : message.getMsgFlag() == 1;
		return onServer ? DensityUtil.IMAGE_URL + message.getUserid() + "/" + body.getLocalUrl()
				: body.getLocalUrl();
	}

	private void playVoice(String source) {
		if (source == null) {
			Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(source);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// stopPlayVoice nulls the field, so a prepared callback from a player that was
					// stopped meanwhile never starts it.
					if (mediaPlayer == mp) {
						mp.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlayVoice();
					Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			// The shared state is set before preparing so that a click on another row during
			// preparation finds and stops this player.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.prepareAsync();
			showAnimation();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayVoice();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 播放动画
	private void showAnimation() {
		voiceIconView.setImageResource(message.getDirect() == 0 ? R.anim.voice_from_icon : R.anim.voice_to_icon);
		// The cast only works because both animation resources are AnimationDrawables.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	/**
	 * 停止播放,图标复原
	 */
	public void stopPlayVoice() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			voiceAnimation = null;
		}
		voiceIconView.setImageResource(message.getDirect() == 0 ? R.drawable.chatfrom_voice_playing
				: R.drawable.chatto_voice_playing);
		if (mediaPlayer != null) {
			MediaPlayer mp = mediaPlayer;
			// The field is cleared before stop and release, which makes the onPrepared guard
			// reject this player from now on.
			mediaPlayer = null;
			try {
				// stop throws IllegalStateException before preparation has finished, but release
				// must still run.
				mp.stop();
			} catch (IllegalStateException e) {
				// not prepared yet
			}
			mp.release();
		}
		// An instance that no longer owns playback must not clear the state of a newer playback.
		if (currentPlayListener == this) {
			isPlaying = false;
			currentPlayListener = null;
			// 其他行的动画依isPlaying显示,刷新后一起停下
			adapter.notifyDataSetChanged();
		}
	}
}
