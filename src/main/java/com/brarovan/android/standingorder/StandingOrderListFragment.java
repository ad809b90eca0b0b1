/*
 * Shows the standing orders of the selected account in a list, with an empty-state label when
 * there are none, and lets the user add, edit, enable or disable, and delete them. Each server
 * call builds a StandingOrderReference from the card holder id and the selected account's number
 * and sort code. It then runs an AsyncTask whose constructor shows the progress indicator and
 * whose onPostExecute handles the result on the UI thread. A successful toggle or delete calls
 * onSelectionStarted to reload the list, so the indicator stays up until LoadTask hides it. Toggle
 * and delete are reached through OK/Cancel confirmation dialogs, and each list adapter is given
 * this fragment and the selected account.
 */
package com.brarovan.android.standingorder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrderReference;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.StandingOrderAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class StandingOrderListFragment extends BaseAccountFragment implements View.OnClickListener {
	Context context = null;
	View rootView = null;
	ListView listView = null;
	TextView emptyLabel = null;

	/**
	 * Raw list that backs the adapter. onSelectionStarted resets it to empty before each load, and
	 * LoadTask replaces it only when the load succeeds with items, so a failed load leaves it
	 * empty.
	 */
	ArrayList standingOrders = null;

	Button addButton = null;

	/**
	 * Starting with an empty list keeps the size check in LoadTask.handleResult from hitting null
	 * before any load has finished.
	 */
	public StandingOrderListFragment(){
		super();
		standingOrders = new ArrayList();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void setupView(View savedInstanceState, Bundle savedinstance) {
		// The View parameter is searched for the list, the empty label and the add button.
		listView = (ListView) savedInstanceState.findViewById(R.id.so_lstSO);

		emptyLabel = (TextView) savedInstanceState.findViewById(R.id.so_lblNoSO);
		emptyLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		emptyLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_NO_SO_AVAILABLE));
		emptyLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// The label stays hidden until a load finishes with no items.
		emptyLabel.setVisibility(View.GONE);



		// Falls back to the app's selected account only when none was set beforehand; every
		// request below reads its account number and sort code.
		if(selectedAccount == null)
			selectedAccount = getApp().getSelectedAccount();

		addButton = (Button) savedInstanceState.findViewById((R.id.so_btnNewSO));
		addButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		addButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_SETUP_NEW_SO));
		addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		addButton.setOnClickListener(this);

		// Starts the first load once the views are bound, because LoadTask.handleResult changes
		// listView and emptyLabel.
		this.onSelectionStarted();
	}

	/**
	 * Fetches the list for the single reference passed to execute; only params[0] is read.
	 */
	private class LoadTask extends AsyncTask<StandingOrderReference, ApiResult, ApiResult>{
		BankingRequests client = null;
		public LoadTask(BankingRequests client){
			// Runs on the thread that creates the task, so the indicator appears before execute;
			// handleResult hides it on every path.
			getApp().showProgress(getApp().getHomeActivity());
			this.client = client;
		}

		@Override
		protected ApiResult doInBackground(StandingOrderReference... params){
			return runRequest(params);
		}

		protected void onProgressUpdate(ApiResult... progress){
			onProgress(progress);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleResult(result);
		}

		protected ApiResult runRequest(StandingOrderReference... params){
			ApiResult result = null;

			try{
				// A JSONException is passed to the app handler and the task returns null, which
				// handleResult treats as an empty result.
				result = this.client.getStandingOrders(params[0]);
			}catch(JSONException e){
				getApp().handleException(e);
			}

			return result;
		}

		/**
		 * A success with items replaces the list, and a success with a code changes nothing. A
		 * failure whose message equals the session-ended code ends the session. Visibility is then
		 * decided from whatever the list holds, which is empty after any failure.
		 */
		protected void handleResult(ApiResult result){
			if(result != null && result.isSuccess()){
				if(result.getItems() != null){
					standingOrders = result.getItems();
				}else if(result.getCode() != null){
					if(!result.getCode().isEmpty()){

					}
				}
			}else if(result != null){
				// The code is concatenated with an empty string so it can be compared as text with
				// the result message.
				if((BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
					getApp().onSessionExpired();
				}
			}

			if(standingOrders != null && standingOrders.size() > 0){
				emptyLabel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// A new adapter is built on each load and bound to the freshly loaded list.
				StandingOrderAdapter adapter = new StandingOrderAdapter(getActivity(), standingOrders, StandingOrderListFragment.this, selectedAccount);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				emptyLabel.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			getApp().hideProgress();
		}

		protected void onProgress(ApiResult... result){

		}
	}

	private class ToggleStatusTask extends AsyncTask<StandingOrderReference, ApiResult, ApiResult>{
		BankingRequests client = null;
		public ToggleStatusTask(BankingRequests client){
			getApp().showProgress(getApp().getHomeActivity());
			this.client = client;
		}

		@Override
		protected ApiResult doInBackground(StandingOrderReference... params){
			return runRequest(params);
		}

		protected void onProgressUpdate(ApiResult... progress){
			onProgress(progress);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleResult(result);
		}

		protected ApiResult runRequest(StandingOrderReference... params){
			ApiResult result = null;

			try{
				result = this.client.toggleStandingOrder(params[0]);
			}catch(JSONException e){
				getApp().handleException(e);
			}

			return result;
		}

		/**
		 * A result counts as success only when it succeeds and has no code. A non-empty code is
		 * shown as a message, and the list is not reloaded.
		 */
		protected void handleResult(ApiResult result){
			boolean success = false;

			if(result != null && result.isSuccess()){
				if(result.getCode() == null || result.getCode().isEmpty()){
					success = true;
					// The reload creates a LoadTask, which shows the indicator again and hides it
					// in its own handleResult.
					StandingOrderListFragment.this.onSelectionStarted();
				}else if(result.getCode() != null){
					if(!result.getCode().isEmpty()){
						AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
					}
				}
			}else if(result != null){
				if((BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
					getApp().onSessionExpired();
				}
			}

			// on success the reload task hides the progress itself
			if(success == false){
				getApp().hideProgress();
			}
		}

		protected void onProgress(ApiResult... result){

		}
	}

	/**
	 * Sends the opposite of the current state; for example, an active order is sent with enabled
	 * set to false.
	 */
	public void toggleStatus(StandingOrder standingOrder){
		try{
			// If no client is returned, nothing is sent and no indicator is shown. A
			// ServiceException is shown as a message, and a SessionException ends the session.
			BankingRequests client = getApp().getBankingRequests(true);
			if(client != null){
				StandingOrderReference item = new StandingOrderReference();
				item.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				item.setAccountNumber(selectedAccount.getAccountNumberText(false));
				item.setStandingOrderReferenceId(standingOrder.getStandingOrderReferenceId());
				item.setEnabled(!standingOrder.isStandingOrderActive());
				item.setSortCode(selectedAccount.getSortCode());

				new ToggleStatusTask(client).execute(item);
			}
		} catch (ServiceException e) {
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
		} catch (SessionException e) {
			getApp().onSessionExpired();
		}
	}

	private class DeleteTask extends AsyncTask<StandingOrderReference, ApiResult, ApiResult>{
		BankingRequests client = null;
		public DeleteTask(BankingRequests client){
			getApp().showProgress(getApp().getHomeActivity());
			this.client = client;
		}

		@Override
		protected ApiResult doInBackground(StandingOrderReference... params){
			return runRequest(params);
		}

		protected void onProgressUpdate(ApiResult... progress){
			onProgress(progress);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleResult(result);
		}

		protected ApiResult runRequest(StandingOrderReference... params){
			ApiResult result = null;

			try{
				result = this.client.deleteStandingOrder(params[0]);
			}catch(JSONException e){
				getApp().handleException(e);
			}

			return result;
		}

		/**
		 * Same handling as in ToggleStatusTask: only a result with no code reloads the list and
		 * leaves hiding the indicator to that reload.
		 */
		protected void handleResult(ApiResult result){
			boolean success = false;

			if(result != null && result.isSuccess()){
				if(result.getCode() == null || result.getCode().isEmpty()){
					success = true;
					StandingOrderListFragment.this.onSelectionStarted();
				}else if(result.getCode() != null){
					if(!result.getCode().isEmpty()){
						AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
					}
				}
			}else if(result != null){
				if((BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
					getApp().onSessionExpired();
				}
			}

			// on success the reload task hides the progress itself
			if(success == false){
				getApp().hideProgress();
			}
		}

		protected void onProgress(ApiResult... result){

		}
	}

	/**
	 * Builds the same reference as toggleStatus but without the enabled flag.
	 */
	public void deleteStandingOrder(StandingOrder standingOrder){
		try{
			BankingRequests client = getApp().getBankingRequests(true);
			if(client != null){

				StandingOrderReference item = new StandingOrderReference();
				item.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				item.setAccountNumber(selectedAccount.getAccountNumberText(false));
				item.setStandingOrderReferenceId(standingOrder.getStandingOrderReferenceId());
				item.setSortCode(selectedAccount.getSortCode());

				new DeleteTask(client).execute(item);
			}
		} catch (ServiceException e) {
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
		} catch (SessionException e) {
			getApp().onSessionExpired();
		}
	}

	// Reloads the standing orders of the selected account.
	public void onSelectionStarted() {
		try{
			// Emptying first means a null or failed load shows the empty label rather than the
			// rows from before.
			this.standingOrders = new ArrayList();

			BankingRequests client = getApp().getBankingRequests(true);
			if(client != null){
				StandingOrderReference item = new StandingOrderReference();
				item.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				item.setAccountNumber(selectedAccount.getAccountNumberText(false));
				item.setSortCode(selectedAccount.getSortCode());

				new LoadTask(client).execute(item);

			}

		}catch(ServiceException e){
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
		}catch(SessionException e){
			getApp().onSessionExpired();
		}
	}

	@Override
	protected void onAccountChanged() {
		this.onSelectionStarted();
	}

	/**
	 * Picks the deactivate wording for an active order and the activate wording otherwise, and
	 * inserts it into the confirmation text. Only OK toggles; the Cancel listener is null.
	 */
	public void confirmStatusChange(final StandingOrder standingOrder){
		String status = "";
		if(standingOrder.isStandingOrderActive()){
			status = ResourceHelper.getString(getResources(), R.string.SO_LBL_DEACTIVATE);
		}else{
			status = ResourceHelper.getString(getResources(), R.string.SO_LBL_ACTIVATE);
		}

		String message = ResourceHelper.getFormattedString(getResources(), R.string.SO_LBL_CONFIRM_STATUS, status);
		AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int option){
				toggleStatus(standingOrder);
			}
		}, null);
	}

	/**
	 * Deletion runs only from the OK button of the dialog.
	 */
	public void confirmDelete(final StandingOrder standingOrder){
		String message = ResourceHelper.getString(getResources(), R.string.SO_LBL_CONFIRM_DELETE);
		DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteStandingOrder(standingOrder);
			}
		};
		AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", message, confirmClickListener, null);
	}


	/**
	 * Opens the detail screen with this fragment's account, the chosen order and the arguments
	 * from buildArguments.
	 */
	public void openEdit(StandingOrder standingOrder){
		StandingOrderDetailFragment fragment = new StandingOrderDetailFragment();
		fragment.setSelectedAccount(selectedAccount);
		fragment.setStandingOrder(standingOrder);
		fragment.setArguments(this.buildArguments());
		getApp().showFragment(fragment);
	}


	@Override
	public void onClick(View v) {
		if(v.equals(addButton)){
			StandingOrderCreateFragment fragment = new StandingOrderCreateFragment();
			fragment.setSelectedAccount(selectedAccount);
			fragment.setArguments(this.buildArguments());
			fragment.setEnvelopeLocked(false);
			getApp().showFragment(fragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		context = container.getContext();
		// Inflated without attaching to the container; the view is returned for the framework to
		// add.
		rootView = inflater.inflate(R.layout.fragment_standing_order_list, container, false);
		return rootView;
	}

}
