/*
 * Stand-in for QMUI's arch module (not served): a fragment that takes its view from [onCreateView]
 * and hands the created view to [onViewCreated].
 */
package com.qmuiteam.qmui.arch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class QMUIFragment : Fragment() {
    protected abstract fun onCreateView(): View

    protected open fun onViewCreated(rootView: View) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = onCreateView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }
}
