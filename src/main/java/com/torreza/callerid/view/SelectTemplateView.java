/*
 * Shows a three-column grid of template images with single selection, a cancel button and an
 * optional slide hint. The view stays invisible until the grid has been laid out once and its
 * height capped at two rows. The view and its adapter share one list of TemplateItem, so the
 * selection made by tapping in the adapter is what the cancel handler later reads. Templates
 * arrive only through the code constructor; the XML constructors leave the list empty and the
 * slide hint hidden.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateView extends FrameLayout {

    /**
     * Passed to TemplateAdapter by reference, not copied; its order is the grid order.
     */
    private List<TemplateItem> items = new ArrayList<>();
    private CancelListener cancelListener;
    /**
     * Read in initView, so it must be set before initView runs, as the code constructor does.
     */
    private boolean slideVisible;

    public SelectTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectTemplateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SelectTemplateView(Context context, List<TemplateItem> templates, boolean slideVisible){
        super(context);
        // Filled before initView so the adapter created there starts with these templates.
        this.items.addAll(templates);
        this.slideVisible = slideVisible;
        initView();
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public interface CancelListener {
        /**
         * Receives the position of the first selected template, or 0 when none is selected.
         */
        void onCancelClick(int index);
    }

    private void initView(){
        //隐藏布局，等recycler view部分测量完成再显示，否则会出现尺寸抖动问题
        setVisibility(INVISIBLE);
        View view = View.inflate(getContext(), R.layout.view_select_template, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_template);
        ImageView cancelButton = view.findViewById(R.id.img_cancel);
        TextView sliderTv = view.findViewById(R.id.tv_slide);
        cancelButton.setOnClickListener(this::onCancelButtonClick);
        TemplateAdapter adapter = new TemplateAdapter(items);

        setupRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        sliderTv.setVisibility(slideVisible ? VISIBLE : INVISIBLE);
    }

    private void onCancelButtonClick(View v) {
        // Defaults to 0, so having no selection and selecting the first template report the same
        // index.
        int index = 0;
        int count = items.size();
        for (int i = 0; i < count; i++){
            if(items.get(i).selected){
                index = i;
                break;
            }
        }
        cancelListener.onCancelClick(index);
    }

    /**
     * 根据RecyclerView items的尺寸，调整其高度，最多显示两行
     * @param recyclerView recyclerView
     */
    private void setupRecyclerView(RecyclerView recyclerView){
        // Three columns, so two rows hold up to six templates before the grid has to scroll.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the height is adjusted once, after the first layout, and
                // not on every later one.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //初始化RecyclerView尺寸后，调整View的LayoutParams
                View itemView = recyclerView.getChildAt(0);
                // With no templates there is no row to measure, and the list keeps its height.
                if (itemView != null) {
                    ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                    // Two rows tall, taken from the first child: items 150 px high give a 300 px
                    // grid.
                    layoutParams.height = itemView.getHeight() * 2;
                    recyclerView.setLayoutParams(layoutParams);
                }
                //此时layout之后，自身的测量部分已经完成，可以显示了
                post(this::showView);
            }

            /**
             * 显示自身
             */
            private void showView(){
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Pairs a drawable with a selected flag that the adapter reads when binding and the cancel
     * handler reads when cancelling.
     */
    static public class TemplateItem{

        @DrawableRes
        private int resId;
        private boolean selected;

        public TemplateItem(int resId) {
            this.resId = resId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder>{

        private List<TemplateItem> items;

        TemplateAdapter(List<TemplateItem> items){
            this.items = items;
        }

        @NonNull
        @Override
        public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_template,
                    parent, false);
            return new TemplateViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
            ImageView templateImageView = holder.templateImage;
            // Setting the selected flag on the item root gives state-based drawables in the item
            // layout a way to mark the chosen template.
            holder.rootView.setSelected(items.get(position).selected);
            templateImageView.setImageResource(items.get(position).resId);
            // The listener holds the holder rather than a position, so a click uses the holder's
            // current adapter position.
            templateImageView.setOnClickListener(v -> onItemClick(holder, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TemplateViewHolder extends RecyclerView.ViewHolder{

            private ImageView templateImage;
            private View rootView;

            TemplateViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                templateImage = itemView.findViewById(R.id.img_template);
            }
        }

        private void onItemClick(TemplateViewHolder holder, View v){
            // Clears every item first, so at most one stays selected.
            for (TemplateItem item : items){
                item.setSelected(false);
            }

            int pos = holder.getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item, e.g. while a data change
            // is pending.
            if(pos == RecyclerView.NO_POSITION){
                return;
            }
            items.get(pos).setSelected(true);

            // A full refresh rebinds every visible item, so the previously chosen one loses its
            // selected state.
            notifyDataSetChanged();
        }
    }
}
