/*
 * Shows the user's withdrawal history page by page. initViews starts at page 1, registers for
 * history answers and loads the first page. When PagedListView reaches its end it calls loadData,
 * which waits two seconds and asks for the next page. Each accepted answer becomes a new items
 * list, sorted newest first, that replaces the adapter's data and advances pageNum. onLoadComplete
 * is called on every path so the list can ask again.
 */
package app.call.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavex.integralwall.data.HistoryData;
import com.sollavex.integralwall.getmoney.PagedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WithdrawHistoryFragment extends Fragment implements View.OnClickListener, PagedListView.ListViewLoadInterface, WalletManager.HistoryCallback{


    public final String tag = getClass().getSimpleName();

    /**
     * 历史记录listView
     */
    private PagedListView listView;

    private WithdrawHistoryAdapter historyAdapter;

    /**
     * 历史记录数据源
     */
    private List<HistoryItem> items;

    /**
     * 标示历史记录页码
     */
    private int pageNum;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_money_listory, container, false);

        initViews(view);

        return view;

    }

    private void initViews(View view) {

        listView = view.findViewById(R.id.rv_cash_withdrawal_history);
        listView.setListViewLoadInterface(this);
        // items is still null here; the first answer supplies the list through setData.
        historyAdapter = new WithdrawHistoryAdapter(getContext(), items);
        listView.setAdapter(historyAdapter);
        pageNum = 1;

        WalletManager.getInstance().setGetHistoryDataEvent(this);

        loadHistory();
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

        }

    }

    @Override
    public void loadData() {


        // The Handler binds to the thread calling loadData. The notify below runs right after the
        // request is issued, before any answer; the callback notifies again once the page is
        // handled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                loadHistory();

                historyAdapter.notifyDataSetChanged();
            }

        }, 2000);

    }

    public static class HistoryItem {

        public HistoryItem(String id, int billStatus, String symbol, String assetType, double amount, String createTime) {

            this.id = id;
			this.billStatus = billStatus;
			this.symbol = symbol;
			this.assetType = assetType;
			this.amount = amount;
			this.createTime = createTime;

        }

        public String id;
		public int billStatus;
		public String symbol;
		public String assetType;
		public double amount;
		public String createTime;

    }

    private void loadHistory() {

        // The page counter goes out as text, e.g. page 2 as "2".
        WalletManager.getInstance().getHistoryData("20", "" + pageNum, "", "");

    }


    @Override
    public void GetHistoryDataAcceptEvent(HistoryData result){

        items = new ArrayList<>();


        // No list (an error answer, or past the last page): the load is over all the same, and
        // the next end of the list asks again.
        if(result.getData() == null || result.getData().getList()==null) {

            listView.onLoadComplete();
            return;

        }


        // An empty list skips the page check but still clears the adapter and advances pageNum.
        int size = result.getData().getList().length;

        if (size > 0) {

            int resultPageNum = Integer.valueOf(result.getData().getPageNum());



            // A page number below the one asked for is dropped without advancing, e.g. asking for
            // 3 and getting 2.
            if(resultPageNum<pageNum){
                listView.onLoadComplete();
                return;
            }

            for (int i = 0; i < size; i = i + 1) {
                String id = result.getData().getList()[i].getId();
                int billStatus = result.getData().getList()[i].getBillStatus();
                String symbol = result.getData().getList()[i].getSymbol();
                String assetType = result.getData().getList()[i].getAssetType();
                Double amount = result.getData().getList()[i].getAmount();
                String createTime = result.getData().getList()[i].getCreateTime();

                HistoryItem item = new HistoryItem(id, billStatus, symbol, assetType, amount, createTime);

                items.add(item);

            }
        }

        // 倒序
        Collections.sort(items, new Comparator<HistoryItem>() {
            @Override
            public int compare(HistoryItem lh, HistoryItem rh) {
                // Newest first: with lh at 100 and rh at 200 the difference is negative, 1 is
                // returned and rh sorts ahead.
                if (WithdrawHistoryAdapter.parseTime(lh.createTime)-WithdrawHistoryAdapter.parseTime(rh.createTime) < 0) {
                    return 1;
                } else if (WithdrawHistoryAdapter.parseTime(lh.createTime)-WithdrawHistoryAdapter.parseTime(rh.createTime) > 0) {
                    return -1;
                } else

                    return 0;

            }
        });

        // setData gets only this page's items, replacing what was shown.
        historyAdapter.setData(items);
        historyAdapter.notifyDataSetChanged();

        pageNum++;

        listView.onLoadComplete();

    }

    @Override
    public void GetHistoryDataThrowableAcceptEvent() {
        // A failed request ends the load too, so the next end of the list tries again.
        listView.onLoadComplete();
    }

}
