/*
 * The in-call screen shows the current call's state and lets the user hang up, answer, toggle the
 * speaker and mute, and send keypad digits. InCallManager sits behind all of it: button handlers
 * call into it, onResume subscribes to its updates stream and passes each non-null call to
 * updateView, and a duration listener set in onCreate writes the elapsed time. The subscription
 * lasts from onResume to onPause, while the duration listener stays from onCreate to onDestroy.
 * Two flags are shared between the click handlers and updateView.
 */
package com.eltaria

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.call.util.InCallManager
import app.call.util.Logger
import app.call.util.StatTracker
import app.call.util.displayName
import app.call.util.header
import app.call.util.headerUri
import app.call.util.setVisibilityWithAnimation
import com.billion.yishow.R
import com.eltaria.bean.GsmCall
import com.sollavex.global.view.RoundedImageView
import com.sollavex.global.basic.BasicActivity
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer

@RequiresApi(Build.VERSION_CODES.M)
class LeCallingActivity : BasicActivity() {


    /**
     * Set by the reject button and read once by updateView on DISCONNECTED, where it makes the
     * screen close after 1500 ms instead of at once. It is then reset.
     */
    private var mNeedDelayWhenCancel = false
    /**
     * Starts empty so it always holds a disposable. It is replaced in each onResume and disposed
     * in onPause, so call updates only reach the views while the screen is resumed.
     */
    private var callUpdateSubscription = Disposables.empty()
    /**
     * True while the keypad is open. updateView checks it so that a DIALING or ACTIVE update does
     * not bring the menu row back over the keypad.
     */
    private var mKeyboardShowed = false

