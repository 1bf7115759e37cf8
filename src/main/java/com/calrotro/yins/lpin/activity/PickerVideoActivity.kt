/*
 * Shows the device's videos in a three-column grid and passes the one the user picks to an editor
 * screen chosen by the "type" extra. Loading starts only after the storage permission is granted.
 * If it is refused, the empty view offers a button that opens this app's system settings and sets
 * needsSettingsReturn, so the next onResume checks the permission once more. The adapter reports
 * each selection through onSelected, which stores it and shows or hides the confirm button that
 * calls finishWithSelection.
 */
package com.calrotro.yins.lpin.activity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.adapter.PickerVideoAdapter
import com.calrotro.yins.lpin.base.BaseActivity
import com.calrotro.yins.lpin.entity.MediaModel
import com.calrotro.yins.lpin.util.MediaLoader
import kotlinx.android.synthetic.main.activity_picker_video.*
import runtime.permission.request.PermissionCallback
import runtime.permission.request.PermissionRequest

class PickerVideoActivity : BaseActivity(), PickerVideoAdapter.OnSelectListener {

    /**
     * Read from the "type" extra: 0 opens EditvActivity and 1 opens RotateActivity. Any other
     * value launches nothing, but the activity still finishes.
     */
    private var mediaType = 0
    /**
     * Set only when the user is sent to the settings page, so onResume rechecks the permission
     * once after that trip and not on every resume.
     */
    private var needsSettingsReturn = false
    /**
     * Null while nothing is selected, and the confirm button is hidden in that state.
     */
    private var selectedMedia: MediaModel? = null
    private lateinit var adapter: PickerVideoAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_video
    }

    override fun initView() {
        topBar.setTitle("所有视频")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mediaType = intent.getIntExtra("type", 0)
        // Starts empty and receives the full list from loadVideos.
        adapter = PickerVideoAdapter(ArrayList<MediaModel>()).apply {
            setOnSelectListener(this@PickerVideoActivity)
        }
        recycler_picker_video.layoutManager = GridLayoutManager(this, 3)
        recycler_picker_video.adapter = adapter
        (recycler_picker_video.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        ib_picker_video.setOnClickListener {
            finishWithSelection()
        }
        // Videos load only from the grant callback or from onResume after a return from settings.
        requestStoragePermission()
        showBannerAd(container)
        showAd()
    }

    override fun onSelected(media: MediaModel?) {
        selectedMedia = media
        // The adapter may pass null, which hides the confirm button again.
        ib_picker_video.visibility = if (selectedMedia == null) View.GONE else View.VISIBLE
    }

    /**
     * Finish this activity presenting the media editor for the currently selected media.
     */
    private fun finishWithSelection() {
        // With no selection, nothing is launched but the picker still closes.
        selectedMedia?.let {
            when (mediaType) {
                0 -> EditvActivity.start(this, it)
                1 -> RotateActivity.start(this, it.path , "视频旋转")
            }
        }
        finish()
    }


    override fun onResume() {
        super.onResume()
        // Check if the MANAGE_EXTERNAL_STORAGE permission is now available:
        if (needsSettingsReturn) {
            // Cleared before the check, so if the permission is still missing the denied view
            // simply stays.
            needsSettingsReturn = false
            if (PermissionRequest.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                emptyView.show(true)
                loadVideos()
            }
        }
    }

    /**
     * Request the MANAGE_EXTERNAL_STORAGE permission.
     */
    private fun requestStoragePermission() {
        PermissionRequest.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : PermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant (all == false) is handled the same way as a denial.
                    if (all) loadVideos() else showPermissionDeniedView()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showPermissionDeniedView()
                }
            })
    }
    /**
     * Show a view saying that we cannot access media without storage permission and show a "grant
     * permission" button
     */
    private fun showPermissionDeniedView() {
        emptyView.show(false, "未授予权限，无法访问媒体库！", null, "打开权限") {
            Intent().run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", this@PickerVideoActivity.packageName, null)
                startActivity(this)
            }
            // Set after the settings screen is started, so the onResume that runs on return
            // performs the recheck.
            needsSettingsReturn = true
        }
    }

    /**
     * Load all of the videos.
     */
    private fun loadVideos() {
        // Each load replaces the adapter's whole list rather than adding to it.
        MediaLoader.load(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(mediaModels: ArrayList<MediaModel>) {
                adapter.setList(mediaModels)
                // Checked after setList, so an empty result replaces the grid with a message.
                if (adapter.itemCount > 0) emptyView.hide()
                else emptyView.show(false, "暂无视频", null, null, null)
            }
        })
    }
}
