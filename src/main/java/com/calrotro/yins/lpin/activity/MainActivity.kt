/*
 * Home screen: a three-column grid of three icons, each of which opens one editing feature.
 */
package com.calrotro.yins.lpin.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.adapter.MineAdapter
import com.calrotro.yins.lpin.base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/**
 * 首页：功能宫格
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        // The order of the icons sets the click positions that the when block below maps to
        // screens.
        val adapter = MineAdapter(mutableListOf(R.mipmap.ic_trim, R.mipmap.ic_rotate, R.mipmap.ic_mulp))
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Positions 0 and 1 open the same picker and differ only in the "type" extra. Any
                // other position opens MulpActivity.
                0 -> startActivity<PickerVideoActivity>("type" to 0)
                1 -> startActivity<PickerVideoActivity>("type" to 1)
                else -> startActivity<MulpActivity>()
            }
        }
        rv_main.layoutManager = GridLayoutManager(this, 3)
        rv_main.adapter = adapter
    }
}
