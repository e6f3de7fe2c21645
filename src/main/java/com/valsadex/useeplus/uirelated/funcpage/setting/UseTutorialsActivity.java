/*
 * Shows a three-page picture tutorial with previous and next arrows, using a Simplified Chinese or
 * an English image set depending on the current language. imgIndex holds the current page:
 * initData and languageChangSet choose selectImgs and reset it to 0, onClick moves it within
 * bounds, and showPages redraws the image and arrows from it. A receiver registered in onCreate
 * and removed in onDestroy reapplies the language choice when the language changes.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

/**
 * 
 * 使用教程
 */
public class UseTutorialsActivity extends BaseActivity implements View.OnClickListener
{

	private TextView mTitle;
	private LinearLayout mTopBar;
	private ImageView mBack;
	/**
	 * Each set holds three pages, and the upper bound of 2 in onClick relies on that length.
	 */
	private int[] w400Images = new int[] { R.drawable.bg_400b_1, R.drawable.bg_400b_2, R.drawable.bg_400b_3 };

	private int[] w400ImagesEn = new int[] { R.drawable.bg_400b_1_en, R.drawable.bg_400b_2_en, R.drawable.bg_400b_3_en };

	private int[] selectImgs;

	private ImageView contentImg;
	private ImageView nextPage;
	private ImageView lastPage;
	private TextView w400B;
	private LinearLayout modelViewGroup;

	/**
	 * Position in selectImgs, kept between 0 and 2.
	 */
	private int imgIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_tutorials);
		SystemUtil.setStatusBarColor(this);
		initView();
		initData();
		setListener();
		registerReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mLanguageChangeReceiver);
	}

	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY);
		// Above API 33 the receiver must declare whether it is exported, so the flag overload is
		// used there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mLanguageChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else
		{
			registerReceiver(mLanguageChangeReceiver, intentFilter);
		}
	}

	private void setListener()
	{
		mBack.setOnClickListener(this);
		nextPage.setOnClickListener(this);
		lastPage.setOnClickListener(this);
	}

	private void initData()
	{
		mTopBar.setBackgroundColor(getResources().getColor(R.color.appwhite));
		mTitle.setTextColor(getResources().getColor(R.color.appblack));
		mTitle.setVisibility(View.VISIBLE);
		mBack.setImageResource(R.drawable.ic_app_back_black);
		mBack.setVisibility(View.VISIBLE);
		findViewById(R.id.app_bottom_line).setVisibility(View.INVISIBLE);

		mTitle.setText(Strings.getString(R.string.App_Using_Tutorials, this));
		// Any language other than Simplified Chinese gets the English images.
		if (Strings.LANGUAGE_SCHINESE.equals(Strings.getLanguage()))
		{
			selectImgs = w400Images;
		} else
		{
			selectImgs = w400ImagesEn;
		}
		imgIndex = 0;
		showPages();
	}

	private void initView()
	{
		mTopBar = findViewById(R.id.use_tutorials_topbar);
		mTitle = findViewById(R.id.app_topbar_center_text);
		mBack = findViewById(R.id.app_topbar_left_image);
		modelViewGroup = findViewById(R.id.model_vg);
		w400B = findViewById(R.id.w400b);
		contentImg = findViewById(R.id.img);
		nextPage = findViewById(R.id.next_page);
		lastPage = findViewById(R.id.last_page);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_topbar_left_image:
				finish();
				break;
			case R.id.next_page:
				// Moves forward only while below index 2, so extra taps just redraw the last page;
				// the previous arrow likewise stops at 0.
				if (imgIndex < 2)
				{
					imgIndex += 1;
				}
				showPages();
				break;
			case R.id.last_page:
				if (imgIndex > 0)
				{
					imgIndex -= 1;
				}
				showPages();
				break;
		}
	}

	private void showPages()
	{
		// Both arrows start visible and each is hidden only at its own end: index 0 hides the
		// previous arrow and the last index hides the next arrow, so index 1 of 3 shows both.
		nextPage.setVisibility(View.VISIBLE);
		lastPage.setVisibility(View.VISIBLE);
		if (imgIndex == 0)
		{
			lastPage.setVisibility(View.GONE);
		}
		if (imgIndex == selectImgs.length - 1)
		{
			nextPage.setVisibility(View.GONE);
		}
		contentImg.setImageResource(selectImgs[imgIndex]);
	}

	/**
	 * Reacts only to LANGUAGE_CHANGE_NOTIFY, which reloads the title and images.
	 */
	private final BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "LanguageChangeReceiver onReceive() action = " + action);
			switch (action)
			{
				case WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY :
					languageChangSet();
					break;

			}
		}
	};

	private void languageChangSet()
	{
		mTitle.setText(Strings.getString(R.string.App_Using_Tutorials, this));
		if (Strings.LANGUAGE_SCHINESE.equals(Strings.getLanguage()))
		{
			selectImgs = w400Images;
		} else
		{
			selectImgs = w400ImagesEn;
		}
		// A language change restarts at the first page of the newly chosen set.
		imgIndex = 0;
		showPages();
	}

}
