/*
 * Binds a list of MenuState entries to grid cells that each show an icon and a title, with an
 * optional payment look fixed at construction. Each inflated cell gets a holder stored as its tag,
 * so styling runs once per new view and a recycled cell only has its icon and title rebound. A
 * one-shot animation can be played on a single position: the caller sets the animation resource,
 * the selected position and the animate flag, and the next bind of that position starts the
 * animation and clears the flag. The list itself is kept through setData and getData.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.customclass.GridView.GridBaseAdapter;
import com.brarovan.smartcash.R;

import java.util.List;

public class GridMenuAdapter extends GridBaseAdapter {
    private final Context context;

    /**
     * Starts at -1, which matches no position because positions start at 0, so nothing animates
     * until a position is set.
     */
    private int selectedPosition = -1;
    /**
     * One-shot flag that animateItem clears after it fires, so scrolling back to the same cell
     * does not replay the animation.
     */
    private boolean animateSelection = false;
    /**
     * Must be set to a real animation resource before the flag is enabled, because animateItem
     * passes it straight to AnimationUtils.loadAnimation.
     */
    private int animationResId = 0;

    /**
     * Read only in the holder constructor, so it shapes each cell at inflation time and recycled
     * cells keep the look they were built with.
     */
    private boolean paymentStyle = false;

    public GridMenuAdapter(Context context, List<MenuState> data) {
        super(context);
        this.context = context;
        setData(data);
    }

    public GridMenuAdapter(Context context, List<MenuState> data, boolean paymentStyle) {
        super(context);
        this.context = context;
        this.paymentStyle = paymentStyle;
        setData(data);
    }

    /**
     * Finds and styles the cell's views once, when the cell is inflated; getView then only changes
     * the icon image and the text.
     */
    private class GridItemViewHolder {
        TextView nameView;
        ImageView iconView;

        public GridItemViewHolder(View layout) {
            nameView = (TextView) layout.findViewById(R.id.nav_item_name);

            iconView = (ImageView) layout.findViewById(R.id.nav_icon);
            // Default tint and text styling; the payment branch below replaces the tint, text
            // colour and font.
            iconView.setColorFilter(context.getResources().getColor(R.color.TEXT_HEADER_COLOR), PorterDuff.Mode.SRC_IN);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            nameView.setTypeface(AppUtils.getFont(context.getAssets(), false));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            nameView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));
            // Payment look: the icon is tinted white on a round background that is filled and
            // given a 1 dp stroke in the payment colour. The title takes the payment colour and
            // the font variant selected by true.
            if (paymentStyle) {
                iconView.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                iconView.setBackgroundResource(R.drawable.bg_round_payment_item);
                // The cast needs the background resource to inflate to a GradientDrawable;
                // setColor and setStroke change that drawable in place before it is set back on
                // the icon.
                GradientDrawable drawable = (GradientDrawable) iconView.getBackground();
                drawable.setColor(baseContext.getResources().getColor(R.color.PAYMENT_COLOR));
                drawable.setStroke(AppUtils.dpToPx(baseContext.getResources(), 1), baseContext.getResources().getColor(R.color.PAYMENT_COLOR));
                iconView.setBackground(drawable);
                nameView.setTextColor(context.getResources().getColor(R.color.PAYMENT_COLOR));
                nameView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            }
        }
    }

    private void animateItem(View view, int position) {
        // Both conditions must hold: the flag is on and this bind is for the chosen position.
        if (animateSelection && (position == selectedPosition)) {

            Animation animation = AnimationUtils.loadAnimation(context, animationResId);
            view.startAnimation(animation);
            selectedPosition = position;
            // Clearing the flag here makes the animation play once per enable, even if the same
            // position is bound again.
            setAnimateSelection(false);

        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setAnimateSelection(boolean value) {
        animateSelection = value;
    }

    public void setAnimationResId(int resId) {
        animationResId = resId;
    }

    @Override
    public int getCount() {
        return getData().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the data returns null instead of a cell.
        if (getData().size() > position) {
            MenuState item = (MenuState) getData().get(position);
            GridItemViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating against the parent without attaching it lets the grid's layout
                // parameters apply to the cell.
                convertView = inflater.inflate(R.layout.adapter_recent_grid_menu_item, parent, false);

                holder = new GridItemViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (GridItemViewHolder) convertView.getTag();

            holder.iconView.setImageResource(item.getIconResId());
            holder.nameView.setText(item.getTitle());

            // Checked after binding, so the animation runs on a cell that already shows its new
            // content.
            animateItem(convertView, position);
            return convertView;
        }
        return null;
    }
}
