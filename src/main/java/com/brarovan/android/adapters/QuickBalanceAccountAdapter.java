/*
 * Lists AccountInfo entries as labelled rows with a checkbox and keeps the chosen accounts as a
 * list of account-number-with-currency strings. That list is the one passed in by the caller and
 * is handed back unchanged by getSelectedItems, so the caller sees each change as it happens.
 * Tapping the row flips its checkbox and then syncs the list, and tapping the checkbox syncs it
 * directly. Both paths go through toggleSelection, which finds the account from the position
 * stored in the checkbox tag.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class QuickBalanceAccountAdapter extends ArrayAdapter {
    private ArrayList items = null;
    /**
     * Holds keys from getAccountNumberWithCurrency(true), not positions, so a selection follows
     * the account rather than its row.
     */
    private ArrayList selectedItems = null;
    private Context context;


    private ContisMobileApp app = null;

    public QuickBalanceAccountAdapter(Context context, ArrayList items,
                                      ArrayList selectedItems, ContisMobileApp app) {
        // The layout id goes to the superclass, but the count and items come from the items field
        // through the overrides below.
        super(context, R.layout.adapter_quickbalance_account_view);
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.app = app;
    }

    /**
     * The position is parsed from the checkbox tag that getView sets. When the box is checked and
     * its key is absent, the key is added, so the list gets no duplicates; otherwise a key that is
     * present is removed.
     */
    private void toggleSelection(CheckBox checkBox) {
        AccountInfo selectedItem = (AccountInfo) getItem(Integer
                .parseInt(checkBox.getTag().toString()));
        if (checkBox.isChecked()
                && !selectedItems.contains(selectedItem
                .getAccountNumberWithCurrency(true))) {
            selectedItems.add(selectedItem.getAccountNumberWithCurrency(true));
        } else if (selectedItems.contains(selectedItem
                .getAccountNumberWithCurrency(true))) {
            selectedItems.remove(selectedItem
                    .getAccountNumberWithCurrency(true));
        }
    }

    /**
     * Returns the same list object that was given to the constructor.
     */
    public ArrayList getSelectedItems() {
        return selectedItems;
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
        final AccountInfo item = (AccountInfo) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.adapter_quickbalance_account_view, null);
            convertView.setTag(position);
        }

        TextView nameText = (TextView) convertView
                .findViewById(R.id.qb_acc_name);
        nameText.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        // The label joins the friendly name and the account number with currency, separated by one
        // space.
        nameText.setText(item.getFriendlyName() + " " + item.getAccountNumberWithCurrency(true));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        nameText.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // Lets a tap anywhere on the row act as a checkbox tap: the box is flipped first, so
        // toggleSelection sees the new state.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox)v.findViewById(R.id.qb_acc_checkbox);
                AccountInfo selectedItem = (AccountInfo) getItem(Integer
                        .parseInt(v.getTag().toString()));
                box.setChecked(!box.isChecked());
                toggleSelection(box);
            }
        });

        CheckBox box = (CheckBox) convertView.findViewById(R.id.qb_acc_checkbox);
        box.setTag(position);
        // A recycled row keeps its previous checked state, so the state is always reset from the
        // selected keys on each bind.
        if (selectedItems.contains(item.getAccountNumberWithCurrency(true))) {
            box.setChecked(true);

        } else {
            box.setChecked(false);

        }
        // A CompoundButton has already flipped its checked state when onClick runs, so
        // toggleSelection reads the new value here.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                CheckBox checkBox = (CheckBox) buttonView;
                toggleSelection(checkBox);

            }
        });

        return convertView;
    }

}
