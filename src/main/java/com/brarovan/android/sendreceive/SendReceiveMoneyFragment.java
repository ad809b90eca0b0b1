/*
 * Drives the screen for sending money to, or requesting money from, another account holder, picked
 * by the "IsSendMoney" argument. setupView builds the identifier type list, bindViews styles every
 * control and picks labels and reason names for the mode, and onSelectionStarted routes clicks to
 * onClick. The user names a recipient by typing or by picking from device contacts; Continue or
 * search then runs TransferTask, which fills accounts and selectedRecipient and shows userView.
 * While userView is visible, Continue instead checks amount and reason, builds a MoneyTransfer and
 * opens SendReceiveDetailFragment. Editing the identifier or changing type or account hides
 * userView and clears the recipient, so Continue returns to searching.
 */
package com.brarovan.android.sendreceive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.ContactSectionAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.IndexableListView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds all screen state in fields shared by the listeners, the popups and the two background
 * tasks, so those callbacks read whatever the latest UI action left behind.
 */
public class SendReceiveMoneyFragment extends BaseAccountFragment implements View.OnClickListener {

    /**
     * Taken from the container in onCreateView.
     */
    Context context=null;
    /**
     * Root of the inflated layout; popups are anchored to it and it is dimmed while a popup is
     * open.
     */
    View rootView = null;

    // Upper controls
    TextView helpText = null;
    ScrollView scrollView = null;
    TextView titleLabel = null;
    EditText userTypeInput = null;
    ImageButton userTypeButton = null;
    ImageButton selectContactButton = null;
    EditText usernameInput = null;
    ImageButton searchButton = null;
    LinearLayout userView = null;
    EditText selectUserInput = null;
    ImageButton selectUserButton = null;

    // Lower controls
    TextView amountLabel = null;
    EditText amountInput = null;
    TextView reasonLabel = null;
    EditText reasonInput = null;
    ImageButton reasonButton = null;
    TextView descriptionLabel = null;
    EditText descriptionInput = null;
    TextView descriptionMaxLabel = null;
    TextView noteLabel = null;

    LinearLayout bottomView = null;
    Button continueButton = null;
    Button backButton = null;

    // State
    Boolean isSendMoney = false;
    /**
     * Display labels for the identifier types in the order email, mobile, username;
     * getUserTypeIndex turns a label's position here into one of the *_TYPE_INDEX values.
     */
    ArrayList<String> userTypes = new ArrayList<String>();
    /**
     * Matches from the last lookup; searchUser replaces it with an empty list before each request,
     * and TransferTask fills it on success.
     */
    ArrayList<CardHolder> accounts = new ArrayList<>();
    /**
     * The match the transfer is built for; set by TransferTask or the account picker and cleared
     * whenever the identifier, type or account changes.
     */
    CardHolder selectedRecipient = null;

    /**
     * Reason code to display name, from the expense table when sending and the income table when
     * requesting.
     */
    Map<String, String> reasonMap = null;
    PopupWindow reasonPopup = null;
    View reasonPopupView = null;
    /**
     * Reason code chosen from the popup or set to the 'Other' code by typing; submitTransfer
     * recomputes it from the reason text before use.
     */
    String selectedReason = "";
    /**
     * True while the reason box has focus; the reason watcher uses it to tell typing apart from
     * text set in code.
     */
    boolean reasonFocused = false;
    PopupWindow contactPopup = null;
    View contactPopupView = null;
    boolean unusedFlag=false;
    /**
     * Reset to false in setupView so the first username text change after setup does not clear the
     * form; every later change does.
     */
    boolean usernameEdited=false;

    /**
     * Values match getUserTypeIndex, which adds one to the label position: email gives 1 (EMAIL),
     * mobile gives 2 (PHONE), username gives 3 (MOBILE), and a label not in the list gives 0
     * (USERNAME).
     */
    final private int PHONE_TYPE_INDEX = 2;
    final private int EMAIL_TYPE_INDEX = 1;
    final private int MOBILE_TYPE_INDEX = 3;
    final private int USERNAME_TYPE_INDEX = 0;

