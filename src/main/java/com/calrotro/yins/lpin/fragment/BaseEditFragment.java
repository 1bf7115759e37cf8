/*
 * Base edit step: exitFragment runs the onFragmentExit hook, which does nothing unless a subclass
 * overrides it.
 */
package com.calrotro.yins.lpin.fragment;

import com.calrotro.yins.lpin.base.BaseFragment;

/**
 * 编辑步骤基类：exitFragment 结束本步骤并调用 onFragmentExit
 */
public abstract class BaseEditFragment extends BaseFragment {

    protected void exitFragment() {
        onFragmentExit();
    }

    protected void onFragmentExit() {
    }
}
