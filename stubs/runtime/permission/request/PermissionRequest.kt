/*
 * Stand-in for the runtime-permission library (not served): checks each permission, asks the
 * system for the missing ones through the activity's result registry and reports to a
 * [PermissionCallback].
 */
package runtime.permission.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionRequest private constructor(private val activity: Activity) {
    private var permissions: Array<out String> = emptyArray()

    fun permission(vararg permissions: String) = apply { this.permissions = permissions }

    fun request(callback: PermissionCallback) {
        val missing = permissions.filter { !isGranted(activity, it) }
        if (missing.isEmpty()) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission_request#${requests++}", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val (granted, denied) = permissions.partition { result[it] ?: isGranted(activity, it) }
            if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
            if (denied.isNotEmpty()) callback.onDenied(denied.toMutableList(),
                denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        private var requests = 0

        @JvmStatic
        fun with(activity: Activity) = PermissionRequest(activity)

        @JvmStatic
        fun isGranted(context: Context, vararg permissions: String) = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        /** Opens the app's settings page for result, request code 1025. */
        @JvmStatic
        fun startPermissionActivity(activity: Activity, vararg permissions: String) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            activity.startActivityForResult(intent, 1025)
        }
    }
}
