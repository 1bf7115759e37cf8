/*
 * Base for the app's QMUI activities. onCreate runs a fixed sequence: status bar mode, enter
 * animation, initBeforeSetContent, the layout from getLayoutId, ButterKnife binding, then
 * initView. It also runs runtime permission requests, calling onPermissionGranted when every
 * permission is granted and offering a retry or settings dialog on denial. Activity results with
 * request code 1025 go to turnSystemPermissionBack, and all other codes go to
 * onOtherActivityResult. onDestroy unregisters the activity from the default EventBus and cancels
 * the stored tip and permission dialogs.
 */
package com.calrotro.yins.lpin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.calrotro.yins.lpin.R;

import ads.Ads;
import runtime.permission.request.PermissionCallback;
import runtime.permission.request.PermissionRequest;

import java.util.List;

public abstract class BaseActivity extends QMUIActivity {
    /**
     * Both point at this activity; they are assigned in onCreate before initBeforeSetContent and
     * initView run, so those hooks can use them.
     */
    protected Context context;
    protected Activity activity;

    @Override
    public void finish() {
        super.finish();
        // The back animation replaces the default exit transition every time the activity
        // finishes.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * 处理其他页面回调
     */
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取页面布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();


    private QMUITipDialog tipDialog; //提示窗口

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从系统权限设置界面返回
        if (requestCode == 1025) {
            // Code 1025 is consumed here and never reaches onOtherActivityResult, so subclasses
            // handle other codes in that hook instead of overriding this method.
            turnSystemPermissionBack();
        } else {
            onOtherActivityResult(requestCode, resultCode, data);
        }
    }

    protected void turnSystemPermissionBack() {
        // The default only prints a line to standard output; subclasses override it to react when
        // that code comes back.
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The choice comes from isStatusBarDark, which returns false unless a subclass overrides
        // it, so light mode is the default.
        if (isStatusBarDark()) {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }

        context = this;
        activity = this;

        //设置页面进入动画
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        //初始化设置contentView之前的配置
        initBeforeSetContent();

        //加载布局
        setContentView(getLayoutId());

        //绑定ButterKnife
        ButterKnife.bind(this);

        //初始化视图
        initView();
    }

    /**
     * 进行App主题/状态栏等设置，比如设置使用暗黑模式
     */
    protected boolean isStatusBarDark() {
        return false;
    }

    /**
     * 初始化设置contentView之前的配置
     */
    protected void initBeforeSetContent(){

    }

    @Override
    protected void onDestroy() {
        // Checked first so activities that never registered skip the unregister call.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Each dialog field is cancelled and set to null so this activity no longer holds the
        // dialog.
        if (permissionDialog != null) {
            permissionDialog.cancel();
            permissionDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }


    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 显示提示对话框
     */
    protected void showTipDialog(String tipStr) {
        // An earlier tip dialog is dismissed first, so only the newest one shows; dismissTipDialog
        // and onDestroy act on that one.
        dismissTipDialog();
        // Every tip dialog uses the loading icon, so tipStr is the only thing callers choose.
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        tipDialogBuilder.setTipWord(tipStr);
        tipDialog = tipDialogBuilder.create();
        tipDialog.show();
    }

    /**
     * 判断权限请求
     */
    protected void requestPermissions(final String... permissions) {
        if (permissions.length < 0) {
            return;
        }
        // Any denial reaches onDenied, which offers a retry, or the settings dialog when a
        // permission is always denied.
        PermissionRequest.with(activity).permission(permissions).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
                // onPermissionGranted runs only when isAllGranted is true; a partial grant alone
                // does not call it.
                if (isAllGranted) {
                    onPermissionGranted();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean isAlwaysDenied) {
                if (isAlwaysDenied) {
                    showSettingsPermissionDialog(permissions);
                } else {
                    showRetryPermissionDialog(permissions);
                }
            }
        });

    }

    /**
     * Holds the most recently shown permission dialog so onDestroy can cancel it; each new retry
     * or settings dialog replaces the reference.
     */
    private QMUIDialog permissionDialog;

    /**
     * 权限被禁止后弹出去开启权限对话框
     */
    private void showSettingsPermissionDialog(final String... permissions) {
        QMUIDialogBuilder<QMUIDialog.MessageDialogBuilder> builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("相关权限被禁止，是否跳转设置界面开启权限?");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        builder.addAction("确认", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                PermissionRequest.startPermissionActivity(activity, permissions);
            }
        });
        permissionDialog = builder.show();
    }

    /**
     * 权限请求失败后通过对话框提示是否重新请求权限
     */
    private void showRetryPermissionDialog(final String... permissions) {
        QMUIDialogBuilder<QMUIDialog.MessageDialogBuilder> builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("相关权限获取失败，是否重新获取权限?");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        builder.addAction("确认", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                // Confirm restarts the whole request with the original permissions, so another
                // denial leads to one of these two dialogs again.
                requestPermissions(permissions);
            }
        });
        permissionDialog = builder.show();
    }

    /**
     * 当权限请求成功/已经获取当前权限时，会调用此方法
     */
    protected void onPermissionGranted() {

    }

    /**
     * The field keeps its reference after dismissing; onDestroy still cancels it and clears the
     * field.
     */
    protected void dismissTipDialog(){
        if(tipDialog!=null){
            tipDialog.dismiss();
        }
    }

    /**
     * 显示插屏广告，关闭后调用 onAdClosed
     */
    protected void showAd() {
        // onAdClosed is passed as the callback, so subclasses override it to continue after the
        // interstitial is closed.
        Ads.showInterstitial(this::onAdClosed);
    }

    /**
     * 在容器中显示横幅广告
     */
    protected void showBannerAd(ViewGroup container) {
        Ads.showBanner(container);
    }

    /**
     * Empty by default; it is only reached through the callback given in showAd.
     */
    protected void onAdClosed() {
    }

}
