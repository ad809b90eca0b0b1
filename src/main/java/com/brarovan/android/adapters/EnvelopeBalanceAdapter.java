/*
 * Shows each Envelope with its name, its required amount (the envelope limit) and its reserved
 * amount, both formatted in the account's currency. Rows use the view holder pattern:
 * EnvelopeBalanceHolder looks up and styles a row's views once, when the row is first inflated,
 * and getView only refills texts and click handlers on later calls. Tapping the options button or
 * the balance area opens a popup menu anchored on the button. Its reserve and release entries pass
 * the envelope to the owning fragment's promptAmount. The list position travels from getView to
 * the menu through the button's tag.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.envelope.EnvelopeBalancesFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Adapter showing envelope balances with an options menu to reserve or release money.
 */
public class EnvelopeBalanceAdapter extends ArrayAdapter {

	private Context context = null;	
	private ArrayList items = null;
	private AccountInfo dataInfo = null;
	private BaseAccountFragment listener = null;
	
	public EnvelopeBalanceAdapter(Context context, ArrayList items,	AccountInfo dataInfo, BaseAccountFragment listener) {
		super(context, 0);
		this.context = context;
		this.items = items;
		this.dataInfo = dataInfo;
		this.listener = listener;
	}
		
	/**
	 * Inner, non-static class so it can read the adapter's context for fonts, sizes, colours and
	 * strings; the two title labels get their fixed text here because it is the same for every
	 * row.
	 */
	private class EnvelopeBalanceHolder {        
        TextView envelopeName;
        TextView requireTitle;
        TextView requireMoney;
        TextView reserveTitle;
        TextView reserveMoney;
        ImageButton optionButton;
        RelativeLayout balanceLayout;
        
        public EnvelopeBalanceHolder(View view) {
			this.envelopeName = (TextView) view.findViewById(R.id.env_lblEnvelopName);
			this.envelopeName.setTypeface(AppUtils.getFont(context.getAssets(), true));
			this.envelopeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
			this.envelopeName.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));
			
			this.requireTitle = (TextView) view.findViewById(R.id.env_lblRequireTitle);
			this.requireTitle.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			this.requireTitle.setText(ResourceHelper.getString(context.getResources(), R.string.ENV_LBL_REQUIRED));
			this.requireTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
			this.requireTitle.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));
			
			this.requireMoney = (TextView) view.findViewById(R.id.env_lblRequireMoney);
			this.requireMoney.setTypeface(AppUtils.getFont(context.getAssets(), true));
			this.requireMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
			this.requireMoney.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));
			
			this.reserveTitle = (TextView) view.findViewById(R.id.env_lblReserveTitle);
			this.reserveTitle.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			this.reserveTitle.setText(ResourceHelper.getString(context.getResources(), R.string.ENV_LBL_RESERVED));
			this.reserveTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
			this.reserveTitle.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));
			
			this.reserveMoney = (TextView) view.findViewById(R.id.env_lblReserveMoney);
			this.reserveMoney.setTypeface(AppUtils.getFont(context.getAssets(), true));
			this.reserveMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
			this.reserveMoney.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));
			
			this.optionButton = (ImageButton) view.findViewById(R.id.env_btnOpenOption);
			this.optionButton.setImageResource(R.drawable.ic_more_verticle);
	        this.optionButton.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_IN);
	        this.optionButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        this.optionButton.setBackgroundColor(Color.TRANSPARENT);
			
			this.balanceLayout = (RelativeLayout) view.findViewById(R.id.env_lnrEnvBalance);			
		}		
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	EnvelopeBalanceHolder holder = null;  
    	final Envelope envelope = (Envelope) getItem(position);
        
        if (convertView == null) {            
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_env_balances_view, null);
            
            // A holder is built only for a newly inflated row and stored as its tag; recycled rows
            // get their holder back from the tag, which skips the lookups and styling.
            holder = new EnvelopeBalanceHolder(convertView);
            
            convertView.setTag(holder);
        } else {
        	
        	holder = (EnvelopeBalanceHolder) convertView.getTag();
        }
        
        holder.envelopeName.setText(envelope.getEnvelopeName());
        holder.requireMoney.setText(CurrencyFormatter.formatAmount(envelope.getEnvelopeLimit().doubleValue(), dataInfo.getCurrencyCode()));
        holder.reserveMoney.setText(CurrencyFormatter.formatAmount(envelope.getAmountReserved().doubleValue(), dataInfo.getCurrencyCode()));
        
        // The tag is rewritten on every bind because a recycled row may now show a different
        // position; showEnvelopeMenu reads it back to find the envelope.
        holder.optionButton.setTag(position);
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEnvelopeMenu(view);
			}
		});        
       
        // the whole row opens the same menu as the option button
        holder.balanceLayout.setTag(holder.optionButton);
        // The layout's tag is the button itself, so this handler passes the button on; the popup
        // is then anchored to the button and the position is read from its tag, the same as for a
        // direct tap.
        holder.balanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageButton button = (ImageButton) view.getTag();
				showEnvelopeMenu(button);						
			}
		});

        return convertView;
    }
	
	/**
	 * Expects a view whose tag prints as an integer position; for example, a tag of 3 selects
	 * getItem(3). Any exception while parsing the tag or building and showing the popup is caught,
	 * and then no menu appears.
	 */
	private void showEnvelopeMenu(View view) {
		
		try {		
			
			final int position = Integer.parseInt(view.getTag().toString());			
			PopupMenu popup = new PopupMenu(context, view);
		    popup.inflate(R.menu.envelope_balance_menu);
		    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {		    	
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		        						
		        	// call fragment options
		        	Envelope envelope = (Envelope) getItem(position);
		        	
					// Reserve passes true and release passes false to promptAmount. The listener
					// must be an EnvelopeBalancesFragment for the cast to succeed, and this runs
					// later on a menu tap, beyond the reach of the surrounding try.
					if (item.getItemId() == R.id.env_reserve_money) {
						((EnvelopeBalancesFragment)listener).promptAmount(envelope, true);
				} else if (item.getItemId() == R.id.env_release_money) {
						((EnvelopeBalancesFragment)listener).promptAmount(envelope, false);
				}
				
		            // Returning false reports the menu click as not consumed.
		            return false;
		        }
		    });
		    
		    popup.show();
			    
		} catch (Exception e) {
		}
	}  
}
