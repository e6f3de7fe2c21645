/*
 * Drives the settings screen: its rows open the language, about and privacy pages through
 * MainFrameHandleInstance, and a switch controls the floating-window preference saved under
 * OPEN_WINDOW_MODEL. Turning the switch on needs the system overlay permission; when it is
 * missing, a dialog reports back through mHandler, which either unchecks the switch or opens the
 * system overlay settings with request code 1001. On return, checkHasPermission brings the switch
 * and preference in line with the real permission and may ask for background-start permission as
 * well. A receiver registered in onCreate and removed in onDestroy relabels the texts when the
 * language changes.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionPageManagement;
import com.valsadex.useeplus.logicrelated.permissionmanage.RomUtils;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

/**
 * 
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	protected TextView mTitle;
	protected LinearLayout mTopBar;
	protected ImageView mBack;
	private RelativeLayout mLanguageRl;
	private RelativeLayout mAboutRl;
	private RelativeLayout mProblemRl;
	private TextView mLanguageTv;
	private TextView mAboutTv;
	private TextView mProblemTv;
	/**
	 * Mirrors OPEN_WINDOW_MODEL; code sets it directly in several places, and onCheckedChanged
	 * ignores those programmatic changes.
	 */
	private Switch windomSwitch;
	private SpUtils spUtils;
	private TextView windowTv;
	private LinearLayout privacyLl;
	private TextView privacyTv;


	/**
	 * Handles the dialog codes and the delayed 1111 recheck: MSG_CANCEL unchecks the switch the
	 * user just turned on, and MSG_OK opens the overlay settings page, whose return arrives in
	 * onActivityResult with code 1001.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case GeneralDialog.MSG_CANCEL:
					windomSwitch.setChecked(false);
					break;
				case 1111 :
					checkHasPermission();
					break;
                case GeneralDialog.MSG_OK:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package: URI points the overlay-permission screen at this app's own
                    // entry rather than the full list.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1001);
                    break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		SystemUtil.setStatusBarColor(this);
		// initData restores the switch before initListener attaches the change listener, so that
		// first setChecked never reaches onCheckedChanged.
		initView();
		initData();
		initListener();
		registerReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, which registers this receiver once per activity
		// instance.
		unregisterReceiver(mBroadReceiver);
	}

	private void initView() {
		mTopBar = findViewById(R.id.add_user_topbar);
		mTitle = findViewById(R.id.app_topbar_center_text);
		mBack = findViewById(R.id.app_topbar_left_image);
		mLanguageRl = findViewById(R.id.language_rl);
		mAboutRl = findViewById(R.id.about_rl);
		mProblemRl = findViewById(R.id.problem_rl);
		mLanguageTv = findViewById(R.id.language_tv);
		mAboutTv = findViewById(R.id.about_tv);
		mProblemTv = findViewById(R.id.problem_tv);
		windomSwitch = findViewById(R.id.window_switch);
		windowTv = findViewById(R.id.window_tv);
		privacyLl = findViewById(R.id.user_privace_ll);
		privacyTv = findViewById(R.id.user_privace_title);
	}

	private void initData() {
		spUtils = new SpUtils(this);
		// Reads as off when the preference has never been written.
		boolean showWindow = spUtils.getBoolean("OPEN_WINDOW_MODEL",false);
		windomSwitch.setChecked(showWindow);
		mTopBar.setBackgroundColor(getResources().getColor(R.color.appwhite));
        mTitle.setTextColor(getResources().getColor(R.color.appblack));
        mTitle.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.mipmap.ic_app_back_black);
        mBack.setVisibility(View.VISIBLE);
        findViewById(R.id.app_bottom_line).setVisibility(View.INVISIBLE);
		languageChangSet();

	}
	/**
	 * Runs at start and again from the receiver, so the labels follow the current language without
	 * recreating the activity.
	 */
	private void languageChangSet(){
		mTitle.setText(Strings.getString(R.string.App_Setting,this));
		mLanguageTv.setText(Strings.getString(R.string.App_User_Language,this));
		mAboutTv.setText(Strings.getString(R.string.App_About,this));
		windowTv.setText(Strings.getString(R.string.App_User_AlertWindow,this));
		privacyTv.setText(Strings.getString(R.string.App_User_Privacy,this));
	}

	private void initListener() {
		mBack.setOnClickListener(this);
		mLanguageRl.setOnClickListener(this);
		mAboutRl.setOnClickListener(this);
		mProblemRl.setOnClickListener(this);
		windomSwitch.setOnCheckedChangeListener(this);
		privacyLl.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.app_topbar_left_image: {
				finish();
				break;
			}
			case R.id.language_rl: {
				MainFrameHandleInstance.getInstance().showWSLanguageCVActivity(this, false);
				break;
			}
			case R.id.about_rl: {
				MainFrameHandleInstance.getInstance().showWsAboutCVActivity(this, false);
				break;
			}
			case  R.id.user_privace_ll:
				String fileUrlCn = "file:///android_asset/privacy/privacy_cn.html";
				String fileUrlEn = "file:///android_asset/privacy/privacy_en.html";
				String urlStr = fileUrlCn;
				// Simplified Chinese selects the Chinese asset page, and every other language gets
				// the English one.
				if(!Strings.LANGUAGE_SCHINESE.equals(Strings.getLanguage())){
					urlStr = fileUrlEn;
				}
				MainFrameHandleInstance.getInstance().showWsLoadWebActivity(this, false,urlStr,true);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
		// isPressed is false for programmatic setChecked calls, such as those in
		// checkHasPermission and on dialog cancel, so only a user touch saves the preference or
		// shows the dialog.
		if (!compoundButton.isPressed()){
			return;
		}
		// Turning on with the permission already granted just saves true; without it the switch
		// stays checked while the dialog decides. Turning off always saves false.
		if(isOpen){
			if(Settings.canDrawOverlays(this)){
				spUtils.putBoolean("OPEN_WINDOW_MODEL", true);
			}else{
				showGoSettingPermissionDialog();
			}
		}else{
			spUtils.putBoolean("OPEN_WINDOW_MODEL", false);
		}
	}
	private void showGoSettingPermissionDialog() {
		GeneralDialog goSettingDialog = new GeneralDialog(this, mHandler,R.string.App_Permission_Title3);
		goSettingDialog.setCancelable(false);
		goSettingDialog.show();
		goSettingDialog.setButtonText(R.string.App_Go_Setting,R.string.App_Button_Cancel);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks at once and, if the permission is still absent, once more 500 ms later through
		// message 1111, and that second check unchecks the switch if it is still not granted.
		if(requestCode == 1001){//权限是否设置成功
			checkHasPermission();
			if(!Settings.canDrawOverlays(this)){
				mHandler.sendEmptyMessageDelayed(1111,500);
			}
		}
	}
	private void checkHasPermission(){

		Log.d("appdev", "悬浮窗权限是否获取成功:"+Settings.canDrawOverlays(this));
		// Granted: check the switch, save true, then ask about background starts. Denied: uncheck
		// the switch and leave the saved value unchanged.
		if(Settings.canDrawOverlays(this)){
			windomSwitch.setChecked(true);
			spUtils.putBoolean("OPEN_WINDOW_MODEL", true);
			// 判断是否获取到权限
			boolean isAllowed  = RomUtils.isBackgroundStartAllowed(this);
			if (!isAllowed) {
				// This dialog has its own handler, which acts only on MSG_OK by opening the
				// background-start settings with request code 1002; any other message is ignored.
				GeneralDialog goSettingDialog = new GeneralDialog(this, new Handler(){
					@Override
					public void dispatchMessage(Message msg) {
						switch (msg.what){
							case GeneralDialog.MSG_OK:
								// 跳转到权限设置页
								PermissionPageManagement.goToSetting(SettingActivity.this,1002);
								break;
						}
					}
				},R.string.App_Permission_Title4);
				goSettingDialog.setCancelable(false);
				goSettingDialog.show();
				goSettingDialog.setButtonText(R.string.App_Go_Setting,R.string.App_Button_Cancel);
			}

		}else{
			windomSwitch.setChecked(false);
		}
	}
	private final BroadcastReceiver mBroadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "WifiChangeReceiver onReceive() action = " + action);
			switch (action)
			{
				case WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY :
					languageChangSet();
					break;

			}
		}
	};
	public void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY);
		// Above API 33 a context-registered receiver for a non-system broadcast must state whether
		// it is exported, so the flag overload is used there; older versions use the plain call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mBroadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else
		{
			registerReceiver(mBroadReceiver, intentFilter);
		}
	}
}
