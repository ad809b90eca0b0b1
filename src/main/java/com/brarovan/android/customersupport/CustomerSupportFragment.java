/*
 * Builds a customer support screen at runtime from app settings and handles taps on its phone and
 * email rows. setupView finds the details container and calls populateDetails. populateDetails
 * clears that container and appends, in order, an empty top strip, an optional service-hours
 * block, an address block that is always present, an optional phone block with a disclaimer note,
 * and an optional email block; each block ends with a dark bottom-corner strip. An optional block
 * appears only when its setting is non-null and non-empty. Rows that respond to taps carry a
 * string tag and this fragment as click listener, and onClick uses the tag to open the contact
 * form or offer to dial.
 */
package com.brarovan.android.customersupport;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.HelpSetting;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.contactus.ContactUsFragment;
import com.brarovan.smartcash.R;

public class CustomerSupportFragment extends BaseAccountFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView from the container, so inflating without a parent container would throw
	 * there.
	 */
	Context context = null;
	View rootView = null;

	/**
	 * Both are looked up in setupView; populateDetails writes every row into detailsLayout.
	 */
	ScrollView scrollView = null;
	LinearLayout detailsLayout = null;

	/**
	 * Nothing is fetched here; every value shown is read from app settings while populateDetails
	 * builds the views.
	 */
	@Override
	protected void loadData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_customer_support,
				container, false);
		return rootView;
	}

	@Override
	protected void setupView(View view, Bundle savedInstanceState) {

		scrollView = (ScrollView) view.findViewById(R.id.cs_scr_Details);
		detailsLayout = (LinearLayout) view.findViewById(R.id.cs_lnr_Details);

		// Must run after detailsLayout is assigned, since populateDetails writes into that field.
		populateDetails(view);

	}

	private void populateDetails(View view) {
		
		// Clearing first keeps a second call from appending a duplicate set of blocks.
		detailsLayout.removeAllViews();

		// getDimension returns pixels as a float and the cast truncates, e.g. 7.9 becomes 7; this
		// value becomes all four margins of every block.
		int padding = (int) getResources().getDimension(R.dimen._3sdp);

		// Layout parameters
		LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This single labelParam instance is passed to every addView on detailsLayout, so changing
		// it changes the margins of all blocks.
		labelParam.setMargins(padding, padding, padding, padding);

		LinearLayout.LayoutParams subTitlesParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams subLabelParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The right margin keeps a label apart from a value placed in the same horizontal row, as
		// in the phone and email rows; the hours and address blocks put label and value in
		// separate rows instead.
		subTitlesParam.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

		// Nothing is ever added to this layout; it only contributes the top strip with labelParam
		// margins.
		LinearLayout lnrContainerTopHeader = new LinearLayout(getContext());
		lnrContainerTopHeader.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(lnrContainerTopHeader, labelParam);

		// The hours block is built only when this setting is non-null and non-empty; the address
		// block below has no such check.
		String servicetime = getApp().getSettingValue(
				HelpSetting.CustomerServiceTime.getCode());

		
		///////////////////////////// Customer Service Time
		
		if (servicetime != null && !servicetime.isEmpty()) {
			
			// Label Holder Layout
			LinearLayout lnrTitle = new LinearLayout(getContext());
			lnrTitle.setOrientation(LinearLayout.HORIZONTAL);

			// Time
			TextView lblSendCodeTo = new TextView(getContext());
			// Passing true gives the header font used for labels; the value texts pass false.
			lblSendCodeTo.setTypeface(AppUtils.getFont(getApp().getAssets(),
					true));
			lblSendCodeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.medium_text_size));
			lblSendCodeTo.setTextColor(getResources().getColor(
					R.color.APP_LABEL_HEADER_TEXT_COLOR));
			lblSendCodeTo.setText(ResourceHelper.getString(getResources(),
					R.string.CS_LBL_HOURS));

			lnrTitle.addView(lblSendCodeTo, subTitlesParam);

			detailsLayout.addView(lnrTitle, labelParam);

			// Value holding layout
			LinearLayout lnrCode = new LinearLayout(getContext());
			lnrCode.setOrientation(LinearLayout.HORIZONTAL);

			TextView lblSendCodeToValue = new TextView(getContext());
			lblSendCodeToValue.setTypeface(AppUtils.getFont(getApp()
					.getAssets(), false));
			lblSendCodeToValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources()
							.getInteger(R.integer.lable_text_size));
			lblSendCodeToValue.setTextColor(getResources().getColor(
					R.color.APP_LABEL_TEXT_COLOR));

			// The raw setting string is shown without any formatting.
			lblSendCodeToValue.setText(servicetime);

			lnrCode.addView(lblSendCodeToValue, subLabelParam);
			detailsLayout.addView(lnrCode, labelParam);
			
			// This strip with the bottom_corner_dark_colored background closes the block; every
			// block ends with one.
			LinearLayout lnrContainerBottomHeader = new LinearLayout(getContext());
			lnrContainerBottomHeader.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
			lnrContainerBottomHeader.setOrientation(LinearLayout.HORIZONTAL);
			detailsLayout.addView(lnrContainerBottomHeader, labelParam);

		}

		
		///////////////////////////// Address Holder

		// Label Holder Layout
		LinearLayout lnrTitle = new LinearLayout(getContext());
		lnrTitle.setOrientation(LinearLayout.HORIZONTAL);

		// Address
		TextView lblSendCodeTo = new TextView(getContext());
		lblSendCodeTo
				.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		lblSendCodeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.medium_text_size));
		lblSendCodeTo.setTextColor(getResources().getColor(
				R.color.APP_LABEL_HEADER_TEXT_COLOR));
		lblSendCodeTo.setText(ResourceHelper.getString(getResources(),
				R.string.CS_LBL_ADDRESS));

		lnrTitle.addView(lblSendCodeTo, subTitlesParam);

		detailsLayout.addView(lnrTitle, labelParam);

		// Value holding layout
		LinearLayout lnrCode = new LinearLayout(getContext());
		lnrCode.setOrientation(LinearLayout.HORIZONTAL);

		TextView lblSendCodeToValue = new TextView(getContext());
		lblSendCodeToValue.setTypeface(AppUtils.getFont(getApp()
				.getAssets(), false));
		lblSendCodeToValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources()
						.getInteger(R.integer.lable_text_size));
		lblSendCodeToValue.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));

		// The address text comes from a string resource formatted with the product code from
		// ApiConfig, not from a setting.
		lblSendCodeToValue.setText(ResourceHelper.getFormattedString(getResources(),
				R.string.CS_MAIN_ADDRESS, ApiConfig.getProductCode()));

		lnrCode.addView(lblSendCodeToValue, subLabelParam);
		detailsLayout.addView(lnrCode, labelParam);
		
		LinearLayout lnrContainerBottomHeader = new LinearLayout(getContext());
		lnrContainerBottomHeader.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		lnrContainerBottomHeader.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(lnrContainerBottomHeader, labelParam);

		String phoneNumber = getApp().getSettingValue(
				HelpSetting.CustomerServicePhone.getCode());

		//////////////////////////// Phone
		
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
		
			// Label Holder Layout
			LinearLayout lnrTitlePhone = new LinearLayout(getContext());
			lnrTitlePhone.setOrientation(LinearLayout.HORIZONTAL);

			// Phone label
			TextView lblSendCodeTo1 = new TextView(getContext());
			lblSendCodeTo1.setTypeface(AppUtils.getFont(getApp().getAssets(),
					true));
			lblSendCodeTo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.medium_text_size));
			lblSendCodeTo1.setTextColor(getResources().getColor(
					R.color.APP_LABEL_HEADER_TEXT_COLOR));
			lblSendCodeTo1.setText(ResourceHelper.getString(getResources(),
					R.string.CS_LBL_PHONE));
			lnrTitlePhone.addView(lblSendCodeTo1, subTitlesParam);

			// Phone value label
			TextView lblPhoneNo = new TextView(getContext());
			lblPhoneNo.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
			lblPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.lable_text_size));
			lblPhoneNo.setTextColor(getResources().getColor(
					R.color.APP_LABEL_TEXT_COLOR));
			// Vertical centering lines the number up with the trailing phone icon.
			lblPhoneNo.setGravity(Gravity.CENTER_VERTICAL);
			lblPhoneNo.setText(phoneNumber);

			// SRC_IN keeps the icon's shape and replaces its colours with the highlight colour.
			Drawable drawablePhone = getContext().getResources().getDrawable(
					R.drawable.ic_txt_phone);
			drawablePhone.setColorFilter(getResources().getColor(
					R.color.APP_TEXT_HEIGHLIGHT_COLOR), PorterDuff.Mode.SRC_IN);
			// setCompoundDrawables uses the bounds exactly as given, so they must be set first; 45
			// is in raw pixels, so the icon's size in dp changes with screen density.
			drawablePhone.setBounds(0, 0, 45, 45);
			lblPhoneNo.setCompoundDrawables(null, null, drawablePhone, null);

			lnrTitlePhone.addView(lblPhoneNo, subLabelParam);
			// The tag and listener go on the whole row, so a tap on either the label or the number
			// reaches onClick.
			lnrTitlePhone.setTag("PHONE_NUMBER");
			lnrTitlePhone.setOnClickListener(this);
			lnrTitlePhone.setGravity(Gravity.CENTER_VERTICAL);
			detailsLayout.addView(lnrTitlePhone, labelParam);

			// Note
			LinearLayout lnrNote = new LinearLayout(getContext());
			lnrNote.setOrientation(LinearLayout.HORIZONTAL);
			// The disclaimer note is added whenever the phone block is, even if this setting is
			// empty.
			String phoneMessage = getApp().getSettingValue(
					HelpSetting.CallDisclaimer.getCode());

			TextView lblNote = new TextView(getContext());
			lblNote.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
			lblNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.bottom_note_text_size));
			lblNote.setTextColor(getResources().getColor(
					R.color.APP_LABEL_TEXT_COLOR));

			lblNote.setText(phoneMessage);

			lnrNote.addView(lblNote, subLabelParam);
			detailsLayout.addView(lnrNote, labelParam);
			
			LinearLayout lnrContainerBottomHeaderPhone = new LinearLayout(getContext());
			lnrContainerBottomHeaderPhone.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
			lnrContainerBottomHeaderPhone.setOrientation(LinearLayout.HORIZONTAL);
			detailsLayout.addView(lnrContainerBottomHeaderPhone, labelParam);
		}

		
		//////////////////////////// Email
		
		String email = getApp()
				.getSettingValue(HelpSetting.CustomerServiceEmail.getCode());

		if (email != null && !email.isEmpty()) {

			// Label Holder Layout
			LinearLayout lnrTitleEmail = new LinearLayout(getContext());
			lnrTitleEmail.setOrientation(LinearLayout.HORIZONTAL);

			// Email label
			TextView lblSendCodeTo4 = new TextView(getContext());
			lblSendCodeTo4.setTypeface(AppUtils.getFont(getApp().getAssets(),
					true));
			lblSendCodeTo4.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.medium_text_size));
			lblSendCodeTo4.setTextColor(getResources().getColor(
					R.color.APP_LABEL_HEADER_TEXT_COLOR));
			lblSendCodeTo4.setText(ResourceHelper.getString(getResources(),
					R.string.CS_LBL_EMAIL));
			lnrTitleEmail.addView(lblSendCodeTo4, subTitlesParam);

			// Email value label
			TextView lblEmail = new TextView(getContext());
			lblEmail.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
			lblEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.lable_text_size));
			lblEmail.setTextColor(getResources().getColor(
					R.color.APP_LABEL_TEXT_COLOR));
			lblEmail.setGravity(Gravity.CENTER_VERTICAL);
			lblEmail.setText(email);

			Drawable drawableEmail = getContext().getResources().getDrawable(
					R.drawable.ic_txt_email);
			drawableEmail.setColorFilter(getResources().getColor(
					R.color.APP_TEXT_HEIGHLIGHT_COLOR), PorterDuff.Mode.SRC_IN);

			drawableEmail.setBounds(0, 0, 45, 45);
			lblEmail.setCompoundDrawables(null, null, drawableEmail, null);

			lnrTitleEmail.addView(lblEmail, subLabelParam);
			// The email row gets a tag and click listener only when email contact is enabled;
			// otherwise it is display-only.
			if(getApp().isEmailContactEnabled()){
			lnrTitleEmail.setTag("EMAIL");
			lnrTitleEmail.setOnClickListener(this);
			}
			lnrTitleEmail.setGravity(Gravity.CENTER_VERTICAL);

			detailsLayout.addView(lnrTitleEmail, labelParam);

			LinearLayout lnrContainerBottomHeaderEmail = new LinearLayout(
					getContext());
			lnrContainerBottomHeaderEmail
					.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
			lnrContainerBottomHeaderEmail
					.setOrientation(LinearLayout.HORIZONTAL);
			detailsLayout.addView(lnrContainerBottomHeaderEmail, labelParam);
		}
	}

	@Override
	public void onClick(View view) {
		// Untagged views are ignored; only the phone and email rows built in populateDetails carry
		// tags.
		if (view.getTag() != null) {
			if (view.getTag().equals("EMAIL")) {
				Bundle bundle = new Bundle();

				ContactUsFragment fragment = new ContactUsFragment();

				// getMenuItems is searched first and stops at the first entry with either
				// contact-us screen id; getLeftMenuItems is searched only when that finds nothing.
				boolean isFound = false;

				// Look for the contact us menu entry in the first menu list, then in the second
				for (int i = 0; i < getApp().getMenuItems()
						.size(); i++) {
					MenuState item = getApp()
							.getMenuItems().get(i);

					if (item.getScreenId() == MenuItem2.ContactUs.getId() || item.getScreenId() == MenuItem2.ContactUs_HomePage.getId()) {
						bundle.putInt("MenuID", item.getScreenId());
						bundle.putString("strMenuTitle", item.getTitle());
						isFound = true;
						break;
					}
				}

				if (!isFound) {

					for (int i = 0; i < getApp()
							.getLeftMenuItems().size(); i++) {
						MenuState item = getApp()
								.getLeftMenuItems().get(i);

						if (item.getScreenId() == MenuItem2.ContactUs.getId() || item.getScreenId() == MenuItem2.ContactUs_HomePage.getId()) {
							bundle.putInt("MenuID", item.getScreenId());
							bundle.putString("strMenuTitle", item.getTitle());
							isFound = true;
							break;
						}
					}
				}

				// With no matching menu entry, the ContactUs id and the MENU_CONTACT_US text are
				// used, so the bundle always holds MenuID and strMenuTitle.
				if (!isFound) {
					bundle.putInt("MenuID", MenuItem2.ContactUs.getId());
					bundle.putString("strMenuTitle",
							ResourceHelper.getString(getResources(),
									R.string.MENU_CONTACT_US));
				}

				fragment.setArguments(bundle);
				getApp().showFragment(fragment);
			} else if (view.getTag().equals("PHONE_NUMBER")) {
				// The external-screen flag is set before the permission check, so it is set
				// whether or not a dialog follows.
				getApp().setExternalScreenOpen(true);

				// The warning dialog, and so the dial intent, appears only when READ_PHONE_STATE
				// is granted; otherwise the tap does nothing further.
				if (getApp().getHomeActivity().arePermissionsGranted(getApp().getHomeActivity(),
						Manifest.permission.READ_PHONE_STATE)) {

					String phoneMessage = ResourceHelper.getString(
							getResources(), R.string.COMMON_WARNING_CALL);

					AppUtils.showOkCancelDialog(getApp().getHomeActivity(),
							"", phoneMessage,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The number is read again from settings at tap time
										// rather than taken from the row's text.
										String phoneNo = getApp()
												.getSettingValue(HelpSetting.CustomerServicePhone
														.getCode());
										// ACTION_DIAL opens the dialer with the number filled in;
										// it does not place the call.
										Intent intent = new Intent(
												Intent.ACTION_DIAL, Uri.fromParts(
														"tel", phoneNo, null));
										startActivity(intent);

									} catch (Exception e) {
										// If starting the dialer throws, the number itself is
										// shown in a long toast.
										Toast.makeText(getApp().getHomeActivity(),
												getApp().getSettingValue(HelpSetting.CustomerServicePhone
														.getCode()), Toast.LENGTH_LONG).show();
									}
								}
							}, new DialogInterface.OnClickListener() {

								// Cancel only dismisses the dialog.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				}
			}
		}
	}
}
