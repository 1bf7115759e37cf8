/*
 * Plays one video from videoPath with a play/pause button and shows a VideoCropFragment in a
 * container under the player for choosing a range. init checks the path first, then
 * initVideoPlayer sets up the player and shows the fragment, and onAdClosed shows it again.
 * switchFragment keeps one visible fragment in currentFragment and hides the one shown before it.
 * exportVideo cuts the chosen range into a new file in the app's video directory and finishes the
 * activity when the callback reports success.
 */
package com.calrotro.yins.lpin.activity

import android.content.Context
import android.view.View
import android.widget.Toast
import com.calrotro.yins.lpin.App
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.base.BaseFragment
import com.calrotro.yins.lpin.crop.VideoCropFragment
import com.calrotro.yins.lpin.entity.MediaModel
import com.calrotro.yins.lpin.util.TimeUtils
import kotlinx.android.synthetic.main.activity_editv.*
import org.jetbrains.anko.startActivity
import videoedit.VideoClip
import videoedit.VideoEditor

class EditvActivity : BaseVideoActivity() {

    private var currentFragment: BaseFragment? = null
    /**
     * Created once and reused, so each later showEditFragment call shows the same instance instead
     * of building a new one.
     */
    private var editFragment: VideoCropFragment? = null

    private fun initVideoPlayer() {
        video_view.apply {
            setVideoPath(videoPath)
            // Once prepared, the player moves to 100 ms without starting playback.
            setOnPreparedListener { seekTo(100) }
            setOnCompletionListener { ivCtrl.setImageResource(R.mipmap.start_icon) }
        }
        ivCtrl.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                ivCtrl.setImageResource(R.mipmap.start_icon)
            } else {
                video_view.start()
                ivCtrl.setImageResource(R.mipmap.stop_icon)
            }
        }
        showEditFragment()
    }

    private fun showEditFragment() {
        if (editFragment == null) {
            editFragment = VideoCropFragment(this, mMediaModel)
        }
        switchFragment(editFragment!!)
    }

    private fun switchFragment(fragment: BaseFragment) {
        val ft = supportFragmentManager.beginTransaction()
        // A fragment that is already added is only shown, because adding the same instance again
        // makes the fragment manager throw.
        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(R.id.fl_vedio_edit, fragment)
        }
        // The previous fragment is hidden only when it differs, so switching to the visible
        // fragment leaves it visible.
        if (currentFragment != null && currentFragment != fragment) {
            ft.hide(currentFragment!!)
        }
        currentFragment = fragment
        ft.commit()

        // Reveal the container shortly after the transaction is committed
        fl_vedio_edit.postDelayed({ fl_vedio_edit.visibility = View.VISIBLE }, 100)
    }

    companion object {
        fun start(context: Context, model: MediaModel?) {
            context.startActivity<EditvActivity>("MediaModel" to model)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_editv
    }


    override fun init() {
        topbar.setTitle("\u89c6\u9891\u7f16\u8f91")
        topbar.addLeftBackImageButton().setOnClickListener{finish()}
        // The return after finish() keeps the player and ads from being set up for a bad path.
        if (!isVideoPathValid()) {
            Toast.makeText(this, "\u89c6\u9891\u5730\u5740\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        initVideoPlayer()
        showBannerAd(banner)
        showAd()
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            video_view.pause()
            ivCtrl.setImageResource(R.mipmap.start_icon)
        }
        super.onPause()
    }
    override fun onAdClosed() {
        super.onAdClosed()
        showEditFragment()
    }
    fun exportVideo(startTime: Float, endTime: Float){
        showTipDialog("正在处理")
        // The output name is the directory, then "/vid_", a time string and the source extension
        // from the last dot on, e.g. "/a/clip.mp4" keeps ".mp4".
        val out = App.getContext().getVideoDir() + "/vid_${TimeUtils.getTimeString()}${videoPath.substring(videoPath.lastIndexOf("."))}"
        val command = VideoClip(videoPath)
        // clip takes a start and a length, so start 2.5 and end 12.5 give a 10-unit clip.
        command.clip(startTime, endTime - startTime)
        VideoEditor.execute(command, VideoEditor.Output(out), createCallback(out, object : BaseVideoActivity.ResultListener {
            override fun success() {
                finish()
            }
        }))
    }


}
