/*
 * Shows a full-screen player for the playlist held in UIMusicModule.itemDatas, drives a
 * MediaService looked up by this activity's hash tag, and reports user actions back through the
 * callback contexts in UIMusicConstans. onCreate reads display options from the launching intent,
 * registers a ModuleSendReceiver so the module can control playback by broadcast, wires all
 * buttons to one ButtonClickListener, then calls initplay. initplay is the single place that
 * switches tracks: it stops the service, installs a listener that updates the time labels and seek
 * bar and advances on completion or error, fills title, cover, background and badge icons from the
 * current MusicInfo, and starts playback. The index currentMusic is shared by the click listener,
 * the broadcast receiver and the player callbacks; next and previous moves from any of them wrap
 * around the ends of the list before calling initplay again.
 */
package com.rallerel.nature;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the playback position mirrored in mDuration and mCurrentTime so sendCurrentPlay can report
 * them without asking the media service.
 */
@SuppressLint("HandlerLeak")
public class UIMusicActivity extends Activity {
    
    private LinearLayout mDetailroot;
    private SeekBar pbDuration;
    private TextView tvTitle;
    private TextView tvname;
    private TextView tvDuration;
    private TextView tvTimeElapsed;
    private ImageView playback;
    private ImageView sharetop;
    private ImageView previousbtn;
    private ImageView playandpause;
    private ImageView nextbtn;
    private ImageView pinglun;
    private ImageView fenxiang;
    private ImageView downmusic;
    
    private RoundImageView roundImage;
    /**
     * Index into musicList of the track shown and played; each change made in this class is
     * followed by a call to initplay.
     */
    private int currentMusic = 0;
    /**
     * Holds the same list object as UIMusicModule.itemDatas, so changes made through the module
     * are seen here; it must be non-empty before onCreate, since initplay reads element
     * currentMusic straight away.
     */
    private List<MusicInfo> musicList;
    /**
     * mDuration and mCurrentTime are the last values given to the player listener; completion and
     * error zero both, while onPrepared zeroes only the elapsed time.
     */
    private int mDuration = 0;
    private int mCurrentTime = 0;
    
    static Hashtable<String,MediaService> MediaList = new Hashtable<String,MediaService>();
	/**
	 * Registered on the application object in onCreate and unregistered there in onDestroy, so the
	 * same instance must be used for both calls.
	 */
	private ModuleSendReceiver moduleSend;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		musicList = UIMusicModule.itemDatas;
		
		// Display options come from the launching intent; absent extras default to all three
		// action buttons shown, text sizes 20 and 10, and a visible UI.
		String ttf = getIntent().getStringExtra("ttf");
		boolean downmusicBtn = getIntent().getBooleanExtra("downmusicBtn", true);
		boolean fenxiangBtn = getIntent().getBooleanExtra("fenxiangBtn", true);
		boolean pinglunBtn = getIntent().getBooleanExtra("pinglunBtn", true);
		int nameTextSize = getIntent().getIntExtra("nameTextSize", 20);
		int singerTextSize = getIntent().getIntExtra("singerTextSize", 10);
		boolean isShowUi = getIntent().getBooleanExtra("isShowUi", true);
		// When the UI is to stay hidden the task is sent to the back at once, but the setup below
		// still runs so the receiver and playback work in the background; a failure of that call
		// is ignored.
		if(!isShowUi){
			try {
				moveTaskToBack(true);
			} catch (Exception e) {
			}
		}
		
		// The layout and every view ID are looked up by name through UZResourcesIDFinder rather
		// than through generated R constants.
		setContentView(UZResourcesIDFinder.getResLayoutID("uimusic_detail_layout"));
		
