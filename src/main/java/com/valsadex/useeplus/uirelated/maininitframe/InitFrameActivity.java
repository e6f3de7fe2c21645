/*
 * Launch screen that decides between a first-run user notice and going straight to the home page.
 * On first launch it shows UserNoticeDialog, which reports agreement as a MSG_AGREE message to
 * this activity's handler. That message clears the first-launch flag, initialises the application
 * and opens the home page. Later launches post GO_HOMEPAGE after a 500 ms delay. onStop cancels a
 * pending GO_HOMEPAGE, and the next onStart posts it again.
 */
package com.valsadex.useeplus.uirelated.maininitframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.otherabout.dialog.UserNoticeDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;

public class InitFrameActivity extends AppCompatActivity {
    public static final int GO_HOMEPAGE = 1;
    /**
     * Delay in milliseconds before the home page opens on a launch that is not the first.
     */
    public static final int GO_HOMEPAGE_DELAY = 500;
    private SpUtils spUtils;

    private UserNoticeDialog userNoticeDialog;

    /**
     * Created during activity construction on the main thread, so messages run on the UI thread.
     * Overriding dispatchMessage routes both the delayed GO_HOMEPAGE and the dialog's MSG_AGREE
     * through this switch.
     */
    private Handler mHandler  = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GO_HOMEPAGE:
                    gotoHomepage();
                    break;
                case UserNoticeDialog.MSG_AGREE:
                    //用户同意后，将标志位置为 false
                    spUtils.putBoolean(Constant.LAUNCHER_FIRST,false);
                    WDApplication.getInstance().init();
                    gotoHomepage();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher intent reaching an activity that is not the root of its task means the app is
        // already running. Finishing here brings back the existing task instead of replaying the
        // launch flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) { // 判断是否是原生单独启动
                    finish(); // 销毁activity，直接返回主界面
                    return;
                }
            }
        }

        setContentView(R.layout.activity_initframe);

        SystemUtil.setTransparent(this);
        SystemUtil.hideBottomUIMenu(this);

        // Registers this activity as the current context before any navigation to the home page
        // can happen.
        MainFrameHandleInstance.getInstance().setCurrentContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is read in onStart rather than onCreate, so it is checked again each time the
        // screen becomes visible. The default of true makes a fresh install show the notice.
        spUtils = new SpUtils(this);
        boolean firstLaunch = spUtils.getBoolean(Constant.LAUNCHER_FIRST,true);
        if(firstLaunch){
            // One notice dialog serves every start; showing it again while it shows does nothing.
            if (userNoticeDialog == null) {
                userNoticeDialog = new UserNoticeDialog(this,mHandler);
            }
            userNoticeDialog.show();
        }else{
            mHandler.sendEmptyMessageDelayed(GO_HOMEPAGE, GO_HOMEPAGE_DELAY);
        }
    }

    /**
     * The home page is scheduled again by the next onStart, so a pending one is dropped here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(GO_HOMEPAGE);
    }

    /**
     * 跳转主页
     */
    private void gotoHomepage(){
        MainFrameHandleInstance.getInstance().showHomepageActivity(this, true);
    }



    /**
     * 初始化页面控件
     */
    private void initView(){
    }

    /**
     * 初始化控件监听事务
     */
    private void initListener(){
    }

    /**
     * 初始化数据
     */
    private void initData(){

    }


}
