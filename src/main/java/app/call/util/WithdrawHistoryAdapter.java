/*
 * Fills a ListView with withdrawal records: setData appends to the list given at construction, and
 * getView reuses each row's holder to show the order id, a date parsed from createTime, a status
 * label and the amount through the xx_yuan string. The caller must notify the adapter after
 * setData for new rows to appear.
 */
package app.call.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WithdrawHistoryAdapter extends BaseAdapter {

    private Context context;

    private List<WithdrawHistoryFragment.HistoryItem> items;

    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryFragment.HistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends each entry after the current rows; a null data throws on size() and an empty one
     * changes nothing.
     */
    public void setData(List<WithdrawHistoryFragment.HistoryItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                items.add(data.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder;
        if (convertView == null) {
            // A new row is inflated only when none is recycled; its four text views are cached in
            // the tag.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_cash_with_drawal_history, parent, false);
            holder = new HistoryHolder();
            holder.orderNumber = convertView.findViewById(R.id.tv_odd_numbers);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.state = convertView.findViewById(R.id.tv_state);
            holder.money = convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }
        if (this.items.size() > 0) {
            // The order label is the getmoney_number string followed directly by the record id.
            holder.orderNumber.setText(context.getString(R.string.getmoney_number) + items.get(position).id);
            // A createTime that is not a number of seconds shows no date.
            long seconds = parseTime(this.items.get(position).createTime);
            holder.date.setText(seconds < 0 ? "" : DateUtils.getYYMMDDHHmmss(seconds));

            String billStatus = "";
            // Statuses 0 to 3 each get a label; any other value leaves the text empty, which also
            // clears a recycled row.
            if (this.items.get(position).billStatus == 0) {
                billStatus = context.getString(R.string.getmoney_draft);
            } else if (this.items.get(position).billStatus == 1) {
                billStatus = context.getString(R.string.get_money_agree);
            } else if (this.items.get(position).billStatus == 2) {
                billStatus = context.getString(R.string.get_money_reject);
            } else if (this.items.get(position).billStatus == 3) {

                billStatus = context.getString(R.string.get_money_void);
            }
            holder.state.setText(billStatus);

            holder.money.setText(String.format(this.context.getString(R.string.xx_yuan), String.valueOf(items.get(position).amount)));
        }
        return convertView;
    }

    /**
     * The seconds of a createTime, or -1 when it is not a number.
     */
    static long parseTime(String createTime) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so
        // "abc" or null give -1; "-5" parses to -5 and, like -1, shows no date.
        try {
            return Long.parseLong(createTime);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Caches one row's four text views between binds.
     */
    public static class HistoryHolder {
        private TextView orderNumber, date, state, money;
    }
}
