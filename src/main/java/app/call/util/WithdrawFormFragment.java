/*
 * Collects the payout account, name, phone and SMS code for a withdrawal whose amount arrives in
 * the arguments under CashWithdrawalAmount. The code button validates the phone and asks
 * WalletManager to send an SMS, and a successful answer starts a 60-second countdown that disables
 * the button. Submitting needs the SMS answer that WalletManager keeps in getMoneySMSData, then
 * sends the application. PostCWAAcceptEvent turns an error code into a toast. Otherwise it shows a
 * submitted or failed dialog, chosen by bill status, which either returns through the activity or
 * closes it.
 */
package app.call.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavex.integralwall.data.CWApplicationData;
import com.sollavex.integralwall.data.GetMoneySMSData;
import com.sollavex.integralwall.data.WallUser;
import com.sollavex.integralwall.getmoney.GetMoneyActivity;

import java.util.regex.Pattern;

public class WithdrawFormFragment extends Fragment implements View.OnClickListener, WalletManager.WithdrawalCallback, WalletManager.GetMoneyCallback{


    private TextView amountView;
    private EditText alipayInput;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView checkCodeButton;
    private TextView submitButton;

    private String withdrawAmount;

    /**
     * Seconds left on the countdown, decremented by the tick runnable and reset to 60 when the
     * button becomes usable again.
     */
    int countdownSeconds = 60;

    @SuppressLint("HandlerLeak")

    private Handler countdownHandler = new android.os.Handler() {

        // Redraws from countdownSeconds, not from msg.what: any positive message shows the seconds
        // left with the button disabled, and zero re-enables it.
        @Override public void handleMessage(Message msg) {

            if (msg.what > 0) {

                setCheckCodeButtonText(false);

            } else {

                setCheckCodeButtonText(true);
            }

        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_money_login, container, false);

        initViews(view);

        return view;


    }

    private void initViews(View view) {

        amountView = view.findViewById(R.id.tv_get_money_count);
        alipayInput = view.findViewById(R.id.et_alipay);
        nameInput = view.findViewById(R.id.et_name);
        phoneInput = view.findViewById(R.id.et_phone);
        codeInput = view.findViewById(R.id.et_check_code);
        checkCodeButton = view.findViewById(R.id.get_check_code_button);
        submitButton = view.findViewById(R.id.cash_withdrawal_button);

        Bundle bundle = getArguments();

        if (bundle != null) {

            // Without arguments the amount view keeps its layout text and withdrawAmount stays
            // null.
            withdrawAmount = bundle.getString("CashWithdrawalAmount", withdrawAmount);
            amountView.setText(String.format(getString(R.string.xx_yuan), withdrawAmount));
        }


        submitButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);

