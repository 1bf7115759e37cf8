/*
 * Full-screen player for one saved video, titled with its name.
 */
package com.calrotro.yins.lpin.activity

import android.content.Context
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.base.BaseActivity
import kotlinx.android.synthetic.main.activity_video_previw.*
import org.jetbrains.anko.startActivity

class VideoPreviwActivity : BaseActivity() {

    companion object {
        /**
         * Callers pass the display name and the file path, which initView reads back under the
         * same keys.
         */
        fun start(context: Context, name: String, path: String) {
            context.startActivity<VideoPreviwActivity>("name" to name, "path" to path)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_video_previw

    override fun initView() {
        topbar.setTitle(intent.getStringExtra("name"))
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        video_view.setVideoPath(intent.getStringExtra("path"))
        // Playback starts as soon as the view is set up, with no user action.
        video_view.start()
    }
}
