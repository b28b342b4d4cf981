/*
 * Keeps one MediaPlayer wrapper per tag in a static table and plays an http URL, an android_asset
 * path or a local file path. play() builds a player, sets its data source and calls prepareAsync.
 * onPrepared starts playback and begins the report loop, which calls onPercent every 350 ms while
 * the player is playing. stop() releases the player and stream and resets state, and onCompletion
 * and onError both call it. mInPreparing rejects play() calls between prepareAsync and onPrepared.
 */
package com.rallerel.nature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

@SuppressLint("HandlerLeak")
public class MediaService implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mPlayer;
	private String mCurSource = "";
	private int mDuration;
	private PlayListener mPlayListener;
	private FileInputStream tempInput;
	private boolean mInPreparing;
	/**
	 * Shared by all callers. Entries are added by instance() and never removed, so each tag keeps
	 * its service for the life of the process.
	 */
	static Hashtable<String, MediaService> MediaList = new Hashtable<String, MediaService>();

	public static MediaService instance(String tag) {

		// A null or empty tag gets no service, so callers must handle null.
		if (TextUtils.isEmpty(tag))
			return null;
		MediaService service = MediaList.get(tag);
		if (service == null) {
			service = new MediaService();
			MediaList.put(tag, service);
		}
		return service;
	}

	public void setPlayListener(PlayListener listener) {
		mPlayListener = listener;
	}

	public boolean play(Context context, String source) {
		// A pending prepare blocks new play requests until onPrepared or stop() clears the flag.
		if (mInPreparing) {
			return false;
		}
		// This resumes the existing player when it is not playing, when the source is empty, or
		// when it matches the current source. A paused player therefore resumes even if a
		// different source is passed. Only a playing player with a new, non-empty source is
		// rebuilt.
		if (mPlayer != null
				&& (!isPlaying() || TextUtils.isEmpty(source) || mCurSource
						.equals(source))) {
			mPlayer.start();
			// Restarts the progress loop that pause() cancelled.
			report.sendEmptyMessage(0);
			return true;
		}
		// Releases any previous player and closes its stream before a new one is built.
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnPreparedListener(this);
		if (source.startsWith("http")) {
			try {
				mPlayer.setDataSource(source);
			} catch (Exception e) {
				e.printStackTrace();
				stop();
				errorCallback("source error", "source error");
				return false;
			}
		} else {
			// A local file keeps offset 0. An asset supplies its own offset and length inside the
			// packed file.
			long startOffset = 0L;
			long length = 0L;

			FileDescriptor fileDescriptor = null;

			// Drops any query string, so "song.mp3?v=2" becomes "song.mp3".
			int index = source.indexOf("?");
			if (index > -1) {
				source = source.substring(0, index);
			}
			if (source.contains("android_asset")) {
				if (source.startsWith("file://")) {
					source = source.substring(7);
				}
				// Skip the "/android_asset/" prefix to get the asset-relative path
				String filename = source.substring(15);
				AssetFileDescriptor assetFileDescriptor;
				try {
					assetFileDescriptor = context.getAssets().openFd(filename);
					fileDescriptor = assetFileDescriptor.getFileDescriptor();
					startOffset = assetFileDescriptor.getStartOffset();
					length = assetFileDescriptor.getLength();
					// Held in tempInput like a local file's stream, so stop() closes the asset's
					// descriptor too.
					tempInput = assetFileDescriptor.createInputStream();

				} catch (IOException e) {
					e.printStackTrace();
					stop();
					errorCallback("source error", "source error");
					return false;
				}

			} else {
				if (source.startsWith("file://")) {
					source = source.substring(7);
				}
				try {
					tempInput = new FileInputStream(source);
					fileDescriptor = tempInput.getFD();
					// available() on a freshly opened FileInputStream serves as the length of the
					// whole file.
					length = tempInput.available();
				} catch (Exception e) {
					e.printStackTrace();
					stop();
					errorCallback("source error", "source error");
					return false;
				}
			}
			try {
				mPlayer.setDataSource(fileDescriptor, startOffset, length);
			} catch (Exception e) {
				e.printStackTrace();
				stop();
				errorCallback("source error", "source error");
				return false;
			}

		}
		try {
			mPlayer.prepareAsync();
			// The flag is set only if prepareAsync returns without throwing.
			mInPreparing = true;
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			errorCallback("prepare in an invalid state",
					"prepare in an invalid state");
			return false;
		}
		mCurSource = source;
		return true;
	}

	public void pause() {
		// Removing message 0 ends the progress loop. play() restarts it on resume.
		if (isPlaying()) {
			try {
				mPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (report != null) {
				report.removeMessages(0);
			}
		}
	}

	public void setSeek(int value) {
		if (mPlayer != null) {

			int d = 0;
			try {
				d = mPlayer.getDuration();
			} catch (Exception e) {
				d = 0;
			}
			if (d > 0) {
				// value is a percentage. With d = 200000 ms and value = 25, seekTo is 50000. The
				// result is then clamped to the range 0 to d.
				int seekTo = (int) (d * (value * 0.01f));
				if (seekTo < 0) {
					seekTo = 0;
				}
				if (seekTo > d) {
					seekTo = d;
				}
				mPlayer.seekTo(seekTo);
			}
		}
	}

	public void setVolume(float volume) {

		if (mPlayer != null) {
			try {
				mPlayer.setVolume(volume, volume);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Each resource is null-checked, so repeated calls only reset the fields again.
	 */
	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (tempInput != null) {
			try {
				tempInput.close();
				tempInput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		mDuration = 0;
		mCurSource = "";
		mInPreparing = false;
	}

	// Reports playback progress periodically while playing
	private Handler report = new Handler() {
		public void handleMessage(Message message) {
			if (isPlaying()) {
				if (mPlayListener != null) {
					// Both arguments are milliseconds. The loop reposts itself only while playing,
					// so pausing or stopping ends it.
					mPlayListener.onPercent(mDuration, mPlayer.getCurrentPosition());
				}
				this.sendEmptyMessageDelayed(0, 350);

			}
		};
	};

	@Override
	public void onPrepared(MediaPlayer player) {
		try {
			// getDuration is in milliseconds, while the listener gets whole seconds: 183500 ms is
			// reported as 183.
			mDuration = mPlayer.getDuration();
			mPlayer.start();

			if (mPlayListener != null) {
				mPlayListener.onPrepared(mDuration / 1000);
				// The progress loop is started only when a listener is set.
				report.sendEmptyMessage(0);
			}
			mInPreparing = false;

		} catch (Exception e) {
			e.printStackTrace();
			stop();
			errorCallback("start in an invalid state",
					"start in an invalid state");
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// The duration is kept before stop() resets it, so the listener receives the track's length.
		int d = mDuration;
		stop();
		if (mPlayListener != null) {
			mPlayListener.onCompletion(d);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		if (mPlayListener != null) {
			String whatmsg = String.valueOf(what);

			// UNKNOWN and SERVER_DIED are given names, and any other code is passed on as its
			// decimal string.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				whatmsg = "MEDIA_ERROR_UNKNOWN";
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				whatmsg = "MEDIA_ERROR_SERVER_DIED";
				break;

			default:
				break;
			}

			String extramsg = String.valueOf(extra);
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				extramsg = "MEDIA_ERROR_IO ";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				extramsg = "MEDIA_ERROR_MALFORMED ";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				extramsg = "MEDIA_ERROR_TIMED_OUT ";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				extramsg = "MEDIA_ERROR_UNSUPPORTED ";
				break;
			default:
				break;
			}
			errorCallback(whatmsg, extramsg);
		}
		// The player is released even when no listener is set to hear about the error.
		stop();
		return true;
	}

	private void errorCallback(String whatmsg, String extramsg) {
		if (mPlayListener != null) {
			mPlayListener.onError(whatmsg, extramsg);
		}
	}

	public boolean isPlaying() {
		if (mPlayer == null){
			return false;
		}
		try {
			return mPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Besides stopping, clears any queued progress message so the loop cannot fire again.
	 */
	public void onClean() {
		stop();
		if (report != null) {
			report.removeMessages(0);
		}
	}
}