    /**
     * Shows one second more than the reported duration, so a reported 59 renders as 00:01:00.
     */
    private val durationListener = object : InCallManager.DurationListener {
        override fun onDurationChanged(duration: Long) {
            findViewById<TextView>(R.id.calling_duration).text = formatDuration(duration + 1L)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the window appear over the lock screen and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        setContentView(R.layout.activity_calling)

        findViewById<ImageView>(R.id.calling_reject).setOnClickListener {
            // Set before cancelling so that the DISCONNECTED update that follows takes the
            // delayed-finish path. The stat event fires only if the call still reads ACTIVE after
            // cancelCall returns.
            mNeedDelayWhenCancel = true
            InCallManager.cancelCall()

            val call = InCallManager.currentCall()
            if (call?.status == GsmCall.ACTIVE) {
                StatTracker.event("taking_page_callpass")
            }
        }
        findViewById<ImageView>(R.id.calling_accept).setOnClickListener {
            InCallManager.answerCall()
        }
        findViewById<AppCompatTextView>(R.id.calling_speaker).setOnClickListener {
            // The value returned by toggleSpeaker is used as the new speaker state for the icon;
            // toggleMute below works the same way.
            setSpeakerIcon(InCallManager.toggleSpeaker())
            StatTracker.event("taking_page_handsfree")
        }
        findViewById<AppCompatTextView>(R.id.calling_mute).setOnClickListener {
            updateMuteIcon(InCallManager.toggleMute())
        }
        findViewById<AppCompatTextView>(R.id.calling_keyboard).setOnClickListener {

            // Opening the keypad only swaps the menu row for the keypad. The name, number, status
            // and duration stay visible until the first digit is typed.
            findViewById<LinearLayout>(R.id.calling_menus).visibility = View.GONE
            findViewById<View>(R.id.calling_keyboard_layout).setVisibilityWithAnimation(View.VISIBLE)
            findViewById<View>(R.id.calling_hide_keyborad).setVisibilityWithAnimation(View.VISIBLE)
            mKeyboardShowed = true

            StatTracker.event("taking_page_keyboard")
        }

        // Every key, including star and sharp, goes through appendDigit. That method updates the
        // display and forwards the character to InCallManager.
        findViewById<Button>(R.id.calling_keyboaard_1).setOnClickListener { appendDigit('1') }
        findViewById<Button>(R.id.calling_keyboaard_2).setOnClickListener { appendDigit('2') }
        findViewById<Button>(R.id.calling_keyboaard_3).setOnClickListener { appendDigit('3') }
        findViewById<Button>(R.id.calling_keyboaard_4).setOnClickListener { appendDigit('4') }
        findViewById<Button>(R.id.calling_keyboaard_5).setOnClickListener { appendDigit('5') }
        findViewById<Button>(R.id.calling_keyboaard_6).setOnClickListener { appendDigit('6') }
        findViewById<Button>(R.id.calling_keyboaard_7).setOnClickListener { appendDigit('7') }
        findViewById<Button>(R.id.calling_keyboaard_8).setOnClickListener { appendDigit('8') }
        findViewById<Button>(R.id.calling_keyboaard_9).setOnClickListener { appendDigit('9') }
        findViewById<Button>(R.id.calling_keyboaard_0).setOnClickListener { appendDigit('0') }
        findViewById<Button>(R.id.calling_keyboaard_star).setOnClickListener { appendDigit('*') }
        findViewById<Button>(R.id.calling_keyboaard_sharp).setOnClickListener { appendDigit('#') }

        // The listener is cleared only in onDestroy, so the duration keeps being written while the
        // update subscription is paused.
        InCallManager.setOnDurationChangedListener(durationListener)
        // Closing the keypad restores the header views that appendDigit made invisible. Status and
        // duration follow the same ACTIVE rule as updateView, and the typed text is cleared.
        findViewById<TextView>(R.id.calling_hide_keyborad).setOnClickListener {

            findViewById<View>(R.id.calling_keyboard_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.calling_menus).visibility = View.VISIBLE
            findViewById<TextView>(R.id.calling_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.calling_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.calling_status).visibility = if (InCallManager.currentCall()?.status == GsmCall.ACTIVE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            findViewById<TextView>(R.id.calling_duration).visibility = if (InCallManager.currentCall()?.status == GsmCall.ACTIVE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            findViewById<View>(R.id.calling_hide_keyborad).setVisibilityWithAnimation(View.GONE)
            findViewById<TextView>(R.id.calling_keyboaard_display).text = ""
            mKeyboardShowed = false
        }

        // Icons are read from InCallManager here so they match the audio state before the first
        // update arrives.
        setSpeakerIcon(InCallManager.isSpeakerOn())
        updateMuteIcon(InCallManager.isMute())
        StatTracker.event("taking_page_show")

        // callout_ready is logged only if the call is still CONNECTING when the screen is created.
        val call = InCallManager.currentCall()
        if (call?.status == GsmCall.CONNECTING) {
            StatTracker.event("callout_ready")
        }

    }

    private fun setSpeakerIcon(isOn: Boolean) {

        val drawable = if (isOn) {
            getDrawable(R.drawable.ic_hands_free_lock)
        } else {
            getDrawable(R.drawable.ic_hands_free)
        }

        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first. The icon goes in the top slot.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<AppCompatTextView>(R.id.calling_speaker).setCompoundDrawables(null, drawable, null, null)

    }

    private fun updateMuteIcon(isOn: Boolean) {
        val drawable = if (isOn) {
            getDrawable(R.drawable.ic_mute_lock)
        } else {
            getDrawable(R.drawable.ic_mute)
        }

        // Same bounds step as setSpeakerIcon, applied to the mute icon in the top slot.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<AppCompatTextView>(R.id.calling_mute).setCompoundDrawables(null, drawable, null, null)

    }

    private fun appendDigit(c: Char) {
        findViewById<TextView>(R.id.calling_keyboaard_display).append("$c")
        if (findViewById<TextView>(R.id.calling_keyboaard_display).text.toString() != "") {
            // INVISIBLE rather than GONE keeps the space these views take, so the layout around
            // them does not shift while digits are typed.
            findViewById<TextView>(R.id.calling_number).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.calling_status).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.calling_duration).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.calling_name).visibility = View.INVISIBLE
        }
        // The digit is forwarded to the call after it is shown locally.
        InCallManager.appendNumber(c)
    }

