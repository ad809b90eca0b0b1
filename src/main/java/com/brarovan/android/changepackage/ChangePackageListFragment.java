/*
 * Lists the packages the selected account can switch to and opens the detail screen for the one
 * tapped. setupView falls back to the app's selected account when none was passed in, then calls
 * onSelectionStarted, which clears the list and starts LoadPackagesTask; onAccountChanged repeats
 * that load. The task's handler shows either the packages through PackageAdapter or a text in
 * emptyLabel. A tap looks up the package at that position in the packages field and hands it, with
 * the account and this screen's arguments, to a new ChangePackageDetailFragment.
 */
package com.brarovan.android.changepackage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.PackageAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ChangePackageListFragment extends BaseAccountFragment {

	Context context = null;
	View view = null;

	TextView helpLabel = null;

	ListView packageList = null;
	TextView emptyLabel = null;

	/**
	 * Backing list for the adapter. Tap positions index into it, so it must stay the list last
	 * given to PackageAdapter.
	 */
	ArrayList<PackageChangeInfo> packages = null;

	public ChangePackageListFragment() {
		packages = new ArrayList<PackageChangeInfo>();
	}

	public void onSelectionStarted() {
		try {

			// Clearing both the list and the adapter means no stale rows can be tapped while a new
			// load is in flight.
			packages = new ArrayList<PackageChangeInfo>();
			if (packageList != null) {
				packageList.setAdapter(null);
			}

			BankingRequests service = getApp().getBankingRequests(true);

			if (service != null) {

				ServiceRequest request = new ServiceRequest();
				request.setCardHolderId(getApp().getCardHolderId());
				// The request carries the card holder, the account number text and the sort code
				// of selectedAccount, which must already be set at this point.
				request.setAccountNumber(selectedAccount.getAccountNumberText(false));
				request.setSortCode(selectedAccount.getSortCode());

				new LoadPackagesTask(service).execute(request);

			}

		} catch (ServiceException ex) {
			AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
		} catch (SessionException ex) {
			getApp().onSessionExpired();
		}
	}

	@Override
	protected void setupView(View rootView, Bundle savedInstanceState) {

		packageList = (ListView) rootView.findViewById(R.id.cp_listPackages);

		emptyLabel = (TextView) rootView.findViewById(R.id.cp_lblNoPackages);
		emptyLabel.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.lable_text_size));

		// The empty text stays hidden until a load result decides between it and the list.
		emptyLabel.setVisibility(View.GONE);

		// An account passed in by the caller is kept; the app's current selection is used only
		// when none was given.
		if (selectedAccount == null) {
			selectedAccount = getApp().getSelectedAccount();
		}

		helpLabel = (TextView) view.findViewById(R.id.txt_help_top);
		helpLabel.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.help_text_size));
		helpLabel.setText(ResourceHelper.getString(getResources(),
				R.string.CHANGEPACKAGE_LBL_PACKAGE_TEXT));

		onSelectionStarted();

		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View selectedView, int pos, long id) {
				PackageChangeInfo info = null;
				// pos indexes packages directly, matching the order handed to PackageAdapter.
				info = packages.get(pos);

				ChangePackageDetailFragment packageDetail = new ChangePackageDetailFragment();
				// The detail screen gets this screen's arguments, the same account and the tapped
				// package before it is shown, which setupView there depends on.
				packageDetail.setArguments(buildArguments());
				packageDetail.setSelectedAccount(selectedAccount);
				packageDetail.setPackage(info);
				getApp().showFragment(packageDetail);
			}

		});

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onAccountChanged() {
		onSelectionStarted();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		view = inflater.inflate(R.layout.fragment_change_package_list,
				container, false);
		return view;
	}

	private class LoadPackagesTask extends
			AsyncTask<ServiceRequest, ApiResult, Object> {

		BankingRequests service = null;

		/**
		 * Progress is shown when the task is created and hidden at the end of handlePackages on
		 * every outcome, including a null result.
		 */
		public LoadPackagesTask(BankingRequests service) {
			getApp().showProgress(getApp().getHomeActivity());
			this.service = service;
		}

		protected ApiResult requestPackages(ServiceRequest... params) {
			ApiResult result = null;
			try {
				// A JSONException is handed to the app and leaves the result null.
				result = this.service.getPackages(params[0]);
			} catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}

		protected void publishPackagesProgress(ApiResult... progress) {

		}

		protected void handlePackages(ApiResult result) {
			if (result != null && result.isSuccess()) {

				// A non-empty code on a successful result replaces the list and becomes the text
				// of emptyLabel.
				if (result.getCode() != null && !result.getCode().isEmpty()) {
					if (result.getCode() != null
							&& !result.getCode().isEmpty()) {
						packageList.setVisibility(View.GONE);
						emptyLabel.setVisibility(View.VISIBLE);
						emptyLabel.setText(result.getCode());
					}
				} else {
					// Null items keep the empty list set in onSelectionStarted, so the result
					// falls through to the no-package message.
					if (result.getItems() != null) {
						packages = result.getItems();
					}

					if (packages != null && packages.size() > 0) {
						packageList.setVisibility(View.VISIBLE);
						emptyLabel.setVisibility(View.GONE);
						PackageAdapter adapter = new PackageAdapter(
								getActivity(), packages);
						packageList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						packageList.setVisibility(View.GONE);
						emptyLabel.setVisibility(View.VISIBLE);
						emptyLabel
								.setText(ResourceHelper
										.getString(
												getResources(),
												R.string.CHANGEPACKAGE_ERR_NO_PACKAGE_AVAILABLE));
					}
				}

			} else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
				// Only a failure whose message matches the session-ended code, as text, ends the
				// session; a null result or any other failure leaves the cleared list as it is.
				getApp().onSessionExpired();
			}

			getApp().hideProgress();

		}

		@Override
		protected Object doInBackground(ServiceRequest... params) {
			return this.requestPackages(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is passed on unchecked, because handlePackages handles null itself.
			this.handlePackages((ApiResult) result);
		}

		@Override
		protected void onProgressUpdate(ApiResult... progress) {
			this.publishPackagesProgress(progress);
		}
	}

}
