/*
 * Lists the videos in the app's video directory and lets the user play, rename or delete each one.
 * initView sets up the list with an empty VideoAdapter and then asks for storage permissions. A
 * grant runs loadMedia, which fills the adapter and registers the row click handlers. A refusal
 * shows a prompt that opens the app's settings page. awaitingPermission links that prompt to
 * onResume, which reloads once read permission is found. Rename and delete both end by reloading
 * the list from disk.
 */
package com.calrotro.yins.lpin.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.calrotro.yins.lpin.App
import com.calrotro.yins.lpin.R
import com.calrotro.yins.lpin.adapter.VideoAdapter
import com.calrotro.yins.lpin.base.BaseActivity
import com.calrotro.yins.lpin.entity.MediaModel
import com.calrotro.yins.lpin.util.FileUtils
import com.calrotro.yins.lpin.util.MediaLoader
import kotlinx.android.synthetic.main.activity_mulp.*
import runtime.permission.request.PermissionCallback
import runtime.permission.request.PermissionRequest
import java.util.Locale

class MulpActivity : BaseActivity(){
    /**
     * Passed to FileUtils.openFile when an ad closes; starts as null.
     */
    private var currentPath:String?=null
    
    private lateinit var adapter: VideoAdapter
    /**
     * Set only when the settings page is opened from the prompt, so onResume checks permission
     * after that round trip and not on every resume.
     */
    private var awaitingPermission = false
    private lateinit var videoList: ArrayList<MediaModel>

    private fun showRenameDialog(oldPath: String) {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("\u4fee\u6539\u540d\u79f0").setPlaceholder("\u5728\u6b64\u8f93\u5165\u540d\u79f0").setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("\u53d6\u6d88", RenameCancelListener)
                .addAction("\u786e\u5b9a", QMUIDialogAction.ActionListener { dialog, index ->
                    val text = builder.editText.text
                    if (text != null && text.isNotEmpty()) {
                        // The extension is the text after the last dot, lowercased: "/v/Clip.MP4"
                        // gives "mp4", so entering "trip" renames it to "trip.mp4".
                        val postfix = oldPath.substring(oldPath.lastIndexOf(".")+1,oldPath.length).toLowerCase(Locale.ROOT)
                        val newPath = FileUtils.rename(oldPath, "$text.$postfix")
                        dialog.dismiss()
                        // An empty result counts as a failed rename, so there is no scan and no
                        // reload.
                        if (!TextUtils.isEmpty(newPath)) {
                            MediaLoader.scanFile(this, newPath)
                            // The media scanner is asked to index the new path, and the list
                            // reloads one second later on the main thread.
                            Handler(Looper.getMainLooper()).postDelayed({ loadMedia() }, 1000)
                        }
                    } else {
                        Toast.makeText(applicationContext, "\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show()
                    }
                }).show()
    }

    /**
     * Shared by every rename dialog; it only dismisses.
     */
    private object RenameCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
        }
    }

    /**
     * The list is reloaded right after the delete call, whatever that call returns.
     */
    private fun deleteAndRefresh(path: String) {
        FileUtils.delete(path)
        loadMedia()
    }

    private object DeleteCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
        }
    }

    private fun requestStoragePermission() {
        // In onGranted, a full grant loads the list and any other result shows the prompt. onDenied always
        // shows the prompt.
        PermissionRequest.with(this).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : PermissionCallback {
            override fun onGranted(permissions: MutableList<String>, granted: Boolean) {
                if (granted) {
                    loadMedia()
                } else {
                    showPermissionPrompt()
                }
            }

            override fun onDenied(permissions: MutableList<String>, granted: Boolean) {
                showPermissionPrompt()
            }
        })
    }

    private fun loadMedia() {
        MediaLoader.loadVideos(this, App.getContext().getVideoDir()) {
            // Click handlers index into videoList by adapter position, so it must stay the same
            // list that is handed to the adapter.
            videoList = it
            adapter.setNewInstance(videoList)
            // With no items the empty-state view shows its message; otherwise it is hidden.
            if (adapter.itemCount > 0) {
                qev.hide()
            } else {
                qev.show(false, "\u6682\u65e0\u5f55\u5c4f", null, null, null)
            }
        }

        // The play, edit and delete icons in each row report child clicks, and the given position
        // indexes videoList.
        adapter.addChildClickViewIds(R.id.iv_play,R.id.iv_edit,R.id.iv_del)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_play -> {
                    val item = videoList[position]
                    VideoPreviwActivity.start(activity,item.name,item.path)
                }
                // The edit icon renames the file; it does not open the editor.
                R.id.iv_edit -> showRenameDialog(videoList[position].path)
                // Deletion waits for confirmation; cancelling only closes the dialog.
                R.id.iv_del -> QMUIDialog.MessageDialogBuilder(this).setMessage("\u786e\u8ba4\u5220\u9664\u672c\u89c6\u9891\uff1f").addAction("\u53d6\u6d88",
                        DeleteCancelListener).addAction("\u786e\u5b9a") { dialog, index ->
                    dialog.dismiss()
                    deleteAndRefresh(videoList[position].path)
                }.show()
            }
        }
    }

    private fun showPermissionPrompt() {
        // The action button opens this app's details page in system settings, addressed by a
        // "package" URI built from packageName.
        qev.show(false, "\u672a\u6388\u4e88\u6743\u9650\uff0c\u65e0\u6cd5\u8bbf\u95ee\u5a92\u4f53\u5e93\uff01", null, "\u6253\u5f00\u6743\u9650") {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            awaitingPermission = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (awaitingPermission) {
            // The flag is cleared first, so one trip to settings triggers one check. Only read
            // permission is checked, and if it is still missing the prompt stays.
            awaitingPermission = false
            if (PermissionRequest.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                qev.show(true)
                loadMedia()
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = VideoAdapter(ArrayList())
        rv_xc.apply {
            layoutManager = LinearLayoutManager(this@MulpActivity,LinearLayoutManager.VERTICAL,false)
            adapter = this@MulpActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mulp
    }

    override fun initView() {
        topbar_mulp.setTitle("\u6211\u7684\u5f55\u5c4f")
        topbar_mulp.addLeftBackImageButton().setOnClickListener{finish()}
        // The adapter must exist before requestStoragePermission, since a grant calls loadMedia,
        // which uses the lateinit adapter.
        setupRecyclerView()
        requestStoragePermission()
        showAd()
    }
    override fun onAdClosed() {
        super.onAdClosed()
        FileUtils.openFile(this, currentPath)
    }



}
