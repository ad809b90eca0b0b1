/*
 * Binds ATM location records to rows showing a business name, a distance text and an address.
 * getView uses the holder pattern: a row is inflated only when no recycled view is given, its
 * styled views are cached in an AtmViewHolder stored as the row's tag, and recycled rows take the
 * holder back from the tag before their text is replaced. Count and items come from the list given
 * to the constructor, not the ArrayAdapter's own storage.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.VisaATMLocationData;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class VisaAtmAdapter extends ArrayAdapter {

    private Context context = null;
    /**
     * Caller's list, held by reference; each entry must be a VisaATMLocationData because getView
     * casts it.
     */
    private ArrayList atms = null;

    public VisaAtmAdapter(Context context, ArrayList atms) {
        super(context, 0);
        this.context = context;
        this.atms = atms;
    }

    /**
     * Styles each view once when a row is first inflated, so recycled rows only need their text
     * reset.
     */
    private class AtmViewHolder {

        TextView nameLabel = null;
        TextView distanceLabel = null;
        TextView addressLabel = null;
        ImageView locationIcon = null;

        public AtmViewHolder(View row) {

            nameLabel = (TextView) row.findViewById(R.id.vl_txt_name);
            nameLabel.setTypeface(AppUtils.getFont(context.getAssets(), true));
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            nameLabel.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

            distanceLabel = (TextView) row.findViewById(R.id.vl_txt_distance);
            distanceLabel.setTypeface(AppUtils.getRegularFont(context.getAssets()));
            distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
            distanceLabel.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));

            addressLabel = (TextView) row.findViewById(R.id.vl_txt_address);
            addressLabel.setTypeface(AppUtils.getRegularFont(context.getAssets()));
            addressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
            addressLabel.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));

            locationIcon = (ImageView) row.findViewById(R.id.vl_img_location);
            // The icon keeps the image from its layout and is only tinted with the header colour
            // and scaled to fit.
            locationIcon.setColorFilter(context.getResources().getColor(R.color.TEXT_HEADER_COLOR), PorterDuff.Mode.SRC_IN);
            locationIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }
    }

    @Override
    public int getCount() {
        return atms.size();
    }

    @Override
    public Object getItem(int position) {
        return atms.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        VisaATMLocationData atm = (VisaATMLocationData) getItem(i);

        View convertView = view;
        AtmViewHolder atmViewHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_visa_atm_view, null);
            atmViewHolder = new AtmViewHolder(convertView);
            convertView.setTag(atmViewHolder);

        } else {

            // Rows this adapter inflates get their holder as tag in the branch above, so a
            // recycled row carries one.
            atmViewHolder = (AtmViewHolder) convertView.getTag();
        }

        // The business name is trimmed of surrounding whitespace; getExtra supplies the distance
        // text.
        atmViewHolder.nameLabel.setText(atm.getOwnerBusinessName().trim());
        atmViewHolder.distanceLabel.setText(atm.getExtra());
        atmViewHolder.addressLabel.setText(atm.getAddress());

        return convertView;
    }


}
