/*
 * Supplies coin history rows to a ListView: setData appends fetched entries to the list the
 * adapter holds, and getView fills a reused row with a label chosen by transaction code, a
 * formatted time, a blank status and a signed coin amount. The list given to the constructor is
 * the one appended to, so caller and adapter share it. setData does not notify the adapter's
 * observers, so the caller has to call notifyDataSetChanged before new rows appear.
 */
package app.call.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavex.integralwall.getmoney.GetGoldHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class GoldHistoryAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to resolve every label string, so it must stay valid while the
     * list is shown.
     */
    private Context context;

    /**
     * May be null until setData creates it; getCount then reports 0 and getItem returns null
     * instead of throwing.
     */
    private List<GetGoldHistoryActivity.HistoryItem> items;

    public GoldHistoryAdapter(Context context, List<GetGoldHistoryActivity.HistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows its rows twice: two calls
     * with 3 items each leave 6 rows. A null data throws on size() before anything is added.
     */
    public void setData(List<GetGoldHistoryActivity.HistoryItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // The size check only skips an empty loop; elements are added in their given order, so the
        // new page follows the existing rows.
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
        // A position outside 0 to getCount() - 1 makes the list itself throw.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since setData only appends, a row keeps its id as later
        // pages arrive.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoldHistoryHolder holder;
        // A row is inflated only when no recycled view is offered. It reuses the withdrawal
        // history layout, so the type label lands in the order-number view and the coin amount in
        // the money view; the four lookups are stored in the tag so recycled rows skip them.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_cash_with_drawal_history, parent, false);
            holder = new GoldHistoryHolder();
            holder.type = convertView.findViewById(R.id.tv_odd_numbers);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.state = convertView.findViewById(R.id.tv_state);
            holder.amount = convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            // The cast relies on each recycled view having come from this adapter with a
            // GoldHistoryHolder tag.
            holder = (GoldHistoryHolder) convertView.getTag();
        }
        // An empty list leaves the view untouched and returns it as is.
        if (this.items.size() > 0) {

            String transactionType = "";

            // A missing transactionType is taken as an unlisted code. Codes 00001 and 00002 share
            // one label. An unlisted code leaves the label empty, which also overwrites text left
            // in a recycled row.
            switch (String.valueOf(items.get(position).transactionType)) {
                case "00000":
                    transactionType = context.getString(R.string.program_initialization);
                    break;
                case "00001":
                    transactionType = context.getString(R.string.get_money_alipay);
                    break;
                case "00002":
                    transactionType = context.getString(R.string.get_money_alipay);
                    break;
                case "00003":
                    transactionType = context.getString(R.string.get_money_weixin);
                    break;
                case "00004":
                    transactionType = context.getString(R.string.get_money_reject_2);
                    break;
                case "10100":
                    transactionType = context.getString(R.string.get_money_red_box);
                    break;
                case "10200":
                    transactionType = context.getString(R.string.get_money_everday);
                    break;
                case "10300":
                    transactionType = context.getString(R.string.get_money_turn_table_get_gold);
                    break;
                case "10301":
                    transactionType = context.getString(R.string.get_money_turn_table_get_money);
                    break;
                case "10302":
                    transactionType = context.getString(R.string.get_money_turn_table_box);
                    break;
                case "10303":
                    transactionType = context.getString(R.string.get_money_trun_table_thanks);
                    break;
                case "10304":
                    transactionType = context.getString(R.string.get_mony_turn_table_extra_coin);
                    break;
                case "10305":
                    transactionType = context.getString(R.string.get_money_turn_table_exter_cash);
                    break;
                case "10400":
                    transactionType = context.getString(R.string.get_money_unlock);
                    break;
                case "10401":
                    transactionType = context.getString(R.string.get_money_unlock_double);
                    break;
                case "10500":
                    transactionType = context.getString(R.string.get_money_video_ads);
                    break;
                case "10501":
                    transactionType = context.getString(R.string.get_money_ads_double);
                    break;
                case "10600":
                    transactionType = context.getString(R.string.get_money_download_app);
                    break;
                case "10601":
                    transactionType = context.getString(R.string.get_money_download_app_double);
                    break;
                case "10700":
                    transactionType = context.getString(R.string.get_money_open_box);
                    break;
                case "10800":
                    transactionType = context.getString(R.string.get_money_show_phone_number);
                    break;
                case "10801":
                    transactionType = context.getString(R.string.get_money_show_phone_number_double);
                    break;
                case "10900":
                    transactionType = context.getString(R.string.get_money_import_video);
                    break;
                case "10901":
                    transactionType = context.getString(R.string.get_money_import_video_double);
                    break;
                case "11000":
                    transactionType = context.getString(R.string.get_money_kuaishou);
                    break;
                case "11001":
                    transactionType = context.getString(R.string.get_money_kuaishou_double);
                    break;
                case "11100":
                    transactionType = context.getString(R.string.get_money_take_call);
                    break;
                case "11101":
                    transactionType = context.getString(R.string.get_money_answer_call_double);
                    break;
                case "11200":
                    transactionType = context.getString(R.string.get_money_kuaishou_new_user);
                    break;
                case "11201":
                    transactionType = context.getString(R.string.get_money_kuaishou_new_user_double);
                    break;
                case "11300":
                    transactionType = context.getString(R.string.get_money_frist_withdraw);
                    break;
                case "11301":
                    transactionType = context.getString(R.string.get_money_frist_withdraw_double);
                    break;
                case "12000":
                    transactionType = context.getString(R.string.get_money_crazy_777);
                    break;
                default:
                    break;
            }
            holder.type.setText(transactionType);

            // Concatenating with an empty string turns coinAmount into text before its sign is
            // checked. Values without a leading minus gain a plus: 50 becomes "+50", 0 becomes
            // "+0", an empty amount "+", and -20 stays "-20".
            String amountResult = "" + items.get(position).coinAmount;
            if (!amountResult.startsWith("-")) {
                amountResult = "+" + amountResult;
            }
            // The raw time value is handed unchanged to DateUtils.getYYMMDDHHmmss, which produces
            // the date text.
            long seconds = this.items.get(position).time;
            holder.date.setText(DateUtils.getYYMMDDHHmmss(seconds));

            // Coin entries have no status, so the state text is blanked on every bind.
            holder.state.setText("");

            // The signed amount is written last, replacing any amount left in a recycled row.
            holder.amount.setText(amountResult);
        }
        return convertView;
    }

    /**
     * Caches the four text views of one row so getView looks them up once per inflated row.
     */
    public static class GoldHistoryHolder {
        private TextView type, date, state, amount;
    }
}