		// Listens for the eight control actions the module broadcasts; because it is registered on
		// UZApplication rather than on this activity, it must also be unregistered through
		// UZApplication.
		moduleSend = new ModuleSendReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UIMusicModule.ACTION_SEND_CLOSEUI);
        intentFilter.addAction(UIMusicModule.ACTION_SEND_STOP);
        intentFilter.addAction(UIMusicModule.ACTION_PLAYFIRST);
        intentFilter.addAction(UIMusicModule.ACTION_PLAYSELECT);
        intentFilter.addAction(UIMusicModule.ACTION_SENDCURRENTPLAY);
        intentFilter.addAction(UIMusicModule.ACTION_SEND_MUSICPLAYPAUSE);
        intentFilter.addAction(UIMusicModule.ACTION_SEND_MUSICPREVIOUS);
        intentFilter.addAction(UIMusicModule.ACTION_SEND_MUSICNEXT);
        UZApplication.instance().registerReceiver(moduleSend, intentFilter);
		
		// One listener serves every button and dispatches on the clicked view's ID.
		ButtonClickListener listener = new ButtonClickListener();
		
		mDetailroot = findViewById(UZResourcesIDFinder.getResIdID("detailroot"));
		
		tvTitle = findViewById(UZResourcesIDFinder.getResIdID("tvTitle"));
		tvname = findViewById(UZResourcesIDFinder.getResIdID("tvname"));
		tvDuration = findViewById(UZResourcesIDFinder.getResIdID("tvDuration"));
		tvTimeElapsed = findViewById(UZResourcesIDFinder.getResIdID("tvTimeElapsed"));
		
		playback = findViewById(UZResourcesIDFinder.getResIdID("playback"));
		playback.setOnClickListener(listener);
		
		sharetop = findViewById(UZResourcesIDFinder.getResIdID("sharetop"));
		sharetop.setOnClickListener(listener);
		
		previousbtn = findViewById(UZResourcesIDFinder.getResIdID("previousbtn"));
		previousbtn.setOnClickListener(listener);
		
		playandpause = findViewById(UZResourcesIDFinder.getResIdID("playandpause"));
		playandpause.setOnClickListener(listener);
		
		nextbtn = findViewById(UZResourcesIDFinder.getResIdID("nextbtn"));
		nextbtn.setOnClickListener(listener);
		
		pinglun = findViewById(UZResourcesIDFinder.getResIdID("pinglun"));
		pinglun.setOnClickListener(listener);
		
		fenxiang = findViewById(UZResourcesIDFinder.getResIdID("fenxiang"));
		fenxiang.setOnClickListener(listener);
		
		downmusic = findViewById(UZResourcesIDFinder.getResIdID("downmusic"));
		downmusic.setOnClickListener(listener);
		
		roundImage = findViewById(UZResourcesIDFinder.getResIdID("roundpic"));
		roundImage.setOnClickListener(listener);
		
		pbDuration = findViewById(UZResourcesIDFinder.getResIdID("pbDuration"));
		// The seek bar works in thousandths of the track: onPercent maps current/duration onto
		// 0..1000 and onStopTrackingTouch divides by 10 to get a percentage.
		pbDuration.setMax(1000);
		pbDuration.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		// The custom font and both text sizes apply only when a ttf asset path is given; if
		// loading the asset throws, the error is logged, the default font stays and the sizes are
		// not applied either.
		if(!TextUtils.isEmpty(ttf)){
			try{
				Typeface typeFace = Typeface.createFromAsset(getAssets(), ttf);
				tvTimeElapsed.setTypeface(typeFace);
		        tvDuration.setTypeface(typeFace);
		        tvTitle.setTypeface(typeFace);
		        tvname.setTypeface(typeFace);
		        
		        tvTitle.setTextSize(nameTextSize);
		        tvname.setTextSize(singerTextSize);
			}catch (Exception e) {
				Log.v("Typeface>>>>", e.getMessage());
			}
		}
		
		// The top share button is hidden here regardless of the intent extras.
		sharetop.setVisibility(View.GONE);
		
		// Each of the three action buttons follows its own intent flag.
		if(downmusicBtn){
			downmusic.setVisibility(View.VISIBLE);
		}else{
			downmusic.setVisibility(View.GONE);
		}
		if(fenxiangBtn){
			fenxiang.setVisibility(View.VISIBLE);
		}else{
			fenxiang.setVisibility(View.GONE);
		}
		if(pinglunBtn){
			pinglun.setVisibility(View.VISIBLE);
		}else{
			pinglun.setVisibility(View.GONE);
		}
		
		// Playback starts at index 0 of the list.
		initplay();
	}
	/**
	 * Switches the UI and the player to musicList[currentMusic], so callers set currentMusic
	 * first; with three tracks and currentMusic at 2, completion wraps the index to 0 and calls
	 * initplay again, which makes playback loop the list.
	 */
	public void initplay(){
		
		
		// The service is looked up by this activity's tag, the same key used by the click
		// handlers, the receiver, the seek listener and onDestroy.
		final MediaService media = MediaService.instance(computeTag());
		// 停止之前的音乐
		try{
			// Stopping first keeps the previous track from playing on under the new one; any
			// exception from stop is swallowed.
			media.stop();
		}catch (Exception e) {
		}
		
		// A new listener is set on every call, so the callbacks installed are those of the most
		// recent initplay.
		media.setPlayListener(new PlayListener(){

			@Override
			public void onPrepared(int duration) {
				mCurrentTime = 0;
				mDuration = duration;
                tvTimeElapsed.setText(FormatHelper.formatDuration(0));
                tvDuration.setText(FormatHelper.formatDuration(duration));
			}

			@Override
			public void onPercent(int duration, int current) {
				mCurrentTime = current;
				mDuration = duration;
                tvTimeElapsed.setText(FormatHelper.formatDuration(current));
                tvDuration.setText(FormatHelper.formatDuration(duration));
                // Maps the position onto the 0..1000 seek bar using long arithmetic, since 1000 *
                // current in int would overflow past about 2.1 million; duration 240000 and
                // current 60000 give 1000*60000/240000 = 250.
                pbDuration.setProgress((int) (1000L * current / duration));
			}

			@Override
			public void onError(String whatmsg,String extramsg) {
				mCurrentTime = 0;
				mDuration = 0;
				
				// The end-play notification is sent only when the module has registered that
				// callback.
				if(UIMusicConstans.moduleEndplayContext!=null){
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
						UIMusicConstans.moduleEndplayContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Advance with wrap: for a list of 3 and currentMusic 2, 2 + 1 == 3 so the index
				// goes back to 0.
				if (currentMusic + 1 == musicList.size()) {
					currentMusic = 0;
				} else {
					currentMusic++;
				}
				// Re-entering initplay from a player callback stops the service and sets a fresh
				// listener before the next track plays.
				initplay();
			}

			@Override
			public void onCompletion(int duration) {
				// Same sequence as onError: zero the cached times, notify end of play, advance
				// with wrap and restart.
				mCurrentTime = 0;
				mDuration = 0;
				
				if(UIMusicConstans.moduleEndplayContext!=null){
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
						UIMusicConstans.moduleEndplayContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (currentMusic + 1 == musicList.size()) {
					currentMusic = 0;
				} else {
					currentMusic++;
				}
				initplay();
			}});
		
		// 获取当前歌曲数据
		MusicInfo info = musicList.get(currentMusic);
		tvTitle.setText(info.getTitle());
		tvname.setText(info.getArtist());
		
		// The button shows the pause icon because a new track is about to start.
		int uimusic_pause = UZResourcesIDFinder.getResDrawableID("uimusic_pause");
		playandpause.setImageDrawable(getResources().getDrawable(uimusic_pause));
		String pic = info.getAlbum();
		if(pic.startsWith("file:///android_asset/")){
			Bitmap bitMap = UZUtility.getLocalImage(pic);
			if(bitMap!=null){
				roundImage.setImageBitmap(bitMap);
			}else{
				int uimusic_play_cover_pic_bg = UZResourcesIDFinder.getResDrawableID("uimusic_play_cover_pic_bg");
				roundImage.setImageDrawable(getResources().getDrawable(uimusic_play_cover_pic_bg));
			}
		}else if(pic.startsWith("http://")){
            // The network fetch runs on a plain thread so the UI thread is not blocked, and only
            // the view update is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	byte[] data = UIMusicUtil.getImage(pic);
                		final Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                		// decodeByteArray returns null for data that is not an image; throwing
                		// sends that case to the same fallback as a failed download.
                		if (bitMap == null) {
                			throw new IllegalStateException("not an image: " + pic);
                		}
                    	UIMusicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	roundImage.setImageBitmap(bitMap);
                            }
                        });
                	} catch (Exception e) {
                		e.printStackTrace();
                		UIMusicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	int uimusic_play_cover_pic_bg = UZResourcesIDFinder.getResDrawableID("uimusic_play_cover_pic_bg");
                        		roundImage.setImageDrawable(getResources().getDrawable(uimusic_play_cover_pic_bg));
                            }
                        });
                    }
                }
            }).start();
		}else{
			Bitmap bitMap = UZUtility.getLocalImage(pic);
			if(bitMap!=null){
				roundImage.setImageBitmap(bitMap);
			}else{
				int uimusic_play_cover_pic_bg = UZResourcesIDFinder.getResDrawableID("uimusic_play_cover_pic_bg");
				roundImage.setImageDrawable(getResources().getDrawable(uimusic_play_cover_pic_bg));
			}
		}
		
		String back = info.getBackground();
		if(!TextUtils.isEmpty(back)){
			if(back.startsWith("#")){
				try{
					mDetailroot.setBackgroundColor(Color.parseColor(back));
				}catch (Exception e) {
					mDetailroot.setBackgroundColor(Color.parseColor("#8B8989"));
				}
			}else if(back.startsWith("http://")){
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                    	byte[] data = UIMusicUtil.getImage(back);
	                		final Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
	                		// Data that is no image falls back to the default colour below.
	                		if (bitMap == null) {
	                			throw new IllegalStateException("not an image: " + back);
	                		}
	                    	UIMusicActivity.this.runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	    	        				// blur is posted to the UI thread because it ends by setting
	    	        				// the layout's background drawable.
	    	        				blur(bitMap);
	                            }
	                        });
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                		UIMusicActivity.this.runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                            	mDetailroot.setBackgroundColor(Color.parseColor("#8B8989"));
	                            }
	                        });
	                    }
	                }
	            }).start();
			}else{
				mDetailroot.setBackgroundColor(Color.parseColor("#8B8989"));
			}
			
		}else{
			mDetailroot.setBackgroundColor(Color.parseColor("#8B8989"));
		}
		// Badge icons are drawn only for positive counts: a share count of 12 passes the text "12"
		// to UIMusicUtil.generatorNumIcon over the share drawable; with zero or less the view's
		// current image is left as it is.
		if(info.getFenxiang()>0){
			int uimusic_share = UZResourcesIDFinder.getResDrawableID("uimusic_share");
			Bitmap fenxiangIcon = BitmapFactory.decodeResource(getResources(), uimusic_share);
			fenxiang.setImageBitmap(UIMusicUtil.generatorNumIcon(UIMusicActivity.this, fenxiangIcon, true, info.getFenxiang()+""));
		}
		if(info.getDownmusic()>0){
			int uimusic_download = UZResourcesIDFinder.getResDrawableID("uimusic_download");
			Bitmap downmusicIcon = BitmapFactory.decodeResource(getResources(), uimusic_download);
			downmusic.setImageBitmap(UIMusicUtil.generatorNumIcon(UIMusicActivity.this, downmusicIcon, true, info.getDownmusic()+""));
		}
		
		if(info.getPinglun()>0){
			int uimusic_pinglun = UZResourcesIDFinder.getResDrawableID("uimusic_pinglun");
			Bitmap pinglunIcon = BitmapFactory.decodeResource(getResources(), uimusic_pinglun);
			pinglun.setImageBitmap(UIMusicUtil.generatorNumIcon(UIMusicActivity.this, pinglunIcon, true, info.getPinglun()+""));
		}
		
		
		
		// 加载音乐
		media.play(this, info.getUrl());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleans the service under this activity's tag as the activity goes away; computeTag gives
		// the same string for the same object, so this reaches the instance used during playback.
		MediaService.instance(computeTag()).onClean();
        
        try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that and any other exception are ignored here.
			UZApplication.instance().unregisterReceiver(moduleSend);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resource IDs are resolved by name on every click and compared with the clicked view's ID;
	 * only the first matching branch runs.
	 */
	private final class ButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int playback = UZResourcesIDFinder.getResIdID("playback");
			int playandpause = UZResourcesIDFinder.getResIdID("playandpause");
			int nextbtn = UZResourcesIDFinder.getResIdID("nextbtn");
			int previousbtn = UZResourcesIDFinder.getResIdID("previousbtn");
			int pinglun = UZResourcesIDFinder.getResIdID("pinglun");
			int fenxiang = UZResourcesIDFinder.getResIdID("fenxiang");
			int downmusic = UZResourcesIDFinder.getResIdID("downmusic");
			int roundpic = UZResourcesIDFinder.getResIdID("roundpic");
			int sharetop = UZResourcesIDFinder.getResIdID("sharetop");
			
			final MediaService media = MediaService.instance(computeTag());
			// The back button hides the player without stopping the music, plays the push-in
			// animation, and notifies the close-UI callback.
			if(v.getId()==playback){
				moveTaskToBack(true);
				overridePendingTransition(UZResourcesIDFinder.getResAnimID("uimusic_push_right_in"), UZResourcesIDFinder.getResAnimID("uimusic_hold"));
				if(UIMusicConstans.modulecloseuiContext!=null){
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", true);
						UIMusicConstans.modulecloseuiContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==playandpause){
				// When not playing, play is called again with the current track's URL rather than
				// a separate resume call.
				if (!media.isPlaying()) {
					
					// 获取播放路径
					MusicInfo info = musicList.get(currentMusic);
					// 重新加载音乐
					media.play(UIMusicActivity.this, info.getUrl());
					int uimusic_pause = UZResourcesIDFinder.getResDrawableID("uimusic_pause");
					UIMusicActivity.this.playandpause.setImageDrawable(getResources().getDrawable(uimusic_pause));
				} else {
					// 暂停音乐
					media.pause();
					int uimusic_play = UZResourcesIDFinder.getResDrawableID("uimusic_play");
					UIMusicActivity.this.playandpause.setImageDrawable(getResources().getDrawable(uimusic_play));
					
					// A pause reports the current track's id, title, url, pic and other fields to
					// the pause callback.
					if(UIMusicConstans.modulePauseContext!=null){
						JSONObject ret = new JSONObject();
						try {
							MusicInfo info = musicList.get(currentMusic);
							// List.get throws for a bad index instead of returning null, so the
							// status-false branch is reached only when the list holds a null
							// entry.
							if(info == null){
								ret.put("status", false);
							}else{
								ret.put("status", true);
								ret.put("id", info.getId());
								ret.put("title", info.getTitle());
								ret.put("url", info.getUrl());
								ret.put("pic", info.getAlbum());
								ret.put("other", info.getOther());
							}
							UIMusicConstans.modulePauseContext.success(ret, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(v.getId()==nextbtn){
				
				// Moves forward with wrap and restarts through initplay before reporting, so the
				// next callback receives the track now playing.
				if (currentMusic + 1 == musicList.size()) {
					currentMusic = 0;
				} else {
					currentMusic++;
				}
				initplay();
				
				if(UIMusicConstans.moduleNextContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.moduleNextContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else if(v.getId()==previousbtn){
				
				// Moves back with wrap: from index 0 in a list of 5, 0 - 1 < 0 so the index
				// becomes 4.
				if (currentMusic - 1 < 0) {
					currentMusic = musicList.size() - 1;
				} else {
					currentMusic--;
				}
				initplay();
				
				if(UIMusicConstans.modulePrevContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.modulePrevContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==pinglun){
				// The comment, share, download and cover buttons leave playback alone; each only
				// reports the current track to its own callback.
				if(UIMusicConstans.modulepinglunContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.modulepinglunContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==fenxiang){
				if(UIMusicConstans.modulefenxiangContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.modulefenxiangContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==downmusic){
				if(UIMusicConstans.moduledownmusicContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.moduledownmusicContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==roundpic){
				if(UIMusicConstans.moduleroundpicContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.moduleroundpicContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(v.getId()==sharetop){
				// The top share button reports through the same share callback as the fenxiang
				// button.
				if(UIMusicConstans.modulefenxiangContext!=null){
					JSONObject ret = new JSONObject();
					try {
						MusicInfo info = musicList.get(currentMusic);
						if(info == null){
							ret.put("status", false);
						}else{
							ret.put("status", true);
							ret.put("id", info.getId());
							ret.put("title", info.getTitle());
							ret.put("url", info.getUrl());
							ret.put("pic", info.getAlbum());
							ret.put("other", info.getOther());
						}
						UIMusicConstans.modulefenxiangContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyCodeReturn = false;
		// Only the first back-key event (repeat count 0) is consumed: the task goes to the back
		// like the playback button instead of finishing, so music and the receiver stay alive;
		// held-key repeats and all other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			isKeyCodeReturn = true;
			moveTaskToBack(true);
			overridePendingTransition(UZResourcesIDFinder.getResAnimID("uimusic_push_right_in"), UZResourcesIDFinder.getResAnimID("uimusic_hold"));
			if(UIMusicConstans.modulecloseuiContext!=null){
				JSONObject ret = new JSONObject();
				try {
					ret.put("status", true);
					UIMusicConstans.modulecloseuiContext.success(ret, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			isKeyCodeReturn = super.onKeyDown(keyCode, event);
		}
		return isKeyCodeReturn;
	}
	
	
	/**
	 * Unlike the other reports this one adds duration and currentTime, taken from the fields the
	 * player listener last updated.
	 */
	public void sendCurrentPlay(){
		
		if(UIMusicConstans.modulesendcurrentContext!=null){
			JSONObject ret = new JSONObject();
			try {
				MusicInfo info = musicList.get(currentMusic);
				if(info == null){
					ret.put("status", false);
				}else{
					ret.put("status", true);
					ret.put("id", info.getId());
					ret.put("title", info.getTitle());
					ret.put("url", info.getUrl());
					ret.put("pic", info.getAlbum());
					ret.put("other", info.getOther());
					
					ret.put("duration",mDuration);
					ret.put("currentTime",mCurrentTime);
				}
				UIMusicConstans.modulesendcurrentContext.success(ret, false);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据activity的hashCode生成标示
	 */
	private String computeTag() {
		// Hex form of the object's hash code, for example a hash code of 255 gives the tag "ff".
		String tag = "";
		try {
			tag = Integer.toHexString(hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}
	
	/**
	 * A receiver registered without a handler runs onReceive on the main thread, so it can touch
	 * views directly; it lets the module drive the player even while the UI is in the background.
	 */
	class ModuleSendReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(UIMusicModule.ACTION_SEND_CLOSEUI.equals(action)){
            	// Closing from the module hides the player like the back button but sends no
            	// close-UI callback.
            	moveTaskToBack(true);
    			overridePendingTransition(UZResourcesIDFinder.getResAnimID("uimusic_push_right_in"), UZResourcesIDFinder.getResAnimID("uimusic_hold"));
            }else if(UIMusicModule.ACTION_SEND_STOP.equals(action)){
            	// finish leads to onDestroy, which cleans the service and unregisters this
            	// receiver.
            	finish();
            }else if(UIMusicModule.ACTION_PLAYFIRST.equals(action)){
            	currentMusic = 0;
				initplay();
            }else if(UIMusicModule.ACTION_PLAYSELECT.equals(action)){
            	Bundle bundle = intent.getExtras();
            	// The target index comes from the int extra "id", with missing extras giving 0;
            	// out-of-range values are ignored and the track stays, so with 4 tracks id 3 plays
            	// the last and id 4 does nothing.
            	int index = bundle != null ? bundle.getInt("id",0) : 0;
            	if (musicList != null && index >= 0 && index < musicList.size()) {
            		currentMusic = index;
            		initplay();
            	}
            }else if(UIMusicModule.ACTION_SENDCURRENTPLAY.equals(action)){
            	sendCurrentPlay();
            }else if(UIMusicModule.ACTION_SEND_MUSICPLAYPAUSE.equals(action)){
            	// Same toggle as the play/pause button, except that pausing here sends no pause
            	// callback.
            	final MediaService media = MediaService.instance(computeTag());
            	if (!media.isPlaying()) {
					
					// 获取播放路径
					MusicInfo info = musicList.get(currentMusic);
					// 重新加载音乐
					media.play(UIMusicActivity.this, info.getUrl());
					int uimusic_pause = UZResourcesIDFinder.getResDrawableID("uimusic_pause");
					playandpause.setImageDrawable(getResources().getDrawable(uimusic_pause));
				} else {
					// 暂停音乐
					media.pause();
					int uimusic_play = UZResourcesIDFinder.getResDrawableID("uimusic_play");
					playandpause.setImageDrawable(getResources().getDrawable(uimusic_play));
				}
            }else if(UIMusicModule.ACTION_SEND_MUSICPREVIOUS.equals(action)){
            	// Previous and next from the module use the same wrap as the buttons but fire no
            	// prev or next callbacks.
            	if (currentMusic - 1 < 0) {
					currentMusic = musicList.size() - 1;
				} else {
					currentMusic--;
				}
				initplay();
            }else if(UIMusicModule.ACTION_SEND_MUSICNEXT.equals(action)){
            	if (currentMusic + 1 == musicList.size()) {
					currentMusic = 0;
				} else {
					currentMusic++;
				}
				initplay();
            }
            
        }
        
    }
	
	/**
	 * Seeks only when a touch gesture ends, not on each progress change; the field fromUser is set
	 * at touch start and is separate from the onProgressChanged parameter of the same name.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		boolean fromUser = false;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			fromUser = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (fromUser) {
				// Progress 0..1000 divided by 10 in integer arithmetic gives a whole percentage:
				// releasing at 437 seeks with 43.
				MediaService media = MediaService.instance(computeTag());
				// 计算滚动的位置
				media.setSeek(seekBar.getProgress() / 10);
				// Resetting the flag means a later stop event without a preceding touch start does
				// not seek again.
				fromUser = false;
			}
		}

	}
	
	//======================================================================
	
	// 缩小后模糊再放大，作为背景
	@TargetApi(17)
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg) {
		// Shrinks the image to a quarter per side, blurs it with ScriptIntrinsicBlur at radius 20,
		// scales it back up by 4 and sets the result as the layout background; blurring the small
		// copy makes the radius spread over about 80 source pixels and processes a sixteenth of
		// the pixels.
		long startMs = System.currentTimeMillis();
		 
	    float radius = 20;
	 
	    Bitmap bitmap = small(bkg);
	    // A mutable copy with the same config and size receives the script's output, since copyTo
	    // writes into an existing Bitmap.
	    Bitmap outputBitmap = bitmap.copy(bitmap.getConfig(), true);
	 
	    // ScriptIntrinsicBlur accepts radii up to 25, and Element.U8_4 matches 4-byte-per-pixel
	    // bitmaps such as ARGB_8888; this path needs API 17.
	    final RenderScript rs = RenderScript.create(this);
	    final Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
	    final Allocation output = Allocation.createTyped(rs, input.getType());
	    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    script.setRadius(radius);
	    script.setInput(input);
	    script.forEach(output);
	    output.copyTo(outputBitmap);
	 
	    // Scaling by 4 brings the image back to about its source size: 1000x600 becomes 250x150 in
	    // small and 1000x600 again here.
	    outputBitmap = big(outputBitmap);
	    
	    mDetailroot.setBackgroundDrawable(new BitmapDrawable(getResources(),outputBitmap));
	    
	    // The RenderScript context is destroyed only after the result has been copied into a
	    // Bitmap.
	    rs.destroy();
	    Log.d("zhangle", "blur take away:" + (System.currentTimeMillis() - startMs) + "ms");
	}
	
	/**
	 * Passing true to createBitmap filters while scaling, which smooths the enlarged blur.
	 */
	private static Bitmap big(Bitmap bitmap) { 
        Matrix matrix = new Matrix(); 
        matrix.postScale(4f,4f); //长和宽放大缩小的比例 
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true); 
    }
	
	/**
	 * Quarter-size scale of the whole bitmap: a 1000x600 source gives 250x150.
	 */
	private static Bitmap small(Bitmap bitmap) { 
        Matrix matrix = new Matrix(); 
        matrix.postScale(0.25f,0.25f); //长和宽放大缩小的比例 
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true); 
    }
}
