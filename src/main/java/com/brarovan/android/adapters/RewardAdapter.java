/*
 * Shows a list of LoyaltyRetailer entries, each with the retailer name, a percentage line and an
 * image. New rows are inflated and styled once through a holder kept in the view tag, and recycled
 * rows are only rebound. Images are fetched by an ImageLoader from the rewards image base URL plus
 * the retailer's image name, with a menu icon as the placeholder.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.LoyaltyRetailer;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.customclass.imageloader.ImageLoader;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class RewardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList rewards = null;
    /**
     * Built with the application context instead of the context passed in, and shared by every
     * row.
     */
    private ImageLoader imageLoader;
    private boolean initialized = false;

    /**
     * Sets fonts, sizes and colours once per inflated row; getView only sets the text and the
     * image.
     */
    private class RewardViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView descriptionView;

        public RewardViewHolder(View layout) {
            imageView = (ImageView) layout.findViewById(R.id.reward_imgReward);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            titleView = (TextView) layout.findViewById(R.id.reward_txtTitle);
            titleView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            titleView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

            descriptionView = (TextView) layout.findViewById(R.id.reward_txtDescription);
            descriptionView.setTypeface(AppUtils.getFont(context.getAssets(), false));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
            descriptionView.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));
        }
    }

    public RewardAdapter(Context context, ArrayList rewards) {
        this.context = context;
        this.rewards = rewards;
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of the list return null.
        if (rewards.size() > position) {
            LoyaltyRetailer item = (LoyaltyRetailer) getItem(position);
            RewardViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_reward_item, parent, false);

                holder = new RewardViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RewardViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.getRetailerName());

            // The customer percentage is cut to an int and then divided by 100. For example, 250
            // becomes 2.50 and 250.9 also becomes 2.50.
            float percent = item.getCustomerPercentage().intValue() / 100.0F;
            // Two decimals in the default locale, so the separator can be a comma; 2.5 is shown as
            // "2.50%".
            holder.descriptionView.setText(String.format("%.2f", Float.valueOf(percent)) + "%");

            // The URL is the base from ApiConfig with the image name appended. ica_menu_reward is
            // shown as the placeholder.
            imageLoader.displayImage(ApiConfig.getRewardsImageUrl() + item.getImageName(), holder.imageView, R.drawable.ica_menu_reward);
            return convertView;
        }
        return null;
    }
}
