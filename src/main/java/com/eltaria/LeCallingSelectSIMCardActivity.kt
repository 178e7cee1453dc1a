/*
 * Lets the user pick which active SIM carries an outgoing call that is waiting for a phone
 * account, then hands the call to the app's call screen. onCreate reads the "number" extra, checks
 * READ_PHONE_STATE and the active subscriptions, builds a slot-sorted SIMCard list and shows it in
 * a RecyclerView. A tap goes through selectPhoneAccount, which matches the card's id to a
 * call-capable PhoneAccountHandle, and then callWithPhoneAccount, which hands the handle to
 * InCallManager and opens LeCallingActivity. Cancel cancels the waiting call instead, and both
 * paths store the same preference timestamp before finishing.
 */
package com.eltaria

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.view.WindowManager
import android.widget.TextView

import com.sollavex.global.basic.BasicActivity

import app.call.util.StatTracker
import app.call.util.InCallManager
import app.call.util.Logger
import app.call.util.PermissionUtil
import app.call.util.R
import app.call.util.AppPrefs
import app.call.util.SimCardListAdapter

@RequiresApi(Build.VERSION_CODES.M)
class LeCallingSelectSIMCardActivity : BasicActivity() {

    /**
     * Filled from the "number" extra in onCreate, where it is only tested for emptiness to decide
     * whether the picker is shown.
     */
    private var phoneNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 亮屏并锁屏不影响显示在锁屏上
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.activity_calling_select_simcard)
        phoneNumber = intent.getStringExtra("number")
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.e(TAG, "号码为空，不接管")
            // killProcess ends the whole app process, not just this activity, so the return is
            // never reached in practice; the same exit is used for the missing permission and
            // empty SIM list below.
            Process.killProcess(Process.myPid())
            return
        }
        // Reading active subscriptions needs READ_PHONE_STATE, so this is checked before the
        // SubscriptionManager calls.
        val checkResult = ContextCompat.checkSelfPermission(
            application,
            android.Manifest.permission.READ_PHONE_STATE
        )
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            Logger.e(TAG, "没有READ_PHONE_STATE权限，不接管")
            Process.killProcess(Process.myPid())
            return
        }
        val subscriptionManager =
            getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?
        val infoCounts: Int? = subscriptionManager?.activeSubscriptionInfoCount
        val subscriptionInfoList: MutableList<SubscriptionInfo>? =
            subscriptionManager?.activeSubscriptionInfoList
        // A null SubscriptionManager makes both the count and the list null, so one test covers a
        // missing service, no active SIMs and an empty list.
        if (infoCounts == null || infoCounts == 0 || subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            Logger.e(TAG, "没有SIM卡列表，不接管")
            Process.killProcess(Process.myPid())
            return
        }
        val list: MutableList<SIMCard> = ArrayList(infoCounts)
        for (i in 0 until infoCounts) {
            // The loop is bounded by the count but stops when the list is shorter, e.g. a count of
            // 2 with a one-entry list yields one card instead of an out-of-range index.
            if (subscriptionInfoList.size < i + 1) break
            subscriptionInfoList[i].run {
                // id holds the ICC ID, which selectPhoneAccount later compares with
                // PhoneAccountHandle.id; a card whose ICC ID equals no handle id starts no call.
                list.add(SIMCard(this.simSlotIndex, this.iccId, this.number, this.carrierName))
            }
        }
        if (list.size > 1) {
            // Orders cards by SIM slot so slot 0 is listed first, e.g. slots [1, 0] become [0, 1].
            list.sortWith(compareBy { it.index })
        }
        val adapter = SimCardListAdapter(this, list,
            object : SimCardListAdapter.SimCardClickListener {
                // A null card still records the click event but selects nothing.
                override fun itemClick(simCard: SIMCard?) {
                    StatTracker.event("callout_page_simclick")
                    simCard?.let {
                        selectPhoneAccount(it)
                    }
                }
            })
        val layoutManager = LinearLayoutManager(this)
        val simCardListView = findViewById<RecyclerView>(R.id.rv_select_sim_card_list)
        simCardListView.layoutManager = layoutManager
        simCardListView.adapter = adapter

        // 取消
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel stores the current time under the same key that callWithPhoneAccount writes,
            // so both exits leave the same record.
            AppPrefs.get()
                .putLong("call_need_not_ad_anchor_time", System.currentTimeMillis())
            InCallManager.cancelCall()
            StatTracker.event("callout_page_simcancel")
            finish()
        }

        StatTracker.event("callout_page_simswitch")
    }

    /**
     * The lint warning is suppressed because READ_PHONE_STATE is checked again at the top of this
     * method.
     */
    @SuppressLint("MissingPermission")
    private fun selectPhoneAccount(simCard: SIMCard) {
        if (!PermissionUtil.hasSelfPermission(application,
                android.Manifest.permission.READ_PHONE_STATE)) {
            Logger.e(TAG, "没有READ_PHONE_STATE权限，不接管")
            // Unlike the null-list case below, a missing permission only returns, leaving this
            // screen open and the call waiting.
            return
        }

        val telecomManager = getSystemService(Context.TELECOM_SERVICE) as TelecomManager?
        val phoneAccountHandleList: MutableList<PhoneAccountHandle>? =
            telecomManager?.callCapablePhoneAccounts
        if (phoneAccountHandleList == null) {
            Logger.e(TAG, "TelecomManager or List<PhoneAccountHandle> is null，不接管")
            Process.killProcess(Process.myPid())
            return
        }
        // The first handle whose id equals the card's id wins; with no match nothing happens and
        // the activity stays open.
        for (phoneAccountHandle: PhoneAccountHandle in phoneAccountHandleList) {
            if (phoneAccountHandle.id == simCard.id) {
                callWithPhoneAccount(phoneAccountHandle)
                break
            }
        }
    }

    /**
     * The timestamp is stored first, then the handle is passed to InCallManager, LeCallingActivity
     * starts and this picker closes.
     */
    private fun callWithPhoneAccount(phoneAccountHandle: PhoneAccountHandle) {
        AppPrefs.get()
            .putLong("call_need_not_ad_anchor_time", System.currentTimeMillis())
        // The waiting call goes on with this SIM, on the app's call screen.
        InCallManager.selectPhoneAccount(phoneAccountHandle)
        startActivity(Intent(this, LeCallingActivity::class.java))
        finish()
    }

    /**
     * index is the SIM slot index used for sorting; the other fields are nullable because the
     * subscription values they copy may be null.
     */
    data class SIMCard(
        var index: Int,
        var id: String?,
        var number: String?,
        var carrier: CharSequence?
    )

    companion object {
        private const val TAG = "LeCallingSelectSIMCardActivity"
    }
}
