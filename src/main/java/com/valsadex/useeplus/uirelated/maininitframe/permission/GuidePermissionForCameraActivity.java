/*
 * Explains why the camera permission is needed and requests it, then either opens the camera page
 * or closes itself. Tapping next requests CAMERA unless it is already granted. Both the request
 * result and the granted case end in gotoHomePage, which opens the camera page when granted. When
 * not granted, it shows a go-to-settings dialog if the stored "SYSTEM_CAMERA_PERMISSION_TAG"
 * preference is set, or simply finishes. The preference persists across launches and is set only
 * after a denial where no rationale may be shown. The dialog's buttons reach mHandler, which
 * finishes the activity.
 */
package com.valsadex.useeplus.uirelated.maininitframe.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionInstans;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;

public class GuidePermissionForCameraActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle, mTvPoint, mTvNext;
    private RelativeLayout bgRl;
    private ImageView imgBg;
    private boolean isBind;
    /**
     * The same request code, 124, is matched both in onRequestPermissionsResult and in
     * onActivityResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int STORAGE_PERMISSION_CODE = 114;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isBind = getIntent().getBooleanExtra("DEVICE_BINDING_TAG",true);
        
        setContentView(R.layout.activity_guide_permission);

        SystemUtil.setStatusBarColor(this);
        SystemUtil.setTransparent(this);

        // 获取控件
        initView();
        // 填充数据
        initData();
        // 设置监听
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.guide_permission_title);
        mTvPoint = findViewById(R.id.guide_permission_point);
        mTvNext = findViewById(R.id.guide_permission_next);

        bgRl = findViewById(R.id.guide_permission_bg);
        imgBg = findViewById(R.id.guide_permission_img);
    }

    private void initData() {
        mTvTitle.setText(Strings.getString(R.string.App_Camera_Permission_Title,this));
        mTvPoint.setText(Strings.getString(R.string.App_Camera_Permission_Content,this));
        mTvNext.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        imgBg.setImageResource(R.mipmap.ic_camera_permission_bg);
    }

    private void initListener() {
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_permission_next:
                if (!PermissionInstans.getInstance().isHavaSystemCameraPermission(this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }else {
                    gotoHomePage();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // gotoHomePage runs whatever the result. A plain first denial leaves the preference unset
        // and just finishes. A denial marked "don't ask again" stores the preference and leads to
        // the settings dialog.
        if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (!PermissionInstans.getInstance().isHavaSystemCameraPermission(this)) {
                // Denied with "don't ask again": remember it so the settings dialog is offered
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    SpUtils mSpuit = new SpUtils(this);
                    mSpuit.putBoolean("SYSTEM_CAMERA_PERMISSION_TAG",true);
                }
            }
            gotoHomePage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only when all-files storage access is held. In that case it creates the
        // temporary cache directory and then follows the same path as a permission result;
        // otherwise nothing happens.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (Environment.isExternalStorageManager()) {
                //管理全部文件权限已申请
                WDApplication.getInstance().createTempCacheDir();
                gotoHomePage();
            }
        }
    }

    /**
     * After launching the camera page it calls finish, so going back from the camera page does not
     * return to this guide.
     */
    private void gotoHomePage() {
        if (PermissionInstans.getInstance().isHavaSystemCameraPermission(this)) {
            MainFrameHandleInstance.getInstance().showCameraShowActivity(this,false);
            finish();
        }else {
            SpUtils mSpuit = new SpUtils(this);
            // Nothing in this class clears the preference once set. Later visits without the
            // permission therefore go straight to the settings dialog.
            if (mSpuit.getBoolean("SYSTEM_CAMERA_PERMISSION_TAG",false)) {
                showGoSettingPermissionDialog(R.string.App_Permission_Title2);
            } else {
                finish();
            }
        }
    }


    /**
     * Both OK and Cancel finish this activity. Any other action tied to OK is handled inside
     * GeneralDialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what){
                case GeneralDialog.MSG_CANCEL:
                case GeneralDialog.MSG_OK:
                    finish();
                    break;
            }
        }
    };

    private void showGoSettingPermissionDialog(int hintStr){
        GeneralDialog dlg = new GeneralDialog(this, mHandler, hintStr);
        dlg.show();
        dlg.setButtonText(R.string.App_Go_Setting, R.string.App_Button_Cancel);
    }
}
