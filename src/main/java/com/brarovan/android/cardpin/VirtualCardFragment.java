/*
 * Shows the details of one virtual card and lets the user go back. The caller must hand over the
 * card through setCard before the view is built, because setupView reads every label's text from
 * that card and would fail on a null one. onCreateView inflates the layout. setupView then styles
 * and fills each label and wires the back button, and onClick closes the fragment through the app
 * object.
 */
package com.brarovan.android.cardpin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class VirtualCardFragment extends BaseAccountFragment implements
		View.OnClickListener {

	Context context = null;
	View view = null;

	Button backButton = null;
	TextView titleLabel = null;

	TextView nameLabel = null;
	TextView cvv2Label = null;
	TextView statusLabel = null;
	TextView numberLabel = null;
	TextView validFromLabel = null;
	TextView validToLabel = null;

	/**
	 * Card whose details are displayed; it stays null until setCard is called.
	 */
	CardInfo card = null;

	public VirtualCardFragment() {
	}

	// Splits the digits into groups of four separated by spaces
	private String formatCardNumber(String cardNumber) {
		// After stripping spaces and dashes, the extra i++ skips past the space just inserted
		// before stepping four more. For "1234-5678-9012-3456" the 16 digits get spaces at 4, 9
		// and 14, giving "1234 5678 9012 3456". The loop only runs while i is below the growing
		// length, so no trailing space is added. Empty input returns empty, and null input throws.
		cardNumber = cardNumber.replace(" ", "").replace("-", "");
		int formatting = 4;
		StringBuilder cardNumberFormatBuilder = new StringBuilder(cardNumber);
		for (int i = formatting; i < cardNumberFormatBuilder.length(); i += formatting) {
			cardNumberFormatBuilder.insert(i, " ");
			i++;
		}
		return cardNumberFormatBuilder.toString();
	}

	@Override
	protected void setupView(View rootView, Bundle savedInstanceState) {
		nameLabel = (TextView) rootView.findViewById(R.id.vc_lbl_name);
		nameLabel.setTypeface(AppUtils.getFont(getResources().getAssets(),
				false));
		nameLabel.setText(card.getDisplayName());
		nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.medium_text_size));
		nameLabel.setTextColor(getResources().getColor(
				R.color.APP_LABEL_HEADER_TEXT_COLOR));

		statusLabel = (TextView) rootView.findViewById(R.id.vc_lbl_status);
		statusLabel.setTypeface(AppUtils.getRegularFont(getResources()
				.getAssets()));
		statusLabel.setText(card.getStatusDescription());
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.small_text_size));
		statusLabel.setTextColor(Color.WHITE);
		// Status code "01" is shown in the link color and any other code in red; a null status
		// would throw here.
		if (card.getCardStatus().equalsIgnoreCase("01")) {
			statusLabel.setTextColor(getResources().getColor(
					R.color.APPLICATION_LINK_COLOR));
		} else {
			statusLabel.setTextColor(Color.RED);
		}

		numberLabel = (TextView) rootView.findViewById(R.id.vc_lbl_number);
		numberLabel.setTypeface(AppUtils.getFont(getResources().getAssets(),
				false));
		// The card number is regrouped by formatCardNumber before display, whatever separators it
		// arrived with.
		numberLabel.setText(formatCardNumber(card.getVirtualCardNumber()));
		numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.medium_text_size));
		numberLabel.setTextColor(getResources().getColor(
				R.color.APP_TEXT_HEIGHLIGHT_COLOR));

		cvv2Label = (TextView) rootView.findViewById(R.id.vc_lbl_cvv2);
		cvv2Label.setTypeface(AppUtils.getFont(getResources().getAssets(),
				false));
		// The CVV2 value is inserted into a resource template rather than shown bare.
		cvv2Label.setText(ResourceHelper.getFormattedString(getResources(),
				R.string.MYCARD_LBL_CVV2_VALUE, card.getCvv2()));
		cvv2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.medium_text_size));
		cvv2Label.setTextColor(getResources().getColor(
				R.color.APP_TEXT_HEIGHLIGHT_COLOR));

		validFromLabel = (TextView) rootView
				.findViewById(R.id.vc_lbl_valid_from);
		validFromLabel.setTypeface(AppUtils.getFont(getResources().getAssets(),
				false));
		// Issue and expiry dates are shown as month and year only, each inserted into its own
		// resource template.
		validFromLabel.setText(ResourceHelper.getFormattedString(
				getResources(), R.string.MYCARD_LBL_VALID_FROM,
				AppUtils.formatDate(card.getCardIssueDate(), "MM/yyyy")));
		validFromLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.small_text_size));
		validFromLabel.setTextColor(getResources().getColor(
				R.color.APP_TABLE_CELL_TEXT_COLOR));

		validToLabel = (TextView) rootView.findViewById(R.id.vc_lbl_valid_to);
		validToLabel.setTypeface(AppUtils.getFont(getResources().getAssets(),
				false));
		validToLabel.setText(ResourceHelper.getFormattedString(getResources(),
				R.string.MYCARD_LBL_VALID_TO,
				AppUtils.formatDate(card.getExpiryDate(), "MM/yyyy")));
		validToLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.small_text_size));
		validToLabel.setTextColor(getResources().getColor(
				R.color.APP_TABLE_CELL_TEXT_COLOR));

		// The title combines the main or additional role text with the virtual text through the
		// title template, and is upper-cased when set.
		String cardRole = "";
		if (card.isMainCard()) {
			cardRole = ResourceHelper.getString(getResources(),
					R.string.MYCARD_LBL_MAIN);
		} else {
			cardRole = ResourceHelper.getString(getResources(),
					R.string.MYCARD_LBL_ADDITIONAL);
		}
		String title = ResourceHelper.getFormattedString(getResources(),
				R.string.MYCARD_LBL_CARD_TITLE, cardRole,
				ResourceHelper.getString(getResources(),
						R.string.MYCARD_LBL_VIRTUAL));

		titleLabel = (TextView) rootView.findViewById(R.id.vc_lbl_title);
		titleLabel.setTypeface(AppUtils.getFont(getResources().getAssets(),
				true));
		titleLabel.setText(title.toUpperCase());
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.medium_text_size));
		titleLabel.setTextColor(getResources().getColor(
				R.color.APP_LABEL_HEADER_TEXT_COLOR));

		backButton = (Button) rootView.findViewById(R.id.vc_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(),
				R.string.MYCARD_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.medium_text_size));
		backButton.setOnClickListener(this);
	}

	public void setCard(CardInfo card) {
		this.card = card;
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other view is ignored.
		if (v.equals(backButton)) {
			getApp().closeFragment(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This needs a non-null container, since its context is read here. The view is inflated
		// without attaching, which leaves that to the fragment framework.
		context = container.getContext();
		view = inflater.inflate(R.layout.fragment_virtual_card_view, container,
				false);
		return view;
	}
}
