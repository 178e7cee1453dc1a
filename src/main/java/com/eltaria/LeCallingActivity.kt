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
import app.call.util.AppResources
import app.call.util.AppResources.DrawableRes2
import app.call.util.AppResources.IdRes
import app.call.util.AppResources.LayoutRes
import app.call.util.AppResources.StringRes2
import app.call.util.LeCallManager
import app.call.util.Logger
import app.call.util.StatTracker
import app.call.util.displayName
import app.call.util.header
import app.call.util.headerUri
import app.call.util.setVisibilityWithAnimation
import com.eltaria.bean.GsmCall
import com.eltaria.view.RoundImageView
import com.sollavex.global.basic.BasicActivity
import io.reactivex.disposables.Disposables
import app.call.util.Consumer

@RequiresApi(Build.VERSION_CODES.M)
class LeCallingActivity : BasicActivity() {


    private var mNeedDelayWhenCancel = false
    private var callUpdateSubscription = Disposables.empty()
    /**
     * True while the dialing keypad is shown. updateView reads it to keep the menus hidden.
     */
    private var mKeyboardShowed = false

    private val durationListener = object : LeCallManager.DurationListener {
        override fun onDurationChanged(duration: Long) {
            // The text shown is one second more than the duration reported, so a report of 59
            // shows "00:01:00".
            findViewById<TextView>(AppResources.IdRes.calling_duration).text = formatDuration(duration + 1L)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this screen appear over the lock screen and wake the display. The flags are added
        // before setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        setContentView(LayoutRes.activity_calling)

        findViewById<ImageView>(IdRes.calling_reject).setOnClickListener {
            // Read in updateView when the call reaches DISCONNECTED.
            mNeedDelayWhenCancel = true
            LeCallManager.cancelCall()

            val call = LeCallManager.currentCall()
            if (call?.status == 4) {
                StatTracker.event("taking_page_callpass")
            }
        }
        findViewById<ImageView>(IdRes.calling_accept).setOnClickListener {
            LeCallManager.answerCall()
        }
        findViewById<AppCompatTextView>(IdRes.calling_speaker).setOnClickListener {
            // toggleSpeaker returns the new state, and the icon is drawn from that value.
            setSpeakerIcon(LeCallManager.toggleSpeaker())
            StatTracker.event("taking_page_handsfree")
        }
        findViewById<AppCompatTextView>(IdRes.calling_mute).setOnClickListener {
            updateMuteIcon(LeCallManager.toggleMute())
        }
        findViewById<AppCompatTextView>(IdRes.calling_keyboard).setOnClickListener {

            findViewById<LinearLayout>(IdRes.calling_menus).visibility = View.GONE
            setVisibilityWithAnimation(findViewById(IdRes.calling_keyboard_layout), View.VISIBLE)
            setVisibilityWithAnimation(findViewById(IdRes.calling_hide_keyborad), View.VISIBLE)
            mKeyboardShowed = true

            StatTracker.event("taking_page_keyboard")
        }

        findViewById<Button>(IdRes.calling_keyboaard_1).setOnClickListener { appendDigit('1') }
        findViewById<Button>(IdRes.calling_keyboaard_2).setOnClickListener { appendDigit('2') }
        findViewById<Button>(IdRes.calling_keyboaard_3).setOnClickListener { appendDigit('3') }
        findViewById<Button>(IdRes.calling_keyboaard_4).setOnClickListener { appendDigit('4') }
        findViewById<Button>(IdRes.calling_keyboaard_5).setOnClickListener { appendDigit('5') }
        findViewById<Button>(IdRes.calling_keyboaard_6).setOnClickListener { appendDigit('6') }
        findViewById<Button>(IdRes.calling_keyboaard_7).setOnClickListener { appendDigit('7') }
        findViewById<Button>(IdRes.calling_keyboaard_8).setOnClickListener { appendDigit('8') }
        findViewById<Button>(IdRes.calling_keyboaard_9).setOnClickListener { appendDigit('9') }
        findViewById<Button>(IdRes.calling_keyboaard_0).setOnClickListener { appendDigit('0') }
        findViewById<Button>(IdRes.calling_keyboaard_star).setOnClickListener { appendDigit('*') }
        findViewById<Button>(IdRes.calling_keyboaard_sharp).setOnClickListener { appendDigit('#') }

        LeCallManager.setOnDurationChangedListener(durationListener)
        // Hiding the keypad restores the views that appendDigit made invisible. Status and
        // duration follow the same ACTIVE rule as updateView, and the typed digits are cleared
        // from the display.
        findViewById<TextView>(IdRes.calling_hide_keyborad).setOnClickListener {

            findViewById<View>(IdRes.calling_keyboard_layout).visibility = View.GONE
            findViewById<LinearLayout>(IdRes.calling_menus).visibility = View.VISIBLE
            findViewById<TextView>(IdRes.calling_number).visibility = View.VISIBLE
            findViewById<TextView>(IdRes.calling_name).visibility = View.VISIBLE
            findViewById<TextView>(IdRes.calling_status).visibility = if (LeCallManager.currentCall()?.status == GsmCall.ACTIVE) {
                View.GONE
            } else {
                View.VISIBLE
            }
            findViewById<TextView>(IdRes.calling_duration).visibility = if (LeCallManager.currentCall()?.status == GsmCall.ACTIVE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setVisibilityWithAnimation(findViewById(IdRes.calling_hide_keyborad), View.GONE)
            findViewById<TextView>(IdRes.calling_keyboaard_display).text = ""
            mKeyboardShowed = false
        }

        setSpeakerIcon(LeCallManager.isSpeakerOn())
        updateMuteIcon(LeCallManager.isMute())
        StatTracker.event("taking_page_show")

        val call = LeCallManager.currentCall()
        if (call?.status == 1) {
            StatTracker.event("callout_ready")
        }

    }

    private fun setSpeakerIcon(isOn: Boolean) {

        val drawable = if (isOn) {
            getDrawable(DrawableRes2.ic_hands_free_lock)
        } else {
            getDrawable(DrawableRes2.ic_hands_free)
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<AppCompatTextView>(IdRes.calling_speaker).setCompoundDrawables(null, drawable, null, null)

    }

    private fun updateMuteIcon(isOn: Boolean) {
        val drawable = if (isOn) {
            getDrawable(DrawableRes2.ic_mute_lock)
        } else {
            getDrawable(DrawableRes2.ic_mute)
        }

        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<AppCompatTextView>(IdRes.calling_mute).setCompoundDrawables(null, drawable, null, null)

    }

    private fun appendDigit(c: Char) {
        findViewById<TextView>(IdRes.calling_keyboaard_display).append("$c")
        if (findViewById<TextView>(IdRes.calling_keyboaard_display).toString() != "") {
            findViewById<TextView>(IdRes.calling_number).visibility = View.INVISIBLE
            findViewById<TextView>(IdRes.calling_status).visibility = View.INVISIBLE
            findViewById<TextView>(IdRes.calling_duration).visibility = View.INVISIBLE
            findViewById<TextView>(IdRes.calling_name).visibility = View.INVISIBLE
        }
        LeCallManager.appendNumber(c)
    }

    override fun onResume() {
        super.onResume()
        // Updates are received only while the activity is resumed. Each resume makes a new
        // subscription, and onPause disposes it, so only one is live at a time.
        callUpdateSubscription = LeCallManager.updates()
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
        callUpdateSubscription.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the duration listener that was registered in onCreate.
        LeCallManager.setOnDurationChangedListener(null)
    }

    override fun onBackPressed() {
        // back is disabled on the in-call screen
    }

    private fun updateView(call: GsmCall) {
        findViewById<TextView>(IdRes.calling_status).setText(when (call.status) {
            GsmCall.CONNECTING -> StringRes2.calling_state_connecting
            GsmCall.DIALING -> StringRes2.calling_state_dialing
            GsmCall.RINGING -> StringRes2.calling_state_incoming
            GsmCall.ACTIVE -> StringRes2.calling_state_active
            GsmCall.DISCONNECTED -> StringRes2.calling_state_disconnected
            else -> StringRes2.calling_state_unknown
        })
        findViewById<TextView>(IdRes.calling_status).visibility =
                if (call.status == GsmCall.ACTIVE || call.status == GsmCall.RINGING) View.GONE else View.VISIBLE
        findViewById<TextView>(IdRes.calling_duration).visibility = if (call.status == GsmCall.ACTIVE) {
            View.VISIBLE
        } else {
            View.GONE
        }


        // A header URI wins over a header bitmap. When neither exists, the previous image stays.
        if (headerUri(call)!=null){
            findViewById<RoundImageView>(IdRes.iv_calling_head).setImageURI(headerUri(call))
        }else{
            header(call)?.let {
                findViewById<RoundImageView>(IdRes.iv_calling_head).setImageBitmap(it)
            }
        }

        findViewById<TextView>(IdRes.calling_name).text = displayName(call)
        findViewById<TextView>(IdRes.calling_number).text = call.contact?.number
        findViewById<FrameLayout>(IdRes.calling_accept_parent).visibility =
                if (call.status == GsmCall.RINGING) View.VISIBLE else View.GONE
        // While the keypad is open, the menus stay hidden even when an update arrives, because
        // mKeyboardShowed is checked here.
        findViewById<LinearLayout>(IdRes.calling_menus).visibility =
                if ((call.status == GsmCall.DIALING || call.status == GsmCall.ACTIVE) && !mKeyboardShowed) {
                    View.VISIBLE
                } else {
                    View.GONE
                }


        // Every update in ACTIVE clears the keypad display text. Digits already typed have been
        // passed to LeCallManager.appendNumber.
        when (call.status) {
            GsmCall.ACTIVE -> {
                findViewById<TextView>(IdRes.calling_keyboaard_display).text = ""
                setSpeakerIcon(LeCallManager.isSpeakerOn())
                updateMuteIcon(LeCallManager.isMute())
            }
            GsmCall.DISCONNECTED -> {
                findViewById<TextView>(IdRes.calling_keyboaard_display).text = ""
                // Only a reject tapped on this screen delays closing by 1500 ms, which keeps the
                // disconnected status visible. Other disconnects close at once.
                if (mNeedDelayWhenCancel) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 1500)
                } else {
                    finish()
                }
                // Reset on every disconnect so a later disconnect is not delayed unless reject is
                // tapped again.
                mNeedDelayWhenCancel = false
            }
        }

        findViewById<TextView>(IdRes.calling_duration).visibility = if (call.status == GsmCall.ACTIVE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object {

    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits; 3725 gives
     * "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    private fun formatDuration(duration: Long): String {
        return String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60)
    }
}
