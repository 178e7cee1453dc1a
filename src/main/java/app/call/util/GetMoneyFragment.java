/*
 * Shows the user's gold and cash balances, lists withdrawal options in a three-column grid and
 * starts a withdrawal for the chosen option. initViews registers the fragment with WalletManager
 * and requests the balance and the withdrawal rules. The two answers arrive through the callbacks
 * in either order; each updates the shared fields balance, options and the adapter, then calls
 * refreshWithdrawButton. A tap on an option sets selectedOption. The withdraw button checks
 * network, login, registration, selection, balance and remaining times before passing the amount
 * on to GetMoneyActivity.
 */
package app.call.util;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavex.integralwall.data.AccountBalanceData;
import com.sollavex.integralwall.data.CashWithDrawalRuleData;
import com.sollavex.integralwall.data.WallUser;
import com.sollavex.integralwall.getmoney.GetMoneyActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GetMoneyFragment extends Fragment implements View.OnClickListener, WithdrawAdapter.ItemClickListener, WalletManager.AccountBalanceCallback, WalletManager.CashWithDrawalRuleCallback {

    private TextView goldCountView;
    private TextView moneyCountView;
    private TextView rulesView;
    private RecyclerView optionRecyclerView;
    private TextView withdrawButton;

    private WithdrawAdapter optionAdapter;

    /**
     * Null until the rules callback builds it; the adapter is given this same list, so an adapter
     * position indexes it directly.
     */
    public List<WithdrawOption> options;
    private WithdrawOption selectedOption;

    public String goldAssetType = "GOLD";
    public String cnyAssetType = "CNY";
    public String usdAssetType = "USD";

    /**
     * Cash balance from the balance answer; it is 0 until that answer arrives, so before then any
     * option with a positive amount fails the balance check in onClick.
     */
    private double balance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_money, container, false);

        initViews(view);

        return view;

    }

    private void initViews(View view) {

        goldCountView = view.findViewById(R.id.tv_gold_count);
        moneyCountView = view.findViewById(R.id.tv_money_count);
        rulesView = view.findViewById(R.id.tv_withdrawal_rules);
        optionRecyclerView = view.findViewById(R.id.rv_cash_withdrawal);
        withdrawButton = view.findViewById(R.id.cash_withdrawal_button);
        withdrawButton.setOnClickListener(this);

        optionRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // options is still null here; the adapter receives the real list later through setData in
        // the rules callback.
        optionAdapter = new WithdrawAdapter(getContext(), options, this);
        optionRecyclerView.setAdapter(optionAdapter);

        WalletManager.getInstance().setGetAccountBalanceDataEvent(this);
        WalletManager.getInstance().setCashWithDrawalRuleDataEvent(this);

        WalletManager.getInstance().getAccountBalanceData();
        WalletManager.getInstance().getCashWithDrawalRuleData();

    }


    /**
     * One withdrawal choice built from a rule entry; amount is compared with balance, and an empty
     * times string blocks the withdrawal in onClick.
     */
    public static class WithdrawOption {


        public WithdrawOption(double amount, String symbol, String assetType, double coinAmount, String times) {

            this.amount = amount;
			this.symbol = symbol;
			this.assetType = assetType;
			this.coinAmount = coinAmount;
			this.times = times;

        }


		public double amount;
		public String symbol;
		public String assetType;
		public double coinAmount;
		public String times;

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.cash_withdrawal_button) {

                // Everything below runs only when the host is GetMoneyActivity; in any other host
                // the button does nothing.
                if (getActivity() instanceof GetMoneyActivity) {

                    if (!NetworkUtils2.isConnected()) {
                        ToastUtils.showShort(getActivity(), R.string.tt_no_network);
                        return;
                    }

                    // A missing user and a logged-in but unregistered user both get the login
                    // dialog and stop here.
                    if (WallSession.getWallUser() == null) {
                        WallLoginDialog loginDialog = new WallLoginDialog(getActivity());
                        loginDialog.show();
                        return;
                    }else{
                        WallUser user = WallSession.getWallUser();
                        if(user != null){
                            //说明已登录但未注册，需引导去登录注册
                            if(!user.isRegist()){
                                WallLoginDialog loginDialog = new WallLoginDialog(getActivity());
                                loginDialog.show();
                                return;
                            }
                        }
                    }



                    // Checks run in order: no selection, then amount above balance, then empty
                    // times, each showing a ConfirmDialog whose confirm finishes the activity and
                    // whose cancel only closes it. For example, amount 10 with balance 5.5 shows
                    // the no-money dialog, while an amount equal to the balance passes.
                    if (selectedOption == null || selectedOption.amount > balance || "".equals(selectedOption.times)) {
                        if(selectedOption == null) {

                            new ConfirmDialog(getContext(), getString(R.string.get_money_tips), getString(R.string.get_money_choice), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void cancelButtonClick(Dialog dialog) {
                                    dialog.cancel();
                                }

                                @Override
                                public void sureButtonClick(Dialog dialog) {
                                    dialog.cancel();

                                    getActivity().finish();
                                }
                            }).show();
                            return;

                        }

                        if(selectedOption.amount > balance){

                            new ConfirmDialog(getContext(), getString(R.string.get_money_tips), getString(R.string.get_money_no_money), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void cancelButtonClick(Dialog dialog) {
                                    dialog.cancel();
                                }

                                @Override
                                public void sureButtonClick(Dialog dialog) {
                                    dialog.cancel();

                                    getActivity().finish();
                                }
                            }).show();

                            return;

                        }

                        if("".equals(selectedOption.times)){

                            new ConfirmDialog(getContext(), getString(R.string.get_money_tips), getString(R.string.get_money_no_count), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void cancelButtonClick(Dialog dialog) {
                                    dialog.cancel();
                                }

                                @Override
                                public void sureButtonClick(Dialog dialog) {
                                    dialog.cancel();

                                    getActivity().finish();
                                }
                            }).show();
                            return;

                        }


                    }

                    Bundle args = new Bundle();
                    // The amount travels as text built from the double, e.g. 10 becomes "10.0";
                    // WithdrawFormFragment reads it back under this same key.
                    args.putString("CashWithdrawalAmount", "" + selectedOption.amount);

                    ((GetMoneyActivity)getActivity()).AddFragment(GetMoneyActivity.loginFragmentTag, args);

                    StatTracker.event("Cash_Click");

                }

        } else if (id == R.id.get_money_toolbar_back) {

                getActivity().finish();

        }

    }

    /**
     * Not a Fragment override; the caller forwarding key events gets true for a back press after
     * the activity has been finished, and false for any other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().finish();
            return true;
        }
        return false;
    }




    /**
     * Walks every asset entry; a null data array leaves the views and balance unchanged and skips
     * the button refresh.
     */
    @Override
    public void GetAccountBalanceDataAcceptEvent(AccountBalanceData result){


        if (result.getData() == null) {

            return;
        }

        for(int i = 0; i < result.getData().length; i = i + 1){

            String assetType = result.getData()[i].getAssetType();
            if(assetType.equals(goldAssetType)){

                // Gold is shown without a fraction by cutting the text at the point, not by
                // rounding: 1234.7 shows as 1234.
                String goldBalance = "" + BigDecimal.valueOf(result.getData()[i].getBalance());
                if(goldBalance.contains(".")){
                    goldBalance = goldBalance.substring(0, goldBalance.indexOf("."));
                }
                goldCountView.setText(goldBalance);

            }else if(assetType.equals(cnyAssetType) || assetType.equals(usdAssetType)){

                DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0

                String moneyBalance = df.format(result.getData()[i].getBalance());
                moneyCountView.setText(String.format(getString(R.string.xx_yuan), moneyBalance));

                // CNY and USD share this field and the money view, so when both are present the
                // entry later in the array wins.
                balance = result.getData()[i].getBalance();

                if (optionAdapter != null) {

                    optionAdapter.setCurrentMoney(balance);
                    optionAdapter.notifyDataSetChanged();

                }

            }

        }

        refreshWithdrawButton();


    }


    @Override
    public void GetAccountBalanceDataThrowableAcceptEvent() {

    }


    @Override
    public void GetCashWithDrawalRuleDataAcceptEvent(CashWithDrawalRuleData result){


        // A null data array keeps the previous options and adapter contents.
        if (result.getData() == null) {

            return;
        }

        // A fresh list replaces the old one; selectedOption still refers to the old option object
        // until the user taps again.
        options = new ArrayList<>();

        for(int i = 0; i < result.getData().length; i = i + 1){

            CashWithDrawalRuleData.CashWithDrawalRule data = result.getData()[i];

            String assetType = data.getAssetType();
            Double amount = data.getAmount();
            String symbol = data.getSymbol();
            Double coinAmount = data.getCoinAmount();
            String times = data.getTimes();

            WithdrawOption option = new WithdrawOption(amount, symbol, assetType, coinAmount, times);

            // Options with a negative amount are dropped; zero is kept.
            if (option.amount >= 0) {
                options.add(option);
            }

        }

        optionAdapter.setData(options, balance);
        optionAdapter.notifyDataSetChanged();

        refreshWithdrawButton();


    }

    @Override
    public void GetCashWithDrawalRuleDataThrowableAcceptEvent() {

    }

    /**
     * Enables the button by the first option's amount, not the selected one: with a first option
     * of 10 and balance 5.5 it is greyed and unclickable. A null options list leaves amount at 0,
     * so any balance of 0 or more enables it; an empty list changes nothing.
     */
    private void refreshWithdrawButton() {

        double amount = 0;

        if (options != null) {

            if (options.size() == 0) {

                return;

            } else {

                GetMoneyFragment.WithdrawOption option = options.get(0);
                if (option != null) {

                    amount = option.amount;
                }
            }
        }

        // As the click handler allows: an amount up to the whole balance.
        if (amount <= balance) {
            withdrawButton.setClickable(true);
            withdrawButton.setBackground(getResources().getDrawable(R.drawable.bg_cash_with_drawal_view_button));
            withdrawButton.setTextColor(Color.WHITE);
        } else {
            withdrawButton.setClickable(false);
            withdrawButton.setBackground(getResources().getDrawable(R.drawable.bg_cash_with_drawal_view_button_unclick));
            withdrawButton.setTextColor(getResources().getColor(R.color.color_FFCCCCCC));
        }



    }

    /**
     * Tapping toggles the tapped row: selecting makes options[position] the chosen option, tapping
     * again clears the choice. The adapter always receives the position and redraws.
     */
    @Override
    public void onClickEvent(RelativeLayout layout, int position) {

        layout.setSelected(!layout.isSelected());
        if (layout.isSelected()) {

            selectedOption = options.get(position);


            optionAdapter.setSelectNum(position);

        } else {

            selectedOption = null;
        }

        optionAdapter.setSelectedPosition(position);
        optionAdapter.notifyDataSetChanged();

    }


    /**
     * 页面重新刷新操作
     */
    public void refreshBalance() {
        // Re-registers this fragment as listener and asks again for balance and rules, so the
        // callbacks rebuild the screen as on first load.
        WalletManager.getInstance().getAccountBalanceData();
        WalletManager.getInstance().setGetAccountBalanceDataEvent(this);
        WalletManager.getInstance().setCashWithDrawalRuleDataEvent(this);
        WalletManager.getInstance().getCashWithDrawalRuleData();
    }

}
