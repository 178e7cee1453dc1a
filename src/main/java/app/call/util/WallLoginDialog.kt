/*
 * Runs a phone-number login in a dialog: the user requests an SMS code, then submits the phone and
 * code, and a successful login is saved to WallSession before the dialog closes. The get-code tap
 * checks the number and calls sendSmsCode. An ok result from that request stores smsResult and
 * starts a one-second countdown that keeps the code button disabled. login() needs the stored
 * smsResult, because its vrId goes into the request; without it the error text is shown instead.
 * The tap handler, the request callbacks and the countdown share enableGetCode and timeCount,
 * which together stop overlapping code requests.
 */
package app.call.util

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sollavex.integralwall.data.SMSResult
import java.util.HashMap
import java.util.regex.Pattern

class WallLoginDialog @JvmOverloads
constructor(context: Context,
            themeResId: Int = R.style.LeDialog
) : Dialog(context, themeResId) {

    var view: View
    private var listener: WallLoginListener? = null
    // Seconds left in the code countdown. startCountdown lowers it and puts it back to 60 when it
    // ends.
    var timeCount: Int = 60

    private var smsResult: SMSResult? = null
    private var phoneNumber: String? = null

    // This is false from a code tap until that request fails, is refused, or its countdown ends.
    private var enableGetCode: Boolean = true
    private var width: Int = 0

    init {
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialg_wall_login, null, false)
        setContentView(view)

        findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener {
            if (listener != null) {
                listener?.onCloseClick()
            }
            dismiss()
        }

        findViewById<TextView>(R.id.get_code_text).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            if (isMobile(phone) && enableGetCode) {
                // No second request until this one fails or its countdown ends.
                enableGetCode = false
                sendSmsCode(phone)
            } else {
                ToastUtils.showShort(context, R.string.enter_correct_phone)
            }
        }

        findViewById<TextView>(R.id.login_text).setOnClickListener{
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            val code = findViewById<EditText>(R.id.sms_code).text.toString()

            // Only local checks happen here; whether a code was actually received is checked in
            // login().
            if (!isMobile(phone)) {
                ToastUtils.showShort(context, R.string.phone_error)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort(context, R.string.please_enter_code)
                return@setOnClickListener
            }
            phoneNumber = phone
            login()
        }

    }

    /**
     * 发送短信验证
     */
    @SuppressLint("CheckResult")
    private fun sendSmsCode(phone: String) {

        // When offline, the flag is restored at once so the user can retry. When online, any
        // earlier missing-code error is hidden.
        if (!NetworkUtils2.isConnected()) {
            ToastUtils.showShort(getContext(), R.string.please_connect_net)
            enableGetCode = true
            return
        } else {
            showErrorText(false)
        }

        val requestParam = HashMap<String, String>()
        requestParam["phone"] = phone.trim()
        requestParam["appkey"] = "YOUR_APP_KEY"

        if (AppConfig.inDebugMode()) {
            requestParam["vrCode"] = findViewById<EditText>(R.id.et_phone).text.toString()
            requestParam["vrId"] = findViewById<EditText>(R.id.et_phone).text.toString()
        }

        RetrofitManager.getInstance()?.createForWall(WallApi::class.java)?.getSmsCode(requestParam)
                ?.compose(RxSchedulers.threadTransformer())
                ?.subscribe({
                    // The countdown starts, and smsResult is stored, only on an ok result; login
                    // only checks that it is non-null.
                    if (it.isResultOk()) {
                        smsResult = it
                        startCountdown()
                    } else {
                        enableGetCode = true
                    }

                }, {
                    // A failed request re-enables the button without starting the countdown.
                    enableGetCode = true
                    ToastUtils.showShort(getContext(), R.string.request_error)
                })
    }


    // Reschedules itself every 1000 ms on the dialog's view. Starting from 60, the label shows 59
    // down to 0 over 60 ticks. The 61st tick, about 61 s after the ok result, finds 0, restores
    // the get_code label, re-enables the button, and resets timeCount to 60 for the next request.
    private fun startCountdown() {
        view.postDelayed({
            if (timeCount > 0) {
                timeCount--
                startCountdown()
                findViewById<TextView>(R.id.get_code_text).text = String.format(context.resources.getString(R.string.left_s_count), timeCount)
                findViewById<TextView>(R.id.get_code_text).isEnabled = false
            } else {
                findViewById<TextView>(R.id.get_code_text).text = getContext().getText(R.string.get_code)
                findViewById<TextView>(R.id.get_code_text).isEnabled = true
                timeCount = 60
                enableGetCode = true
            }
        }, 1000)
    }

    private fun showErrorText(b: Boolean) {
        // INVISIBLE rather than GONE keeps the error's space, so toggling it does not shift the
        // layout.
        findViewById<TextView>(R.id.error_text).visibility = if (b) View.VISIBLE else View.INVISIBLE
    }


    /**
     * 用户登录
     */
    @SuppressLint("CheckResult")
    fun login() {

        // Both checks return before any request. A null smsResult means no ok code response has
        // arrived yet.
        if (!NetworkUtils2.isConnected()) {
            ToastUtils.showShort(getContext(), R.string.please_connect_net)
            return
        }
        if (smsResult == null) {
            showErrorText(true)
            return
        }

        val requestParam = HashMap<String, String>()
        // The username is read from the field again rather than taken from phoneNumber. They match
        // because the click handler set phoneNumber from the same field just before calling
        // login().
        requestParam["username"] = findViewById<EditText>(R.id.et_phone).text.toString()
        requestParam["appkey"] = "YOUR_APP_KEY"
        requestParam["vrCode"] = findViewById<EditText>(R.id.sms_code).text.toString()
        requestParam["timezone"] = "GMT+08:00"
        requestParam["currency"] = "CNY"
        if (smsResult != null) {
            requestParam["vrId"] = smsResult!!.data!!.vrId
        }

        if (AppConfig.isDevDebugMode()) {
            requestParam["test"] = "true"
        }

        // The uk of an existing session is passed along only when it is non-empty.
        val wallUser = WallSession.wallUser
        if (wallUser != null && !TextUtils.isEmpty(wallUser.uk)) {
            wallUser.uk?.let {
                requestParam["uk"] = it
            }
        }

        RetrofitManager.getInstance()?.createForWall(WallApi::class.java)?.userLogin(requestParam)
                ?.compose(RxSchedulers.threadTransformer())?.subscribe({
                    Logger.d("LoginDialog",  "RESULT:" + it)
                    // The phone number is attached to the returned user data before it is saved.
                    // On any failure only a toast appears and the dialog stays open.
                    if (it.isResultOk()) {
                        it.data.number = phoneNumber
                        WallSession.saveWallUser(it.data)
                        dismiss()
                    } else {
                        ToastUtils.showShort(getContext(), R.string.login_error)
                    }
                }, {
                    ToastUtils.showShort(getContext(), R.string.login_error)
                })

    }


    // Every prefix alternative is three characters followed by eight digits, and matches() needs
    // the whole string, so any match is exactly 11 characters. For example, 13912345678 matches as
    // 139 plus eight digits.
    fun isMobile(mobile: String): Boolean {
        val numberRegex = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}\$"
        return Pattern.compile(numberRegex, Pattern.CASE_INSENSITIVE).matcher(mobile).matches()
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun setOnDialogListener(listener: WallLoginListener) {
        this.listener = listener
    }

    override fun show() {
        super.show()
        // A zero width means the screen width less 36 dp, as computed by DensityUtils2, and the
        // height wraps the content.
        window?.setLayout(
                if (width == 0) DensityUtils2.getScreenWidth() - DensityUtils2.dp2px(36f) else width,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    companion object

    interface WallLoginListener{
        fun onLoginClick(phone: String, code: String)
        /**
         * This is fired by the close icon just before the dialog dismisses itself.
         */
        fun onCloseClick()
        fun onCodeClick()
    }

}
