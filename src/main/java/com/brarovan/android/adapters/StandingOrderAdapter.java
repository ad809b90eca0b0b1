/*
 * Lists the standing orders of one account, each row showing the description, active or inactive
 * status, next execution date and amount in the account's currency. Rows are recycled through a
 * view holder kept in the row's tag. Tapping the row or its options button opens a popup whose
 * menu depends on whether the order is active. The chosen action goes to the listener, cast to
 * StandingOrderListFragment. Rows slide in from the bottom when a position higher than any earlier
 * one is first shown.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.standingorder.StandingOrderListFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class StandingOrderAdapter extends ArrayAdapter implements View.OnClickListener {
    
	private Context context;
	private ArrayList items = null;
	/**
	 * Supplies the currency code for every amount, so it must be non-null before any row is bound.
	 */
	private AccountInfo account = null;
	private BaseAccountFragment listener = null;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Loaded once in the constructor and shared by every row that animates.
	 */
	private Animation slideInAnimation;

	public StandingOrderAdapter(Context context,ArrayList items, BaseAccountFragment listener, AccountInfo account) {
		super(context, R.layout.adapter_standing_order_view);
		
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.account = account;
		
		slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
	}
	
	private void showPopupMenu(View view) {

		try{
			// The anchor's tag must hold the order's position as set in getView. Any exception
			// while building or showing the menu, such as a non-numeric tag or an out-of-range
			// position, is swallowed and no menu appears.
			final int position = Integer.parseInt(view.getTag().toString());;
			final StandingOrder order = (StandingOrder) items.get(position);

			PopupMenu popup = new PopupMenu(context, view);

			// Active orders get the deactivate menu and inactive ones the activate menu. Both
			// items lead to confirmStatusChange.
			if(order.isStandingOrderActive()){
				popup.inflate(R.menu.standing_order_deactivate_menu);
			}
			else{
				popup.inflate(R.menu.standing_order_activate_menu);
			}
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Every action needs the listener to be a StandingOrderListFragment. The cast
					// runs at click time, outside the try around the menu setup.
					if(item.getItemId() == R.id.so_manageso){
						((StandingOrderListFragment) listener).openEdit(order);
					}else if(item.getItemId() == R.id.so_deleteso){
						((StandingOrderListFragment) listener).confirmDelete(order);
					}else if(item.getItemId() == R.id.so_activateso
							|| item.getItemId() == R.id.so_deactivateso){
						((StandingOrderListFragment) listener).confirmStatusChange(order);
					}
					// False reports the menu click as not consumed.
					return false;
				}
			});  

		    popup.show();
		}
		catch(Exception ex){				
		}
	}
	
	/**
	 * Animation
	 */
	private void animateItem(View view, int position) {
		
		// Example: scrolling down through positions 0 to 5 animates each. Scrolling back to 3 does
		// not, since 3 is not above 5. The field lives as long as the adapter, so after the data
		// changes only positions past the old highest animate.
		if (position > lastAnimatedPosition) {
			
			view.startAnimation(slideInAnimation);
			lastAnimatedPosition = position;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StandingOrder order = (StandingOrder)getItem(position);
		
		StandingOrderViewHolder holder = null;
		
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_standing_order_view, null);
			// Child views are looked up once per inflated row and reused whenever the row is
			// recycled.
			holder = new StandingOrderViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			// A recycled row keeps its holder in the tag, so these fields point at this row's own
			// views.
			holder = (StandingOrderViewHolder)convertView.getTag();
		}
		
		holder.lblName.setText(order.getDescription());
		
		if(!order.isStandingOrderActive()){
			holder.lblStatus.setTextColor(context.getResources().getColor(R.color.TEXT_ERROR_COLOR));
			holder.lblStatus.setText(ResourceHelper.getString(context.getResources(), R.string.SO_LBL_INACTIVE).toUpperCase());
		}else{
			holder.lblStatus.setTextColor(context.getResources().getColor(R.color.TEXT_SUCCESS_COLOR));
			holder.lblStatus.setText(ResourceHelper.getString(context.getResources(), R.string.SO_LBL_ACTIVE).toUpperCase());
		}
		
		holder.lblNextPayment.setText("");
		
		// A next date equal to AppUtils.getMinDate() counts as no schedule. Inactive orders also
		// show the no-schedule text whatever their date.
		if(order.isStandingOrderActive() && !order.getNextExecutionDate().equals(AppUtils.getMinDate())){
			holder.lblNextPayment.setText(ResourceHelper.getFormattedString(context.getResources(), R.string.SO_LBL_NEXT, AppUtils.formatDate(order.getNextExecutionDate(), "dd-MMM-yyyy")));
			holder.lblNextPayment.setVisibility(View.VISIBLE);
		}
		else{
			holder.lblNextPayment.setVisibility(View.VISIBLE);
			holder.lblNextPayment.setText(ResourceHelper.getString(context.getResources(), R.string.SO_LBL_NO_SCHEDULE));
		}
		
		holder.lblAmount.setText(CurrencyFormatter.formatAmount(order.getAmount(), this.account.getCurrencyCode()));
		
		// Reset on every bind because a recycled row may now show a different position;
		// showPopupMenu parses it.
		holder.btnOpenOption.setTag(position);
		holder.btnOpenOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view){
				showPopupMenu(view);
			}
		});
		
		// The row's tag is its options button, so a row tap opens the popup anchored at the button
		// and uses the button's position tag.
		holder.mainView.setTag(holder.btnOpenOption);
		holder.mainView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				ImageButton button = (ImageButton)view.getTag();
				showPopupMenu(button);
			}
		});
		
		animateItem(convertView, position);
		return convertView;
	}
	
	/**
	 * Finds each child view once and applies fonts, sizes and fixed colours. The status colour is
	 * left to getView because it changes per order.
	 */
	private class StandingOrderViewHolder {
		
		TextView lblName;
		TextView lblStatus;
		TextView lblNextPayment;
		TextView lblAmount;
		ImageButton btnOpenOption;
		RelativeLayout mainView;
	
		public StandingOrderViewHolder(View view){
			
			lblName = (TextView)view.findViewById(R.id.so_lblName);
			lblName.setTypeface(AppUtils.getFont(context.getAssets(), true));
			lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
			lblName.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));
			
			lblStatus = (TextView)view.findViewById(R.id.so_lblStatus);
			lblStatus.setTypeface(AppUtils.getFont(context.getAssets(), true));
			lblStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
			
			lblNextPayment = (TextView) view.findViewById(R.id.so_lblNextPayment);
			lblNextPayment.setTypeface(AppUtils.getFont(context.getAssets(), true));
			lblNextPayment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
			lblNextPayment.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));
			
			lblAmount = (TextView) view.findViewById(R.id.so_lblAmount);
			lblAmount.setTypeface(AppUtils.getFont(context.getAssets(), true));
			lblAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
			lblAmount.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));
			
			btnOpenOption = (ImageButton) view.findViewById(R.id.so_btnOpenOption);
			btnOpenOption.setImageResource(R.drawable.ic_more_verticle);
			btnOpenOption.setColorFilter(Color.DKGRAY,PorterDuff.Mode.SRC_IN);
			btnOpenOption.setScaleType(ImageView.ScaleType.FIT_CENTER);
			btnOpenOption.setBackgroundColor(Color.TRANSPARENT);
			
			mainView = (RelativeLayout) view.findViewById(R.id.so_mainView);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
