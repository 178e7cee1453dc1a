/*
 * An InCallService that, for each call it is given, stores the call in InCallManager and opens
 * either the SIM picker, when the call waits for a phone account, or LeCallingActivity with a
 * notification. One shared Call.Callback keeps InCallManager, the notification and an in-package
 * state broadcast current on every state change. onCreate registers CallOperationReceiver so the
 * app's screens can answer, reject or cancel by broadcast, trying InCallManager first and
 * CallController as a fallback; onDestroy unregisters it. onCallRemoved clears the stored service
 * and in-call flag once no call is left.
 */
package com.eltaria

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process
import android.support.annotation.RequiresApi
import android.telecom.Call
import android.telecom.InCallService

import app.call.util.InCallManager
import app.call.util.Logger
import app.call.util.CallController
import app.call.util.ContextUtils
import app.call.util.PermissionChecker

@RequiresApi(Build.VERSION_CODES.M)
class LeInCallService : InCallService() {

    /**
     * Set in onCreate and read in onDestroy; it stays null if onCreate never ran.
     */
    private var operationReceiver: BroadcastReceiver? = null

    /**
     * One callback instance serves every call; it is registered in onCallAdded and unregistered in
     * onCallRemoved.
     */
    private val callStateCallback = CallStateCallback()

    private inner class CallStateCallback : Call.Callback() {
        override fun onStateChanged(call: Call?, state: Int) {
            super.onStateChanged(call, state)
            Logger.d("TAG", "onStateChanged $state")
            InCallManager.updateCall(call)
            InCallManager.showNotification(this@LeInCallService)
            // The number is the handle's scheme-specific part, e.g. "tel:12345" gives "12345".
            broadcastCallState(state, call?.details?.handle?.schemeSpecificPart)
        }
    }

    override fun onCallAdded(call: Call?) {
        super.onCallAdded(call)
        Logger.d(TAG, "onCallAdded: $call")

        // Any non-zero result ends the process before the call is stored or a callback is
        // registered.
        if (PermissionChecker.checkFakeDialerAvailable() != 0) {
            Logger.e(TAG, "接管通话页面失败")
            Process.killProcess(Process.myPid())
            return
        }

        // The service and call are stored before any screen starts, so the SIM picker and
        // LeCallingActivity can reach the call through InCallManager.
        InCallManager.setInCallService(this)
        call?.registerCallback(callStateCallback)
        InCallManager.updateCall(call)
        InCallManager.setInCall(true)
        // 等待选择语音线路
        if (call != null && call.state == Call.STATE_SELECT_PHONE_ACCOUNT) {
            // No notification or state broadcast is sent here; the picker takes over and
            // LeCallingActivity starts after a SIM is chosen.
            launchSelectSimCard(call.details?.handle?.schemeSpecificPart)
            return
        }

        InCallManager.showNotification(this)
        startActivity(Intent(this, LeCallingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        broadcastCallState(call?.state, call?.details?.handle?.schemeSpecificPart)
    }

    private fun launchSelectSimCard(number: String?) {
        startActivity(Intent(this, LeCallingSelectSIMCardActivity::class.java)
            .putExtra("number", number)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Maps call states to broadcast codes: ringing 1, disconnected 0, active or holding -2, and
     * null or anything else -1, e.g. dialing gives -1 and so no broadcast.
     */
    private fun toFakerState(state: Int?): Int {
        return when (state) {
            null -> -1
            Call.STATE_RINGING -> 1
            Call.STATE_DISCONNECTED -> 0
            Call.STATE_ACTIVE, Call.STATE_HOLDING -> -2
            else -> -1
        }
    }

    override fun onCallRemoved(call: Call?) {
        super.onCallRemoved(call)
        Logger.d(TAG, "onCallRemoved: $call")
        call?.unregisterCallback(callStateCallback)
        // A call still held or waiting becomes the current one again and keeps the service, its
        // notification and the in-call state.
        if (calls.isNotEmpty()) {
            InCallManager.updateCall(calls.last())
            return
        }
        // With no call left, the removed call is stored, then the notification, service reference
        // and in-call flag are cleared.
        InCallManager.updateCall(call)
        InCallManager.cancelNotification()
        InCallManager.setInCallService(null)
        InCallManager.setInCall(false)
    }

    private fun broadcastCallState(state: Int?, number: String?) {
        // 状态感知
        val newState = toFakerState(state)
        // Only ringing, disconnected, active and holding states are broadcast.
        if (newState == -1) return
        val intent = Intent("action_faker_call_received")
        intent.putExtra("state", newState)
        intent.putExtra("number", number)
        intent.putExtra("tag", "CallFaker")
        // The number stays in this app: only its own FakerCallReceiver hears it.
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    override fun onCreate() {
        super.onCreate()
        // Each action maps to one operation in CallOperationReceiver: answer, reject, cancel.
        val filter = IntentFilter().apply {
            addAction("com.billion.yishow.action.call.ABC1")
            addAction("com.billion.yishow.action.call.ABC2")
            addAction("com.billion.yishow.action.call.ABC3")
        }
        operationReceiver = CallOperationReceiver()
        // The app's own screens send these; no other app may answer or end a call.
        ContextUtils.registerPrivateReceiver(this, operationReceiver!!, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        operationReceiver?.let {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // logged rather than breaking onDestroy.
            try {
                unregisterReceiver(it)
            } catch (e: Exception) {
                Logger.e(TAG, e)
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds no reference to the service and acts only through
     * InCallManager and CallController.
     */
    class CallOperationReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.billion.yishow.action.call.ABC1" -> {
                    // answerCall returning true ends handling; false falls back to CallController.
                    if (InCallManager.answerCall()) return
                    Logger.w(TAG, "新方式不行，现在尝试传统方式接听")
                    CallController.getInstance().answer()
                }
                "com.billion.yishow.action.call.ABC2" -> {
                    if (InCallManager.rejectCall()) return
                    Logger.w(TAG, "新方式不行，现在尝试传统方式挂断")
                    CallController.getInstance().reject()
                }
                "com.billion.yishow.action.call.ABC3" -> {
                    // Cancel has no fallback path.
                    InCallManager.cancelCall()
                }
            }
        }
    }

    companion object {
        private const val TAG = "LeInCallService"
    }

}
