/*
 * Shows a paged list of gold transaction records fetched through the WalletManager singleton.
 * Setup binds a GoldHistoryAdapter to the PagedListView and requests page 1. When the list asks
 * for more, loadData waits two seconds and requests the page held in currentPage. Each answer
 * comes back to GetGoldHistoryDataAcceptEvent, which turns the records into HistoryItem objects,
 * hands them to the adapter, advances currentPage and tells the list the load is over. A failed
 * request only ends the load.
 */
package com.sollavex.integralwall.getmoney;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.sollavex.global.basic.BasicActivity;
import com.sollavex.integralwall.data.GoldHistoryData;

import java.util.ArrayList;
import java.util.List;

import app.call.util.GoldHistoryAdapter;
import app.call.util.WalletManager;

public class GetGoldHistoryActivity extends BasicActivity implements View.OnClickListener, PagedListView.ListViewLoadInterface,WalletManager.GoldHistoryCallback {

    private ImageView backButton;
    private PagedListView listView;
    private GoldHistoryAdapter adapter;
    /**
     * Next page to request, starting at 1. It moves on only when an answer carries a list that is
     * not behind it, so a failed request or an answer without data asks for the same page again.
     */
    private int currentPage;
    /**
     * Not yet assigned when the adapter is built. Each answer replaces it with a fresh list, so it
     * holds only the latest page's records.
     */
    private List<HistoryItem> historyItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_history);
        initViews();
    }

    private void initViews() {

        listView=findViewById(R.id.rv_gold_history);
        TextView headerText = findViewById(R.id.get_money_toolbar_title);
        headerText.setText(R.string.gold_record);

        backButton=findViewById(R.id.get_money_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetGoldHistoryActivity.this.finish();
            }
        });

        // The list calls loadData on this activity when it wants more rows.
        listView.setListViewLoadInterface(this);
        adapter = new GoldHistoryAdapter(this,historyItems);
        listView.setAdapter(adapter);

        currentPage = 1;
        requestHistory();

    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadData() {
            // The request goes out after a 2000 ms delay. The notify right after it only redraws
            // the current rows, since the new ones arrive later through the callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestHistory();
                    adapter.notifyDataSetChanged();
                }
            },2000);

    }

    private void requestHistory(){
        // The callback is set again before every request, so the answer reaches this activity's
        // two event methods.
        WalletManager.getInstance().setGetGoldHistoryDataEvent(this);
        // currentPage is sent as a string, so page 3 goes over as "3".
        WalletManager.getInstance().getGoldHistoryData("20",currentPage+"","","");
    }


    @Override
    public void GetGoldHistoryDataAcceptEvent(GoldHistoryData response) {
        historyItems = new ArrayList<>();
        // An error answer carries no data: nothing to show, and the load is over, so the next end
        // of the list asks again.
        if (response.getData() == null || response.getData().getList() == null) {
            listView.onLoadComplete();
            return;
        }
        // An empty list skips the loop, so the adapter gets an empty list and the page counter
        // still moves on.
        if (response.getData().getList().length>0){

            // An answer for an earlier page, such as pageNum 2 while currentPage is 3, ends the
            // load without touching the adapter or the counter.
            if (response.getData().getPageNum()<currentPage){
                listView.onLoadComplete();
                return;
            }

            for (int i=0;i<response.getData().getList().length;i++){
                long time=response.getData().getList()[i].getTime();
                String coinAmount=response.getData().getList()[i].getCoinAmount();
                String transactionType=response.getData().getList()[i].getTransactionType();
                int transactionStatus=response.getData().getList()[i].getTransactionStatus();
                Double transactionAmount = response.getData().getList()[i].getTransactionAmount();
                String transactionAssetType=response.getData().getList()[i].getTransactionAssetType();

                HistoryItem historyItem =  new HistoryItem(time,coinAmount,transactionType,transactionStatus,transactionAmount,transactionAssetType);
                historyItems.add(historyItem);
            }
        }

        adapter.setData(historyItems);
        adapter.notifyDataSetChanged();
        // The counter advances before onLoadComplete, so the next loadData already asks for the
        // following page.
        currentPage++;
        listView.onLoadComplete();
    }

    @Override
    public void GetGoldHistoryDataThrowableAcceptEvent() {
        // A failed request ends the load too, so the next end of the list tries again.
        listView.onLoadComplete();
    }



    /**
     * One display row per record, with public fields set once by the constructor.
     * transactionAmount is boxed, so it may carry null.
     */
    public static class HistoryItem{
        public long time;
        public String coinAmount;
        public String transactionType;
        public int transactionStatus;
        public Double transactionAmount;
        public String transactionAssetType;

        public HistoryItem(long time, String coinAmount, String transactionType, int transactionStatus, Double transactionAmount, String transactionAssetType) {
            this.time = time;
            this.coinAmount = coinAmount;
            this.transactionType = transactionType;
            this.transactionStatus = transactionStatus;
            this.transactionAmount = transactionAmount;
            this.transactionAssetType = transactionAssetType;
        }
    }
}
