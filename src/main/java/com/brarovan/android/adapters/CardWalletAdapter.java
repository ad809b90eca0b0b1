/*
 * Shows a card's device tokens as list rows with block or unblock and delete buttons, and sends
 * the chosen status change to the banking service. getView binds each DeviceTokenInfo into a
 * cached CardViewHolder and stores the action and row position in each button's tag as code_pos.
 * onClick decodes that tag and asks for confirmation with an optional remark; the OK button calls
 * changeCardStatus. changeCardStatus builds a TokenCardLink from the token and the constructor's
 * card and runs ChangeStatusTask, which calls updateTokenStatus off the UI thread and reports the
 * outcome in onPostExecute. Rows come from the adapter's own items list, not the ArrayAdapter
 * storage, so getCount and getItem must stay overridden.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TokenCardLink;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.cardpin.CardListFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements OnClickListener so one adapter instance serves both buttons of every row.
 */
public class CardWalletAdapter extends ArrayAdapter implements View.OnClickListener {

    //Card UI
    public class CardViewHolder {

        /**
         * View references are looked up once in createViewHolder and kept on the row's tag, so
         * recycled rows skip findViewById.
         */
        LinearLayout actionLayout, detailLayout;
        RelativeLayout mainDetailLayout;
        TextView blockButton, deleteButton;
        ImageView statusImage, brandImage;
        TextView statusLabel, cardName, cardNumber;
    }

    //Elements
    private Context context;
    /**
     * Backing list of DeviceTokenInfo objects; getView and onClick cast each element to that type.
     */
    private ArrayList items = null;
    private AccountInfo account = null;
    /**
     * Supplies the app object for requests, progress and session expiry; after a successful change
     * it is cast to CardListFragment, so it must be one.
     */
    private BaseAccountFragment fragment = null;
    /**
     * Card whose id and cardholder id go into every status request.
     */
    private CardInfo card = null;

    //Adapter default, class constructor.
    public CardWalletAdapter(Context context,
                             ArrayList items,
                             BaseAccountFragment fragment,
                             AccountInfo account,
                             CardInfo card) {

        // Resource 0 and no list leave the superclass empty; rows come from items through the
        // overrides below.
        super(context, 0);
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        this.account = account;
        this.card = card;
    }

    //Change status of token.
    private void changeCardStatus(DeviceTokenInfo tokenInfo, String status, String comment) {

        try {

            BankingRequests bankingRequests = this.fragment.getApp().getBankingRequests(true);

            // With no request client available the change is dropped without a message.
            if (bankingRequests == null)
                return;

            String action = "";

            // The status code picks the remark text: A resumes, S suspends, D deletes. For example
            // S with comment lost phone gives Token Suspended from Android mobile app, lost phone;
            // with an empty comment the text ends in a full stop instead. Any other code leaves
            // the base text empty.
            if (status.equalsIgnoreCase("A"))
                action = "Token Resumed from Android mobile app";
            else if (status.equalsIgnoreCase("S"))
                action = "Token Suspended from Android mobile app";
            else if (status.equalsIgnoreCase("D"))
                action = "Token Deleted from Android mobile app";

            if (comment != null && comment.length() > 0)
                action += ", " + comment;
            else
                action += ".";

            TokenCardLink send = new TokenCardLink();

            send.setTokenId(tokenInfo.getTokenId());
            // The raw code A, S or D is sent as the new token status.
            send.setTokeStatus(status);
            send.setRemarks(action);

            send.setCardId(this.card.getCardId());
            send.setCardHolderId(this.card.getCardHolderId());

            // ChangeStatusTask shows the progress indicator in its constructor, before execute
            // starts the background request.
            new ChangeStatusTask(bankingRequests).execute(send);
        }
        catch (ServiceException ex) {
            AppUtils.showMessage(this.context, ex.getMessage());
        }
        catch (SessionException ex) {
            // A session exception goes to the app's session expiry handling instead of a message.
            this.fragment.getApp().onSessionExpired();
        }
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list, not the superclass storage.
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.items.get(pos);
    }