    override fun onResume() {
        super.onResume()
        // Each emission and error is logged. Null calls are skipped, so the views keep their last
        // state.
        callUpdateSubscription = InCallManager.updates()
                .doOnEach { Logger.d("LeCallingActivity", "upate call " + it) }
                .doOnError { Logger.e("LeCallingActivity", it) }
                .subscribe(Consumer<GsmCall?> { call ->
                    if (call != null) {
                        updateView(call)
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // Stops updates while the screen is not resumed; the next onResume subscribes again.
        callUpdateSubscription.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the reference InCallManager holds to durationListener, which refers back to this
        // activity.
        InCallManager.setOnDurationChangedListener(null)
    }

    override fun onBackPressed() {
        // back is disabled on the in-call screen
    }

    /**
     * Views follow the call status. The status text is hidden in ACTIVE and RINGING, and the
     * duration shows only in ACTIVE. The accept button shows only in RINGING, and the menu row
     * shows in DIALING or ACTIVE unless the keypad is open. For example, a RINGING update hides
     * the status and menu row and shows the accept button.
     */
    private fun updateView(call: GsmCall) {
        findViewById<TextView>(R.id.calling_status).setText(when (call.status) {
            GsmCall.CONNECTING -> R.string.calling_state_connecting
            GsmCall.DIALING -> R.string.calling_state_dialing
            GsmCall.RINGING -> R.string.calling_state_incoming
            GsmCall.ACTIVE -> R.string.calling_state_active
            GsmCall.DISCONNECTED -> R.string.calling_state_disconnected
            else -> R.string.calling_state_unknown
        })
        findViewById<TextView>(R.id.calling_status).visibility =
                if (call.status == GsmCall.ACTIVE || call.status == GsmCall.RINGING) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.calling_duration).visibility = if (call.status == GsmCall.ACTIVE) {
            View.VISIBLE
        } else {
            View.GONE
        }


        // A header URI takes priority over the header bitmap. If the call has neither, the image
        // keeps whatever was set before.
        if (call.headerUri()!=null){
            findViewById<RoundedImageView>(R.id.iv_calling_head).setImageURI(call.headerUri())
        }else{
            call.header()?.let {
                findViewById<RoundedImageView>(R.id.iv_calling_head).setImageBitmap(it)
            }
        }

        findViewById<TextView>(R.id.calling_name).text = call.displayName()
        // If contact is null, the number text is set to null and the field shows empty.
        findViewById<TextView>(R.id.calling_number).text = call.contact?.number
        findViewById<FrameLayout>(R.id.calling_accept_parent).visibility =
                if (call.status == GsmCall.RINGING) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.calling_menus).visibility =
                if ((call.status == GsmCall.DIALING || call.status == GsmCall.ACTIVE) && !mKeyboardShowed) {
                    View.VISIBLE
                } else {
                    View.GONE
                }


        // Every update in ACTIVE clears the keypad display text. Digits already typed have been
        // passed to InCallManager.appendNumber.
        when (call.status) {
            GsmCall.ACTIVE -> {
                findViewById<TextView>(R.id.calling_keyboaard_display).text = ""
                // In ACTIVE, the speaker and mute icons are re-read from InCallManager on every
                // update.
                setSpeakerIcon(InCallManager.isSpeakerOn())
                updateMuteIcon(InCallManager.isMute())
            }
            GsmCall.DISCONNECTED -> {
                findViewById<TextView>(R.id.calling_keyboaard_display).text = ""
                // When the reject flag is set, finish is posted 1500 ms later through a new
                // Handler; otherwise the screen closes at once. The flag is cleared in both cases.
                if (mNeedDelayWhenCancel) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 1500)
                } else {
                    finish()
                }
                mNeedDelayWhenCancel = false
            }
        }

        // Duration visibility is set here again with the same ACTIVE-only rule as above, after the
        // status-specific steps.
        findViewById<TextView>(R.id.calling_duration).visibility = if (call.status == GsmCall.ACTIVE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object {

    }

    private fun formatDuration(duration: Long): String {
        // Hours are not capped, and each field is at least two digits. For example, 3725 gives
        // 3725/3600 = 1, 125/60 = 2 and 5, so it renders as 01:02:05.
        return String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60)
    }
}