    /**
     * Finds, styles and fills each control, then sets up the mode-specific parts and the input
     * listeners; it needs userTypes, isSendMoney and selectedAccount set first, as setupView
     * arranges.
     */
    private void bindViews(View v) {
        helpText = (TextView) v.findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_NO_CHARGES));
        scrollView = (ScrollView) v.findViewById(R.id.sr_lnrScroll);

        userTypeInput = (EditText) v.findViewById(R.id.sr_txtSelectUserType);
        userTypeInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        userTypeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        userTypeInput.setTextColor(getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        // Starts on the first type, email; the box cannot take focus, so the type only changes
        // through the list dialog opened from onClick.
        userTypeInput.setText(userTypes.get(0));
        userTypeInput.setFocusable(false);
        userTypeButton = (ImageButton) v.findViewById(R.id.sr_btnSelectUserType);
        userTypeButton.setColorFilter(getResources().getColor(R.color.APP_TEXT_HEIGHLIGHT_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);
        selectContactButton = (ImageButton) v.findViewById(R.id.sr_btnSelectContact);
        selectContactButton.setColorFilter(getResources().getColor(R.color.APP_TEXT_HEIGHLIGHT_COLOR), PorterDuff.Mode.SRC_IN);

        titleLabel = (TextView) v.findViewById(R.id.sr_lblTitle);
        titleLabel.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        usernameInput = (EditText) v.findViewById(R.id.sr_txtUsername);
        usernameInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        usernameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_ACCOUNT));
        searchButton = (ImageButton) v.findViewById(R.id.sr_btnSearch);
        searchButton.setColorFilter(getResources().getColor(R.color.APP_TEXT_HEIGHLIGHT_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);

        userView = (LinearLayout) v.findViewById(R.id.sr_lnrUserView);
        selectUserInput = (EditText) v.findViewById(R.id.sr_btnSelectUser);
        selectUserInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        selectUserInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        selectUserInput.setTextColor(getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        selectUserInput.setText("");
        selectUserInput.setFocusable(false);
        selectUserButton = (ImageButton) v.findViewById(R.id.sr_btnImgSelectUser);
        selectUserButton.setColorFilter(getResources().getColor(R.color.APP_TEXT_HEIGHLIGHT_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);

        amountLabel = (TextView) v.findViewById(R.id.sr_lblAmount);
        amountLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        amountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The amount label carries the currency symbol of selectedAccount, so selectedAccount must
        // be non-null here.
        amountLabel.setText(ResourceHelper.getFormattedString(getResources(), R.string.SR_LBL_AMOUNT, CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        amountInput = (EditText) v.findViewById(R.id.sr_txtAmount);
        amountInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        amountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        amountInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_ENTER_AMOUNT));

        reasonLabel = (TextView) v.findViewById(R.id.sr_lblReason);
        reasonLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        reasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        reasonLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        reasonLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_REASON) + " ("
                + ResourceHelper.getString(getResources(), R.string.SR_LBL_REASON_MAX_CHAR) + ")");
        reasonButton = (ImageButton) v.findViewById(R.id.sr_btnReason);
        reasonButton.setColorFilter(getResources().getColor(R.color.APP_TEXT_HEIGHLIGHT_COLOR), PorterDuff.Mode.SRC_IN);
        reasonInput = (EditText) v.findViewById(R.id.sr_txtReason);
        reasonInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        reasonInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        reasonInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_OTHER_REASON));

        descriptionLabel = (TextView) v.findViewById(R.id.sr_lblDesc);
        descriptionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        descriptionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        descriptionLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_DESCRIPTION));
        descriptionInput = (EditText) v.findViewById(R.id.sr_txtDesc);
        descriptionInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        descriptionInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        descriptionInput.setHint("");
        descriptionMaxLabel = (TextView) v.findViewById(R.id.sr_lblDescMax);
        descriptionMaxLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        descriptionMaxLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.note_text_size));
        descriptionMaxLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        descriptionMaxLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_DESC_MAX_CHAR));

        noteLabel = (TextView) v.findViewById(R.id.sr_lblNote);
        noteLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.note_text_size));
        noteLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        noteLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_NOTE));

        bottomView = (LinearLayout) v.findViewById(R.id.sr_bottomView);
        continueButton = (Button) v.findViewById(R.id.sr_btnContinue);
        continueButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.SR_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        backButton  = (Button) v.findViewById(R.id.sr_btnBack);
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.SR_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        // Runs after the type box has its text, so the username hint, keyboard type and contact
        // button match the starting type.
        this.applyMenuTarget();

        // Chooses the title, the reason table for reasonMap and whether the note is shown; the
        // reason table chosen here is what submitTransfer and showReasonPopup match against.
        if (isSendMoney) {
            titleLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_TO));
            reasonMap = LookupTables.getExpenseCategoryNames();
            noteLabel.setVisibility(View.VISIBLE);

            setAccountTitle(ResourceHelper.getString(getResources(), R.string.SR_LBL_FROM_ACCOUNT_NO));

        } else {
            titleLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_TO));
            reasonMap = LookupTables.getIncomeCategoryNames();
            noteLabel.setVisibility(View.GONE);
            setAccountTitle(ResourceHelper.getString(getResources(), R.string.SR_LBL_FOR_ACCOUNT_NO));

        }


        // Hidden until a lookup finds at least one account; onClick reads this visibility to
        // choose between searching and submitting.
        userView.setVisibility(View.GONE);

        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        // When the amount box loses focus, a non-empty value is either cleared as too large or
        // rewritten in the standard amount format.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!amountInput.getText().toString().isEmpty()) {
                        // The value in minor units must fit an int because submitTransfer stores
                        // it with an int cast; for example 21474836.48 gives 2147483648, which is
                        // above 2147483647, so the box is cleared with an error.
                        if ( ( AppUtils.parseAmount(amountInput.getText().toString()))* 100  > 2147483647 ) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                            amountInput.setText("");
                        } else
                        amountInput.setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getText().toString())));
                    }
                }
            }
        });

        reasonInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only records focus; the reason watcher clears this flag after the first change
                // it sees.
                reasonFocused = hasFocus;
            }
        });

        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first change made while the box has focus switches the code to 'Other',
                // because the flag is then cleared until the next focus change.
                if (reasonFocused && isSendMoney) {
                    // Typing into the reason box replaces any reason picked
                    // from the list with the 'Other' reason code
                    selectedReason = LookupTables.getExpenseCategoryCode("Other");
                    reasonFocused = false;
                } else if (reasonFocused && !isSendMoney) {
                    selectedReason = LookupTables.getIncomeCategoryCode("Other");
                    reasonFocused = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change to the identifier hides the found account and clears the amount,
                // description, reason and recipient, which sends Continue back to searching;
                // setting the box from a contact goes through this path too.
                if(usernameEdited == true) {
                    userView.setVisibility(View.GONE);
                    amountInput.setText("");
                    descriptionInput.setText("");
                    reasonInput.setText("");
                    usernameInput.requestFocus();
                    selectedRecipient = null;
                }

                // From here on, every username change resets the form.
                usernameEdited=true;
            }
        });
    }


    /**
     * Opens the device contact list as a popup, in phone mode for numbers or in email mode for
     * addresses, filled with the chosen value.
     */
    private void showContactPopup(final boolean phoneMode)
    {
        hideKeyboard();

        // The popup window is built once and reused; only its list contents are reloaded by
        // ContactLoadTask on each call.
        if (contactPopup == null)
        {
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int popupWidth = (int)(AppUtils.getDisplayMetrics(getApp()).widthPixels * 0.8);
            int popupHeight = (int)(AppUtils.getDisplayMetrics(getApp()).heightPixels * 0.8);

            contactPopupView = inflater.inflate(R.layout.popup_list_contact, null);

            contactPopup = new PopupWindow(contactPopupView,popupWidth,popupHeight,false);
            contactPopup.setFocusable(true);
            contactPopup.setOutsideTouchable(true);
            contactPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the full opacity set when the popup was shown.
                    rootView.setAlpha(1.0f);
                }
            });
            contactPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor
                    ("#00ff2200")));
        }

        // Contacts are read on a background thread; the popup is shown only from onPostExecute,
        // once the list is ready.
        new ContactLoadTask(phoneMode).execute();
    }

    /**
     * Loads contacts off the UI thread, then on the UI thread either fills and shows the contact
     * popup or reports that there are no contacts.
     */
    private class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<TransferDetailsHolder>>
    {
        boolean phoneMode = false;

        public ContactLoadTask(boolean phoneMode)
        {
            // The progress indicator starts when the task is created, which is on the UI thread,
            // and onPostExecute hides it in both outcomes.
            getApp().showProgress(getApp().getHomeActivity());

            this.phoneMode = phoneMode;
        }

        @Override
        protected ArrayList<TransferDetailsHolder> doInBackground(Void... params)
        {
            // Runs the contacts queries off the UI thread; the result holds only contacts that
            // have at least one phone number or email, sorted by name.
            return queryContacts(this.phoneMode);
        }

        @Override
        protected void onPostExecute(final ArrayList<TransferDetailsHolder> contacts)
        {
            IndexableListView theListView = (IndexableListView)contactPopupView.findViewById(R.id.contact_listview);

            // An empty list shows a message and the popup is never displayed.
            if (contacts.size() > 0)
            {
                TextView theTitle = (TextView)contactPopupView.findViewById(R.id.contact_txtTitle);
                String dialogTitle = this.phoneMode ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SELECT_PHONE) :
                        ResourceHelper.getString(getResources(), R.string.SR_LBL_SELECT_EMAIL);
                theTitle.setText(dialogTitle);
                theTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
                theTitle.setGravity(Gravity.CENTER);
                theTitle.setTextColor(getResources().getColor(R.color.APPLICATION_HEADER_TEXT_COLOR));
                theTitle.setBackground(getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));

                ContactSectionAdapter themAdapter = new ContactSectionAdapter(getApp(), contacts);
                theListView.setAdapter(themAdapter);
                theListView.setFastScrollEnabled(true);

                // Each tap fills the identifier box: directly when the contact has one value, or
                // through a second list dialog when it has several.
                theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Positions line up with contacts because the adapter is built from this
                        // same list.
                        TransferDetailsHolder contact = (TransferDetailsHolder) contacts.get(position);
                        if(contact.getTags().size() == 1) {
                            usernameInput.setText(contact.getTags().get(0));
                        } else {
                            String title = phoneMode ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SELECT_PHONE) :
                                    ResourceHelper.getString(getResources(), R.string.SR_LBL_SELECT_EMAIL);
                            // Copies the tag list into an array so the dialog callback can pick
                            // the entry by its index.
                            String[] tags = Arrays.copyOf(contact.getTags().toArray(), contact.getTags().toArray().length, String[].class);
                            AppUtils.showListDialog(getApp().getHomeActivity(),title,  Arrays.asList(tags), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    usernameInput.setText(tags[which]);
                                }
                            });
                        }

                        // Dismissed straight away even when a second dialog is still open for
                        // choosing among several values.
                        contactPopup.dismiss();
                    }
                });

                themAdapter.notifyDataSetChanged();

                // Shown centred on the root view, which is dimmed to 0.2 opacity until the dismiss
                // listener restores it.
                contactPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                rootView.setAlpha(0.2f);
            }
            else
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_DEVICE_CONTACT));
            }

            getApp().hideProgress();
        }
    }

    /**
     * Orders contacts by display name ignoring case, so "anna" and "Anna" sort next to each other.
     */
    public class ContactNameComparator implements Comparator {

        public int compare(Object a, Object b) {
            TransferDetailsHolder aa = (TransferDetailsHolder)a;
            TransferDetailsHolder bb = (TransferDetailsHolder)b;

            return aa.getName().compareToIgnoreCase(bb.getName());
        }

    }
    /**
     * Reads every device contact and, for each one, gathers its distinct phone numbers in phone
     * mode or its distinct email addresses otherwise. The contact id is kept in the note field and
     * used as the filter for the per-contact query. Contacts with no values are dropped and the
     * rest are sorted by name. Runs on the ContactLoadTask background thread.
     */
    private ArrayList<TransferDetailsHolder> queryContacts(boolean phoneMode) {
        ArrayList<TransferDetailsHolder> contacts = new ArrayList<TransferDetailsHolder>();

        ContentResolver cr = getActivity().getContentResolver();
        // A null projection and selection return all columns of all contacts.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                TransferDetailsHolder contact = new TransferDetailsHolder();

                // The note field holds the contact id, which the phone or email query below uses
                // as its CONTACT_ID argument.
                contact.setNote(cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)));
                contact.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                if (phoneMode)
                {
                    // HAS_PHONE_NUMBER is read as text and parsed; only contacts with a number run
                    // the phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
                    {
                        List<String> tags = new ArrayList<>();
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact.getNote()}, null);
                        while (pCur.moveToNext())
                        {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // Skips repeats, so a number stored twice on one contact appears once.
                            if (!tags.contains(phoneNo))
                                tags.add(phoneNo);
                        }

                        pCur.close();

                        contact.setTags(tags);
                    }
                }
                else
                {
                    // In email mode every contact gets an email query, as there is no has-email
                    // flag to check first.
                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contact.getNote()}, null);
                    if (emailCur.getCount() > 0)
                    {
                        List<String> tags = new ArrayList<>();
                        while (emailCur.moveToNext()) {
                            String email = emailCur.getString(emailCur.
                                    getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            String emailType = emailCur.getString(emailCur.
                                    getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                            // Repeated addresses are skipped; the type column is read but does not
                            // affect the result.
                            if (!tags.contains(email))
                                tags.add(email);
                        }

                        contact.setTags(tags);
                    }

                    emailCur.close();
                }

                // Contacts with no tags, either never set or empty, are left out.
                if (contact.getTags() != null && contact.getTags().size() > 0)
                    contacts.add(contact);
            }
        }

        cur.close();

        Collections.sort(contacts, new ContactNameComparator());

        return contacts;
    }

    /**
     * Sets the identifier box keyboard type and hint for the current type, and shows the contact
     * picker only for the email and phone types, the two that onClick can open the contact popup
     * for.
     */
    private void applyMenuTarget() {

        // An empty type text leaves the box unchanged.
        String userType = userTypeInput.getText().toString();

        if (userType != null && userType.length() > 0)
        {
            switch (this.getUserTypeIndex())
            {
                case USERNAME_TYPE_INDEX:
                    // Index 0 is the result for a label not in userTypes; it takes digits with the
                    // account-number hint.
                    usernameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_ENTER_ACCOUNT_NO));
                    selectContactButton.setVisibility(View.INVISIBLE);
                    break;
                case EMAIL_TYPE_INDEX:
                    usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_ENTER_EMAIL));
                    selectContactButton.setVisibility(View.VISIBLE);
                    break;
                case PHONE_TYPE_INDEX:
                    usernameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_ENTER_MOBILE_NO));
                    selectContactButton.setVisibility(View.VISIBLE);
                    break;
                case MOBILE_TYPE_INDEX:
                    usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_ENTER_USERNAME));
                    selectContactButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only for a non-empty amount that is above zero and fits an int in minor units;
     * otherwise it shows the matching message, clears the box for the size or non-positive cases,
     * and moves focus back to it.
     */
    private boolean validateAmount() {

        // Check that an amount has been entered, and that it is greater than zero
        if (!amountInput.getText().toString().isEmpty()) {
            // Same int limit as the focus listener, checked again here because the value may not
            // have lost focus yet.
            if(( AppUtils.parseAmount(amountInput.getText().toString()))* 100  > 2147483647 ) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(),R.string.COMMON_INVALID_AMOUNT));
                amountInput.setText("");

            } else if (AppUtils.parseAmount(amountInput.getText().toString()) <= 0) {
                // Zero or a negative amount is rejected and cleared.
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                amountInput.setText("");
            }
            else {
                return true;
            }
        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        // Every rejected case reaches this point, so focus always returns to the amount box.
        amountInput.requestFocus();
        return false;
    }

    /**
     * Builds a lookup request from the identifier box, filling the one field that matches the
     * current type, and starts TransferTask with it. An empty box only shows an error naming the
     * expected type. Lookup results arrive later through TransferTask.onPostExecute.
     */
    private void searchUser() {

        if (usernameInput.getText().toString() != null &&
                !usernameInput.getText().toString().isEmpty()) {
            try {
                // Cleared before the request so an empty or failed lookup leaves no earlier
                // matches behind.
                accounts = new ArrayList<>();
                BankingRequests request = getApp().getBankingRequests(true);
                // With no request object, no lookup starts and no message is shown.
                if (request != null) {
                    ServiceRequest requestInfo = new ServiceRequest();
                    String input = usernameInput.getText().toString();

                    switch (this.getUserTypeIndex()) {
                        case EMAIL_TYPE_INDEX:
                            requestInfo.setEmailAddress(input);
                            break;
                        case MOBILE_TYPE_INDEX:
                            requestInfo.setUserName(input);
                            break;
                        case PHONE_TYPE_INDEX:
                            // Strip leading zeroes and spaces from the mobile number
                            input = input.replaceAll("^0*", "");
                            // Example: "0 7700 900123" first loses its leading zero to " 7700
                            // 900123", then its spaces to "7700900123".
                            input = input.replaceAll(" ", "");
                            requestInfo.setMobileNumber(input);
                            break;
                        case USERNAME_TYPE_INDEX:
                            requestInfo.setAccountNumber(input);
                            break;
                        default:
                            break;
                    }

                    // The task shows progress when created and reports its result on the UI
                    // thread.
                    new TransferTask(request).execute(requestInfo);
                }
            } catch (ServiceException e) {
                AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
            } catch (SessionException e) {
                // A session error sends the app to its expired-session handling instead of showing
                // a message.
                this.getApp().onSessionExpired();
            }
        } else {
            // The type label is lowercased and put into the error text, for example telling the
            // user to enter an email.
            String message = "";

            switch (this.getUserTypeIndex()) {
                case EMAIL_TYPE_INDEX:
                    message = ResourceHelper.getString(getResources(), R.string.SR_LBL_EMAIL);
                    break;
                case MOBILE_TYPE_INDEX:
                    message = ResourceHelper.getString(getResources(), R.string.SR_LBL_USERNAME);
                    break;
                case PHONE_TYPE_INDEX:
                    message = ResourceHelper.getString(getResources(), R.string.SR_LBL_MOBILE);
                    break;
                case USERNAME_TYPE_INDEX:
                    message = ResourceHelper.getString(getResources(), R.string.SR_LBL_ACCOUNTNO);
                    break;
                default:
                    break;
            }

            message = message.toLowerCase();

            usernameInput.requestFocus();
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getFormattedString(getResources(),
                    R.string.SR_ERR_CONTACT, message));
        }
    }

    /**
     * Checks that an amount and a reason were entered, then builds a MoneyTransfer from
     * selectedRecipient, selectedAccount and the form and opens SendReceiveDetailFragment with it.
     * It relies on selectedRecipient being set, which holds whenever userView is visible. Any
     * failed check leaves the screen open with focus on the amount box.
     */
    private void submitTransfer() {

        // Validate inputs
        if (amountInput.getText().toString() != null &&
                !amountInput.getText().toString().isEmpty()) {
            // validateAmount shows its own messages, so a false result needs no extra message
            // here.
            if (validateAmount()) {
                if (reasonInput.getText().toString() != null &&
                        !reasonInput.getText().toString().isEmpty()) {
                    // Go to the detail fragment
                    MoneyTransfer transfer = new MoneyTransfer();

                    // Look up the reason code for the reason text the user has entered
                    selectedReason = "";
                    // Finds the code whose display name equals the reason text exactly; if no name
                    // matches, selectedReason stays empty and the fallback code below is used.
                    for (Object curKey : reasonMap.keySet()) {
                        if (reasonMap.get(curKey).equals(reasonInput.getText().toString())) {
                            selectedReason = curKey.toString();
                        }
                    }

                    // Sending fills name and reason, while requesting fills payer name and request
                    // type; the account and card holder fields are filled the same way in both.
                    if (isSendMoney) {
                        transfer.setName(selectedRecipient.getFullName());
                        transfer.setToAccountNumber(selectedRecipient.getAccountNumber(false));
                        transfer.setToSortCode(selectedRecipient.getSortCode());
                        transfer.setToCardHolderId(selectedRecipient.getCardHolderId());
                        transfer.setFromAccountNumber(selectedAccount.getAccountNumberText(false));
                        transfer.setFromSortCode(selectedAccount.getSortCode());
                        transfer.setFromCardHolderId(getApp().getCardHolderId());
                        // Free-text reasons get the fixed code "05", and the description is that
                        // code's name, a dash, then the typed text.
                        if (!reasonMap.containsKey(selectedReason)) {
                            transfer.setReason("05");
                            transfer.setReasonDescription(reasonMap.get("05") + " - " + reasonInput.getText().toString());
                        } else {
                            transfer.setReason(selectedReason);
                            transfer.setReasonDescription(reasonInput.getText().toString());
                        }
                    } else {
                        transfer.setPayerName(selectedRecipient.getFullName());
                        transfer.setToAccountNumber(selectedRecipient.getAccountNumber(false));
                        transfer.setToSortCode(selectedRecipient.getSortCode());
                        transfer.setToCardHolderId(selectedRecipient.getCardHolderId());
                        transfer.setFromAccountNumber(selectedAccount.getAccountNumberText(false));
                        transfer.setFromSortCode(selectedAccount.getSortCode());
                        transfer.setFromCardHolderId(getApp().getCardHolderId());
                        // Free-text requests get the fixed type "10", with the description built
                        // the same way as for sending.
                        if (!reasonMap.containsKey(selectedReason)) {
                            transfer.setRequestType("10");
                            transfer.setReasonDescription(reasonMap.get("10") + " - " + reasonInput.getText().toString());
                        } else {
                            transfer.setRequestType(selectedReason);
                            transfer.setReasonDescription(reasonInput.getText().toString());
                        }
                    }

                    // Stores the amount in minor units, rounded: "12.34" becomes 1234, and
                    // rounding absorbs floating error such as 1233.9999.
                    transfer.setAmount((int) Math.round(AppUtils.parseAmount(amountInput.getText().toString()) * 100));
                    transfer.setCurrencyCode(selectedAccount.getCurrencyCode());
                    transfer.setMessage(descriptionInput.getText().toString());


                    SendReceiveDetailFragment detail = new SendReceiveDetailFragment();
                    detail.setTransfer(transfer);
                    // The typed identifier goes along as the reference shown by the detail screen.
                    detail.setReference(usernameInput.getText().toString());

                    // Starts from the base arguments and adds the mode so the detail screen knows
                    // whether this is a send or a request.
                    Bundle args = buildArguments();
                    args.putBoolean("IsSendMoney", isSendMoney);
                    detail.setArguments(args);
                    getApp().showFragment(detail);
                    // Returns before the shared focus request at the end, which only runs on a
                    // validation failure.
                    return;

                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SR_ERR_REASON));
                }
            }
        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SR_ERR_AMOUNT));
        }
        // Reached after a missing amount, a rejected amount or a missing reason.
        amountInput.requestFocus();
    }

    /**
     * Shows the reason picker, building it on first use and marking the button whose code equals
     * selectedReason as selected.
     */
    private void showReasonPopup() {
        hideKeyboard();

        // Built once per fragment instance, so the button codes set here follow the mode in effect
        // on the first call.
        if (reasonPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int popupWidth = (int) (AppUtils.getDisplayMetrics(getApp()).widthPixels * 0.8);
            int popupHeight = AppUtils.getDisplayMetrics(getApp()).heightPixels;
            reasonPopupView = inflater.inflate(R.layout.sendreceive_money_reason_dialog, null);
            reasonPopup = new PopupWindow(reasonPopupView, popupWidth, popupWidth, false);
            reasonPopup.setOutsideTouchable(true);
            reasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rootView.setAlpha(1.0f);
                }
            });
            reasonPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView titleLabel = (TextView) reasonPopupView.findViewById(R.id.sendmoney_txtTitle);
            titleLabel.setText(ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_REASON));
            titleLabel.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));

            titleLabel.setGravity(Gravity.CENTER);
            titleLabel.setTextColor(getResources().getColor(R.color.APPLICATION_HEADER_TEXT_COLOR));
            titleLabel.setBackground(getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

            ImageButton giftButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnGift);
            ImageButton eatingButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnEatingOut);
            ImageButton taxiButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnTaxi);
            ImageButton iouButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnIOU);
            ImageButton nightOutButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnNightOut);
            ImageButton dayOutButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnDaysOut);
            ImageButton invoiceButton = (ImageButton)reasonPopupView.findViewById(R.id.sendmoney_btnInvoice);

            // Each button's tag holds its reason code, looked up by category name in the expense
            // or income table; ReasonClickListener reads the tag back and findViewWithTag below
            // uses it to find the button.
            if (isSendMoney) {
                // Assign reason codes
                giftButton.setTag(LookupTables.getExpenseCategoryCode("Gifts"));
                eatingButton.setTag(LookupTables.getExpenseCategoryCode("Eating Out"));
                taxiButton.setTag(LookupTables.getExpenseCategoryCode("Taxi"));
                iouButton.setTag(LookupTables.getExpenseCategoryCode("I.O.U"));
                dayOutButton.setTag(LookupTables.getExpenseCategoryCode("Day Out"));
                nightOutButton.setTag(LookupTables.getExpenseCategoryCode("Night Out"));
                invoiceButton.setTag(LookupTables.getExpenseCategoryCode("Bill"));
            } else {
                // Assign reason codes
                giftButton.setTag(LookupTables.getIncomeCategoryCode("Gifts"));
                eatingButton.setTag(LookupTables.getIncomeCategoryCode("Eating Out"));
                taxiButton.setTag(LookupTables.getIncomeCategoryCode("Taxi"));
                iouButton.setTag(LookupTables.getIncomeCategoryCode("I.O.U"));
                dayOutButton.setTag(LookupTables.getIncomeCategoryCode("Day Out"));
                nightOutButton.setTag(LookupTables.getIncomeCategoryCode("Night Out"));
                invoiceButton.setTag(LookupTables.getIncomeCategoryCode("Bill"));
            }

            giftButton.setOnClickListener(new ReasonClickListener());
            eatingButton.setOnClickListener(new ReasonClickListener());
            taxiButton.setOnClickListener(new ReasonClickListener());
            iouButton.setOnClickListener(new ReasonClickListener());
            dayOutButton.setOnClickListener(new ReasonClickListener());
            nightOutButton.setOnClickListener(new ReasonClickListener());
            invoiceButton.setOnClickListener(new ReasonClickListener());
        }

        // Make a visual indicator for the currently selected reason
        for (Object curKey : reasonMap.keySet()) {
            // Codes in reasonMap with no matching button give null and are skipped.
            ImageButton button = (ImageButton)reasonPopupView.findViewWithTag(curKey);

            if (button != null) {
                if (curKey.equals(selectedReason)) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        }

        reasonPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dimmed more strongly than for the contact popup; the dismiss listener or
        // ReasonClickListener restores it.
        rootView.setAlpha(0.1f);
    }

    /**
     * Handles a tap on a reason button: stores its tag as the code, puts the matching name from
     * the current mode's table into the reason box, and closes the popup.
     */
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ImageButton button = (ImageButton)v;

            // Learn the value of the reason the user selected
            selectedReason = v.getTag().toString();


            // The name written here is what submitTransfer later matches back to a code through
            // reasonMap.
            if (isSendMoney) {
                reasonInput.setText(LookupTables.getExpenseCategoryNames().get(selectedReason));
            } else {
                reasonInput.setText(LookupTables.getIncomeCategoryNames().get(selectedReason));
            }

            reasonPopup.dismiss();
            // Also set by the dismiss listener; set here as well so the screen is restored as soon
            // as the choice is made.
            rootView.setAlpha(1.0f);
        }
    }

    /**
     * Returns the label's position plus one, so the result lines up with the *_TYPE_INDEX
     * constants: email gives 1, mobile 2, username 3, and a missing label gives 0.
     */
    private int getUserTypeIndex()
    {
        return userTypes.indexOf(userTypeInput.getText().toString()) + 1;
    }

    /**
     * Sends every tappable control to this fragment's onClick, which tells them apart by view
     * identity.
     */
    public void onSelectionStarted()
    {
        this.userTypeButton.setOnClickListener(this);
        this.userTypeInput.setOnClickListener(this);
        this.selectContactButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.selectUserInput.setOnClickListener(this);
        this.selectUserButton.setOnClickListener(this);
        this.reasonButton.setOnClickListener(this);
        this.continueButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    /**
     * Prepares the screen each time the view is set up: ensures a source account, reads the mode,
     * rebuilds the type labels, binds views and wires clicks, then shows userView again if a
     * recipient is still held.
     */
    @Override
    protected void setupView(View v, Bundle savedInstanceState) {

        if(selectedAccount == null){
            // Falls back to the app's selected account; bindViews needs it for the currency
            // symbol.
            selectedAccount = getApp().getSelectedAccount();
        }
        // The next username change is then treated as setup and does not clear the form.
        usernameEdited=false;
        // Work out if the user is pressing "SEND MONEY" or "REQUEST MONEY" as this will determine
        // the contents of some of the UI elements (i.e. labels)
        isSendMoney = getArguments().getBoolean("IsSendMoney", false);

        // Must be filled before bindViews, which shows the first label and reads its index.
        userTypes = new ArrayList<String>();
        userTypes.add(ResourceHelper.getString(getResources(), R.string.SR_LBL_EMAIL));
        userTypes.add(ResourceHelper.getString(getResources(), R.string.SR_LBL_MOBILE));
        userTypes.add(ResourceHelper.getString(getResources(), R.string.SR_LBL_USERNAME));

        bindViews(v);

        this.onSelectionStarted();

        // A recipient kept from before keeps its row visible, so Continue submits rather than
        // searches.
        if (selectedRecipient != null)
            userView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // Reapplies the input type and hint for the current identifier type.
        applyMenuTarget();
    }

    /**
     * A new source account starts the form over: the identifier, found account, amount,
     * description and reason are cleared, and Continue goes back to searching.
     */
    @Override
    protected void onAccountChanged() {
        usernameInput.setText("");
        userView.setVisibility(View.GONE);
        amountInput.setText("");
        descriptionInput.setText("");
        reasonInput.setText("");
        applyMenuTarget();
        usernameInput.requestFocus();
        selectedRecipient = null;
    }

    /**
     * Dispatches each control by identity; Continue depends on userView being visible, which only
     * TransferTask and the reset paths change.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            getApp().navigateHome();
        } else if (v.equals(continueButton)) {
            // Without a found recipient, Continue runs the search instead
            if (userView.getVisibility() != View.GONE) {
                submitTransfer();
            } else {
                searchUser();
            }
        } else if (v.equals(userTypeButton) ||
                v.equals(userTypeInput)) {
            // Copies the labels into an array so the dialog callback can read the picked one by
            // index.
            final String[] menuItems = Arrays.copyOf(userTypes.toArray(), userTypes.toArray().length, String[].class);
            AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(),R.string.SR_HNT_SELECT_OPTION),
                    Arrays.asList(menuItems),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userTypeInput.setText(menuItems[which]);

                            // A new type resets the form like an account change, then reapplies
                            // the keyboard type and hint for that type.
                            usernameInput.setText("");
                            userView.setVisibility(View.GONE);
                            amountInput.setText("");
                            descriptionInput.setText("");
                            reasonInput.setText("");
                            applyMenuTarget();
                            usernameInput.requestFocus();
                            selectedRecipient = null;
                        }
                    });
        } else if (v.equals(selectContactButton)) {
            // Checks contact access first; when the result is true it asks for the permission and,
            // if granted, opens the contact popup in the mode for the current type.
            String[] perms = new String[] {android.Manifest.permission.READ_CONTACTS};
            boolean rationale = getApp().getHomeActivity().checkPermissionsWithRationale(getApp(), perms);
            if (rationale)
            {
                getApp().setExternalScreenOpen(true);
                boolean pass = getApp().getHomeActivity().requestPermission(android.Manifest.permission.READ_CONTACTS);

                if (pass)
                {
                    // Only email and phone open a popup, matching the types for which
                    // applyMenuTarget shows this button.
                    switch (this.getUserTypeIndex()) {
                        case EMAIL_TYPE_INDEX:
                            this.showContactPopup(false);
                            break;
                        case PHONE_TYPE_INDEX:
                            this.showContactPopup(true);
                            break;
                        default:
                            break;
                    }
                }
            }
            else
            {
                // When the check returns false, OK opens this app's system settings page so the
                // permission can be changed there; cancel does nothing.
                AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.COMMON_ERR_CONTACT_PERMISSION), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getApp().setExternalScreenOpen(true);
                        Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getApp().getPackageName(), null);

                        appSettingsIntent.setData(uri);
                        startActivityForResult(appSettingsIntent, 0);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

            }

        } else if (v.equals(searchButton)) {
            searchUser();
        } else if (v.equals(selectUserInput) || v.equals(selectUserButton)){
            // Builds the dialog entries in the same order as accounts, so the tapped index maps
            // straight back to an account.
            ArrayList<String> displayNames = new ArrayList<String>();
            for (int i = 0; i < accounts.size(); ++i) {
                displayNames.add(accounts.get(i).getDisplayName());
            }



            AppUtils.showListDialog(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.SR_HNT_SELECT_ACCOUNT), displayNames,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking an account only changes the recipient and its label; the rest of the
                    // form is kept.
                    selectedRecipient = accounts.get(which);
                    selectUserInput.setText(selectedRecipient.getDisplayName());

                }
            });
        } else if (v.equals(reasonButton)) {
            showReasonPopup();
        }
    }

    /**
     * Inflates the layout and keeps it as rootView; setupView later fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_send_recieve_money_view, container, false);
        return rootView;

    }

    /**
     * Looks up accounts for a filled request off the UI thread, then on the UI thread stores any
     * matches, picks the first as recipient and shows or hides userView.
     */
    private class TransferTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> {

        BankingRequests service = null;

        public TransferTask(BankingRequests request) {
            // Progress starts on construction, on the UI thread, and onPostExecute hides it.
            getApp().showProgress(getApp().getHomeActivity());
            service = request;
        }

        @Override
        protected ApiResult doInBackground(ServiceRequest... params) {

            ApiResult theResults = null;

            try {
                // A JSON error is passed to the app handler and leaves the result null, which
                // onPostExecute treats as no match.
                theResults = service.lookupAccounts(params[0], getApp());
            } catch   (JSONException e) {
                getApp().handleException(e);
            }

            return theResults;
        }

        @Override
        protected void onProgressUpdate(ApiResult... params) {
        }

        @Override
        protected void onPostExecute(final ApiResult results) {
            // A successful result with an empty code carries the matches; a non-empty code is
            // shown to the user as the message.
            if (results != null && results.isSuccess()) {
                if (results.getCode().isEmpty()) {
                    if (results.getItems() != null) {
                        accounts = (ArrayList<CardHolder>) results.getItems();
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), results.getCode());
                }
            }
            else if (results != null)
            {
                // A failed result whose message is the session-ended code ends the session; other
                // failures only leave accounts empty.
                if ((BankingRequests.sessionEndedCode + "").equals(results.getMessage()))
                { getApp().onSessionExpired(); }
            }

            // With no matches the row stays hidden, so Continue keeps searching.
            if (accounts != null && accounts.size() > 0) {
                selectedRecipient = accounts.get(0);
                selectUserInput.setText(selectedRecipient.getDisplayName());

                if (accounts.size() > 1) {
                    // More than one match opens the account picker straight away; the first match
                    // stays selected if the user closes it.
                    selectUserInput.performClick();
                } else {
                    amountInput.requestFocus();
                }

                // Showing the row switches Continue to submitting.
                userView.setVisibility(View.VISIBLE);
            } else {
                userView.setVisibility(View.GONE);
            }
            // Reached on every path, so progress is always hidden once the result is handled.
            getApp().hideProgress();
        }

    }

}