    //Return view custom view each elements.
    public View getView(int pos, View view, ViewGroup parent) {

        CardViewHolder holder;

        // A recycled row already carries its holder in its tag; only new rows are inflated and
        // looked up.
        if (view == null) {

            //Get layout inflater to draw view.
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Detail layout here.
            view = vi.inflate(R.layout.adapter_card_wallet_view_new, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (CardViewHolder) view.getTag();
        }

        //Get object from backed collection.
        DeviceTokenInfo wallet = (DeviceTokenInfo) this.getItem(pos);

        // Data fields are rebound on every call because a recycled holder still shows the previous
        // row's values.
        holder.brandImage.setImageResource(wallet.getCardImageResource());
        holder.cardName.setText(wallet.getDeviceName().toUpperCase());

        // The expiry is padded by padWithZeros to width 4 and shown in brackets after the masked
        // token number.
        String expiryDate = AppUtils.padWithZeros(4, wallet.getTokenExpiryDate().toString());
        holder.cardNumber.setText(wallet.getMaskedTokenNumber().toString() + " (" + expiryDate + ")");

        // Both buttons share this adapter's onClick; the tags set below tell which row and action
        // was pressed.
        holder.deleteButton.setOnClickListener(this);
        holder.blockButton.setOnClickListener(this);

        // Default tags. The status branch below rewrites the block tag, so an active token's block
        // button carries S_pos and a suspended one's A_pos; row 2 suspended gives A_2. Delete
        // always carries D_pos.
        holder.blockButton.setTag("A_" + pos);
        holder.deleteButton.setTag("D_" + pos);
        holder.statusLabel.setText(wallet.getStatusText(context.getResources()));

        // Must run before the status branch so each row starts from enabled buttons and the block
        // label.
        styleButtons(holder);

        // Active token: the block button suspends it.
        if (wallet.getTokenStatus().equalsIgnoreCase("A")) {

            holder.blockButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_BTN_BLOCK));
            holder.blockButton.setTag("S_" + pos);
            holder.statusImage.setImageResource(R.drawable.ic_card_active);
            holder.statusLabel.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
        } else {

            // Suspended token: the same button resumes it and shows the unblock label.
            if (wallet.getTokenStatus().equalsIgnoreCase("S")) {

                holder.blockButton.setTag("A_" + pos);
                holder.blockButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_BTN_UNBLOCK));
                holder.statusImage.setImageResource(R.drawable.ic_card_block);
            }
            else {

                // Any other status: both buttons are disabled and greyed, so the row offers no
                // action.
                holder.blockButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_BTN_BLOCK));
                holder.statusImage.setImageResource(R.drawable.ic_card_block);

                holder.deleteButton.setEnabled(false);
                holder.blockButton.setEnabled(false);
                holder.deleteButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
                holder.blockButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
            }

            // Every non-active status gets a red status label.
            holder.statusLabel.setTextColor(Color.RED);
        }

        return view;
    }

    //Styling card buttons.
    private void styleButtons(CardViewHolder holder) {

        // Restores the defaults; without this a row reused from a disabled token would keep
        // disabled grey buttons.
        holder.blockButton.setEnabled(true);
        holder.deleteButton.setEnabled(true);

        holder.blockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
        holder.deleteButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));

        holder.blockButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_BTN_BLOCK));
    }

    //View card layout.
    public CardViewHolder createViewHolder(View view) {

        // Applies fonts, DIP sizes and colours that do not depend on the row; data-driven values
        // are set in getView.
        CardViewHolder holder = new CardViewHolder();

        holder.statusImage = (ImageView) view.findViewById(R.id.wallet_imgStatus);
        // Placeholder images, replaced when getView binds a token.
        holder.statusImage.setImageResource(R.drawable.ic_card_active);

        holder.brandImage = (ImageView)view.findViewById(R.id.wallet_imgCardBrand);
        holder.brandImage.setImageResource(R.drawable.img_visa);

        //Status label.
        holder.statusLabel = (TextView) view.findViewById(R.id.wallet_lblCardStatus);
        holder.statusLabel.setTypeface(AppUtils.getFont(this.context.getAssets(), false));
        holder.statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.textbox_lable_text_size));
        holder.statusLabel.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        //Card name
        holder.cardName = (TextView) view.findViewById(R.id.wallet_lblCardName);
        holder.cardName.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
        holder.cardName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
        holder.cardName.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        //Card number.
        holder.cardNumber = (TextView) view.findViewById(R.id.wallet_lblCardNumber);
        holder.cardNumber.setTypeface(AppUtils.getFont(this.context.getAssets(), false));
        holder.cardNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
        holder.cardNumber.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        //Block button.
        holder.blockButton = (TextView) view.findViewById(R.id.wallet_btnBlock);
        holder.blockButton.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
        holder.blockButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
        holder.blockButton.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
        holder.blockButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_BTN_BLOCK));

        //Delete button.
        holder.deleteButton = (TextView) view.findViewById(R.id.wallet_btnDelete);
        holder.deleteButton.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
        holder.deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
        holder.deleteButton.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
        // The delete label is uppercased in code rather than in the string resource.
        holder.deleteButton.setText(ResourceHelper.getString(this.context.getResources(), R.string.COMMON_BTN_DELETE).toUpperCase());

        //Action layout.
        holder.actionLayout = (LinearLayout) view.findViewById(R.id.card_actionCardView);

        //Holder element layout.
        holder.detailLayout = (LinearLayout) view.findViewById(R.id.card_DetailView);
        holder.mainDetailLayout = (RelativeLayout) view.findViewById(R.id.card_MainDetailView);

        return holder;
    }

    //Assign touch event of both user button.
    @Override
    public void onClick(View v) {

        // Tags have the form code_pos; a tag without an underscore is ignored.
        String text = v.getTag().toString();

        if (!text.contains("_"))
            return;

        String tag = text.split("_")[0];

        int pos = Integer.parseInt(v.getTag().toString().split("_")[1]);

        // Only A, S or D with a non-negative position proceed; tag S_3 asks to suspend the token
        // at row 3.
        if ((tag.equals("A") || tag.equals("S") || tag.equals("D")) && pos >= 0) {

            //Get token object.
            DeviceTokenInfo wallet = (DeviceTokenInfo) this.items.get(pos);

            //Get message text.
            final String message = ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_WARN_ARE_YOU_SURE);

            // Inflated on each click, so each dialog gets an empty remarks box.
            View v2 = LayoutInflater.from(this.context).inflate(R.layout.alert_token_message, null); //Get dialog layout.

            //Get the status change remarks box
            final TextInputLayout remarksTF = (TextInputLayout) v2.findViewById(R.id.alert_txtDescription);
            remarksTF.setTypeface(AppUtils.getRegularFont(this.context.getResources().getAssets()));
            remarksTF.setHint(ResourceHelper.getString(this.context.getResources(), R.string.MYCARD_TOKEN_STATUS_CHANGE_HINT));
            remarksTF.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    this.context.getResources().getInteger(R.integer.textbox_text_size));

            //Data to bind.
            final DeviceTokenInfo lockedWallet = wallet;

            // Final copies let the anonymous listener use the token and code after onClick
            // returns.
            final String currentTag = tag;

            //Show custom dialog.
            AppUtils.showCustomDialog(this.context, "", message,
                    ResourceHelper.getString(this.context.getResources(), R.string.COMMON_BTN_OK),
                    ResourceHelper.getString(this.context.getResources(), R.string.COMMON_BTN_CANCEL),

                    //Positive button action.
                    new DialogInterface.OnClickListener() {
                        // Remarks are read when OK is pressed, so the text typed in the dialog is
                        // what gets sent.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //Send request for token status change.
                            changeCardStatus(lockedWallet, currentTag, remarksTF.getEditText().getText().toString());
                        }
                    },

                    //Negative button action.
                    new DialogInterface.OnClickListener() {
                        // Cancel sends no request.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //Cancel
                        }
                    }, v2);
        }
    }

    //Card Change Task

    private class ChangeStatusTask extends AsyncTask<TokenCardLink, ApiResult, ApiResult> {

        /**
         * Client that performs the update request in the background.
         */
        BankingRequests client = null;

        public ChangeStatusTask(BankingRequests engine) {

            // Shown on the UI thread at construction; each return path of onPostExecute hides it
            // again.
            fragment.getApp().showProgress(context);
            this.client = engine;
        }

        @Override
        protected ApiResult doInBackground(TokenCardLink... params) {

            ApiResult rslt = null;

            try {
                // Runs off the UI thread; a JSON failure goes to the app's exception handler and
                // the result stays null.
                rslt = client.updateTokenStatus(params[0]);
            } catch (JSONException jex) {
                fragment.getApp().handleException(jex);
            }

            return rslt;
        }

        @Override
        protected void onPostExecute(ApiResult rslt) {

            // Null means no result came back; only the progress indicator is hidden.
            if (rslt == null) {
                fragment.getApp().hideProgress();
                return;
            }

            // On success a non-empty code is shown as a message; otherwise a confirmation appears
            // whose button calls applyMenuTarget on the fragment.
            if (rslt.isSuccess()) {

                if (rslt.getCode() != null && !rslt.getCode().isEmpty()) {

                    if (rslt.getCode() != null && !rslt.getCode().isEmpty())
                        AppUtils.showMessage(context, rslt.getCode());
                } else {

                    AppUtils.showConfirmDialog(context, "", ResourceHelper.getString(context.getResources(), R.string.MYCARD_TOKEN_STATUS_CHANGED), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ((CardListFragment)fragment).applyMenuTarget();
                                }
                            });
                }
            } else {

                // On failure only the session-ended code, compared as text with the message,
                // triggers session expiry; other failures just hide the progress.
                if ((BankingRequests.sessionEndedCode + "").equals(rslt.getMessage())) {

                    fragment.getApp().onSessionExpired();
                }
            }

            fragment.getApp().hideProgress();
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
        }
    }
}
