/*
 * Supplies price plan cards to an AdapterView, one card per RenamePriceItem, with at most one card
 * highlighted by its index. getView reuses recycled cards through a holder stored as the view's
 * tag and tells the holder whether its row is the selected one, and the holder swaps the card
 * background between the selected and normal drawables. Selecting a card or replacing the data
 * redraws every row.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalvator.express.R;
import com.jalvator.express.serverenity.RenamePriceItem;

import java.math.BigDecimal;
import java.util.List;

public class PriceListAdapter extends BaseAdapter {
    private Context context;
    private List<RenamePriceItem> priceItems;
    /**
     * -1 means no card is highlighted, since no row index equals it.
     */
    private int selectedPosition = -1; // 默认未选中任何项

    public PriceListAdapter(Context context, List<RenamePriceItem> priceItems) {
        this.context = context;
        this.priceItems = priceItems;
    }

    public void updateData(List<RenamePriceItem> newItems) {
        // Replaces the reference without copying; a null list is allowed, because getCount treats
        // it as empty.
        this.priceItems = newItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        return priceItems != null ? priceItems.size() : 0;
    }

    public RenamePriceItem getItem(int position) {
        return priceItems.get(position);
    }

    public long getItemId(int position) {
        // A row's id is just its position.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new card is inflated and tagged with its holder; a recycled card gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_price_card, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RenamePriceItem item = getItem(position);
        holder.bindData(item, position == selectedPosition);

        return convertView;
    }

    /**
     * The position is not range-checked, and every row is redrawn so the old highlight is cleared
     * as well.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class ViewHolder {
        TextView tvPlanName;
        TextView tvPrice;
        TextView tvBillingCycle;
        TextView tvDiscountText;
        private final CardView cardView;

        ViewHolder(View view) {
            // The inflated root view is cast directly, so the card layout's root must be a
            // CardView.
            cardView = (CardView) view;
            tvPlanName = view.findViewById(R.id.tv_plan_name);
            tvPrice = view.findViewById(R.id.tv_price);
            tvBillingCycle = view.findViewById(R.id.tv_billing_cycle);
            tvDiscountText = view.findViewById(R.id.tv_discount_text);
        }

        void bindData(RenamePriceItem item, boolean isSelected) {
            tvPlanName.setText(item.getPlanName());
            // The price is rounded to one decimal, half up, before the yuan sign is added: 19.95
            // shows as ¥20.0 and 6 as ¥6.0.
            tvPrice.setText(String.format("¥%s", item.getPrice().setScale(1, BigDecimal.ROUND_HALF_UP)));
            tvBillingCycle.setText(getDailyPriceText(item.getBillingCycle()));

            // Null or empty discount text hides the badge; because holders are reused, it has to
            // be hidden explicitly rather than left as last bound.
            if (item.getDiscountText() != null && !item.getDiscountText().isEmpty()) {
                tvDiscountText.setVisibility(View.VISIBLE);
                tvDiscountText.setText(item.getDiscountText());
            } else {
                tvDiscountText.setVisibility(View.GONE);
            }

            // 设置选中状态的样式
            if (isSelected) {
                cardView.setBackgroundResource(R.drawable.item_price_card_selected);
            } else {
                cardView.setBackgroundResource(R.drawable.item_price_card_normal);
            }
        }

        private String getDailyPriceText(String billingCycle) {
            // The per-day text depends only on the billing cycle key, not on the price; any cycle
            // other than the two listed gives an empty string.
            switch (billingCycle) {
                case "monthly":
                    return "0.2元/天";
                case "yearly":
                    return "0.07元/天";
                default:
                    return "";
            }
        }
    }
}
