/*
 * Finds balance entries in a list by their asset type string. Each lookup returns the first entry
 * whose type matches, and the currency lookup tries CNY before USD.
 */
package app.call.util;

import android.support.annotation.Nullable;

import com.sollavex.integralwall.data.BalanceResult;

import java.util.List;

/**
 * Picks the entries of the balances answer by asset type: GOLD is the coins held, GOLD_TODAY the
 * coins earned today, CNY (or USD) the money the coins are worth. Null when the answer has none.
 */
public final class BalanceUtils {
    private static final String GOLD = "GOLD";
    private static final String GOLD_TODAY = "GOLD_TODAY";
    private static final String CNY = "CNY";
    private static final String USD = "USD";

    private BalanceUtils() {
    }

    @Nullable
    public static BalanceResult.Data currentBalance(List<BalanceResult.Data> balances) {
        return find(balances, GOLD);
    }

    @Nullable
    public static BalanceResult.Data todayBalance(List<BalanceResult.Data> balances) {
        return find(balances, GOLD_TODAY);
    }

    @Nullable
    public static BalanceResult.Data currencyBalance(List<BalanceResult.Data> balances) {
        BalanceResult.Data cny = find(balances, CNY);
        // Example: a list holding USD and then CNY gives the CNY entry; USD comes back only when
        // there is no CNY entry.
        return cny != null ? cny : find(balances, USD);
    }

    @Nullable
    private static BalanceResult.Data find(List<BalanceResult.Data> balances, String assetType) {
        if (balances == null) {
            return null;
        }
        for (BalanceResult.Data data : balances) {
            // Null entries are skipped, and the constant is the receiver of equals, so an entry
            // with a null asset type does not throw.
            if (data != null && assetType.equals(data.getAssetType())) {
                return data;
            }
        }
        return null;
    }
}
