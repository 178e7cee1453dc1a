/*
 * Adapter that lists SIM cards in a RecyclerView and reports taps. Each row is inflated from
 * select_sim_card_item, and SimCardViewHolder looks up its views once. Binding sets an icon chosen
 * by the card's index, its number and its carrier. It also sets a click listener that hands the
 * tapped card to SimCardClickListener. The list is kept as passed in, so later changes to it need
 * a notify call to show.
 */
package app.call.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.LeCallingSelectSIMCardActivity;

import java.util.List;

public class SimCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LeCallingSelectSIMCardActivity.SIMCard> simCards;
    private Context context;
    /**
     * Must be non-null: the click handler calls it without a check.
     */
    private SimCardClickListener listener;


    public SimCardListAdapter(Context context, List<LeCallingSelectSIMCardActivity.SIMCard> simCards, SimCardClickListener listener) {
        this.context = context;
        this.simCards = simCards;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_sim_card_item, parent, false);
        return new SimCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (simCards.size() > 0 && holder instanceof SimCardViewHolder) {
            LeCallingSelectSIMCardActivity.SIMCard simCard = simCards.get(position);
            // Index 0 and 1 choose the first and second card icons; any other index leaves the
            // image as it was.
            if (simCard.getIndex() == 0) {
                ((SimCardViewHolder) holder).cardImage.setImageResource(R.drawable.ic_card_one);
            } else if (simCard.getIndex() == 1) {
                ((SimCardViewHolder) holder).cardImage.setImageResource(R.drawable.ic_card_two);
            }
            ((SimCardViewHolder) holder).numberText.setText(simCard.getNumber());
            ((SimCardViewHolder) holder).carrierText.setText(simCard.getCarrier());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the card reported is the one now
                    // at this row, even if the list shifted after binding.
                    listener.itemClick(simCards.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so onBindViewHolder is not reached in that case.
        return simCards != null && simCards.size() != 0 ? simCards.size() : 0;
    }

    static class SimCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView cardImage;
        private TextView numberText;
        private TextView carrierText;

        private SimCardViewHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.card_iamge);
            numberText = itemView.findViewById(R.id.number_text);
            carrierText = itemView.findViewById(R.id.card_type_text);
        }
    }


    public interface SimCardClickListener {

        void itemClick(LeCallingSelectSIMCardActivity.SIMCard simCard);
    }
}
