/*
 * Builds and drives the capture screen's control layer on top of CaptureBase. It inflates the
 * left, right and bottom button layouts and wires the beauty levels, filter list, shuffle, blur
 * and vignette to the FilterView. showPanel and resetButtons keep one bottom panel open at a time.
 * Text and strength hints go through showHint and showStrengthHint, which post delayed hide
 * runnables on one Handler. A music list drives a small recording state machine on a
 * VideoActivity: taps move recordState between states, while a 30 ms Timer adds elapsed time to
 * recordedTime and switches the recorder to the recorded file once totalDuration is reached. The
 * constructor runs initViews first, because it sets the view fields the other methods use.
 */
package com.melnetor.selfie.capture;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterGroup;
import com.melnetor.filter.FilterInitializer;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.camera.BeautyPreferences;
import com.melnetor.selfie.camera.display.FilterStrengthBar;
import com.melnetor.selfie.editor.VideoActivity;
import com.melnetor.stats.StatsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureControls extends CaptureBase {
	protected ImageView shuffleButton ;
	protected ImageView filterButton;
	protected ImageView blurButton;
	protected ImageView vignetteButton;
	protected FilterView filterView;
	protected Animation pushInAnimation = null;
	protected Animation pushOutAnimation = null;
	
	protected ImageView beautyButton;
	protected ImageView previewImage;
	
	protected LinearLayout progressLayout;
	protected TextView progressText;
	protected ImageView lightImage;
	
	/**
	 * The five beauty arrays are index-aligned, so entry i of each belongs to level i. The click
	 * handlers and resetButtons index all of them with the same level, so the arrays must keep the
	 * same length.
	 */
	protected int[] beautyLevelIds = {
		R.id.beauty_level_one,
	    R.id.beauty_level_two,
	    R.id.beauty_level_three,
	    R.id.beauty_level_four,
	    R.id.beauty_level_five,
	};
	
	protected int[] beautyLevelNormalIcons = {
		R.drawable.beautify_level_1_normal,
	    R.drawable.beautify_level_2_normal,
	    R.drawable.beautify_level_3_normal,
	    R.drawable.beautify_level_4_normal,
	    R.drawable.beautify_level_5_normal,
	};
	
	protected int[] beautyLevelPressedIcons = {
	    R.drawable.beautify_level_1_pressed,
	    R.drawable.beautify_level_2_pressed,
	    R.drawable.beautify_level_3_pressed,
	    R.drawable.beautify_level_4_pressed,
	    R.drawable.beautify_level_5_pressed,
	};
	
	protected int[] beautyLevelIcons = {
		R.drawable.beautify_level_icon_1,
		R.drawable.beautify_level_icon_2,
		R.drawable.beautify_level_icon_3,
		R.drawable.beautify_level_icon_4,
		R.drawable.beautify_level_icon_5
	};
	
	protected int[] beautyLevelOpenIcons = {
		R.drawable.beautify_level_icon_open_1,
		R.drawable.beautify_level_icon_open_2,
		R.drawable.beautify_level_icon_open_3,
		R.drawable.beautify_level_icon_open_4,
		R.drawable.beautify_level_icon_open_5
	};
	
	/**
	 * Sized from beautyLevelIds, so that array's initializer must stay above this one; the views
	 * themselves are filled in initViews.
	 */
	protected ImageView[] beautyLevelViews = new ImageView[beautyLevelIds.length];
	
	protected LinearLayout beautyLevelLayout;
	protected View filterPanel;
	protected View rightPanel;
	protected BeautyPreferences effectSettings;
	
	public CaptureControls(Activity activity, FilterView filterView) {
		super(activity);
		this.filterView = filterView;
		this.activity = activity;
		initViews();
	}
	
	/**
	 * Order matters here: bottomLayout must be inflated before its children are looked up,
	 * effectSettings and both effect buttons must exist before showEffectSettings, and
	 * initFilterList must run before anything selects a filter.
	 */
	protected void initViews() {
		//left layout
		View.inflate(activity, R.layout.view_mode_capture_left_btn, leftLayout);
		
		//right layout
		View.inflate(activity, R.layout.view_mode_capture_right_btn, rightLayout);	
		
		View.inflate(activity, R.layout.view_mode_capture_bottom_list, bottomLayout);
		
    	shuffleButton = (ImageView) bottomLayout.findViewById(R.id.ctshuffle);
    	shuffleButton.setOnClickListener(clickListener);
		filterButton = (ImageView) rootView.findViewById(R.id.ctfilter);
		filterButton.setOnClickListener(clickListener);
		blurButton = (ImageView) rootView.findViewById(R.id.ctblur);
		vignetteButton = (ImageView) rootView.findViewById(R.id.ctvignette);
		blurButton.setOnClickListener(effectListener);
		vignetteButton.setOnClickListener(effectListener);
		effectSettings = BeautyPreferences.getInstance(activity.getApplicationContext());
		showEffectSettings();
		
		progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
		lightImage = (ImageView) rootView.findViewById(R.id.light_image);
		progressText = (TextView) rootView.findViewById(R.id.filter_progress_text);
		// Hides the hint layout at once and then plays a half-second fade on it; showHint and
		// showStrengthHint post it one second after each hint.
		hideProgressRunnable = new Runnable() {
			public void run() {
				progressLayout.setVisibility(View.GONE);
				Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
			    animation.setDuration(500); // duration - half a second
			    AnimationSet animationSet = new AnimationSet(true);
			    animationSet.addAnimation(animation);
			    animationSet.setFillEnabled(true);
			    progressLayout.setAnimation(animationSet);
			    animationSet.startNow();
			}
		};
		
		beautyLevelLayout = (LinearLayout) rootView.findViewById(R.id.beauty_level_ll);
		
		beautyButton = (ImageView) rootView.findViewById(R.id.ctpercent);
		beautyButton.setOnClickListener(clickListener);
		for (int i = 0; i < beautyLevelIds.length; i++) {
			final int index = i;
			beautyLevelViews[i] = (ImageView) rootView.findViewById(beautyLevelIds[i]);
			beautyLevelViews[i].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					// Every level icon is cleared first, so only the tapped one ends up pressed.
					for (int j = 0; j < beautyLevelPressedIcons.length; j++) {
						beautyLevelViews[j].setImageResource(beautyLevelNormalIcons[j]);
					}
					// Maps the five levels evenly onto 0..1: index 0 gives 0, index 2 gives 0.5,
					// index 4 gives 1.0.
					float progress = index / 4.0f;
					filterView.setBeauty(progress);
					beautyLevelViews[index].setImageResource(beautyLevelPressedIcons[index]);
					beautyButton.setImageResource(beautyLevelOpenIcons[index]);
					// Remembered so resetButtons and the beauty button show this level's icon; the
					// hint shows it one-based, so index 2 reads as 3.
					beautyLevel = index;
					
					showHint(activity.getResources().getString(R.string.makeup_level_hint) + (beautyLevel + 1), 20);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("beauty_strength", "" + progress);
					StatsTracker.onEvent(config.appContext, "camera_select_beautify", params);
				}	
			});
		}
		
		
		initFilterList();
		initMusicList();
		previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
		collageRecycler = (RecyclerView) bottomLayout.findViewById(R.id.collage_recycler_view);
		leftStrengthBar = (FilterStrengthBar)rootView.findViewById(R.id.left_filter_strength_bar);
		rightStrengthBar = (FilterStrengthBar)rootView.findViewById(R.id.right_filter_strength_bar);
		
		// Same fade as hideProgressRunnable, with one AnimationSet shared by both strength bars.
		hideStrengthRunnable = new Runnable() {
			public void run() {
				leftStrengthBar.setVisibility(View.GONE);
				rightStrengthBar.setVisibility(View.GONE);

				Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
			    animation.setDuration(500); // duration - half a second
			    AnimationSet animationSet = new AnimationSet(true);
			    animationSet.addAnimation(animation);
			    animationSet.setFillEnabled(true);
			    leftStrengthBar.setAnimation(animationSet);
			    rightStrengthBar.setAnimation(animationSet);
			    animationSet.startNow();
			}
		};
		
		pushInAnimation = AnimationUtils.loadAnimation(config.appContext, R.anim.push_in);
		pushOutAnimation = AnimationUtils.loadAnimation(config.appContext, R.anim.push_out);
		// Moves the bottom bar and both strength bars to the top of their parents' drawing order,
		// so sibling views drawn there do not cover them.
		rootView.findViewById(R.id.bottom_camera_rl).bringToFront();
		leftStrengthBar.bringToFront();
		rightStrengthBar.bringToFront();
	}
	
	  @Override
	  public View getRootView() {
	    return rootView;
	  }
	
	/**
	 * Reads the stored list of new filter names from the isFilterUnlocked preferences as one
	 * string, or the given default when nothing is stored; callers search it with contains.
	 */
	protected String getNewFilterNames(){
		SharedPreferences preferences =  activity.getSharedPreferences("isFilterUnlocked", 0);
		return preferences.getString("newFilterNameList", "");
	}
	
	/**
	 * Re-enables the buttons, marks each filter item new or not, reselects the filter at
	 * config.filterIndex and reapplies blur and vignette, so the screen matches settings changed
	 * elsewhere.
	 */
	public void refreshFilterStates() {
		enableButtons();
		for (FilterListItemView itemView : filterItemViews) {
			if (itemView == null || itemView.getFilter() == null)
			continue;
			// A substring test on the whole stored string, read again for each item: a key is
			// marked new if it appears anywhere in that string.
			if (getNewFilterNames().contains(itemView.getFilter().getKey())) {
				itemView.setAsNew();
			}
			else {
				itemView.clearNew();
			}
		}
		// Reapplies the stored filter and scrolls the list to it.
		selectFilter(config.filterIndex, true);
		showEffectSettings();
	}

	/**
	 * Shows the blur and vignette switches kept in BeautyPreferences, which another screen may have
	 * flipped, on the preview and on their buttons.
	 */
	protected void showEffectSettings() {
		filterView.setBlur(effectSettings.isBlurEnabled() ? 1 : 0);
		blurButton.setImageResource(effectSettings.isBlurEnabled() ? R.drawable.blur_pressed : R.drawable.blur_selector);
		filterView.setVignette(effectSettings.isVignetteEnabled() ? 1.0f : 0f);
		vignetteButton.setImageResource(effectSettings.isVignetteEnabled() ? R.drawable.vignette_pressed : R.drawable.shade_corner_selector);
	}
	
	protected ArrayList<FilterListItemView> filterItemViews = new ArrayList<FilterListItemView>();
	public ArrayList<Filter> filterList = null;
	protected FilterAdapter filterAdapter;
	protected RecyclerView filterRecycler;
	
	protected FilterListItemView selectedFilterView = null;
	/**
	 * Index 0..4 into the beauty arrays; 2 selects the third level until the user taps another.
	 */
	protected int beautyLevel = 2;
	/**
	 * Flattens all filter groups, in group order, into filterList, so an adapter position, a
	 * filterList index and config.filterIndex all name the same filter.
	 */
	public void initFilterList() {
		filterPanel = rootView.findViewById(R.id.camera_filter_panel);
		FilterGroup[] filterGroups = FilterInitializer.getFilterGroups();
		filterList = new ArrayList<Filter>();
		for (FilterGroup group: filterGroups) {
			for (Filter filter : group.getFilters()) {
				filterList.add(filter);
			}
		}
		filterAdapter = new FilterAdapter(activity, filterList, getNewFilterNames(), new FilterAdapter.OnFilterSelectedListener() {
			@Override
			public void onFilterSelected(int position, Filter filter) {
				// Stored so refreshFilterStates and scrollToSelectedFilter return to this filter.
				config.filterIndex = position;

				filterView.setFilter(filter, 0);
				// Every selection starts at strength 0.7, as in selectFilter.
				filterView.setStrength(0.7f);
				showHint(filter.getName(), 30);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("filter_name", filter.getName());
				StatsTracker.onEvent(config.appContext, "camera_select_filter", params);
			}
		});
		
		
		filterRecycler = (RecyclerView) bottomLayout.findViewById(R.id.filter_recyclerView_view);
    	LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    	layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    	filterRecycler.setLayoutManager(layoutManager);
    	filterRecycler.setAdapter(filterAdapter);
	}
	
	private MusicAdapter musicAdapter;
	protected RecyclerView musicRecycler;
	private void initMusicList() {
		musicAdapter = new MusicAdapter(activity, recordListener);
		
		musicRecycler = (RecyclerView) bottomLayout.findViewById(R.id.video_music_recycler_view);
    	LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    	layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    	musicRecycler.setLayoutManager(layoutManager);
    	musicRecycler.setAdapter(musicAdapter);
	}

	/**
	 * A resumed recording, with recordedTime above 0, keeps the current item and recorder setup
	 * and only tells the activity to start again.
	 */
	private void startRecord(MusicAdapter.MusicViewHolder recordItem) {
		// only a fresh recording switches the recorder to the record file
		if (recordedTime == 0) {
			prepareRecorder(true, 16, "/sdcard/record_audio.pcm");
			currentRecord = recordItem;
			currentRecord.recordView.setRecordIcon(0);
			currentRecord.recordView.setProgressBarVisible(true);
		}
		((VideoActivity)activity).startRecord();
	}

	// reconfigures the activity's recorder with the given audio source and file
	private void prepareRecorder(boolean muted, int musicVolume, String filePath) {
		((VideoActivity)activity).recorder.setMuted(muted);
		((VideoActivity)activity).recorder.reset();
		((VideoActivity)activity).recorder.prepare();
		((VideoActivity)activity).recorder.setAudioSource(musicVolume, filePath);
	}

	protected ImageView musicButton = null;
	public MusicAdapter.MusicViewHolder currentRecord;
	/**
	 * Handles taps from the music list; each callback also sets musicButton to show whether sound
	 * is on.
	 */
	private MusicAdapter.OnMusicListener recordListener = new MusicAdapter.OnMusicListener() {
		
		@Override
		public void onRecordClick(MusicAdapter.MusicViewHolder recordItem) {
			musicButton.setImageResource(R.drawable.video_music_open_pressed);
			// NONE or STOPPED starts a recording. PAUSED switches the recorder back to the recorded
			// file and moves to PROCESSING. PROCESSING discards progress and starts over.
			switch(recordState) {
			case STATE_NONE:
			case STATE_STOPPED:
				// A stopped recording is treated as a fresh start.
				recordState = STATE_NONE;
				startRecord(recordItem);
				break;
			case STATE_PAUSED:
				// Sets icon 2, the same one shown when a recording reaches totalDuration, and
				// switches the recorder to the recorded file, unmuted.
				currentRecord.recordView.setRecordIcon(2);
				prepareRecorder(false, 16, "/sdcard/record_audio.pcm");
				recordState = STATE_PROCESSING;
				break;
			case STATE_PROCESSING:
				recordState = STATE_NONE;
				// Zeroes recordedTime, so startRecord prepares the recorder again and takes the
				// new item.
				resetRecordState();
				startRecord(recordItem);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPauseClick(MusicAdapter.MusicViewHolder recordItem) {
			pauseRecord(recordItem);
			musicButton.setImageResource(R.drawable.video_music_open_pressed);
		}
		
		@Override
		public void onDefaultMusic() {
			// Switches to the activity's default audio track, unmuted.
			prepareRecorder(false, 16, VideoActivity.DEFAULT_AUDIO);
			musicButton.setImageResource(R.drawable.video_music_open_pressed);
		}

		@Override
		public void onMusicOff() {
			((VideoActivity)activity).recorder.setMuted(true);
			musicButton.setImageResource(R.drawable.video_music_close_pressed);
		}
		
		@Override
		public void onMusicSelected(String path) {
			// A chosen track passes volume argument 48, while the recorded file and the default
			// track pass 16.
			prepareRecorder(false, 48, path);
			musicButton.setImageResource(R.drawable.video_music_open_pressed);
		}

	};
	
	/**
	 * In NONE, which updateRecordProgress sets on every tick, a pause tap stops and finishes the
	 * recording. In PROCESSING it only sets icon 1 and marks PAUSED, so a later record tap loads
	 * the recorded file again. Other states ignore the tap.
	 */
	private void pauseRecord(MusicAdapter.MusicViewHolder recordItem) {
		switch(recordState) {
		case STATE_NONE:
				((VideoActivity)activity).stopRecord();
				((VideoActivity)activity).finishRecord();
				recordItem.recordView.setRecordIcon(0);
				break;
		case STATE_PROCESSING:
			recordItem.recordView.setRecordIcon(1);				
			recordState = STATE_PAUSED;
			break;
		default:
			break;
		}
	}
	
	private final int STATE_NONE = 0;
	private final int STATE_PAUSED = 1;
	private final int STATE_PROCESSING = 2;
	private final int STATE_STOPPED = 3;
	/**
	 * Written from both the UI thread and the timer thread: updateRecordProgress resets it to NONE
	 * on every tick and sets PROCESSING once the full length is reached.
	 */
	private int recordState = STATE_NONE;
    
	/**
	 * Only state 1 of the activity ends the recording. The work runs on the UI thread because it
	 * updates views, and it leaves the recorder muted.
	 */
	public void onRecordStateChanged() {
    	if (((VideoActivity)activity).recordState == 1) {
    		activity.runOnUiThread(new Runnable() {
				
				public void run() {
					((VideoActivity)activity).stopRecord();
					((VideoActivity)activity).finishRecord();
					currentRecord.recordView.setRecordIcon(3);
					((VideoActivity)activity).recorder.setMuted(true);
				}
			});
    	}
    }
    
    private Timer timer;
	private TimerTask timerTask;

	/**
	 * Starts true, so the first selectFilter call shows no filter-name hint; every later call
	 * does.
	 */
	private boolean skipFilterHint = true;

	/**
	 * Creates the timer and its task lazily and runs updateRecordProgress on the timer's thread
	 * every 30 ms, with no initial delay.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
        }
        if (timerTask == null) {
        	timerTask = new TimerTask() {
				
				public void run() {
        			updateRecordProgress();
				}
			};
        }
        timer.schedule(timerTask, 0, 30);
	}

	/**
	 * Cancels and drops both, so the next startTimer builds fresh ones.
	 */
	public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
        	timerTask.cancel();
        	timerTask = null;
        }
	}

	/**
	 * Times in milliseconds: recordedTime is total recorded time, pausedTime the time since
	 * startTime already counted, and frameDelta the time added on the last tick.
	 */
	public int pausedTime, segmentTime, frameDelta, recordedTime;
	public long startTime;
	public int totalDuration;
	
	/**
	 * Runs on the timer thread, hence synchronized and the runOnUiThread calls for every view
	 * update.
	 */
	synchronized private void updateRecordProgress() {
        recordState = STATE_NONE;
        // Elapsed time since startTime minus what was already counted: ticks at 30 and 61 ms add
        // 30 and then 31, so recordedTime grows with wall time from startTime.
        frameDelta = (int) (System.currentTimeMillis() - startTime) - pausedTime;
        recordedTime += frameDelta;
        pausedTime += frameDelta;
        activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// Percent done, for example 1500 of 15000 ms gives 10.
				currentRecord.recordView.setProgress(recordedTime * 100 / totalDuration);
			}
		});
        
        // At full length: stop the timer and the recording, mark PROCESSING, and reload the
        // recorder with the recorded file, unmuted, for playback.
        if (recordedTime >= totalDuration) {
			timer.cancel();
			timerTask.cancel();
			((VideoActivity)activity).stopRecord();
			recordState = STATE_PROCESSING;
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					currentRecord.recordView.setProgressBarVisible(false);
					currentRecord.recordView.setRecordIcon(2);
				}
			});
			((VideoActivity)activity).recorder.reset();
			((VideoActivity)activity).recorder.setMuted(false);
			((VideoActivity)activity).recorder.prepare();
			((VideoActivity)activity).recorder.setAudioSource(16, "/sdcard/record_audio.pcm");
		}		
	}
	
	/**
	 * Zeroing recordedTime marks the next startRecord as a fresh recording.
	 */
	public void resetRecordState() {
		startTime = 0;
		frameDelta = 0;
		pausedTime = 0;
		recordedTime = 0;
		segmentTime = 0;
	}
	
	/**
	 * Applies the filter at position with strength 0.7, marks it in the adapter, shows its name
	 * except on the first call, and scrolls the list to it; position must be a valid filterList
	 * index.
	 */
	public void selectFilter(int position, boolean isFirstIn) {
		config.filterIndex = position;
		filterView.setFilter(filterList.get(position), 0);
		filterView.setStrength(0.7f);
		filterAdapter.setSelectedIndex(position);
		if (!skipFilterHint){
			showHint(filterList.get(position).getName(), 30);
		}
		else {
			skipFilterHint = false;
		}
		scrollToSelectedFilter();
	}
	
	/**
	 * 滚动定位到当前选中的滤镜
	 */
	protected void scrollToSelectedFilter(){
		filterRecycler.scrollToPosition(config.filterIndex);
	}
	
	protected CollageAdapter collageAdapter;
	
	protected RecyclerView collageRecycler;

	/**
	 * Linear search by equals; returns the first matching index, or -1 when none matches.
	 */
	public int indexOfFilter(Filter filter) {
		int count = filterList.size();
		for (int i = 0; i < count; i++) {
			if (filterList.get(i).equals(filter)) {
				return i;
			}
		}
		return -1;
	}
	
	public void showBrightness(float brightness, boolean isFirstIn) {
		// Labels the value centered at zero: brightness 0.5 shows 0, 0.8 shows 30 and 0.2 shows
		// -30.
		int value = (int) (brightness * 100) - 50;
		showStrengthHint(brightness, isFirstIn, activity.getString(R.string.camera_brightness) + ": " + value);
	}
	
	protected FilterStrengthBar leftStrengthBar = null;
	protected FilterStrengthBar rightStrengthBar = null;
	/**
	 * Shows the hint text with the light icon and sets both strength bars to strength; isFirstIn
	 * adds a half-second fade-in. Both hide runnables are re-posted, so each call restarts the
	 * one-second timeout and repeated calls keep the bars on screen.
	 */
	protected void showStrengthHint(float strength, boolean isFirstIn, String hint) {
		progressText.setTextSize(30);
		progressText.setText(hint);
		progressText.setVisibility(View.VISIBLE);
		lightImage.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		leftStrengthBar.setVisibility(View.VISIBLE);
		rightStrengthBar.setVisibility(View.VISIBLE);
		leftStrengthBar.setStrength(strength);
		rightStrengthBar.setStrength(strength);
		if (isFirstIn) {
			Animation animation = new AlphaAnimation(0.1f, 1);
		    animation.setDuration(500); // duration - half a second
		   
		    AnimationSet animationSet = new AnimationSet(true);
		    animationSet.addAnimation(animation);
		    animationSet.setFillEnabled(true);
		   progressText.setAnimation(animationSet);
		    progressLayout.setAnimation(animationSet);
		   rightStrengthBar.setAnimation(animationSet);
		    
		    animationSet.startNow();
		}
		handler.removeCallbacks(hideProgressRunnable);
		handler.postDelayed(hideProgressRunnable, 1000);
		handler.removeCallbacks(hideStrengthRunnable);
		handler.postDelayed(hideStrengthRunnable, 1000);
	}	
	
	/**
	 * Created with the object, so it posts to the looper of the thread that builds this class.
	 */
	protected Handler handler = new Handler();
	protected Runnable hideProgressRunnable;
	protected Runnable hideStrengthRunnable;
	
	public void setPreviewBitmap(Bitmap bitmapPreview) {
		previewImage.setImageBitmap(bitmapPreview);
	}
	
	/**
	 * Collapses the beauty, filter, collage and music panels and the shuffle button, and restores
	 * the closed button icons. showPanel calls it before opening one of them.
	 */
	protected void resetButtons() {
		beautyLevelLayout.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);
		collageRecycler.setVisibility(View.GONE);
		musicRecycler.setVisibility(View.GONE);
		shuffleButton.setVisibility(View.GONE);
		filterButton.setImageResource(R.drawable.camera_filter_btn_selector);
		beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
		if (musicButton != null) {
			if (((VideoActivity)activity).recorder.isMuted()) {
				musicButton.setImageResource(R.drawable.video_music_close_selector);
			}else {
				musicButton.setImageResource(R.drawable.video_music_open_selector);
			}
		}
	}
	
	protected boolean buttonsDisabled;
	
	// mode 0: shuffle button, 1: beauty levels, 2: filter panel, 3: collage list
	protected void showPanel(int mode) {
		switch (mode) {
		case 0:
			// Each case acts only while its view is hidden, so asking for an open panel again
			// neither replays the animation nor resets the icons.
			if (shuffleButton.getVisibility() != View.VISIBLE) {
				resetButtons();
				shuffleButton.setVisibility(View.VISIBLE);
				shuffleButton.startAnimation(pushInAnimation);
			}
			break;
		case 1:
			if (beautyLevelLayout.getVisibility() != View.VISIBLE) {
				resetButtons();
				beautyLevelLayout.setVisibility(View.VISIBLE);
				beautyLevelLayout.startAnimation(pushInAnimation);
			}
			break;
		case 2:
			if (filterPanel.getVisibility() != View.VISIBLE) {
				resetButtons();
				filterPanel.setVisibility(View.VISIBLE);
				filterPanel.startAnimation(pushInAnimation);
			}
			break;
		case 3:
			if (collageRecycler.getVisibility() != View.VISIBLE) {
				resetButtons();
				collageRecycler.setVisibility(View.VISIBLE);
				collageRecycler.startAnimation(pushInAnimation);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears buttonsDisabled and re-enables the three panel buttons and the capture button;
	 * disableButtons does the reverse.
	 */
	public void enableButtons() {
		buttonsDisabled = false;
		beautyButton.setEnabled(true);
		shuffleButton.setEnabled(true);
		filterButton.setEnabled(true);
		captureButton.setEnabled(true);
	}
	
	public void disableButtons() {
		buttonsDisabled = true;
		shuffleButton.setEnabled(false);
		filterButton.setEnabled(false);
		beautyButton.setEnabled(false);	
		captureButton.setEnabled(false);
	}
	
	// text hint that fades in and hides again after a second
	protected void showHint(String hint, int textSize) {
		progressText.setTextSize(textSize);
		progressText.setText(hint);
		progressText.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		lightImage.setVisibility(View.GONE);
		Animation animation = new AlphaAnimation(0.1f, 1);
	    animation.setDuration(500); // duration - half a second
	    
	    AnimationSet animationSet = new AnimationSet(true);
	    animationSet.addAnimation(animation);
	    animationSet.setFillEnabled(true);
	    progressLayout.setAnimation(animationSet);
	    
	    animationSet.startNow();
	    // Removing the pending hide first restarts the one-second timeout, so a new hint is not
	    // cut short by an earlier one.
	    handler.removeCallbacks(hideProgressRunnable);
	    handler.postDelayed(hideProgressRunnable, 1000);
	}

	/**
	 * Next index with wrap-around: with length 5, index 3 gives 4 and index 4 gives 0.
	 */
	protected int nextIndex(int index, int length) {
		return index == length - 1 ? 0 : index + 1;
	}
	
	/**
	 * Only the beauty and filter panels count; the shuffle button and the collage and music lists
	 * do not.
	 */
	public boolean isPanelShowing() {
		return beautyLevelLayout.getVisibility() == View.VISIBLE || filterPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Swaps any open panel for the shuffle button, and does nothing when the shuffle button is
	 * already visible.
	 */
	public void hidePanels() {
		showPanel(0);
	}

	public void showFilterPanel() {
		showPanel(2);
		// Set after showPanel, because the resetButtons call inside it restores the closed icon.
		filterButton.setImageResource(R.drawable.camera_filter_pressed);
		scrollToSelectedFilter();
	}

	/**
	 * Blur and vignette, on every capture screen: a tap flips the switch kept in BeautyPreferences,
	 * shows it on the preview and the button, and says what it did.
	 */
	protected View.OnClickListener effectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stats event name; it stays null for other views, so nothing is logged for them.
			String id = null;
			switch (v.getId()) {
			case R.id.ctvignette:
				filterView.getVignette();
				// The stored switch is read before it is flipped, so the preview and button get
				// the new state and the write below stores it.
				if(!effectSettings.isVignetteEnabled()) {
					String str = activity.getResources().getString(R.string.vignette_hint_open);
					showHint(str, 25);
					filterView.setVignette(1.0f);
					vignetteButton.setImageResource(R.drawable.vignette_pressed);
				}else {
					String str = activity.getResources().getString(R.string.vignette_hint_close);
					showHint(str, 25);
					filterView.setVignette(0f);
					vignetteButton.setImageResource(R.drawable.shade_corner_selector);
				}

				// Written after the view update, as the negation of the value read above.
				effectSettings.setVignetteEnabled(!effectSettings.isVignetteEnabled());

				id = "camera_click_vignette";
				break;

			case R.id.ctblur:
				filterView.getBlur();
				if (!effectSettings.isBlurEnabled()) {
					String blurOpen = activity.getResources().getString(R.string.blur_hint_open);
					showHint(blurOpen, 25);
					filterView.setBlur(1);

					blurButton.setImageResource(R.drawable.blur_pressed);
				} else {
					filterView.setBlur(0);

					blurButton.setImageResource(R.drawable.blur_selector);

					String blurClose = activity.getResources().getString(R.string.blur_hint_close);
					showHint(blurClose, 25);
				}

				effectSettings.setBlurEnabled(!effectSettings.isBlurEnabled());

				id = "camera_click_blur";
				break;

			default:
				break;
			}

			if (id != null) {
				StatsTracker.onEvent(config.pageName, id);
			}
		}
	};

	/**
	 * Handles beauty, filter and shuffle taps: beauty and filter toggle their panel, and shuffle
	 * applies a random filter.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String event = null;
			switch (v.getId()) {
			case R.id.ctpercent:
				if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
					showPanel(0);
				}
				else {
					showHint(activity.getResources().getString(R.string.makeup_level_hint) + (beautyLevel + 1), 20);
					showPanel(1);
					// Set after showPanel, whose resetButtons sets the closed icon for this level.
					beautyButton.setImageResource(beautyLevelOpenIcons[beautyLevel]);
				}
				event = "camera_click_beautify";
				break;
			case R.id.ctfilter:
				if (filterPanel.getVisibility() == View.VISIBLE) {
					showPanel(0);
				}
				else {
					showPanel(2);
					filterButton.setImageResource(R.drawable.camera_filter_pressed);
				}
				event = "camera_click_filter";
				break;
			case R.id.ctshuffle:
				//Hide filter panel when shuffle starts.
				Random random = new Random();
				// Any index from 0 to size minus 1, the current filter included.
				int i = random.nextInt(filterList.size());
				selectFilter(i, false);
				if (filterPanel.getVisibility() == View.VISIBLE) {
					showPanel(0);
				}
				event = "camera_click_shuffle";
				break;
			default:
				break;
			}
			
			if(event != null){
				StatsTracker.onEvent(config.appContext, event);
			}
		}
	};
}
