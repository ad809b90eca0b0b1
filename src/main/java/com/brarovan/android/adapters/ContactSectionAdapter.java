/*
 * Lists transfer contacts by name and first tag, and supplies 27 section labels for section
 * jumping. getSections turns sectionLetters into one-character strings, and getPositionForSection
 * maps a section back to the first contact whose leading character matches it by StringMatcher,
 * falling back to earlier sections when none match. Rows come from the contacts list, not the
 * ArrayAdapter storage.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.customclass.StringMatcher;
import com.brarovan.android.sendreceive.TransferDetailsHolder;
import com.brarovan.smartcash.R;

import java.util.List;

public class ContactSectionAdapter extends ArrayAdapter implements SectionIndexer {

    private final Context context;
    private List<TransferDetailsHolder> contacts = null;
    /**
     * Index 0 is # for names starting with a digit; indexes 1 to 26 are A to Z.
     */
    private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ContactSectionAdapter(Context context, List<TransferDetailsHolder> contacts) {
        super(context, R.layout.popup_contact_item);
        this.context = context;
        this.contacts = contacts;
    }

    public TransferDetailsHolder getContact(int idx) {
        return this.contacts.get(idx);
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int idx) {
        return this.contacts.get(idx);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks down from the requested section, so an empty letter jumps to the nearest earlier
        // one; with no C names, section 3 falls back to B. Contacts are scanned in list order, so
        // the first match wins, and 0 is returned when nothing matches.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // The "#" section matches names starting with a digit.
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.matches(String.valueOf(getContact(j).getName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.matches(String.valueOf(getContact(j).getName().charAt(0)), String.valueOf(this.sectionLetters.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One string per character, in the same order getPositionForSection uses for its indexes.
        String[] sections = new String[this.sectionLetters.length()];
        for (int i = 0; i < this.sectionLetters.length(); i++)
            sections[i] = String.valueOf(this.sectionLetters.charAt(i));
        return sections;
    }

    @Override
    public View getView(int idx, View v, ViewGroup parent) {

        TransferDetailsHolder contact = this.contacts.get(idx);

        // Inflates only when no recycled view is passed; the tag holds the position it was first
        // created for.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.popup_contact_item, null);
            v.setTag(idx);
        }

        TextView name = (TextView)v.findViewById(R.id.contact_item_name);
        name.setTypeface(AppUtils.getFont(context.getAssets(), true));
        name.setText(contact.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
        name.setTextColor(Color.DKGRAY);

        // The number field is set only when the contact has tags, and shows the first tag.
        if (contact.getTags().size() > 0) {
            TextView phoneno = (TextView)v.findViewById(R.id.contact_item_number);
            phoneno.setTypeface(AppUtils.getFont(context.getAssets(), true));
            phoneno.setText((CharSequence) contact.getTags().get(0));
            phoneno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.note_text_size));
            phoneno.setTextColor(Color.DKGRAY);
        }

        return v;
    }
}
