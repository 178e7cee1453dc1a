/*
 * Pairs the withdraw screen's view and presenter. The presenter's three load methods fetch tasks,
 * balances and withdrawal history, and the view receives each result through its matching method.
 */
package app.call.util;

import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.BalanceResult;
import com.sollavex.integralwall.data.HistoryData;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface WithdrawContract {

    interface WithdrawView extends BaseView<WithdrawPresenter> {

        void supportedTasksLoaded(List<Task> task);

        void balanceLoaded(List<BalanceResult.Data> data);

        /**
         * resultData may be null.
         */
        void withdrawalsLoaded(@Nullable HistoryData resultData);
    }

    interface WithdrawPresenter {

        void loadSupportedTasks();

        void loadBalance();

        void checkWithdrawals();
    }

}
