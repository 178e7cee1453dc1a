/*
 * Binds a list of call entries to RecyclerView rows, each showing a name or number and a time. The
 * adapter holds the list by reference, and refreshData swaps in another list and redraws every
 * row. onBindViewHolder picks the name text from each entry's type.
 */
package app.call.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.billion.yishow.R;
import com.eltaria.bean.CallAdBean;

import java.util.List;

public class CallAdAdapter extends RecyclerView.Adapter<CallAdAdapter.CallAdViewHolder> {

    private Context context;
    private List<CallAdBean> ads;
    private LinearLayoutManager layoutManager;

    public CallAdAdapter(Context context, List<CallAdBean> ads, LinearLayoutManager layoutManager) {
        this.context = context;
        this.ads = ads;
        this.layoutManager = layoutManager;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show only after a notify
     * call.
     */
    public void refreshData(List<CallAdBean> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public CallAdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_callad_adapter,
                parent, false);
        return new CallAdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallAdViewHolder holder, int position) {
        CallAdBean callAdBean = ads.get(position);
        // A null entry is skipped and its row is left as bound before.
        if (callAdBean == null) {
            return;
        }
        int type = callAdBean.getType();

        int count = callAdBean.getCount();
        // type 3 shows the call count next to the name, type 1 only the name
        if (type == 3) {
            // With an empty name, either type shows the number without a count. A type 3 entry
            // with name X and count 4 shows "X (4)".
            if (StringUtils2.isEmpty(callAdBean.getName())) {
                holder.nameView.setText((callAdBean.getNumber()));
            } else {
                holder.nameView.setText((callAdBean.getName() + " (" + count + ")"));
            }
        } else if (type == 1) {
            if (StringUtils2.isEmpty(callAdBean.getName())) {
                holder.nameView.setText(callAdBean.getNumber());
            } else {
                holder.nameView.setText(callAdBean.getName());
            }
        }
        // Set for every non-null entry, whatever its type.
        holder.timeView.setText(callAdBean.getTime());

    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    class CallAdViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView, nameView;

        public CallAdViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

}
