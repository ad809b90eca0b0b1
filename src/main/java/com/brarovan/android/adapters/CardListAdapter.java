/*
 * Shows the payment cards of one account as list rows and turns taps on each row's buttons into
 * card status changes or host screens. getView reuses or inflates a row and caches its views in a
 * CardViewHolder built by createViewHolder. It clears button state with resetButtons, then sets
 * layouts and buttons from the account type, the card's tokenization flag and its status code.
 * Each button's tag holds action_position, which onClick splits to choose a card from items and an
 * action. Status actions pass a yes/no dialog to sendAction, whose CardActionTask calls the
 * banking service off the UI thread.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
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
import com.brarovan.android.MobileHelpers.DataInfo.CardStatusChangeInfo;
import com.brarovan.android.MobileHelpers.enums.CardType;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.cardpin.CardListFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Keeps its data in its own items list rather than ArrayAdapter's storage: the super constructor
 * gets no data, so getCount and getItem are overridden to read items directly, and items must hold
 * CardInfo objects because getView and onClick cast to that type.
 */
public class CardListAdapter extends ArrayAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList items = null;
	/**
	 * getView compares this account's user account type with CardType.Virtual's code; it is one
	 * value for the whole adapter, so every row gets the same virtual or physical action layout.
	 */
	private AccountInfo cardMode = null;
	/**
	 * Supplies the app object for progress, service and session handling; onClick and
	 * handleResponse cast it to CardListFragment, so any other BaseAccountFragment makes those
	 * casts throw ClassCastException.
	 */
	private BaseAccountFragment host = null;

	public CardListAdapter(Context context, ArrayList items, BaseAccountFragment host, AccountInfo accountMode) {
		super(context, 0);
		this.context = context;
		this.items = items;
		this.host = host;
		this.cardMode = accountMode;

	}
	
	
	@Override
	public int getCount() {
		// Reads items directly; a null list from the constructor throws NullPointerException here.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}


	
	/**
	 * Sends one card status change in the background and reports the outcome on the UI thread;
	 * only the first CardStatusChangeInfo passed to execute is used.
	 */
	private class CardActionTask extends AsyncTask<CardStatusChangeInfo, ApiResult, ApiResult> {
		BankingRequests service = null;

		public CardActionTask(BankingRequests service) {

			// Progress is shown as soon as the task is built, so every path through handleResponse
			// has to hide it again.
			host.getApp().showProgress(context);
			this.service = service;
		}

		@Override
		protected ApiResult doInBackground(CardStatusChangeInfo... params) {

			return this.sendRequest(params);
		}

		@Override
		protected void onProgressUpdate(ApiResult... params) {

			this.handleProgress(params);
		}

		@Override
		protected void onPostExecute(ApiResult response) {
			this.handleResponse(response);
		}

		/**
		 * A JSONException from the service leaves res null, which handleResponse handles by only
		 * hiding progress, with no message.
		 */
		protected ApiResult sendRequest(CardStatusChangeInfo... parameters) {
			ApiResult res = null;
			try {
				res = this.service.changeCardStatus(parameters[0]);
			} catch (JSONException ex) {
			}
			return res;
		}

		protected void handleProgress(ApiResult... response) {
		}

		protected void handleResponse(ApiResult response) {

			// Null arrives after a JSONException in sendRequest; the user sees progress disappear
			// and nothing else.
			if (response == null) {
				host.getApp().hideProgress();
				return;
			}
			if (response.isSuccess()) {
				// Both halves test the same thing, so this branch runs when the result code is
				// non-empty and shows that code as the message; a null or empty code falls through
				// to the standard status-changed confirmation.
				if ((response.getCode() != null && !response.getCode().isEmpty()) == true && (response.getCode() == null || response.getCode().isEmpty()) == false ) {
					AppUtils.showMessage(context, response.getCode());
				} else {
					// Pressing the dialog button calls onSelectionStarted on the host as a
					// CardListFragment.
					AppUtils.showConfirmDialog(context, "", ResourceHelper.getString(context.getResources(), R.string.COMMON_CARD_STATUS_CHANGED), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((CardListFragment)host).onSelectionStarted();
						}
					});
				}
			} else {
				// Appending an empty string turns the session-ended code into text so it can be
				// compared with the message; any other failure is not shown to the user.
				if ((BankingRequests.sessionEndedCode + "").equals(response.getMessage())) {
					host.getApp().onSessionExpired();
				}
				
			}

			// Reached on both success and failure; only the null case returns earlier, after
			// hiding progress itself.
			host.getApp().hideProgress();

		}
	}

	/**
	 * Looks up each child view once per inflated row and applies the fixed styling: regular font
	 * for the status, name and number labels, bold link-coloured font for the action buttons, and
	 * default button texts. Per-card state such as status colour, enabled flags and the unblock
	 * text is left to getView and resetButtons, so a recycled row does not need this method again.
	 */
	public CardViewHolder createViewHolder(View convertView) {

		CardViewHolder holder = new CardViewHolder();
		holder.statusImage = (ImageView) convertView.findViewById(R.id.card_imgStatus);
		// getView replaces this status icon on every status branch, while the brand icon set next
		// is not changed by getView.
		holder.statusImage.setImageResource(R.drawable.ic_card_active);
		holder.brandImage = (ImageView) convertView.findViewById(R.id.card_imgCardBrand);
		holder.brandImage.setImageResource(R.drawable.img_visa);
		holder.statusLabel = (TextView) convertView.findViewById(R.id.card_lblCardStatus);
		holder.statusLabel.setTypeface(AppUtils.getFont(context.getAssets(), false));
		holder.statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.textbox_lable_text_size));
		holder.statusLabel.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		holder.nameLabel = (TextView) convertView.findViewById(R.id.card_lblCardName);
		holder.nameLabel.setTypeface(AppUtils.getFont(context.getAssets(), false));
		holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.nameLabel.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		holder.numberLabel = (TextView) convertView.findViewById(R.id.card_lblCardNumber);
		holder.numberLabel.setTypeface(AppUtils.getFont(context.getAssets(), false));
		holder.numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.numberLabel.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		holder.blockButton = (TextView) convertView.findViewById(R.id.card_btnBlock);
		holder.blockButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.blockButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.blockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.blockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK));
		holder.lostButton = (TextView) convertView.findViewById(R.id.card_btnLost);
		holder.lostButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.lostButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.lostButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.lostButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_LOST));
		holder.retrievePinButton = (TextView) convertView.findViewById(R.id.card_btnRetrivePin);
		holder.retrievePinButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.retrievePinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.retrievePinButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.retrievePinButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_RETRIVE_PIN));
		holder.viewDetailsButton = (TextView) convertView.findViewById(R.id.card_btnViewDetails);
		holder.viewDetailsButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.viewDetailsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.viewDetailsButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.viewDetailsButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_VIEW_FULL_DETAIL));
		holder.virBlockButton = (TextView) convertView.findViewById(R.id.card_btnVirBlock);
		holder.virBlockButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.virBlockButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.virBlockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		// The virtual block button starts with the same block text as the physical one; both
		// switch to the unblock text for status "10" and are set back by resetButtons.
		holder.virBlockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK) );
		holder.virCancelButton = (TextView) convertView.findViewById(R.id.card_btnVirCancel);
		holder.virCancelButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.virCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.virCancelButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.virCancelButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_CANCEL_CARD));
		holder.cardActionLayout = (LinearLayout) convertView.findViewById(R.id.card_actionCardView);
		holder.virtualActionLayout = (LinearLayout) convertView.findViewById(R.id.card_actionVirtualCardView);
		holder.walletsLayout = (LinearLayout) convertView.findViewById(R.id.card_actionViewWallets);
		holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.card_DetailView);
		holder.mainDetailLayout = (RelativeLayout) convertView.findViewById(R.id.card_MainDetailView);
		holder.walletsLabel = (TextView) convertView.findViewById(R.id.card_lblViewWallets);
		holder.walletsLabel.setTypeface(AppUtils.getFont(context.getAssets(), true));
		// The label text is upper-cased here; its container's visibility is decided per row from
		// the tokenization flag.
		holder.walletsLabel.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_LBL_VIEW_WALLETS).toUpperCase());
		holder.walletsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.walletsLabel.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		holder.stolenButton = (TextView) convertView.findViewById(R.id.card_btnStolen);
		holder.stolenButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.stolenButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.stolenButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.stolenButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_STOLEN));
		holder.activateLayout = (LinearLayout) convertView.findViewById(R.id.lnrActivateCard);
		holder.activateButton = (TextView) convertView.findViewById(R.id.card_btnActivate);
		holder.activateButton.setTypeface(AppUtils.getFont(context.getAssets(), true));
		holder.activateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		holder.activateButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.activateButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_ACTIVATE_CARD));

		return holder;
	}

	/**
	 * Stored as the row view's tag so a recycled row skips the findViewById lookups; it holds
	 * views only, and card data is read from items in getView.
	 */
	public class CardViewHolder {
		int position;
		ImageView statusImage, brandImage;
		TextView statusLabel, nameLabel, numberLabel, blockButton, lostButton, viewDetailsButton, retrievePinButton, walletsLabel,
					stolenButton, virBlockButton, virCancelButton, activateButton;
		LinearLayout cardActionLayout, virtualActionLayout, walletsLayout, activateLayout;
		LinearLayout detailLayout;
		RelativeLayout mainDetailLayout;
	}

	/**
	 * Works in layers whose order matters on recycled rows: the account type picks the action
	 * layout and type label, resetButtons clears flags, colours and texts left by the previous
	 * card, the tokenization flag sets weights and wallets visibility, and last the status code
	 * disables buttons or hides layouts. Running the status branch earlier would let the
	 * tokenization branch show the wallets row again for status "03", and dropping resetButtons
	 * would leave another card's disabled buttons.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// get a layout for current item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_card_item_view_new, null);
			holder = createViewHolder(convertView);
			holder.position = position;
			// With the holder in the tag, a recycled convertView takes the else branch with its
			// views already found.
			convertView.setTag(holder);
		} else {

			holder = (CardViewHolder) convertView.getTag();
		}
		CardInfo itemData = (CardInfo) this.getItem(position);

		String typeString = "";
		// The account type, not the card, chooses between the virtual action layout and the
		// physical one plus the activate layout; non-virtual rows are labelled main or additional
		// from isMainCard.
		if (cardMode.getUserAccountType() == CardType.Virtual.getCode()) {
			holder.cardActionLayout.setVisibility(View.GONE);
			holder.activateLayout.setVisibility(View.GONE);
			holder.virtualActionLayout.setVisibility(View.VISIBLE);
			typeString = ResourceHelper.getString(context.getResources(), R.string.MYCARD_LBL_VIRTUAL);
		} else {
			holder.cardActionLayout.setVisibility(View.VISIBLE);
			holder.activateLayout.setVisibility(View.VISIBLE);
			holder.virtualActionLayout.setVisibility(View.GONE);

			typeString = itemData.isMainCard() ? ResourceHelper.getString(context.getResources(), R.string.MYCARD_LBL_MAIN) : ResourceHelper.getString(context.getResources(), R.string.MYCARD_LBL_ADDITIONAL);
		}

		// With display name "gold" and type label T the text becomes "GOLD (T)"; the first '('
		// sits at index 5, so the bold span covers "GOLD " and the rest keeps normal style. A '('
		// inside the display name would end the bold part there.
		String nameLabelString = itemData.getDisplayName().toUpperCase() + " ("+typeString+")";

		String status = itemData.getCardStatus();

		SpannableStringBuilder str = new SpannableStringBuilder(nameLabelString);
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		// Style 0 is Typeface.NORMAL, so the bracketed type label keeps the regular weight.
		StyleSpan sSpan = new StyleSpan(0);
		str.setSpan(bold, 0, nameLabelString.indexOf('('), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(sSpan, nameLabelString.indexOf('('), nameLabelString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		holder.nameLabel.setText(str);
		holder.numberLabel.setText(itemData.getDisplayLabel());

		holder.stolenButton.setOnClickListener(this);
		holder.retrievePinButton.setOnClickListener(this);
		holder.lostButton.setOnClickListener(this);
		holder.blockButton.setOnClickListener(this);
		holder.activateButton.setOnClickListener(this);

		// Each tag is an action code, an underscore and the row position; onClick sends 10, 6, 5,
		// 8 or 1 as the new card status after confirmation, while -11, -12 and 03 open host
		// screens. Tags are rewritten on every call because a recycled view still carries the
		// previous row's position.
		holder.blockButton.setTag(10 + "_" + position);
		holder.stolenButton.setTag(6 + "_" + position);
		holder.lostButton.setTag(5 + "_" + position);
		holder.retrievePinButton.setTag(-12 + "_" + position);
		holder.activateButton.setTag("03_" + position );

		holder.virBlockButton.setTag(10+"_"+position);
		holder.virCancelButton.setTag(8+"_"+position);
		holder.viewDetailsButton.setTag(-11+"_"+position);

		holder.virBlockButton.setOnClickListener(this);
		holder.virCancelButton.setOnClickListener(this);
		holder.viewDetailsButton.setOnClickListener(this);

		// The text comes from the card's description, but its colour and the icon come from the
		// status branch below.
		holder.statusLabel.setText(itemData.getStatusDescription().toUpperCase());

		//reset all buttons
		resetButtons(holder);

		// With tokenization the details area drops from weight 70 to 52 and each action layout
		// from 30 to 24, making room for the wallets row at weight 24; without it the wallets row
		// gets weight 0 and is hidden. The main detail height also switches between the _130sdp
		// and _100sdp dimensions.
		if(itemData.isAllowTokenization())
		{
			LinearLayout.LayoutParams detailParam = (LinearLayout.LayoutParams)holder.detailLayout.getLayoutParams();
			detailParam.weight = 52;
			holder.detailLayout.setLayoutParams(detailParam);

			LinearLayout.LayoutParams actionVirParam = (LinearLayout.LayoutParams)holder.virtualActionLayout.getLayoutParams();
			actionVirParam.weight = 24;
			holder.virtualActionLayout.setLayoutParams(actionVirParam);

			LinearLayout.LayoutParams actionCardParam = (LinearLayout.LayoutParams)holder.cardActionLayout.getLayoutParams();
			actionCardParam.weight = 24;
			holder.cardActionLayout.setLayoutParams(actionCardParam);

			LinearLayout.LayoutParams activateCardParam = (LinearLayout.LayoutParams)holder.activateLayout.getLayoutParams();
			activateCardParam.weight = 24;
			holder.activateLayout.setLayoutParams(activateCardParam);
			
			LinearLayout.LayoutParams walletParam = (LinearLayout.LayoutParams)holder.walletsLayout.getLayoutParams();
			walletParam.weight = 24;
			holder.walletsLayout.setLayoutParams(walletParam);
			holder.walletsLayout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams mainDetailParam = (RelativeLayout.LayoutParams)holder.mainDetailLayout.getLayoutParams();
			// The dimension is read in pixels, cut to an int, then passed through
			// AppUtils.dimenToPixels before it becomes the height.
			mainDetailParam.height = AppUtils.dimenToPixels(context.getResources(), (int) context.getResources().getDimension(R.dimen._130sdp));
		}
		else
		{
			LinearLayout.LayoutParams detailParam = (LinearLayout.LayoutParams)holder.detailLayout.getLayoutParams();
			detailParam.weight = 70;
			holder.detailLayout.setLayoutParams(detailParam);

			LinearLayout.LayoutParams actionVirParam = (LinearLayout.LayoutParams)holder.virtualActionLayout.getLayoutParams();
			actionVirParam.weight = 30;
			holder.virtualActionLayout.setLayoutParams(actionVirParam);

			LinearLayout.LayoutParams actionCardParam = (LinearLayout.LayoutParams)holder.cardActionLayout.getLayoutParams();
			actionCardParam.weight = 30;
			holder.cardActionLayout.setLayoutParams(actionCardParam);

			LinearLayout.LayoutParams activateCardParam = (LinearLayout.LayoutParams)holder.activateLayout.getLayoutParams();
			activateCardParam.weight = 30;
			holder.activateLayout.setLayoutParams(activateCardParam);

			LinearLayout.LayoutParams walletParam = (LinearLayout.LayoutParams)holder.walletsLayout.getLayoutParams();
			walletParam.weight = 0;
			holder.walletsLayout.setLayoutParams(walletParam);
			holder.walletsLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams mainDetailParam = (RelativeLayout.LayoutParams)holder.mainDetailLayout.getLayoutParams();
			mainDetailParam.height = AppUtils.dimenToPixels(context.getResources(), (int) context.getResources().getDimension(R.dimen._100sdp));
		}


		//update details when card status changed.
		if (status.equalsIgnoreCase("01")) {

			// For status "01" the buttons stay as resetButtons left them; only the icon and the
			// label colour change.
			holder.statusImage.setImageResource(R.drawable.ic_card_active);
			holder.statusLabel.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));

		} else if (status.equalsIgnoreCase("10")) {
			// For status "10" both block buttons get the unblock text and action 1 in their tag,
			// so row 2 carries "1_2" and a tap sends 1 instead of 10; the other status actions are
			// greyed and disabled, while viewDetailsButton stays enabled.
			holder.statusImage.setImageResource(R.drawable.ic_card_block);
			holder.blockButton.setTag( 1+"_" + position );
			holder.blockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_UNBLOCK));
			holder.blockButton.setEnabled(true);
			holder.retrievePinButton.setEnabled(false);
			holder.stolenButton.setEnabled(false);
			holder.lostButton.setEnabled(false);
			holder.retrievePinButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.stolenButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.lostButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.statusLabel.setTextColor(Color.RED);
			holder.virBlockButton.setTag( 1+"_" + position );
			holder.virBlockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_UNBLOCK));
			holder.virBlockButton.setEnabled(true);
			holder.virCancelButton.setEnabled(false);
			holder.virCancelButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));

		}
		else if (status.equalsIgnoreCase("03")) {

			//only activation is offered for this card status.
			holder.cardActionLayout.setVisibility(View.GONE);
			// Hiding these layouts overrides the visibility set earlier from the account type and
			// tokenization flag, leaving the activate layout, whose "03" tag makes onClick call
			// openCardActions.
			holder.virtualActionLayout.setVisibility(View.GONE);
			holder.walletsLayout.setVisibility(View.GONE);
			holder.activateLayout.setVisibility(View.VISIBLE);

			holder.statusImage.setImageResource(R.drawable.ic_card_block);
			holder.statusLabel.setTextColor(Color.RED);
			holder.blockButton.setEnabled(false);
			holder.blockButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.virBlockButton.setEnabled(false);
			holder.virBlockButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));

		}
		else {

			// Any other status code disables and greys every button except activate, which
			// resetButtons left enabled and whose layout visibility still comes from the account
			// type.
			holder.statusImage.setImageResource(R.drawable.ic_card_block);
			holder.retrievePinButton.setEnabled(false);
			holder.blockButton.setEnabled(false);
			holder.stolenButton.setEnabled(false);
			holder.lostButton.setEnabled(false);
			holder.retrievePinButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.blockButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.stolenButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.lostButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.statusLabel.setTextColor(Color.RED);
			holder.virBlockButton.setEnabled(false);
			holder.virCancelButton.setEnabled(false);
			holder.viewDetailsButton.setEnabled(false);
			holder.virBlockButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.virCancelButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			holder.viewDetailsButton.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
		}

		return convertView;
	}

	/**
	 * Restores what the status branch may have changed on a recycled row: all eight buttons
	 * enabled, link colour on each, and the block text on both block buttons. Tags are left alone
	 * because getView rewrites them just before calling this.
	 */
	private void resetButtons(CardViewHolder holder)
	{
		holder.lostButton.setEnabled(true);
		holder.blockButton.setEnabled(true);
		holder.stolenButton.setEnabled(true);
		holder.retrievePinButton.setEnabled(true);
		holder.virBlockButton.setEnabled(true);
		holder.virCancelButton.setEnabled(true);
		holder.viewDetailsButton.setEnabled(true);
		holder.activateButton.setEnabled(true);

		holder.blockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.retrievePinButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.blockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.stolenButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.lostButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.virBlockButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.virCancelButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.viewDetailsButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		holder.activateButton.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));

		holder.virBlockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK));
		holder.blockButton.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK));
	}

	/**
	 * Builds the request from the card id and the tag's action code and starts CardActionTask;
	 * when getBankingRequests returns null nothing is sent and no progress appears, because the
	 * task's constructor is what shows progress.
	 */
	private void sendAction(CardInfo selectedCard, String action) {
		try {

			BankingRequests service = this.host.getApp().getBankingRequests(true);

			if (service != null) {

				CardStatusChangeInfo changeInfo = new CardStatusChangeInfo();
				changeInfo.setCardId(selectedCard.getCardId());
				changeInfo.setNewCardStatus(action);
				new CardActionTask(service).execute(changeInfo);

			}

		} catch (ServiceException ex) {
			// The error text is shown directly; there is no progress to hide because the task was
			// never created.
			AppUtils.showMessage(context, ex.getMessage());
		} catch (SessionException e) {

			this.host.getApp().onSessionExpired();
		}
	}

	/**
	 * Dispatches on the code before the underscore: status codes go through a yes/no dialog to
	 * sendAction, -11 opens the password dialog, -12 opens card settings and 03 opens card
	 * actions, each on the host as a CardListFragment. Tags without an underscore and unknown
	 * codes do nothing. For example tag "5_4" picks items.get(4) and, after Yes, sends status 5.
	 */
	@Override
	public void onClick(View v) {

		// tags have the form "<action>_<position>"
		String tag = v.getTag().toString();
		if (tag.contains("_")) {
			String finalClick = tag.split("_")[0];
			// A non-numeric position would throw NumberFormatException; every tag set in getView
			// ends in a row position.
			int finalIndex = Integer.parseInt(v.getTag().toString().split("_")[1]);

			if(finalClick.equals("10") || finalClick.equals("1") || finalClick.equals("8") || finalClick.equals("6") || finalClick.equals("5")) {
				if(finalIndex >= 0) {
					// Final locals let the dialog listener capture them; the card is fetched at
					// tap time, so the dialog always sends the card that was tapped.
					final String action = finalClick;
					final CardInfo card = (CardInfo)this.items.get(finalIndex);
					AppUtils.showDialogWithTwoButtons(context, "", ResourceHelper.getString(context.getResources(),
							R.string.MYCARD_WARN_ARE_YOU_SURE),
							ResourceHelper.getString(context.getResources(), R.string.QUICK_BAL_BTN_YES),
							ResourceHelper.getString(context.getResources(), R.string.QUICK_BAL_BTN_NO), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									sendAction(card, action);
								}
							}, new DialogInterface.OnClickListener() {
								// No sends nothing.
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
				}
			}else if(finalClick.equals("-11")) {
				if(finalIndex >= 0) {
					CardInfo card = (CardInfo)this.items.get(finalIndex);
					((CardListFragment) host).showPasswordDialog(card);
				}
			}else if(finalClick.equals("-12")) {
				if(finalIndex >= 0) {
					CardInfo card = (CardInfo) this.items.get(finalIndex);
					((CardListFragment) host).openCardSettings(card);
				}
			}else if(finalClick.equals("03")) {
				// The code is compared as the two-character text "03", so the activate tag must
				// keep its leading zero.
				if( finalIndex >= 0) {
					CardInfo card = (CardInfo) this.items.get(finalIndex);
					((CardListFragment) host).openCardActions(card);
				}
			}
		}
	}
}
