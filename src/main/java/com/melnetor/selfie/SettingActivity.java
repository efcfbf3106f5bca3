/*
 * Settings screen with six rows, each driven by a touch listener. The rows toggle the
 * save-original and watermark flags in AppConfig, open Umeng feedback, check for updates through
 * Umeng, open the app market, or start model search. On create it shows a new-version marker when
 * AppConfig.updateResponse reports one. It also shows an unread-reply marker, cached as
 * "dev_reply" in the "umeng_fb" preferences and synced from the server when unset and online. The
 * update dialog takes its text from config.updateResponse and is rebuilt before each show. Ad slot
 * 179 is loaded in onCreate and released in onDestroy.
 */
package com.melnetor.selfie;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.ads.AdsManager;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.VersionUtil;
import com.ufotosoft.activities.modelsearch.GlobalModelSearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private final String tag = "SettingActivity";

    private View rootView;
    private Dialog updateDialog;
    private ImageView newCheckImage;
    private ImageView saveImageNext;
    private ImageView watermarkImageNext;
    // umeng feedback
    private FeedbackAgent feedbackAgent;
    private SharedPreferences feedbackPrefs;
    private SharedPreferences.Editor feedbackPrefsEditor;
    private ImageView feedbackNewCheckImage;
    NativeAdsView nativeAdsView;
    /**
     * These are indexed by row position 0–5 in the order of the three id arrays below, and that
     * position picks the row's action in createItemTouchListener.
     */
    private RelativeLayout[] settingItemLayouts = new RelativeLayout[6];
    private ImageView[] settingItemIcons = new ImageView[6];
    private TextView[] settingItemTexts = new TextView[6];

    /**
     * The order must be the same in all three arrays; index i in each refers to the same row.
     */
    private int[] itemTextIds   = { R.id.save_image_txt, R.id.watermark_txt, R.id.feed_back_txt, R.id.check_version_txt, R.id.love_me_txt, R.id.model_search_txt};
    private int[] itemLayoutIds = { R.id.save_image_rl, R.id.watermark_rl, R.id.feed_back_rl, R.id.check_version_rl,  R.id.love_me_rl, R.id.model_search_rl};
    private int[] itemIconIds   = { R.id.save_image, R.id.watermark_image, R.id.feed_back_image, R.id.check_image, R.id.love_me_image, R.id.model_search_image};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = getLayoutInflater().inflate(R.layout.setting_activity, null);
        setContentView(rootView);
        findViewById( R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
            }
        });

        newCheckImage = (ImageView) findViewById(R.id.new_check_image);
        newCheckImage.setVisibility(View.GONE);
        TextView versionTxt = (TextView) findViewById(R.id.set_version_txt);
        versionTxt.setText(getString(R.string.update_version)+"  "+VersionUtil.getVersionName(this));
        saveImageNext = (ImageView) findViewById(R.id.save_image_next);
        // The switch images show the stored flags; the touch handler updates them after each
        // toggle.
        saveImageNext.setImageResource(config.isSaveOriginImage() ? R.drawable.setting_on : R.drawable.setting_off);
        // Tablets hide the save, watermark and version rows. Outside the China version, the
        // version row is hidden as well.
        if(DeviceUtil.isTablet(this)){
            findViewById(R.id.save_image_rl).setVisibility(View.GONE);
            findViewById(R.id.watermark_rl).setVisibility(View.GONE);
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }
        if(!DeviceUtil.isChinaVersion(this)) {
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }
        watermarkImageNext = (ImageView) findViewById(R.id.watermark_image_next);
        watermarkImageNext.setImageResource(config.isWatermarkEnabled() ? R.drawable.setting_on:R.drawable.setting_off);


        for (int i = 0; i < settingItemLayouts.length; i++) {
            settingItemLayouts[i] = (RelativeLayout) findViewById(itemLayoutIds[i]);
            settingItemIcons[i] = (ImageView) findViewById(itemIconIds[i]);
            settingItemTexts[i] = (TextView) findViewById(itemTextIds[i]);
            // Each row gets its own listener that captures its index, text and icon.
            settingItemLayouts[i].setOnTouchListener(createItemTouchListener(i, settingItemTexts[i], settingItemIcons[i]));
        }

        // whether has new version
        if (config.updateResponse != null && config.updateResponse.hasUpdate) {
            // Shown only when an earlier check in this process stored a response with hasUpdate
            // set.
            newCheckImage.setVisibility(View.VISIBLE);
        }

        // whether has response for feedback from the developer
        boolean isNewReply = false;

        feedbackNewCheckImage = (ImageView) findViewById(R.id.feedback_new_check_image);
        feedbackPrefs = getSharedPreferences("umeng_fb", 0);
        feedbackPrefsEditor = feedbackPrefs.edit();
        // Once the flag is true it stays true until the feedback row is opened, which resets it.
        // The server sync below runs only while the flag is false and a network is connected.
        isNewReply = feedbackPrefs.getBoolean("dev_reply", false);
        if (isNewReply) {
            feedbackNewCheckImage.setVisibility(View.VISIBLE);
        } else {
            feedbackNewCheckImage.setVisibility(View.GONE);
            if (isNetworkAvailable()) {
                feedbackAgent = new FeedbackAgent(this);
                // When the developer has sent any replies, the marker is shown and the flag is
                // saved, so later visits show it without syncing.
                feedbackAgent.getDefaultConversation().sync(new Conversation.SyncListener() {
                    @Override
                    public void onReceiveDevReply(List<DevReply> devReplyList) {
                        if (null != devReplyList && !devReplyList.isEmpty()) {
                            feedbackNewCheckImage.setVisibility(View.VISIBLE);
                            feedbackPrefsEditor.putBoolean("dev_reply", true);
                            feedbackPrefsEditor.commit();
                        }

                    }

                    @Override
                    public void onSendUserReply(List<Reply> replyList) {

                    }
                });
            }
        }

        // Built even when no update response exists yet; the version and log text are filled in
        // only when one exists.
        initUpdateDialog();

        nativeAdsView = (NativeAdsView)findViewById(R.id.setting_nativeadsview);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        // The ad height is width/1.9; for example, a 1080 px wide display gives (int) 568.4 = 568
        // px.
        nativeAdsView.getLayoutParams().height = (int) (w/1.9);
        setupAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkForUpdate() {
        // A visible marker means a stored response already reports an update, so the dialog is
        // shown without a new request. From row 3, though, the marker is hidden first, so that
        // path always starts a fresh check.
        if (newCheckImage.getVisibility() == View.VISIBLE) {
            showUpdateDialog();
        } else {
            startUpdateCheck();
        }
    }

    public void startUpdateCheck() {
        // request for update information
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With auto-popup off, Umeng's own dialog is not shown and the result comes only through
        // the listener set here.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Only status 0 with a non-null response whose hasUpdate is set leads to the
                    // marker and dialog; every other outcome shows update_info_1.
                    case 0: // has update
                        if (updateInfo == null) {
                            ToastUtil.show(config.appContext, R.string.update_info_1);
                        } else {
                            // Kept in the shared config, so the marker and the dialog text stay
                            // available on later visits to this screen.
                            config.updateResponse = updateInfo;
                            if (config.updateResponse.hasUpdate) {
                                newCheckImage.setVisibility(View.VISIBLE);
                                showUpdateDialog();
                            } else {
                                ToastUtil.show(config.appContext, R.string.update_info_1);
                            }
                        }
                        break;
                    default: // no update, time out or other failure
                        ToastUtil.show(config.appContext, R.string.update_info_1);
                        break;
                }
            }
        });
    }

    private void initUpdateDialog() {
        // Each call creates a new Dialog and replaces the previous reference.
        updateDialog = new Dialog(this, R.style.Theme_dialog);
        updateDialog.setContentView(R.layout.dialog_update);
        if (config.updateResponse != null) {
            TextView version = (TextView) updateDialog
                    .findViewById(R.id.update_version);
            version.setText(config.updateResponse.version);
            TextView text = (TextView) updateDialog.findViewById(R.id.update_exitor);
            text.setText(config.updateResponse.updateLog);
        }
        updateDialog.findViewById(R.id.cancel_image).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(updateDialog);
                    }
                });

        updateDialog.findViewById(R.id.dialog_rightbutton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(updateDialog);
                        startUpdateDownload();
                    }
                });
        // The dialog can't be closed by touching outside it; it closes through the cancel image or
        // the right button, which also starts the download.
        updateDialog.setCanceledOnTouchOutside(false);
    }

    private void showUpdateDialog() {
        // The dialog is rebuilt so it shows the latest config.updateResponse. Nothing happens when
        // it is already showing, or after onDestroy has set it to null.
        if (updateDialog != null && !updateDialog.isShowing()) {
            initUpdateDialog();
            updateDialog.show();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void startUpdateDownload() {
        // Without a connected network it shows an error toast and never calls startDownload.
        if (!isNetworkAvailable()) {
            ToastUtil.show(this, R.string.common_network_error);
            return;
        }
        UmengUpdateAgent.startDownload(this, config.updateResponse);
    }

    /**
     * ACTION_DOWN sets the pressed text colour; UP or CANCEL restores it, and only UP runs the
     * row's action. For rows 2 and up the icon also swaps between the pressed and normal arrow;
     * rows 0 and 1 show their state in separate switch images. Returning true consumes every
     * event.
     */
    private View.OnTouchListener createItemTouchListener(final int position,
            final TextView textView, final ImageView nextImage) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(getResources().getColor(R.color.color_text_white_background_pressed));
                    if (position > 1) {
                        nextImage.setImageResource(R.drawable.go_pressed);
                    }
                } else if (action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_UP) {
                    textView.setTextColor(getResources().getColor(R.color.color_text_white_background_normal));
                    if (position > 1) {
                        nextImage.setImageResource(R.drawable.go_normal);
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        HashMap<String, String> eventState = new HashMap<String, String>();
                        switch (position) {
                            case 0: {
                                // Flips the stored value; for example, a stored false becomes
                                // true, the image becomes setting_on and the event records "on".
                                boolean b = !config.isSaveOriginImage();
                                config.setBooleanPref("save_origin_image", b);
                                saveImageNext.setImageResource(b ? R.drawable.setting_on : R.drawable.setting_off);
                                eventState.put("save_origin_image", b ? "on" : "off");
                                break;
                            }
                            case 1: {
                                boolean b = !config.isWatermarkEnabled();
                                config.setBooleanPref("set_watermark", b);
                                watermarkImageNext.setImageResource(b ? R.drawable.setting_on : R.drawable.setting_off);
                                // The event key "set_water_marker" differs from the preference key
                                // "set_watermark".
                                eventState.put("set_water_marker", b ? "on" : "off");
                                break;
                            }
                            case 2:
                                if (isNetworkAvailable()) {
                                    // The reply flag is cleared before feedback opens, so the
                                    // marker stays hidden on the next visit until a new reply is
                                    // synced.
                                    feedbackPrefsEditor.putBoolean("dev_reply", false);
                                    feedbackPrefsEditor.commit();
                                    new FeedbackAgent(SettingActivity.this).startFeedbackActivity();
                                    feedbackNewCheckImage.setVisibility(View.GONE);
                                } else {
                                    ToastUtil.show(SettingActivity.this, R.string.common_network_error);
                                }
                                break;
                            case 3:
                                if (isNetworkAvailable()) {
                                    if (newCheckImage.getVisibility() == View.VISIBLE) {
                                        newCheckImage.setVisibility(View.GONE);
                                    }
                                    checkForUpdate();
                                } else {
                                    ToastUtil.show(SettingActivity.this, R.string.common_network_error);
                                }
                                break;
                            case 4:
                                // When no market is available nothing happens; if opening fails
                                // anyway, a toast says no market app is installed.
                                if (MarketUtil.isMarketAvailable(SettingActivity.this)) {
                                    try {
                                        MarketUtil.openMarket(SettingActivity.this, true);
                                    } catch (ActivityNotFoundException e) {
                                        ToastUtil.show(SettingActivity.this, R.string.text_not_installed_market_app);
                                    }
                                }
                                break;
                            case 5:
                                //启动搜索界面
                                startActivity(new Intent(SettingActivity.this, GlobalModelSearchActivity.class));
                                break;
                        }

                        // Sent on every ACTION_UP; the map is empty for rows 2–5.
                        MobclickAgent.onEvent(SettingActivity.this, "setting_event", eventState);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no manager or
     * no network info.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // get network info
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (updateDialog != null) {
            // Dismissed before the activity goes away; the null that follows also stops any later
            // showUpdateDialog call.
            dismissDialog(updateDialog);
            updateDialog = null;
        }

        // Releases the same slot, 179, that setupAds loads.
        AdsManager.releaseAd(179);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back plays the same slide-back animation as the on-screen back button.
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * When the ad loads, the ad view is shown and logo_top_rl is made INVISIBLE, which keeps its
     * layout space.
     */
    private class SettingAdsListener implements AdsManager.AdsListener {
        final SettingActivity activity;

        SettingAdsListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded() {
            this.activity.nativeAdsView.setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.logo_top_rl).setVisibility(View.INVISIBLE);
        }

    }

    private void setupAds(){
        AdsManager.loadAd(179, nativeAdsView, new SettingAdsListener(this));
    }

}
