/*
 * Fetches wallet data from a remote API and submits withdrawal and SMS requests, keeping the
 * latest response of each kind in a public field of a lazily created shared instance. Each of the
 * six public getters starts a request through RetrofitManager's WallApi service, composed with
 * RxSchedulers' thread transformer, and returns the matching field as it stands at that moment.
 * When a response arrives, the subscriber stores it and passes it to the one listener registered
 * for that kind. On an error it logs the throwable and calls the listener's failure method.
 * Register a listener before calling a getter to receive the outcome.
 */
package app.call.util;

import com.sollavex.integralwall.data.AccountBalanceData;
import com.sollavex.integralwall.data.CWApplicationData;
import com.sollavex.integralwall.data.CashWithDrawalRuleData;
import com.sollavex.integralwall.data.GetMoneySMSData;
import com.sollavex.integralwall.data.GoldHistoryData;
import com.sollavex.integralwall.data.HistoryData;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class WalletManager {

    /**
     * Single listener slot for balance results, which the setter overwrites. Both subscriber
     * branches call it without a null check, so it has to be set before getAccountBalanceData is
     * called.
     */
    private AccountBalanceCallback getAccountBalanceDataEvent;

    /**
     * Last balance response that passed the isResultOk check, null until one does. Only
     * storeAccountBalanceData writes it, from the success branch.
     */
    public AccountBalanceData accountBalanceData;

    private void fetchAccountBalance() {
        RetrofitManager.getInstance().createForWall(WallApi.class).getAccountBalance()
                .compose(RxSchedulers.<AccountBalanceData>threadTransformer())
                .subscribe(new Consumer<AccountBalanceData>() {
                    @Override
                    public void accept(AccountBalanceData returnData) {
                        // Null responses and responses whose isResultOk is false are dropped. The
                        // field keeps its previous value and neither listener method runs, so the
                        // listener hears nothing for that request.
                        if(returnData!=null&&returnData.isResultOk()) {
                            storeAccountBalanceData(returnData);
                            getAccountBalanceDataEvent.GetAccountBalanceDataAcceptEvent(returnData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors from the request end here. The stored balance is left unchanged,
                        // and the failure method is called with no details of the throwable.
                        Logger.e("Constraints", throwable);
                        getAccountBalanceDataEvent.GetAccountBalanceDataThrowableAcceptEvent();
                    }
                });
    }

    public interface AccountBalanceCallback {
        void GetAccountBalanceDataAcceptEvent(AccountBalanceData result);

        void GetAccountBalanceDataThrowableAcceptEvent();
    }

    public void setGetAccountBalanceDataEvent(AccountBalanceCallback getAccountBalanceDataEvent) {
        this.getAccountBalanceDataEvent = getAccountBalanceDataEvent;
    }

    /**
     * Returns the field as it is once the request has been started, which is not necessarily the
     * response to this call. A response that arrives later is visible only through the listener or
     * a later read.
     */
    public AccountBalanceData getAccountBalanceData() {
        fetchAccountBalance();
        return accountBalanceData;
    }

    private void storeAccountBalanceData(AccountBalanceData data) {
        this.accountBalanceData = data;
    }



    private WalletManager(){}

    /**
     * Created on the first getInstance call and then reused. All callers share its fields and
     * listener slots, so a listener set by one caller replaces another's.
     */
    private static WalletManager walletManager;

    public static WalletManager getInstance(){
        if (walletManager == null) {
            walletManager = new WalletManager();
        }
        return walletManager;
    }

    /**
     * Listener for withdrawal-rule results, held like the balance listener. It is called without a
     * null check, so set it before getCashWithDrawalRuleData.
     */
    private CashWithDrawalRuleCallback cashWithDrawalRuleEvent;

    public CashWithDrawalRuleData cashWithDrawalRuleData;

    private void fetchCashWithDrawalRule() {
        RetrofitManager.getInstance().createForWall(WallApi.class).getCashWithDrawalRule()
                .compose(RxSchedulers.<CashWithDrawalRuleData>threadTransformer())
                .subscribe(new Consumer<CashWithDrawalRuleData>() {
                    @Override
                    public void accept(CashWithDrawalRuleData returnData) {
                        // Same filter as the balance request: only non-null responses that pass
                        // isResultOk are stored and reported.
                        if(returnData!=null&&returnData.isResultOk()) {
                            storeCashWithDrawalRuleData(returnData);
                            cashWithDrawalRuleEvent.GetCashWithDrawalRuleDataAcceptEvent(returnData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("Constraints", throwable);
                        cashWithDrawalRuleEvent.GetCashWithDrawalRuleDataThrowableAcceptEvent();
                    }
                });
    }

    public interface CashWithDrawalRuleCallback {
        void GetCashWithDrawalRuleDataAcceptEvent(CashWithDrawalRuleData result);

        void GetCashWithDrawalRuleDataThrowableAcceptEvent();
    }

    public void setCashWithDrawalRuleDataEvent(CashWithDrawalRuleCallback getCashWithDrawalRuleDataEvent) {
        this.cashWithDrawalRuleEvent = getCashWithDrawalRuleDataEvent;
    }

    /**
     * Starts a new rule request on each call and returns the rule data stored so far, or null
     * before the first OK response.
     */
    public CashWithDrawalRuleData getCashWithDrawalRuleData() {
        fetchCashWithDrawalRule();
        return cashWithDrawalRuleData;
    }

    private void storeCashWithDrawalRuleData(CashWithDrawalRuleData data) {
        this.cashWithDrawalRuleData = data;
    }

    private HistoryCallback getHistoryDataEvent;

    public HistoryData historyData;

    /**
     * All four arguments go into the request map unchanged under their own names. For example,
     * pageSize "20" and pageNum "1" are put in as "20" and "1", with no check or conversion.
     */
    private void fetchHistory(String pageSize, String pageNum, String startTime, String endTime) {
        Map<String, String> data = new HashMap<>();
        data.put("pageSize", pageSize);
        data.put("pageNum", pageNum);
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        RetrofitManager.getInstance().createForWall(WallApi.class).getHistory(data)
                .compose(RxSchedulers.<HistoryData>threadTransformer())
                .subscribe(new Consumer<HistoryData>() {
                    @Override
                    public void accept(HistoryData returnData) {
                        // Unlike the balance and rule requests, any response is stored, including
                        // one that did not succeed. Storing happens before the listener check, so
                        // historyData is updated even when no listener is registered.
                        storeHistoryData(returnData);
                        if (getHistoryDataEvent == null) return;
                        getHistoryDataEvent.GetHistoryDataAcceptEvent(returnData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("Constraints", throwable);
                        // Without a listener, the error is only logged.
                        if (getHistoryDataEvent == null) return;
                        getHistoryDataEvent.GetHistoryDataThrowableAcceptEvent();
                    }
                });
    }

    public interface HistoryCallback {
        void GetHistoryDataAcceptEvent(HistoryData result);

        void GetHistoryDataThrowableAcceptEvent();
    }

    public void setGetHistoryDataEvent(HistoryCallback getHistoryDataEvent) {
        this.getHistoryDataEvent = getHistoryDataEvent;
    }

    private void storeHistoryData(HistoryData data) {
        this.historyData = data;
    }

    /**
     * Each call sends a fresh page request. The return is whatever page was last stored, which can
     * belong to other arguments than the ones just passed.
     */
    public HistoryData getHistoryData(String pageSize, String pageNum, String startTime, String endTime) {
        fetchHistory(pageSize, pageNum, startTime, endTime);
        return historyData;
    }

    private WithdrawalCallback postCWAEvent;

    /**
     * Last withdrawal response received, stored whether or not it reports success.
     */
    public CWApplicationData cwApplicationData;

    /**
     * Builds the withdrawal form from the payment fields and the vrId and vrCode pair, then posts
     * it. The response flows to cwApplicationData and to the postCWAEvent listener if one is set.
     */
    private void postCashWithdrawal(String paymentAccount, String paymentTypeCode, String paymentAmount, String paymentName,
                                    String vrId, String vrCode) {
        Map<String, String> data = new HashMap<>();
        data.put("paymentAccount", paymentAccount);
        data.put("paymentTypeCode", paymentTypeCode);
        data.put("paymentAmount", paymentAmount);
        data.put("paymentName", paymentName);
        data.put("vrId", vrId);
        data.put("vrCode", vrCode);
        RetrofitManager.getInstance().createForWall(WallApi.class).postWithdrawals(data)
                .compose(RxSchedulers.<CWApplicationData>threadTransformer())
                .subscribe(new Consumer<CWApplicationData>() {
                    @Override
                    public void accept(CWApplicationData returnData) {
                        storeCwApplicationData(returnData);
                        if (postCWAEvent == null) return;
                        postCWAEvent.PostCWAAcceptEvent(returnData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("Constraints", throwable);
                        if (postCWAEvent == null) return;
                        postCWAEvent.PostCWAEventThrowableAcceptEvent();
                    }
                });
    }

    public interface WithdrawalCallback {
        void PostCWAAcceptEvent(CWApplicationData result);

        void PostCWAEventThrowableAcceptEvent();
    }

    public void setPostCWAEvent(WithdrawalCallback postCWAEvent) {
        this.postCWAEvent = postCWAEvent;
    }

    /**
     * Each call posts a new withdrawal, so calling it just to read cwApplicationData also submits
     * another request. Read the public field directly to get the stored result without sending
     * anything.
     */
    public CWApplicationData getCwApplicationData(String paymentAccount, String paymentTypeCode, String paymentAmount,
                                                  String paymentName, String vrId, String vrCode) {
        postCashWithdrawal(paymentAccount, paymentTypeCode, paymentAmount, paymentName, vrId, vrCode);
        return cwApplicationData;
    }

    private void storeCwApplicationData(CWApplicationData data) {
        this.cwApplicationData = data;
    }

    private GetMoneyCallback postGetMoneyEvent;

    public GetMoneySMSData getMoneySMSData;

    /**
     * Posts the five values under the keys phone, vrCode, vrId, appkey and uk. The response is
     * stored in getMoneySMSData before the optional listener is notified.
     */
    private void postGetMoneySms(String phone, String vrCode, String vrId, String appkey, String uk) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("vrCode", vrCode);
        data.put("vrId", vrId);
        data.put("appkey", appkey);
        data.put("uk", uk);
        RetrofitManager.getInstance().createForWall(WallApi.class).postGetMoneySMS(data)
                .compose(RxSchedulers.<GetMoneySMSData>threadTransformer())
                .subscribe(new Consumer<GetMoneySMSData>() {
                    @Override
                    public void accept(GetMoneySMSData returnData) {
                        storeGetMoneySmsData(returnData);
                        if (postGetMoneyEvent == null) return;
                        postGetMoneyEvent.PostGetMoneyAcceptEvent(returnData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("Constraints", throwable);
                        if (postGetMoneyEvent == null) return;
                        postGetMoneyEvent.PostGetMoneyThrowableAcceptEvent();
                    }
                });
    }

    public interface GetMoneyCallback {
        void PostGetMoneyAcceptEvent(GetMoneySMSData result);

        void PostGetMoneyThrowableAcceptEvent();
    }

    public void setPostGetMoneyEvent(GetMoneyCallback getMoneyEvent) {
        this.postGetMoneyEvent = getMoneyEvent;
    }

    private void storeGetMoneySmsData(GetMoneySMSData data) {
        this.getMoneySMSData = data;
    }

    /**
     * Sends a new SMS request on every call and returns the response stored from an earlier one,
     * or null if none has arrived.
     */
    public GetMoneySMSData getGetMoneySMSData(String phone, String vrCode, String vrId, String appkey, String uk) {
        postGetMoneySms(phone, vrCode, vrId, appkey, uk);
        return getMoneySMSData;
    }

    private GoldHistoryCallback getGoldHistoryDataEvent;

    public GoldHistoryData goldHistoryData;

    /**
     * Uses the same four paging and time-range keys as fetchHistory, but calls the gold-history
     * endpoint and stores into goldHistoryData.
     */
    private void fetchGoldHistory(String pageSize, String pageNum, String startTime, String endTime) {
        Map<String, String> data = new HashMap<>();
        data.put("pageSize", pageSize);
        data.put("pageNum", pageNum);
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        RetrofitManager.getInstance().createForWall(WallApi.class).getGoldHistory(data)
                .compose(RxSchedulers.<GoldHistoryData>threadTransformer())
                .subscribe(new Consumer<GoldHistoryData>() {
                    @Override
                    public void accept(GoldHistoryData returnData) {
                        storeGoldHistoryData(returnData);
                        if (getGoldHistoryDataEvent == null) return;
                        getGoldHistoryDataEvent.GetGoldHistoryDataAcceptEvent(returnData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("Constraints", throwable);
                        if (getGoldHistoryDataEvent == null) return;
                        getGoldHistoryDataEvent.GetGoldHistoryDataThrowableAcceptEvent();
                    }
                });
    }

    public interface GoldHistoryCallback {
        void GetGoldHistoryDataAcceptEvent(GoldHistoryData result);

        void GetGoldHistoryDataThrowableAcceptEvent();
    }

    public void setGetGoldHistoryDataEvent(GoldHistoryCallback getGoldHistoryDataEvent) {
        this.getGoldHistoryDataEvent = getGoldHistoryDataEvent;
    }

    private void storeGoldHistoryData(GoldHistoryData data) {
        this.goldHistoryData = data;
    }

    /**
     * As with getHistoryData, the returned page may come from an earlier call with other
     * arguments. The listener receives the response to each request.
     */
    public GoldHistoryData getGoldHistoryData(String pageSize, String pageNum, String startTime, String endTime) {
        fetchGoldHistory(pageSize, pageNum, startTime, endTime);
        return goldHistoryData;
    }


}