        WalletManager.getInstance().setPostCWAEvent(this);
        WalletManager.getInstance().setPostGetMoneyEvent(this);

    }



    /**
     * Checks run in order: an SMS answer must exist, then the account, then the code. The name is
     * sent as typed, even when empty, and vrId stays empty when the answer carries no data.
     */
    private void submitWithdrawal() {

        String alipay = alipayInput.getText().toString();
        String amount = "" + withdrawAmount;
        String name = nameInput.getText().toString();

        String vrId = "";


        GetMoneySMSData smsResult = WalletManager.getInstance().getMoneySMSData;
        if (smsResult == null) {
            ToastUtils.showShort(getContext(), R.string.get_money_get_verification_code);
            return;
        }
        GetMoneySMSData.GetMoneySMS smsData = smsResult.getData();

        if(smsData!=null){

            vrId= smsData.getVrId();
        }
        String code = codeInput.getText().toString();

        if (TextUtils.isEmpty(alipay)) {
            ToastUtils.showShort(getContext(), R.string.please_write_account);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getContext(), R.string.please_enter_code);
            return;
        }


        // The payout channel is the fixed "Zhifubao" string; the answer goes to
        // PostCWAAcceptEvent, registered in initViews.
        WalletManager.getInstance().getCwApplicationData(alipay, "Zhifubao", amount, name, vrId, code);



    }

    /**
     * Needs a network connection and a phone that passes isMobile before anything is sent.
     */
    private void sendVerificationCode() {

        if (!NetworkUtils2.isConnected()) {
            ToastUtils.showShort(getContext(), R.string.please_connect_net);
            return;
        }

        String phoneNumber = phoneInput.getText().toString();

        if (!isMobile(phoneNumber)) {
            ToastUtils.showShort(getContext(), R.string.phone_error);
            return;
        }

        String vrCode = "";
        String vrId = "";

        // Only in debug mode do vrCode and vrId carry the typed phone number; otherwise both go
        // out empty.
        if (AppConfig.inDebugMode()) {
            vrCode = phoneInput.getText().toString();
            vrId = phoneInput.getText().toString();
        }

        String appKey = "YOUR_ACCOUNT_KEY";
        String uk = "";
        // uk stays empty when no user is logged in or the user has none.
        WallUser wallUser = WallSession.getWallUser();
        if (wallUser != null) {
            if(!TextUtils.isEmpty(wallUser.getUk())){
                uk = wallUser.getUk();
            }
        }




        WalletManager.getInstance().getGetMoneySMSData(phoneNumber, vrCode, vrId, appKey, uk);

    }

    /**
     * 开始计时
     */

    public void startTime() {


        // The first tick runs on a new thread, and postDelayed queues each later tick on
        // countdownHandler's thread once a second. Example: 60 becomes 59 at once; 59 ticks later
        // the count reaches 0, which sends the re-enable message instead of scheduling again.
        Runnable runnable = new Runnable() {

            @Override

            public void run() {
                countdownSeconds--;
                if (countdownSeconds <= 0) {

                    countdownHandler.sendEmptyMessage(0);

                } else {

                    countdownHandler.sendEmptyMessage(countdownSeconds);
                    countdownHandler.postDelayed(this, 1000);

                }

            }

        };

        new Thread(runnable).start();

    }


    @Override

    public void onDestroy() {
        super.onDestroy();
        // The countdown's pending tick and its messages go with the fragment.
        countdownHandler.removeCallbacksAndMessages(null);

    }



    /**
     * Resetting to 60 on re-enable makes the next successful request count down a full minute.
     */
    public void setCheckCodeButtonText(boolean clickable) {

        if (clickable) {

            checkCodeButton.setText(getString(R.string.get_code));
            checkCodeButton.setEnabled(true);
            countdownSeconds = 60;
        } else {

            checkCodeButton.setText(String.format(getString(R.string.left_s_count), countdownSeconds));
            checkCodeButton.setEnabled(false);
        }


    }


    /**
     * Accepts exactly eleven digits, one of the listed three-digit prefixes followed by eight
     * digits: 13812345678 passes, 12812345678 does not.
     */
    public Boolean isMobile(String str) {
        return Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$", Pattern.CASE_INSENSITIVE).matcher(str).matches(); // 验证手机号
    }



    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.get_check_code_button) {

                //发送短信

                sendVerificationCode();

        } else if (id == R.id.cash_withdrawal_button) {

                submitWithdrawal();

        }

    }

    public void BackFragment() {

        if (getActivity() instanceof GetMoneyActivity) {

            ((GetMoneyActivity)getActivity()).OnBackClick();

        }


    }

    /**
     * A back press calls updateHeader with moneyFragmentTag; any exception there is ignored and
     * the key still counts as handled. Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            try {
                if (getActivity() instanceof GetMoneyActivity) {
                    ((GetMoneyActivity)getActivity()).updateHeader(GetMoneyActivity.moneyFragmentTag);
                }

            } catch (Exception e) {

            }


            return true;
        }
        return false;
    }

    /**
     * Without data the server code picks the toast text; codes other than 20000 to 20008 keep
     * request_error.
     */
    @Override
    public void PostCWAAcceptEvent(CWApplicationData result){


        if (result.getData() == null) {

            String tips = getString(R.string.request_error);

            switch (result.code) {

                case 20000:

                    tips = getString(R.string.app_withdrawa_quota_is_not_configured);
                    break;

                case 20001:

                    tips = getString(R.string.get_money_no_exit);
                    break;

                case 20002:

                    tips = getString(R.string.get_money_smoll_count_over);
                    break;

                case 20003:

                    tips = getString(R.string.get_money_money_error);
                    break;

                case 20004:

                    tips = getString(R.string.get_money_no_gold);
                    break;

                case 20005:

                    tips = getString(R.string.get_money_type_error);
                    break;

                case 20006:

                    tips = getString(R.string.get_money_error);
                    break;

                case 20007:

                    tips = getString(R.string.get_money_no_exchange_rate);
                    break;

                case 20008:

                    tips = getString(R.string.get_money_over_today);
                    break;

            }


            ToastUtils.showShort(getContext(), tips);

            return;

        }

        // Status 0 or 1 shows the submitted dialog with the bill id and records the amount; 2 or 3
        // shows the failure dialog; any other status shows nothing. In both dialogs cancel returns
        // through the activity's OnBackClick and confirm finishes the activity.
        if (result.getData().getBillStatus().equals("1") || result.getData().getBillStatus().equals("0")) {
            //审核中

            StatTracker.event("Cash_Submit", new StatParameter("Cash_Submit", result.getData().getAmount()));

            new ConfirmDialog(getContext(), getString(R.string.get_money_apply_submitted), String.format(getString(R.string.get_money_apply_text), result.getData().getId()), new ConfirmDialog.ConfirmListener() {
                @Override
                public void cancelButtonClick(Dialog dialog) {

                    dialog.cancel();

                    BackFragment();

                }

                @Override
                public void sureButtonClick(Dialog dialog) {

                    closeActivity();

                    dialog.cancel();
                }
            }).show();



        } else if (result.getData().getBillStatus().equals("2") || result.getData().getBillStatus().equals("3")) {

            new ConfirmDialog(getContext(), getString(R.string.get_money_apply_error), getString(R.string.get_money_again), new ConfirmDialog.ConfirmListener() {
                @Override
                public void cancelButtonClick(Dialog dialog) {



                    dialog.cancel();

                    BackFragment();

                }

                @Override
                public void sureButtonClick(Dialog dialog) {
                    dialog.cancel();

                    closeActivity();

                }
            }).show();

        }


    }

    /**
     * Finishes only when hosted by GetMoneyActivity.
     */
    private void closeActivity() {
        if (getActivity() instanceof GetMoneyActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void PostCWAEventThrowableAcceptEvent() {

    }

    /**
     * A null answer is ignored; a successful one starts the countdown, and anything else shows
     * request_error.
     */
    @Override
    public void PostGetMoneyAcceptEvent(GetMoneySMSData result){

        if (result == null) {
            return;
        }

        if (result.isResultOk()) {

            startTime();

        } else {

            ToastUtils.showShort(getContext(), R.string.request_error);

        }

    }

    @Override
    public void PostGetMoneyThrowableAcceptEvent() {

    }

}
