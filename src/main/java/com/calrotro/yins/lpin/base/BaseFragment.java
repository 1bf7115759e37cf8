/*
 * Base for QMUI fragments. onCreateView inflates getLayoutId, binds ButterKnife to that view and
 * calls initViews, then onViewCreated runs lazyLoad once per fragment instance, guarded by the
 * isFirstLoad flag. Results with request code 1025 go to turnSystemPermissionBack. onDestroy
 * unregisters the fragment from the default EventBus and cancels both tip-dialog fields.
 */
package com.calrotro.yins.lpin.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends QMUIFragment {

    @Override
    protected View onCreateView() {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        //绑定ButterKnife
        ButterKnife.bind(this, view);
        //初始化控件
        initViews();
        return view;
    }

    /**
     * 子类重写此方法，返回布局id
     */
    protected abstract int getLayoutId();

    /**
     * 子类重写此方法，初始化view
     */
    protected void initViews() {

    }

    /**
     * fragment首次创建视图时，进行数据懒加载
     */
    protected void lazyLoad() {

    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // isFirstLoad belongs to the instance, so if the view is created again the same fragment
        // does not call lazyLoad a second time.
        if (isFirstLoad) {
            lazyLoad();
            isFirstLoad = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从系统权限设置界面返回
        if (requestCode == 1025) {
            // Any other request code gets only the superclass handling.
            turnSystemPermissionBack();
        }
    }

    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    private boolean isFirstLoad = true; //是否为第一次加载数据(用于fragment懒加载)

    @Override
    public void onDestroy() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private QMUITipDialog dialog;
    private QMUITipDialog tipDialog;

}
