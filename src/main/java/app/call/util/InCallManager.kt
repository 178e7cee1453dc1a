/*
 * Holds the one current telecom call and performs in-call actions on it: answering, rejecting,
 * disconnecting, choosing a SIM, sending DTMF, and switching mute and speaker. updateCall stores
 * the call and its GsmCall view, starts or stops a once-per-second timer depending on the call
 * state, and publishes the view to subscribers of updates(). Each timer tick writes the elapsed
 * count into the current GsmCall, refreshes the ongoing notification and tells the duration
 * listener. Call actions return false until updateCall has supplied a call, and audio actions do
 * nothing until setInCallService supplies a service.
 */
package app.call.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.PhoneAccountHandle
import com.eltaria.LeCallingActivity
import com.eltaria.LeInCallService
import com.eltaria.bean.GsmCall
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

@RequiresApi(Build.VERSION_CODES.M)
object InCallManager {
  private var mOnDurationChangedListener: DurationListener? = null
  private var mInCallService: LeInCallService? = null

  private var call: Call? = null
  private var gsmCall: GsmCall? = null

  private var durationTimer: Disposable? = null

  private var mNotificationManager: NotificationManager? = null

  /**
   * Replays the latest published call to each new subscriber, so a screen that subscribes after
   * the last update still receives the current state.
   */
  private val callUpdates: BehaviorSubject<GsmCall> = BehaviorSubject.create<GsmCall>()

  fun setOnDurationChangedListener(listener: DurationListener?) {
    mOnDurationChangedListener = listener
  }

  fun setInCallService(service: LeInCallService?) {
    mInCallService = service
  }

  fun updates(): Observable<GsmCall> = callUpdates

  fun updateCall(call: Call?) {
    this.call = call
    // A null call leaves gsmCall null, so nothing is published below and currentCall() returns
    // null.
    gsmCall = call?.gsmCall()
    // While the call is active, tick once per second on the main thread to update its duration
    if (this.call?.state == Call.STATE_ACTIVE) {
      // A timer that is still running is kept, so repeated updates during an active call do not
      // reset the count. Only a disposed timer is replaced, and its replacement counts from 0
      // again.
      if (durationTimer != null) {
        durationTimer?.apply {
          if (this.isDisposed) {
            durationTimer = Observable.interval(1, TimeUnit.SECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(DurationTicker)
          }
        }
      } else {
        durationTimer = Observable.interval(1, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(DurationTicker)
      }
    } else {
      // Any other state, including a null call, stops the ticks. The disposed timer stays
      // referenced, so the next active update creates a new one.
      durationTimer?.dispose()
    }
    gsmCall?.apply { callUpdates.onNext(this) }
  }

  fun answerCall(): Boolean {
    val call = this.call ?: return false
    // Answers using the video state the call already reports.
    call.answer(call.details.videoState)
    return true
  }

  fun cancelCall(): Boolean {
    val call = this.call ?: return false
    // A ringing call is rejected, and a call in any other state, such as dialing or active, is
    // disconnected.
    if (call.state != Call.STATE_RINGING) {
      disconnectCall()
    } else {
      rejectCall()
    }

    return true
  }

  fun rejectCall(): Boolean {
    val call = this.call ?: return false
    call.reject(false, "")
    return true
  }

  /**
   * Gives the SIM chosen on the selection screen to the call that waits for one.
   */
  fun selectPhoneAccount(handle: PhoneAccountHandle): Boolean {
    val call = this.call ?: return false
    call.phoneAccountSelected(handle, false)
    return true
  }

  fun disconnectCall(): Boolean {
    val call = this.call ?: return false
    call.disconnect()

    return true
  }

  fun toggleSpeaker(): Boolean {
    val value = isSpeakerOn()
    mInCallService?.apply {
      // Speaker switches to earpiece, and any other route switches to speaker, including the case
      // where no audio state is known yet.
      this.setAudioRoute(if (value) CallAudioState.ROUTE_EARPIECE else CallAudioState.ROUTE_SPEAKER)
    }
    // Returns the new speaker state, which is worked out from the route read before the change.
    return !value
  }

  fun isSpeakerOn(): Boolean {
    val audioState: CallAudioState? = mInCallService?.callAudioState
    if (audioState?.route == CallAudioState.ROUTE_SPEAKER) {
      return true
    }

    return false
  }

  fun toggleMute(): Boolean {
    val value = isMute()
    mInCallService?.apply {
      this.setMuted(!value)
    }
    return !value
  }

  fun isMute(): Boolean {
    val audioState: CallAudioState? = mInCallService?.callAudioState
    // A null audio state, as before a service is set, counts as not muted.
    if (audioState?.isMuted == true) {
      return true
    }

    return false
  }

  fun appendNumber(number: Char) {
    val call = this.call ?: return
    // Digits play as DTMF tones only on an active call and are ignored in every other state.
    if (call.state == Call.STATE_ACTIVE) {
      call.playDtmfTone(number)
    }
  }

  private object DurationTicker: Consumer<Long> {
    /**
     * t is the count emitted by Observable.interval, which starts at 0. After five ticks, the
     * stored duration is 4.
     */
    override fun accept(t: Long) {
      currentCall()?.duration = t

      mInCallService?.apply {
        InCallManager.showNotification(this)
      }

      mOnDurationChangedListener?.apply {
        this.onDurationChanged(t)
      }
    }
  }

  fun currentCall(): GsmCall? {
    return gsmCall
  }

  fun showNotification(context: Context) {
    // The manager is taken from the first context passed in and reused on later calls.
    if (mNotificationManager == null) {
      mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    val callingIntent =
      PendingIntent.getActivity(context, 11, Intent(context, LeCallingActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    val notificationBuilder: NotificationCompat.Builder
    // From Android O a notification must belong to a channel, so the channel is created here
    // before the builder uses its id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel = NotificationChannel("calling_id", "calling_name", NotificationManager.IMPORTANCE_LOW)
      mNotificationManager?.createNotificationChannel(notificationChannel)
      notificationBuilder = NotificationCompat.Builder(context, notificationChannel.id)
    } else {
      notificationBuilder = NotificationCompat.Builder(context)
    }

    notificationBuilder.setShowWhen(false)
      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
      .setSmallIcon(android.R.drawable.ic_menu_call)
      .setPriority(Notification.PRIORITY_DEFAULT)
      .setContentIntent(callingIntent)
      .setOngoing(true)
      .setSmallIcon(R.drawable.ic_launcher)
      .setContentTitle(currentCall()?.displayName())
      .setContentText(currentCall()?.contact?.number)
      .setSubText(currentCall()?.durationText())

    // A fixed id makes each tick replace the earlier notification instead of adding a new one, and
    // lets cancelNotification remove it.
    mNotificationManager?.notify(5, notificationBuilder.build())
  }

  fun cancelNotification() {
    mNotificationManager?.cancel(5)
  }

  // A call counts as ongoing for up to three minutes after it was added
  fun isInCall(): Boolean {
    val lastTime = AppPrefs.get().getLong("call_added_time", 0)

    // Example: if the call was added at 1,000,000 ms, isInCall holds until just before 1,180,000
    // ms. A stored 0 means no call.
    return lastTime > 0 && (System.currentTimeMillis() - lastTime < 3 * 60 * 1000)
  }

  fun setInCall(incall: Boolean) {
    // Storing 0 clears the mark, and isInCall reads that as not in a call.
    AppPrefs.get().putLong("call_added_time", if (incall) System.currentTimeMillis() else 0)
  }

  interface DurationListener {
    fun onDurationChanged(duration: Long)
  }
}
