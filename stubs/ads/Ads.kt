/* Stand-in for the ad service (not served): it has no ad to show. */
package ads

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

object Ads {
    /** No banner: the container stays empty. */
    @JvmStatic
    fun showBanner(container: ViewGroup) = container.removeAllViews()

    /** No fill: the interstitial reports closed on a later main-loop turn. */
    @JvmStatic
    fun showInterstitial(onClosed: Runnable) {
        Handler(Looper.getMainLooper()).post(onClosed)
    }
}
