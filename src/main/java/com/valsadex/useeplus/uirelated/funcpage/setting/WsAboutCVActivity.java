/*
 * Builds an About screen that shows the app version read from the package manager, a localized
 * title and language label, and a hidden logcat toggle. onCreate finds the views, fills them,
 * makes this activity the one click listener, then registers a language-change broadcast receiver
 * that onDestroy unregisters. Tapping the icon ten times shows or hides the logcat row. Flipping
 * the switch stores its state and sets the global log mode in LogManagerWD. When the language
 * broadcast arrives, the title and language label are read again through Strings, so the page
 * follows the new language without being recreated.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

public class WsAboutCVActivity extends BaseActivity implements View.OnClickListener {
    protected LinearLayout mTopBar;
    protected TextView mTitle;
    protected ImageView mBack;

    private ImageView mIcon;

    private TextView mProductTitle;
    private TextView mProductName;

    private TextView mFirmwareName;
    private TextView mFirmwareVersion;

    private TextView mAppName;
    private TextView mAppVersion;

    private RelativeLayout mLanguageRl; // 语言
    private TextView mLanguageTv;

    private Switch mSwitch;

    private RelativeLayout mSwitchRl;

    /**
     * Counts icon taps since the last toggle and goes back to zero after every tenth tap.
     */
    private int num;

    /**
     * Created in setLogCat during initData, before initListener runs, so the switch click handler
     * always finds it set.
     */
    private SpUtils spUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        SystemUtil.setStatusBarColor(this);

        // Order matters: initData writes into views found by initView, and initListener attaches
        // handlers to those same views.
        initView();
        initData();
        initListener();
        // Registered here and unregistered in onDestroy; the pair must stay balanced, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver();
    }

    private void initView() {
        mTopBar = findViewById(R.id.app_about_topbar);
        mTitle = findViewById(R.id.app_topbar_center_text);
        mBack = findViewById(R.id.app_topbar_left_image);

        mIcon = findViewById(R.id.app_about_icon);
        mIcon.setImageResource(com.libyuv.util.R.mipmap.ic_launcher);
        mProductTitle = findViewById(R.id.app_about_product_name);
        mProductName = findViewById(R.id.app_about_product_content);
        mFirmwareName = findViewById(R.id.app_about_firmware_name);
        mFirmwareVersion = findViewById(R.id.app_about_firmware_version);
        mAppName = findViewById(R.id.app_about_app_name);
        mAppVersion = findViewById(R.id.app_about_app_version);

        mLanguageRl = findViewById(R.id.language_rl);
        mLanguageTv = findViewById(R.id.language_tv);

        mSwitch = findViewById(R.id.app_about_logcat_switch);
        mSwitchRl = findViewById(R.id.app_about_logcat);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLanguageChangeReceiver);
    }

    private void initData() {
        mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));

        mTitle.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.mipmap.ic_app_back_black);
        mBack.setVisibility(View.VISIBLE);

        findViewById(R.id.app_bottom_line).setVisibility(View.INVISIBLE);

        // The title comes through Strings, the same call languageChangSet repeats when the
        // language broadcast arrives.
        mTitle.setText(Strings.getString(R.string.App_About, this));

        mAppName.setText(Strings.getString(R.string.App_Version, this));

        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "设置产品名称");
        setProductInfo();

        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "固件");
        setFirmwareInfo();

        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "app");
        setAppVersionInfo();

        mLanguageTv.setText(Strings.getString( R.string.App_User_Language, this));
        setLogCat();

    }

    private void setLogCat() {
        spUtils = new SpUtils(this);
        // Defaults to false when nothing has been stored, so the switch starts off until the user
        // turns it on.
        boolean check = spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
        this.mSwitch.setChecked(check);
    }

    private void setAppVersionInfo() {
        PackageManager packageManager = this.getPackageManager();
        String packageName = this.getPackageName();
        // Stays empty if the package lookup fails, so the version field shows blank text instead
        // of the exception escaping onCreate.
        String versionName = "";
        try {
            // Flags 0 asks for basic package info only, which already includes versionName.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LogWD.writeMsg(e);
        }

        mAppVersion.setText(versionName);
    }

    private void initListener() {
        mBack.setOnClickListener(this);

        mIcon.setOnClickListener(this);

        mSwitch.setOnClickListener(this);

        mLanguageRl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One handler serves every view given this listener and picks the action by view id.
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.app_about_icon:
                // every tenth tap on the icon toggles the logcat switch row
                ++num;
                // For example, taps 1 to 9 only increment; tap 10 resets num to 0 and flips the
                // row's visibility; tap 20 flips it back.
                if (num == 10) {
                    num = 0;
                    if (mSwitchRl.getVisibility() == View.VISIBLE ) {
                        mSwitchRl.setVisibility(View.GONE);
                    } else {
                        mSwitchRl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.app_about_logcat_switch:
               // A Switch toggles itself before its click listener runs, so isChecked is already
               // the new state and the stored value matches what the user sees.
               spUtils.putBoolean(Constant.LOGCAT_SWITCH,mSwitch.isChecked());
               if(mSwitch.isChecked()) {
                   // LOG_SWITCH is reached through the class name, so the new mode applies
                   // wherever LogManagerWD reads it, not only on this screen.
                   LogManagerWD.LOG_SWITCH = LogManagerWD.MODE_ALL;
               }else {
                   LogManagerWD.LOG_SWITCH = LogManagerWD.MODE_CLOSE;
               }
                break;

            case R.id.user_privace_ll:
                openPrivacyPolicy();
                break;

            case R.id.language_rl:
                // Opens the language picker; the receiver below listens for WSLanguageCVActivity's
                // LANGUAGE_CHANGE_NOTIFY action to refresh this page.
                MainFrameHandleInstance.getInstance().showWSLanguageCVActivity(this, false);
                break;
            default:

                break;
        }
    }

    public void registerReceiver() {
        // 注册广播接收者：语言切换广播
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY);
        // Above API 33 (TIRAMISU) registration passes an explicit RECEIVER_EXPORTED flag;
        // otherwise it uses the two-argument overload without flags.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU){
            this.registerReceiver(mLanguageChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            this.registerReceiver(mLanguageChangeReceiver, intentFilter);
        }



    }
    private final BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Inside the anonymous receiver, this is the receiver object, not the activity, so
            // that is what is passed to writeMsg.
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "LanguageChangeReceiver onReceive() action = " + action);
            switch (action) {
                case WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY:
                    languageChangSet();
                    break;
            }
        }
    };

    private void setProductInfo() {
    }

    /**
     * Refreshes only the title and the language label; other texts keep what initData set.
     */
    private void languageChangSet() {
        mTitle.setText(Strings.getString(R.string.App_About, this));
        mLanguageTv.setText(Strings.getString(R.string.App_User_Language, this));
    }

    private void setFirmwareInfo() {
    }


    private void openPrivacyPolicy() {
        // Builds an asset path to a bundled privacy page: Simplified Chinese gets privacy_cn.html
        // and every other language gets privacy_en.html.
        String url = "file:///android_asset/privacy/privacy_";
        if (Strings.LANGUAGE_SCHINESE.equals(Strings.getLanguage())) {
            url += "cn.html";
        } else {
            url += "en.html";
        }
        MainFrameHandleInstance.getInstance().showWsLoadWebActivity(this, false, url, true);
    }

}
