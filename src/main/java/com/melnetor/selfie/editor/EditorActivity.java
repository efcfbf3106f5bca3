/*
 * Edits one image passed as the intent's data: it builds a scrolling list of filters, renders the
 * chosen filter into a FilterView, and lets the user pick filters by tapping or swiping, set their
 * strength with a seek bar, toggle blur and vignette, save, or share. Strengths are kept per
 * filter in filterLevels, indexed by item id. currentFilterIndex tells the seek bar callbacks
 * which slot to write, and -100 means the bar is hidden and edits are ignored. Saving writes and
 * registers the file, then shows a toast whose hider finishes the activity and returns the photo
 * info to the caller. Sharing saves a copy first, then hands it to ShareHelper.
 */
package com.melnetor.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterData;
import com.melnetor.filter.FilterInitializer;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.stats.StatsTracker;
import com.melnetor.util.AppUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.DimenUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.StorageUtils;
import com.melnetor.util.ToastUtil;
import com.taspro.lex.Lex;
import com.ufotosoft.share.helper.ShareHelper;
import com.ufotosoft.share.module.ShareItem;
import com.ufotosoft.share.ui.adapter.ShareAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		TouchEditorControlView.TouchEditorControlListener{
	
	/**
	 * Static, so it is shared by every instance; the show methods remove a pending hider before
	 * posting it again, which restarts the one-second timer instead of queuing a second one.
	 */
	private static Handler mainHandler = new Handler();
	
	private Runnable saveToastHider;
	private Runnable progressHider;

	/** 保存图片后的路径 **/
	private String savedImagePath = null;
	private GalleryUtil.PhotoInfo savedPhotoInfo = null;
	private boolean hasSaved = false;
	
	/** 滤镜处理的imageview **/
	private FilterView filterView = null;
	/**
	 * Strength from 0 to 100 for each filter, indexed by item id; it starts at 70, matching the
	 * 0.7 strength set in initViews.
	 */
	private int[] filterLevels;
	/** 原始图片 **/
	private Uri inputUri = null;
	private HorizontalScrollView filterScroll;
	/** 滤镜列表 **/
	private LinearLayout filterListLayout = null;
	private ArrayList<FilterListItemView> filterItems = new ArrayList<FilterListItemView>();
	private FilterListItemView selectedItem = null;
	private ImageView vignetteImage = null;
	private ImageView blurImage = null;
	private ImageView cancelImage = null;
	private ImageView shareImage = null;
	private ImageView saveImage = null;
	private SeekBar strengthSeekBar = null;
	/**
	 * Holds the id of the slot the seek bar edits, or -100 when the bar is hidden.
	 */
	private int currentFilterIndex = 0;
	private boolean vignetteOn = false;
	private boolean blurOn = false;
	private String sharePath = null;
	private ShareHelper shareHelper = null;
	private PopupWindow sharePopup;
	
	private TextView saveToastText = null;
	
	/**
	 * Set when a save starts and never cleared here; after it is set, onClick ignores every later
	 * tap until the toast hider finishes the activity.
	 */
	private boolean saving = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Lex.init(this);
		setContentView(R.layout.activity_edit);

		// Without a data URI the activity finishes before initViews runs, so no views are bound;
		// finishing inside onCreate also skips onResume.
		inputUri = getIntent().getData();
		if (inputUri == null) {
			ToastUtil.show(this, R.string.invalid_file);
			finish();
			return;
		}

		initViews();
	}
	
	/**
	 * 初始化UI
	 */
	private void initViews() {
		filterScroll = (HorizontalScrollView)findViewById(R.id.edit_filter_scroll);
		filterListLayout = (LinearLayout) findViewById(R.id.edit_filter_list_layout);

		// This must run before the lines below, which size filterLevels from filterItems and read
		// selectedItem.
		setupFilterList();
		
		filterLevels = new int[filterItems.size()];
		for(int i = 0; i < filterLevels.length; i++){
			filterLevels[i] = 70;
		}

		filterView = (FilterView) findViewById(R.id.edit_filter_view);
		filterView.setFilter(selectedItem.getFilter());
		filterView.setStrength(0.7f);

		// Only the image loading is passed to runAsync; the views below are bound right away.
		MarketUtil.runAsync(this, new Runnable() {

			@Override
			public void run() {
				loadInputImage();
			}
		}, handler);

		vignetteImage = (ImageView) findViewById(R.id.edit_vignette_image);
		blurImage = (ImageView) findViewById(R.id.edit_blur_image);
		vignetteImage.setOnClickListener(this);
		blurImage.setOnClickListener(this);
		
		cancelImage = (ImageView) findViewById(R.id.edit_cancel_image);
		shareImage = (ImageView) findViewById(R.id.edit_share_image);
		saveImage = (ImageView) findViewById(R.id.edit_save_image);
		cancelImage.setOnClickListener(this);
		saveImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		strengthSeekBar = (SeekBar) findViewById(R.id.edit_seekbar);
		strengthSeekBar.setOnSeekBarChangeListener(this);
		
		((TextView)findViewById(R.id.edit_progress_text)).setTextSize(30);
		saveToastText = (TextView)findViewById(R.id.edit_save_toast_text);
		// Hides the toast and slides it 100dp down while fading it over 150 ms, then ends the
		// activity, so a finished save always closes the editor.
		saveToastHider = new Runnable(){
			@Override
			public void run() {
				findViewById(R.id.edit_save_toast_text).setVisibility(View.GONE);
				
				int top = DimenUtil.dpToPx(EditorActivity.this, 100);
				TranslateAnimation la = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,  0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, top);
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		        final long duration= 150;
		        la.setDuration(duration);
		        aa.setDuration(duration);
		        AnimationSet as = new AnimationSet(true);
		        as.addAnimation(la);
		        as.addAnimation(aa);
		        as.setFillEnabled(true);
		        findViewById(R.id.edit_save_toast_text).setAnimation(as);
		        as.startNow();//这里开始应用动画
				finish();
			}
		};
		// Fades the progress label out over 500 ms.
		progressHider = new Runnable(){
			@Override
			public void run() {
				findViewById(R.id.edit_progress_text).setVisibility(View.GONE);
		        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		        final long duration= 500;
		        aa.setDuration(duration);
		        AnimationSet as = new AnimationSet(true);
		        as.addAnimation(aa);
		        as.setFillEnabled(true);
		        findViewById(R.id.edit_progress_text).setAnimation(as);
		        as.startNow();//这里开始应用动画
			}
		};
		
		((TouchEditorControlView)findViewById(R.id.edit_touch_controller)).setTouchEditorControlListener(this);
		
		BeautyUtil.beautifyUnInit();
		BeautyUtil.beautifySetIsEditor(true);
	}

	private void setupFilterList() {
		
		View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the last item (id -1) always take this branch, so it is re-applied even
				// when already selected; a second tap on any other selected item toggles the
				// strength bar instead.
				if(v.getId() == -1 || selectedItem.getId() != v.getId()){ //a new filter selected
					selectedItem.hideSelection();
					
					selectedItem = (FilterListItemView)v;
					// Hiding the bar first sets currentFilterIndex to -100, so the seek bar cannot
					// write into the old filter's slot while the filter changes.
					showStrengthBar(-100);
					filterView.setFilter(selectedItem.getFilter());
					
					currentFilterIndex = v.getId();
					
					if(selectedItem.getId() != -1){
						selectedItem.showSelection();
						applyFilterLevel(currentFilterIndex);
					}else{
						selectedItem.showSelectionWithoutLevel();
						showStrengthBar(-100);
					}
					
					showProgressText(selectedItem.getFilterName());

					HashMap<String, String> data = new HashMap<String, String>();
					data.put("filter_name", selectedItem.getFilterName());
					StatsTracker.onEvent(config.appContext, "editor_event", data);
				}else{
					if(strengthSeekBar.getVisibility() == View.GONE){
						showStrengthBar(v.getId());
					}else{
						showStrengthBar(-100);
					}
				}

			}
		};

		// Categories are flattened in order, so ids follow the order of categories and then the
		// order of filters within each category.
		List<FilterData> allFilters = new ArrayList<FilterData>();
		for (int i = 0; i < FilterInitializer.getCategories().length; i++) {
			allFilters.addAll(FilterInitializer.getCategories()[i].getFilters());
		}
		int i;
		// Every filter except the last gets its list index as its id, so the id also indexes
		// filterItems and filterLevels. At least one filter must exist, because the last one is
		// read below without a check.
		for (i = 0; i < allFilters.size()-1; i++) {
			FilterData filter = allFilters.get(i);
			FilterListItemView item = new EditorFilterItemView(this);
			item.setFilterThumb(filter.getThumb());
			item.setFilterName(filter.getName());
			item.setFilter(filter);
			item.setId(i);
			filterItems.add(item);
			filterListLayout.addView(item);
			
			item.setOnClickListener(itemClickListener);
		}
		
		// the last filter gets id -1 and has no strength level
		FilterData filter = allFilters.get(i);
		FilterListItemView item = new EditorFilterItemView(this);
		item.setFilterThumb(filter.getThumb());
		item.setFilterName(filter.getName());
		item.setFilter(filter);
		item.setId(-1);
		filterItems.add(item);
		filterListLayout.addView(item);

		item.setOnClickListener(itemClickListener);
		
		// The first item, id 0, starts selected, matching the filter set in initViews.
		selectedItem = filterItems.get(0);
		selectedItem.showSelection();
	}

	/**
	 * 加载原始图片
	 * 
	 * @return true:成功，false:失败
	 */
	private boolean loadInputImage() {
		
		if (inputUri == null) {
			return false;
		}
		
		filterView.setImageUri(inputUri);
		filterView.setBeauty(0.5f);
		
		return true;
	}

	@Override
	protected void onDestroy() {
		// The share popup is dismissed so its window does not outlive the activity.
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		
		filterView.onActivityResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		filterView.onActivityPause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		
		if(saving) return;
		
		HashMap<String, String> eventData = new HashMap<String, String>();
		switch(v.getId()){
			case R.id.edit_cancel_image:
				finish();
				break;
			case R.id.edit_share_image:
				toggleSharePopup();
				break;
			case R.id.edit_save_image:
				// The flag is set before the async work starts, so a second tap on save cannot
				// start a second write.
				saving = true;
				MarketUtil.runAsync(this, new Runnable() {

					@Override
					public void run() {
						long dateTaken = System.currentTimeMillis();
						if (filterView.hasImage()) {
							StorageUtils.prepareDirectory();
							savedImagePath = FileNameUtil.getImagePath(dateTaken);
							Point size = filterView.saveTo(savedImagePath,getPreviewBitmap());

							int degree = ExifUtil.getDegree(savedImagePath);
							Uri imgUri = StorageUtils.insertImage(savedImagePath, dateTaken, degree, size.x * size.y, null,
									getContentResolver());
							sendBroadcast(new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
									imgUri));
							savedPhotoInfo = new GalleryUtil.PhotoInfo();
							// The date is stored in seconds; for example, 5,999 ms becomes 5 s.
							savedPhotoInfo.date = dateTaken / 1000;
							savedPhotoInfo.path = savedImagePath;
							savedPhotoInfo.type = 233;
							hasSaved = true;
						}
						// Whether or not an image was saved, the toast is shown, and its hider
						// then finishes the activity.
						handler.post(new Runnable(){
							@Override
							public void run() {
								showSaveToast();
							}
						});
					}
				}, handler);
				break;
			case R.id.edit_blur_image:
				if(!blurOn){
					blurImage.setImageDrawable(getResources().getDrawable(R.drawable.blur_pressed));
					filterView.setBlur(1.0f);
					showProgressText(getResources().getString(R.string.blur));
					blurOn = true;
					eventData.put("blur_event", "on");
				}else{
					blurImage.setImageDrawable(getResources().getDrawable(R.drawable.blur_selector));
					filterView.setBlur(0f);
					blurOn = false;
					eventData.put("blur_event", "off");
				}
				showStrengthBar(-100);
				break;
			case R.id.edit_vignette_image:
				if(!vignetteOn){
					vignetteImage.setImageDrawable(getResources().getDrawable(R.drawable.vignette_pressed));
					filterView.setVignette(1.0f);
					showProgressText(getResources().getString(R.string.vignette));
					vignetteOn = true;
					eventData.put("vignette_event", "on");
				}else{
					vignetteImage.setImageDrawable(getResources().getDrawable(R.drawable.vignette_selector));
					filterView.setVignette(0f);
					vignetteOn = false;
					eventData.put("vignette_event", "off");
				}
				showStrengthBar(-100);
				break;
		}
		// An event is sent for every accepted click; for cancel, share and save the map is empty.
		StatsTracker.onEvent(config.appContext, "editor_event", eventData);
	}

	private Bitmap getPreviewBitmap() {
		return null;
	}	
	
	/**
	 * Slides the toast up from 100dp below while fading it from 0.1 to 1 over 150 ms, then
	 * schedules saveToastHider one second later.
	 */
	private void showSaveToast(){
		saveToastText.setVisibility(View.VISIBLE);
		
		int top = DimenUtil.dpToPx(EditorActivity.this, 100);
		TranslateAnimation la = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,  0.0f, Animation.ABSOLUTE, top, Animation.ABSOLUTE, 0.0f);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        final long duration= 150;
        la.setDuration(duration);
        aa.setDuration(duration);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(la);
        as.addAnimation(aa);
        as.setFillEnabled(true);
        saveToastText.setAnimation(as);
        as.startNow();//这里开始应用动画
        
        mainHandler.removeCallbacks(saveToastHider);
        mainHandler.postDelayed(saveToastHider, 1000);
	}
	
	/**
	 * Fades the label in over 500 ms and hides it again after one second; showing new text
	 * restarts that timer.
	 */
	private void showProgressText(String str){
		TextView view = (TextView)findViewById(R.id.edit_progress_text);
		view.setText(str);
		view.setVisibility(View.VISIBLE);
		view.setTextSize(30);
		
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        final long duration= 500;
        aa.setDuration(duration);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(aa);
        as.setFillEnabled(true);
        findViewById(R.id.edit_progress_text).setAnimation(as);
        as.startNow();//这里开始应用动画
        
        mainHandler.removeCallbacks(progressHider);
        mainHandler.postDelayed(progressHider, 1000);
	}

	/**
	 * Setting currentFilterIndex here also controls onProgressChanged: -100 hides the bar and
	 * makes later progress changes ignored.
	 */
	private void showStrengthBar(int selectedItemId) {
		currentFilterIndex = selectedItemId;
		
		if(currentFilterIndex == -100){
			strengthSeekBar.setVisibility(View.GONE);
		}else{

			strengthSeekBar.setVisibility(View.VISIBLE);
			applyFilterLevel(selectedItemId);
		}
	}
	
	private void applyFilterLevel(int itemId){
		// The index is set before setProgress, because a changed progress fires onProgressChanged,
		// which writes filterLevels and the strength for this same slot.
		currentFilterIndex = itemId;
		strengthSeekBar.setProgress(filterLevels[currentFilterIndex]);
		
		HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("filter_level", "" + filterLevels[currentFilterIndex]);
		StatsTracker.onEvent(config.appContext, "editor_event", eventData);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress changes are ignored while the bar is hidden, which protects filterLevels from
		// the -100 index.
		if(currentFilterIndex == -100) return;
		((TextView)findViewById(R.id.edit_progress_text)).setText(progress + "%");
	
		filterLevels[currentFilterIndex] = progress;
		// The percentage is mapped to a strength of 0 to 1; for example, 45 becomes 0.45.
		filterView.setStrength((float) progress / 100);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		findViewById(R.id.edit_progress_text).setVisibility(View.VISIBLE);
		
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        final long duration= 500;
        aa.setDuration(duration);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(aa);
        as.setFillEnabled(true);
        findViewById(R.id.edit_progress_text).setAnimation(as);
        as.startNow();//这里开始应用动画
        
        // The pending hider is cancelled, so the label stays visible for the whole drag.
        mainHandler.removeCallbacks(progressHider);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mainHandler.removeCallbacks(progressHider);
        // When the drag ends, the label is hidden at once rather than after the usual one-second
        // delay.
        mainHandler.post(progressHider);
	}
	
	
	@Override
	public void finish() {
		// Only the save button sets hasSaved; an image saved for sharing is not returned to the
		// caller.
		if(hasSaved){
			Intent i = new Intent();
			i.putExtra("savePathResult", savedPhotoInfo);
			setResult(RESULT_OK, i);
		}
		
		super.finish();
	}

	/**
	 * 分享控制
	 */
	private void toggleSharePopup() {
		// A new popup is inflated each time it is shown; a second tap closes an open one.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		} else {
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_photopreview_share, null);
			setupShareGrid(popupView);
			sharePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
			sharePopup.setOutsideTouchable(true);
			View bottomBar = findViewById(R.id.edit_bottom_layout);
			// The popup is anchored to the bottom, raised by the bottom bar's height plus one
			// pixel so it sits above the bar.
			sharePopup.showAtLocation((View) findViewById(R.id.edit_filter_view_layout), Gravity.BOTTOM, 0, bottomBar.getHeight() + 1);
		}
	}
	
	/**
	 * 初始化分享的gridview
	 * 
	 * @param popupView
	 */
	private void setupShareGrid(View popupView) {
		final ShareAdapter shareAdapter = new ShareAdapter(EditorActivity.this);
		shareAdapter.setShowAll(false);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
				// With no network, nothing is saved and no share starts.
				if (!AppUtil.isNetworkAvailable(EditorActivity.this)) {
					ToastUtil.show(EditorActivity.this, R.string.common_network_error);
					return;
				}
				MarketUtil.runAsync(EditorActivity.this, new Runnable() {
					
					@Override
					public void run() {
						long dateTaken = System.currentTimeMillis();
						if (filterView.hasImage()) {
							StorageUtils.prepareDirectory();
							savedImagePath = FileNameUtil.getImagePath(dateTaken);
							Point size = filterView.saveTo(savedImagePath,getPreviewBitmap());

							int degree = ExifUtil.getDegree(savedImagePath);
							Uri imgUri = StorageUtils.insertImage(savedImagePath, dateTaken, degree, size.x * size.y, null,
									getContentResolver());
							sendBroadcast(new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
									imgUri));
						} else {
							// The image has not loaded yet, so there is no file to share.
							return;
						}
						// wait until the saved file is on disk
						while(!new File(savedImagePath).exists()){}
						
						sharePath = savedImagePath;
						// inputUri is replaced by the URI of the saved copy, which is passed to
						// ShareHelper.
						inputUri = AppUtil.getImageUri(EditorActivity.this, savedImagePath);
						shareHelper = ShareHelper.create(EditorActivity.this, sharePath, inputUri);
						// The share target is read from the adapter item at the tapped position.
						final int shareId = ((ShareItem) shareAdapter.getItem(index)).getId();
						handler.post(new Runnable() {

							@Override
							public void run() {
								shareHelper.share(shareId);
							}
						});
					}
				}, handler);

			}
		};
		GridView shareGrid = (GridView) popupView.findViewById(R.id.photopreview_gridview);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(listener);
	}

	@Override
	public void onSwipe(int direction) {
		final int count = filterItems.size();
		// Adding count keeps the sum non-negative before the modulo, even for the last item, whose
		// id is -1. With 10 items and direction +1, the last item gives (-1+1+10)%10 = 0, which
		// wraps to the first; with direction -1 it gives 8.
		int index = (selectedItem.getId() + direction + count) % count;
		
		// The last item has no level and hides the bar; others load their own level.
		if(index == count-1){
			showStrengthBar(-100);
		}else{
			applyFilterLevel(index);
		}
		
		selectedItem.hideSelection();
		selectedItem = filterItems.get(index);
		if(index != count-1){
			selectedItem.showSelection();
		}else{
			selectedItem.showSelectionWithoutLevel();
		}

		filterView.setFilter(selectedItem.getFilter());
		
		showProgressText(selectedItem.getFilterName());
		// The strength is set directly. For the last item no code here writes its slot, so it
		// stays at 70, which gives 0.7.
		filterView.setStrength((float)filterLevels[index] / 100);
		
		// For example, index 7 scrolls by 4 items of 70dp, which keeps three items to the left of
		// the selection; the 100 ms delay pushes the scroll past the current layout pass.
		final int scroll = index > 3 ? index - 3 : 0;//目标位置左侧只保留3个窗口
		mainHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				filterScroll.scrollTo(scroll * DimenUtil.dpToPx(EditorActivity.this, 70), 0);
			}}
			, 100);
	}
	
}
