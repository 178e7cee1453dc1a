/*
 * Reacts to telephony broadcasts. An outgoing-call broadcast only records a stat event. Any other
 * non-empty action reads the incoming-number extra and hands three things to the shared
 * EventRegistry: the current call state, that number and the source label "Broadcast". A null
 * intent, an empty action, a missing TelephonyManager or a blank number ends the call early, and
 * nothing is forwarded.
 */
package com.eltaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.call.util.EventRegistry;
import app.call.util.Logger;
import app.call.util.StatTracker;

/**
 * Listen to call state
 */
public class CallFlashReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            Logger.debug("CallFlashReceiver", "onReceive: intent is null");
            return;
        }

        String action = intent.getAction();
        Logger.debug("CallFlashReceiver", "onReceive: action=" + action);
        if(TextUtils.isEmpty(action)) {
            return;
        }

        if (TextUtils.equals(Intent.ACTION_NEW_OUTGOING_CALL, action)) {
            StatTracker.event("call_number");
        } else {
            // Every action other than the outgoing-call one takes this branch, so the call state
            // comes from TelephonyManager at the moment of receipt, not from an intent extra.
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                Logger.warn("CallFlashReceiver", "onReceive: TelephonyManager is null.");
                return;
            }

            String number = intent
                    .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A number made only of whitespace counts as blank, so such broadcasts never reach the
            // registry.
            if (number == null || number.trim().length() == 0) {
                return;
            }

            EventRegistry.get().execute(manager.getCallState(), number, "Broadcast");
        }
    }
}
