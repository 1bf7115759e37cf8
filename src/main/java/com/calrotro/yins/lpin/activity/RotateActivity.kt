/*
 * Plays one video on a loop in a square TextureView, rotates the preview in 90° steps, and saves a
 * rotated copy through VideoEditor. Once the surface texture is available, a MediaPlayer is
 * created on it and prepared. Its prepared listener fits the frame into the square and starts
 * playback, and its completion listener restarts from 0. The rotation field is shared between the
 * rotate button, which turns only the view, and saveRotatedVideo, which turns the count into the
 * angle passed to the encoder. onPause and onResume pause and resume at savedPosition, and
 * onSurfaceTextureDestroyed releases both the player and the surface.
 */
package com.calrotro.yins.lpin.activity

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.calrotro.yins.lpin.App
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.base.BaseActivity
import com.calrotro.yins.lpin.util.FileUtils
import com.calrotro.yins.lpin.util.MediaLoader
import com.calrotro.yins.lpin.util.TimeUtils
import kotlinx.android.synthetic.main.activity_fun_rotate.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import videoedit.EditListener
import videoedit.VideoClip
import videoedit.VideoEditor

class RotateActivity : BaseActivity(), TextureView.SurfaceTextureListener{

    /**
     * start passes the path and title as the "videoPath" and "title" extras, which initView reads
     * back.
     */
    companion object Launcher {

        fun start(context: Context, path: String, title: String, ) {
            context.startActivity<RotateActivity>(
                "videoPath" to path,
                "title" to title
            )
        }
    }

    private lateinit var videoPath : String   //视频路径
    private var player: MediaPlayer? = null     //媒体播放器
    private var surface: Surface? = null        //即将展示的纹理
    /**
     * Updated in onPause only when the player was playing, and used as the seek target in
     * onResume.
     */
    private var savedPosition: Int = 100        //恢复播放时的位置
    /**
     * Counts down from 360 in steps of 90, and 360 means unrotated. One click gives 270, which
     * saves as an angle of 90, two clicks give 180 and 180, and three give 90 and 270.
     */
    private var rotation: Int = 360

    override fun getLayoutId(): Int = R.layout.activity_fun_rotate

    override fun initView() {
        topBar.setTitle(intent.getStringExtra("title"))
        topBar.addLeftBackImageButton().setOnClickListener{finish()}
        topBar.addRightTextButton("保存", R.id.qmui_dialog_edit_right_icon ).setOnClickListener {
            saveRotatedVideo()
        }
        // The !! throws if the activity is started without a "videoPath" extra.
        videoPath = intent.getStringExtra("videoPath")!!
        initTextureView()
        showAd()
    }

    /**
     * 保存旋转后的视频
     */
    private fun saveRotatedVideo() {
        // Example: after one rotate click, rotation is 270, so angle = 90. After four clicks
        // rotation has wrapped back to 360, so angle = 0 and nothing is saved.
        val angle = 360 - rotation
        if (angle == 0) { toast("未操作，无需保存！"); return }

        player?.takeIf { it.isPlaying }?.let { it.pause() }
        showTipDialog("正在处理")
        // The new file takes the source extension, from its last '.' onward. For "/x/clip.mp4"
        // this gives videoDir + "/video_" + time string + ".mp4".
        val saveTo = "${App.getContext().videoDir}/video_${TimeUtils.getTimeString()}${videoPath.substring(videoPath.lastIndexOf("."))}"
        VideoClip(videoPath).run {
            rotate(angle, false)
            VideoEditor.execute(this, VideoEditor.Output(saveTo), object : EditListener{
                override fun onSuccess() {
                    // UI work in the editor callbacks is posted to the UI thread before any dialog
                    // or toast is touched.
                    runOnUiThread {
                        dismissTipDialog()
                        MediaLoader.scanFile(context, saveTo)
                        applicationContext.toast("保存成功~")
                        VideoPreviwActivity.start(context, "", saveTo)
                        finish()
                    }
                }
                override fun onProgress(progress: Float) {}
                override fun onFailure() {
                    runOnUiThread {
                        dismissTipDialog()
                        // Deletes any partial output file left behind by the failed run.
                        FileUtils.delete(saveTo)
                        context.toast("处理失败，可能格式不支持或已处理过！")
                    }
                }
            })
        }
    }

    /**
     * 适应保持视图比例避免画面被压缩
     */
    private fun adjustTextureTransform() {
        // The view is resized to a square whose side is the shorter of its current width and
        // height.
        val bound = minOf(texture_view.width, texture_view.height).toFloat()

        texture_view.layoutParams = (texture_view.layoutParams as FrameLayout.LayoutParams).apply {
            width = bound.toInt()
            height = bound.toInt()
        }

        // Example: bound 1000 and video 1920×1080. The pre-steps turn the stretched content into
        // 1920×1080 centred at dx = -460, dy = -40. Then scaleX = 0.52 < scaleY ≈ 0.93, so the
        // smaller factor is applied about the centre, giving 1000×562 with bars above and below.
        val videoWidth = player!!.videoWidth.toFloat()
        val videoHeight = player!!.videoHeight.toFloat()
        val scaleX = bound / videoWidth
        val scaleY = bound / videoHeight
        val matrix = Matrix()
        val dx = (bound - videoWidth) / 2
        val dy = (bound - videoHeight) / 2
        matrix.preTranslate(dx, dy)
        matrix.preScale(videoWidth / bound, videoHeight / bound)
        // Using the smaller of the two factors keeps the whole frame inside the square without
        // distortion.
        if (scaleX >= scaleY)
            matrix.postScale(scaleY, scaleY, bound/2, bound/2)
        else
            matrix.postScale(scaleX, scaleX, bound/2, bound/2)

        texture_view.setTransform(matrix)
        texture_view.postInvalidate()
    }

    private fun initTextureView() {
        texture_view.surfaceTextureListener = this
        // Clicks are ignored until a player exists.
        ibRotate.setOnClickListener {
            player?.let {
                rotation -= 90
                texture_view.rotation  = rotation.toFloat()
                // The view is turned to 0° first, and the counter is then reset to 360 so the next
                // click continues from 270.
                if (rotation <= 0) rotation = 360
            }
        }
    }

    override fun onPause() {
        player?.let{
            if (it.isPlaying) {
                savedPosition = it.currentPosition
                player?.pause()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.let{
            if (!it.isPlaying) {
                player?.seekTo(savedPosition)
                player?.start()
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureAvailable")
        this.surface = Surface(surface)
        // setDataSource reads the file path directly, and the Surface is kept so that it can be
        // released later.
        player = MediaPlayer().apply {
            setDataSource(videoPath)
            setSurface(this@RotateActivity.surface)
        }
        // Both listeners are attached before prepare(), so they are in place when preparation
        // completes.
        player!!.apply {
            setOnPreparedListener {
                //视频适应缩放
                adjustTextureTransform()
                if (!player!!.isPlaying) player?.start()
            }
            setOnCompletionListener {
                System.out.println("setOnCompletionListener")
                // Seeking back to 0 and starting again makes playback loop for as long as the
                // screen is open.
                player?.seekTo(0)
                player?.start()
            }
            prepare()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        println("onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        println("onSurfaceTextureDestroyed")
        // Releases the Surface and the player and drops both references, so onPause and onResume
        // do nothing until a new texture arrives.
        this.surface?.release()
        this.surface = null
        if (player != null) {
            if (player!!.isPlaying) player!!.stop()
            player!!.release()
            player = null
        }
        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        println("onSurfaceTextureUpdated")
    }
}
