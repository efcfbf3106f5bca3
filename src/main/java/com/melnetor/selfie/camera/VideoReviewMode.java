/*
 * Drives the review screen after a video is recorded: it rebuilds the inherited controls with a
 * filter button, a music button, a done button, and top back and share buttons. Done and share
 * hand a save task to MarketUtil and set the result as the VideoView's save listener. That task
 * stops recording, writes a timestamped .mp4 under the app save path, adds it to the MediaStore,
 * and opens the share screen. showPanel opens one inherited panel by index and animates it in.
 */
package com.melnetor.selfie.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.capture.CaptureControls;
import com.melnetor.selfie.editor.VideoActivity;
import com.melnetor.util.Logger2;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.StorageUtils;
import com.melnetor.util.ToastUtil;
import com.ufotosoft.share.ui.activity.ShareActivity;
import com.ufotosoft.video.VideoView;

import java.io.File;

public class VideoReviewMode extends CaptureControls implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    public ImageView shareButton;

    VideoView videoView = null;
    /**
     * Set afresh by prepareVideoValues for each save; videoUri comes from the MediaStore insert,
     * or from the file when the insert throws.
     */
    private String videoPath = null;
    private Uri videoUri;
    private ContentValues videoValues = null;

    public VideoReviewMode(Activity activity, FilterView camView) {
        super(activity, camView);
        // The same view as camView, so the FilterView passed in must be a VideoView or this cast
        // throws.
        videoView = (VideoView)camView;
    }

    @Override
    protected void initViews(){
        super.initViews();

        // Clears the inherited right-side buttons before inflating this mode's set.
        rightLayout.removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.view_mode_vidreview_right_btn, rightLayout);

        //Filter
        filterButton = (ImageView)rightLayout.findViewById(R.id.ctfilter);
        // The filter button goes to the inherited listener, as blur and vignette go to the inherited
        // effectListener. The other buttons are handled in onClick below.
        filterButton.setOnClickListener(clickListener);
        //Music
        musicButton = (ImageView) rightLayout.findViewById(R.id.tb_audio);
        musicButton.setOnClickListener(this);

        // The capture button becomes the done button and is handled in onClick.
        captureButton.setImageResource(R.drawable.pre_editor_done_selector);
        captureButton.setOnClickListener(this);

        LayoutInflater.from(activity).inflate(R.layout.view_mode_normal_top, topContainer);
        topContainer.findViewById(R.id.back_image).setOnClickListener(this);

        shareButton = (ImageView)topContainer.findViewById(R.id.share_image);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void refreshFilterStates() {
        super.refreshFilterStates();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_image:
            case R.id.takePic:
                // Save the video, then open the share screen.
                VideoView.SaveProgressListener progress = MarketUtil.createSaveListener(activity, new Runnable() {
                    public void run() {
                        onRecordStateChanged();
                        // Sharing follows only a successful save.
                        if (saveVideo()) {
                            shareVideo(videoUri, videoPath);
                        }
                    }
                }, ((BaseActivity)activity).handler);
                videoView.setSaveProgressListener(progress);
                break;

            case R.id.tb_audio:
                // Toggles the music list: when it is showing, the button switches to panel 0;
                // otherwise it opens panel 4, the music list.
                if (musicRecycler.getVisibility() == View.VISIBLE) {
                    showPanel(0);
                } else {
                    showPanel(4);
                }
                break;

            case R.id.back_image:
                activity.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Stops recording and saves it under a new timestamped path. Returns true only when saveTo
     * succeeds, even if the MediaStore insert then fails and videoUri names the file.
     */
    private boolean saveVideo() {

        videoView.stopRecord();

            // An empty recording returns before a path is made, so videoPath and videoUri keep
            // their earlier values.
            if (videoView.isRecordEmpty()) {
                return false;
            }

            // Builds a fresh path and values for each save, so two saves share a name only within
            // the same millisecond.
            prepareVideoValues();
            boolean saved = videoView.saveTo(this.videoPath);
            if(saved){
                insertIntoMediaStore();

                return true;
            }else{
                // After a failed save, the partial file is deleted only if it holds bytes, and any
                // error while deleting is ignored.
                File invalidVidFile = new File(this.videoPath);
                try{
                    if(invalidVidFile.length()!=0)
                        invalidVidFile.delete();
                }catch(Exception e){}

            }
        return false;
    }

    private void prepareVideoValues(){
        // One timestamp both names the file and sets DATE_TAKEN; for example, 1234 gives
        // VID_1234.mp4 under StorageUtils.savePath.
        long currentTime = System.currentTimeMillis();
        String title = "VID_" + currentTime;
        String displayName = title + ".mp4";
        StorageUtils.ensureSavePath();
        this.videoPath = StorageUtils.savePath + "/" + displayName;
        this.videoValues = new ContentValues(7);
        this.videoValues.put(Video.Media.TITLE, title);
        this.videoValues.put(Video.Media.DISPLAY_NAME, displayName);
        this.videoValues.put(Video.Media.DATE_TAKEN, currentTime);
        this.videoValues.put(Video.Media.MIME_TYPE, "video/mp4");
        this.videoValues.put(Video.Media.DATA, this.videoPath);
        // Stored as width x height from the VideoView, for example 720x1280.
        this.videoValues.put("resolution", "" + this.videoView.getImageWidth() + "x" + this.videoView.getImageHeight());
    }

    private void insertIntoMediaStore(){
        // Size and duration are added only now, after saveTo has written the file.
        Uri videoTable = Uri.parse("content://media/external/video/media");
        File f = new File(this.videoPath);
        videoValues.put(Video.Media.SIZE, f.length());
        long duration = this.videoView.getDuration();
        videoValues.put(Video.Media.DURATION, duration);
        try {
            // If the insert throws, the saved file is shared by its own Uri.
            this.videoUri = activity.getContentResolver().insert(videoTable, videoValues);
            activity.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", this.videoUri));
        } catch (Exception e) {
            // Falls back to a file Uri so that the share screen still gets data.
            this.videoUri = Uri.fromFile(f);
        } finally {
            Logger2.log("VideoReviewMode", "Current video URI: " + this.videoUri);
        }
        // These values are rebuilt for each save by prepareVideoValues.
        this.videoValues = null;
    }

    /**
     * Opens the share screen with request code 233, passing the Uri as data and the file path as
     * the shareImagePath extra; if no activity is found, the exception message is shown as a
     * toast.
     */
    private void shareVideo(Uri videoUri, String videoPath){
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.setDataAndType(videoUri, "video/mp4");
        intent.putExtra("shareImagePath", videoPath);
        try {
            activity.startActivityForResult(intent, 233);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, e.getMessage());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Each index opens one panel if it is hidden, after resetButtons: 0 shuffle button, 1 beauty
     * level, 2 filter panel, 3 collage list, 4 music list; a panel already showing, or any other
     * index, does nothing.
     */
    @Override
    protected void showPanel(int tabIndex) {
        switch (tabIndex) {
            case 0:
                if (shuffleButton.getVisibility() != View.VISIBLE) {
                    resetButtons();
                    shuffleButton.setVisibility(View.VISIBLE);
                    animateIn(shuffleButton);
                }
                break;

            case 1:
                if (beautyLevelLayout.getVisibility() != View.VISIBLE) {
                    resetButtons();
                    beautyLevelLayout.setVisibility(View.VISIBLE);
                    animateIn(beautyLevelLayout);
                }
                break;

            case 2:
                if (filterPanel.getVisibility() != View.VISIBLE) {
                    resetButtons();
                    filterPanel.setVisibility(View.VISIBLE);
                    animateIn(filterPanel);
                }
                break;

            case 3:
                if (collageRecycler.getVisibility() != View.VISIBLE) {
                    resetButtons();
                    collageRecycler.setVisibility(View.VISIBLE);
                    animateIn(collageRecycler);
                }
                break;

            case 4:
                if (musicRecycler.getVisibility() != View.VISIBLE) {
                    resetButtons();
                    musicRecycler.setVisibility(View.VISIBLE);
                    // Requires the activity to be a VideoActivity; the music button icon is chosen
                    // from the music controller's on state.
                    if (((VideoActivity) activity).musicController.isMusicOn()) {
                        musicButton.setImageResource(R.drawable.video_music_close_pressed);
                    } else {
                        musicButton.setImageResource(R.drawable.video_music_open_pressed);
                    }

                    animateIn(musicRecycler);
                }
                break;
        }
    }

    private void animateIn(View view) {
        // Slides the view up from one view height below its place while fading it from transparent
        // to opaque over 300 ms; a view with height 0 only fades.
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, view.getHeight(), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1)).setDuration(300).start();
    }
}
