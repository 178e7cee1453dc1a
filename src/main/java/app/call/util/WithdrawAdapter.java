/*
 * Binds withdrawal amount options into a RecyclerView, greying out and disabling any option above
 * the current balance and marking the chosen position. setData replaces options and balance
 * together, setSelectedPosition and setSelectNum choose the highlighted row, and clicks on
 * affordable rows go to the ItemClickListener with the row's background view and position. None of
 * the setters notify the RecyclerView, so the caller must refresh after them.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawHolder> {

    private Context context;

    /**
     * Shared with the list passed in; setData clears and refills this same object, so the caller's
     * list changes too.
     */
    public List<GetMoneyFragment.WithdrawOption> items;

    /**
     * Reset to 9999 when its row binds unselected; together with selectedPosition it decides
     * whether a row's background stays selected.
     */
    private int selectNum = 9999;

    private double currentMoney = 0;

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;


    private ItemClickListener listener;

    public WithdrawAdapter(Context context, List<GetMoneyFragment.WithdrawOption> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setData(List<GetMoneyFragment.WithdrawOption> data, double currentMoney) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.currentMoney = currentMoney;
        // Clearing first makes this a replacement; if data is this very list, clear empties it and
        // nothing is added back.
        items.clear();
        items.addAll(data);
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public void setCurrentMoney(double currentMoney) {
        this.currentMoney = currentMoney;
    }

    @Override
    public WithdrawHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cash_with_drawal_view, parent, false);
        return new WithdrawHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawHolder holder, final int position) {
        if (items.size() > 0 && holder instanceof WithdrawHolder) {
            GetMoneyFragment.WithdrawOption item = items.get(position);

            if (item != null) {
                holder.cashCount.setText(String.format(context.getString(R.string.xx_yuan), String.valueOf(item.amount)));
                // A times of "0" hides the limit line, null or empty shows it with "0", and any
                // other value is shown as given.
                if("0".equals(item.times)){
                    holder.restrictionTimes.setVisibility(View.GONE);
                }else {
                    holder.restrictionTimes.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.times)) {
                        holder.restrictionTimes.setText(String.format(this.context.getResources().getString(R.string.count_times), item.times));
                    } else {
                        holder.restrictionTimes.setText(String.format(this.context.getResources().getString(R.string.count_times), "0"));
                    }
                }

            }

            // As the withdraw button allows, a balance equal to the amount, say 10 against 10,
            // takes the row; a row above the balance is grey, and a recycled one loses its
            // listener.
            if (currentMoney >= item.amount) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickEvent(holder.itemBg, position);
                    }
                });
                holder.cashCount.setTextColor(Color.BLACK);
            } else {
                holder.itemView.setOnClickListener(null);
                holder.cashCount.setTextColor(context.getResources().getColor(R.color.color_FFCCCCCC));
            }

            // Selection is set on every bind so a recycled holder does not keep an earlier row's
            // highlight.
            holder.bgRange.setSelected(position == selectedPosition);
            holder.itemBg.setSelected(position == selectedPosition);


            // itemBg stays selected only when position equals both selectedPosition and selectNum:
            // with selectedPosition 2 and selectNum 9999, row 2 gets only bgRange selected, while
            // with both at 2 itemBg is selected too.
            if (position == selectNum) {
                if(!holder.itemBg.isSelected()) {
                    selectNum = 9999;
                }
            } else {
                if(holder.itemBg.isSelected()){
                    holder.itemBg.setSelected(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Looks up the row's views once per inflated item view.
     */
    public static class WithdrawHolder extends RecyclerView.ViewHolder {
        public TextView cashCount, goldCount, restrictionTimes;
        public View bgRange;
        public RelativeLayout itemBg;

        public WithdrawHolder(View itemView) {
            super(itemView);
            this.cashCount = itemView.findViewById(R.id.item_cash_count);
            this.goldCount = itemView.findViewById(R.id.item_gold_count);
            this.restrictionTimes = itemView.findViewById(R.id.item_restriction_times);
            this.bgRange = itemView.findViewById(R.id.bg_range);
            this.itemBg = itemView.findViewById(R.id.item_bg);
        }
    }

    public interface ItemClickListener {
        void onClickEvent(RelativeLayout view, int position);
    }
}
