package app.call.util

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

/**
 * Logs lifecycle calls and reports visibility through onVisibilityChanged, combining
 * onResume/onStop with the user-visible hint.
 */
abstract class BaseFragment : Fragment() {
    private val tag = this::class.java.simpleName
    protected val logTag: String? get() = tag

    /**
     * Null when detached, finishing or destroyed. isDestroyed exists only from API 17, so it is
     * checked only on those versions.
     */
    val availableActivity: Activity?
        get() {
            val activity = activity
            return if (activity == null || activity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
                null
            } else activity
        }
    /**
     * Starts true and becomes false at the first onResume. Until then, setUserVisibleHint changes
     * are not reported.
     */
    private var resumed = true

    override fun onResume() {
        super.onResume()
        resumed = false
        // Reports visible only when the hint says visible, so a hidden page in a pager stays
        // silent.
        if (userVisibleHint)
            onVisibilityChanged(true)
    }

    override fun onStop() {
        super.onStop()
        if (userVisibleHint)
            onVisibilityChanged(false)

        Logger.d(tag, "onStop--------")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes before the first onResume are dropped. onResume reports the current hint
        // itself.
        if (resumed) {
            return
        }
        onVisibilityChanged(isVisibleToUser)

        Logger.d(tag, "setUserVisibleHint--------" + isVisibleToUser)
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
        Logger.v(tag, "onVisibilityChanged " + visible)
    }

    override fun onDetach() {
        super.onDetach()

        Logger.d(tag, "onDetach--------")
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.d(tag, "onDestroy--------")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Logger.d(tag, "onDestroyView--------")
    }

    fun setTitle(title: CharSequence) {
        val activity = availableActivity
        activity?.setTitle(title)
    }

    fun setTitle(@StringRes title: Int) {
        val activity = availableActivity
        activity?.setTitle(title)
    }

    /**
     * When not attached, the call is dropped with a warning instead of going to the base Fragment,
     * which throws in that state.
     */
    override fun startActivity(intent: Intent) {
        if (activity == null) {
            Logger.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        if (activity == null) {
            Logger.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (activity == null) {
            Logger.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivityForResult(intent, requestCode)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (activity == null) {
            Logger.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivityForResult(intent, requestCode, options)
    }
}
