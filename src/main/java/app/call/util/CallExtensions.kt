/*
 * Kotlin extensions for the call screens. One turns a telecom Call into a GsmCall that holds a
 * mapped status and the contact looked up from the call's number. Others give that GsmCall's
 * notification text, name, picture and duration text, and the last fades a View in or out while it
 * sets the View's visibility.
 */
package app.call.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.telecom.Call
import android.view.View
import com.eltaria.bean.GsmCall
import com.sollavex.global.GlobalApplication

/**
 * The telecom Call class arrived in API 23, hence the RequiresApi annotation.
 */
@RequiresApi(Build.VERSION_CODES.M)
fun Call.gsmCall(): GsmCall {
    val status = mapCallState(state)
    // Null when the call has no details or handle; for a tel: URI this is the number.
    val number = details?.handle?.schemeSpecificPart
    // Null when number is null or empty, since getContact returns null for an empty number.
    val contact = ContactRepository.getContact(number)
    return GsmCall(status, contact)
}

/**
 * States not listed here map to UNKNOWN.
 */
private fun mapCallState(state: Int): Int {
    return when (state) {
        Call.STATE_ACTIVE -> GsmCall.ACTIVE
        Call.STATE_CONNECTING -> GsmCall.CONNECTING
        Call.STATE_DIALING -> GsmCall.DIALING
        Call.STATE_DISCONNECTED -> GsmCall.DISCONNECTED
        Call.STATE_RINGING -> GsmCall.RINGING
        else -> GsmCall.UNKNOWN
    }
}

fun GsmCall.notificationText(): String {
    // UNKNOWN and any other status give an empty string.
    return when (status) {
        GsmCall.ACTIVE -> "和${displayName()}通话中"
        GsmCall.RINGING -> "${displayName()}来电"
        GsmCall.CONNECTING -> "不知道这是什么${displayName()}"
        GsmCall.DIALING -> "正在拨打${displayName()}的电话"
        GsmCall.DISCONNECTED -> "已断开和${displayName()}的通话"
        else -> return ""
    }
}

/**
 * Empty string, not null, when there is no contact.
 */
fun GsmCall.displayName(): String? {
    // The elvis operator covers both a null contact and a null name.
    return contact?.name ?: ""
}

fun GsmCall.header(): Bitmap? {
    return if (contact?.header == null) {
        // Fall back to the default avatar when the contact has no picture
        val context = GlobalApplication.get()
        // Decodes the resource again on every call that finds no contact picture.
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_original)
    } else {
        contact.header
    }
}

fun GsmCall.headerUri(): Uri? {
    return contact?.headerUri
}

/**
 * Zero or negative duration gives an empty string.
 */
fun GsmCall.durationText(): String? {
    return if (duration <= 0) {
        ""
    } else {
        // Seconds as hours:minutes:seconds, e.g. 3725 gives "01:02:05".
        String.format(
            "%02d:%02d:%02d",
            duration / 3600,
            (duration % 3600) / 60,
            duration % 60
        )
    }
}

/**
 * Keeps its running animator in the view's tag under R.id.visibility_fade, so a later call can
 * find it and end it.
 */
fun View.setVisibilityWithAnimation(visibility: Int) {
    // A fade still under way is brought to its end first, so this request is weighed against
    // where that fade was going.
    (getTag(R.id.visibility_fade) as? Animator)?.takeIf { it.isStarted }?.end()
    // Same visibility means no fade and no listener.
    if (this.visibility == visibility) {
        return
    }

    // Going to GONE fades from 1 to 0, and any other target fades from 0 to 1. Example: a call for
    // VISIBLE during a fade-out first ends that fade, which sets GONE, and then fades from 0 to 1.
    val animator = ObjectAnimator.ofFloat(
        this,
        "alpha",
        if (visibility == View.GONE) 1f else 0f,
        if (visibility == View.GONE) 0f else 1f
    )
    // Fade length in milliseconds.
    animator.duration = 300
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            this@setVisibilityWithAnimation.visibility = visibility
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }

        // Applies the target visibility on cancel too, so an interrupted fade never leaves the
        // view stuck in between.
        override fun onAnimationCancel(animation: Animator?) {
            this@setVisibilityWithAnimation.visibility = visibility
        }

        // Shows the view before the fade runs, so a view that is still GONE can fade in and a
        // fading-out view stays on screen until the end.
        override fun onAnimationStart(animation: Animator?) {
            this@setVisibilityWithAnimation.visibility = View.VISIBLE
        }
    })
    // Stored before start, so a call made while this fade runs can find it.
    setTag(R.id.visibility_fade, animator)
    animator.start()
}
