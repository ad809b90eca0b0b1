/*
 * Lets the user pick which of the app's accounts are linked to quick balance for this device, and
 * registers, verifies or deletes the device with the banking service. setupView binds the views,
 * sets the labels, then runs RegisterDeviceTask; on success it calls loadAccounts, whose
 * LoadAccountsTask marks the server's accounts as selected and fills the list. Confirm reads the
 * adapter's selection: an empty one runs DeleteDeviceTask, otherwise VerifyDeviceTask chains into
 * SaveAccountsTask, and both then reload the list once the user dismisses a confirmation dialog.
 * The tasks share the selectedIds and accountItems fields and replace them from onPostExecute on
 * the UI thread. Each task constructor shows the progress indicator, and the last task in a chain
 * or its failure path hides it.
 */
package com.brarovan.android.quickbalance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenRequest;
import com.brarovan.android.MobileHelpers.DataInfo.QuickBalanceAccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.QuickBalanceAccountsRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants.Platform;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.QuickBalanceAccountAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The click listener is this fragment itself, wired to both buttons in applyMenuTarget.
 */
public class QuickBalanceManageFragment extends BaseAccountFragment implements View.OnClickListener {
    
	//Context
	Context context = null;
	
    //Views
	View rootView             = null;
	/**
	 * The view fields stay null until onSelectionStarted looks them up in rootView.
	 */
	LinearLayout headerView   = null;
	LinearLayout bottomView   = null;
	Button backButton         = null;
	Button confirmButton      = null;
    ListView accountsList     = null;
    TextView helpText         = null;
    TextView noteText         = null;
	
    //Params
    ArrayList accountItems = new ArrayList();
    /**
     * Selection keys shared by the tasks and the adapter; each task may swap in a new list instead
     * of changing this one, so never hold on to a reference across calls.
     */
    ArrayList selectedIds  = new ArrayList();
    

	/**
	 * Kept empty; loading starts from setupView through checkDevice instead.
	 */
	@Override
	protected void loadData() {
		
	}

	@Override
	protected void setupView(View view, Bundle savedInstanceState) {
		// Must run before setupTexts and applyMenuTarget, which dereference the view fields it
		// assigns; calling them first would throw a NullPointerException.
		onSelectionStarted();
    	
		applyMenuTarget();
    	setupTexts();

    	//register the device, then load the accounts
		checkDevice();
	}
	
	/**
	 * Each of the four text views gets the regular font from the app assets, its string resource
	 * and a dip size read from an integer resource; only the note also gets a color.
	 */
	private void setupTexts(){
		
		//Top help
		helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		helpText.setText(ResourceHelper.getString(getResources(),R.string.QUICK_BAL_MSG_INFO));
		helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
		
		
		//Cancel Button
		backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(),R.string.QUICK_BAL_BTN_CANCEL));;
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		
		
		//Confirm Button
		confirmButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		confirmButton.setText(ResourceHelper.getString(getResources(),R.string.QUICK_BAL_BTN_CONFIRM));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		
		
		//Note
		noteText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		noteText.setText(ResourceHelper.getString(getResources(),R.string.QUICK_BAL_NOTE));
		noteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.note_text_size));
		noteText.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
	}
	
	/**
	 * Builds the device token request from the card holder id, the Android platform code and this
	 * device's id; when no API object is returned, nothing runs and no progress is shown.
	 */
	private void checkDevice(){
		try{
			
			// Any ServiceException or SessionException raised inside this try is caught below: the
			// first is shown as a message, the second ends the session.
			BankingRequests api = getApp().getBankingRequests(true);
			if (null != api){
			
				DeviceTokenRequest data = new DeviceTokenRequest();
				data.setCardHolderId(getApp().getCardHolderId());
				data.setDeviceTypeId(Platform.Android.getCode());
				data.setDeviceToken(AppUtils.getDeviceId(getActivity()));
			
				new RegisterDeviceTask(api).execute(data);
				
			}
			
		}
		catch(ServiceException se){
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
    	catch(SessionException se)   
        {
    		getApp().onSessionExpired();
    	}	
	}
	
	/**
	 * Only the card holder id is sent; LoadAccountsTask decides what the list shows from the
	 * response.
	 */
	private void loadAccounts(){
		
		try{

			BankingRequests api = getApp().getBankingRequests(true);
			if (null != api){
			
				QuickBalanceAccountInfo data = new QuickBalanceAccountInfo();
				data.setCardHolderId(getApp().getCardHolderId());
			
				new LoadAccountsTask(api).execute(data);
				
			}
			
		}
		catch(ServiceException se){
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
    	catch(SessionException se)   
        {
    		getApp().onSessionExpired();
    	}	
	}
	
	/**
	 * Sends the same request as checkDevice but runs it through DeleteDeviceTask, so the server
	 * removes this device instead of registering it.
	 */
	private void deleteDevice(){
		try{
			
			BankingRequests api = getApp().getBankingRequests(true);
			if (null != api){
			
				DeviceTokenRequest data = new DeviceTokenRequest();
				data.setCardHolderId(getApp().getCardHolderId());
				data.setDeviceTypeId(Platform.Android.getCode());
				data.setDeviceToken(AppUtils.getDeviceId(getActivity()));
			
				new DeleteDeviceTask(api).execute(data);
				
			}
			
		}
		catch(ServiceException se){
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
    	catch(SessionException se)   
        {
    		getApp().onSessionExpired();
    	}	
	}
	
	/**
	 * Same request fields as checkDevice; a clean result in VerifyDeviceTask leads straight into
	 * saveAccounts.
	 */
	private void verifyDevice(){
		try{
			
			BankingRequests api = getApp().getBankingRequests(true);
			if (null != api){
			
				DeviceTokenRequest data = new DeviceTokenRequest();
				data.setCardHolderId(getApp().getCardHolderId());
				data.setDeviceTypeId(Platform.Android.getCode());
				data.setDeviceToken(AppUtils.getDeviceId(getActivity()));
			
				new VerifyDeviceTask(api).execute(data);
				
			}
			
		}
		catch(ServiceException se){
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
    	catch(SessionException se)   
        {
    		getApp().onSessionExpired();
    	}	
	}
	
	/**
	 * Pairs each selected account's number with its sort code. Example: with app accounts A, B and
	 * C and selectedIds holding the keys of A and C, accountNumbers is [A, C] and accountCodes
	 * holds their sort codes in the same order, so index i of both lists describes one account.
	 */
	private void saveAccounts(){
		
		try{

			BankingRequests api = getApp().getBankingRequests(true);
			if (null != api){
				
				//prepare data
				ArrayList accountCodes = new ArrayList();
			    ArrayList accountNumbers = new ArrayList();
			    
				for(int i=0; i<getApp().getAccounts().size(); i++){
					AccountInfo account = (AccountInfo)getApp().getAccounts().get(i);
					// Selection is matched on the number-with-currency key, while the number sent
					// to the server comes from getAccountNumberText(false).
					if (selectedIds.contains(account.getAccountNumberWithCurrency(true))){
						accountNumbers.add(account.getAccountNumberText(false));
						accountCodes.add(account.getSortCode());
					}
				}
				
				QuickBalanceAccountsRequest data = new QuickBalanceAccountsRequest();
				data.setCardHolderId(getApp().getCardHolderId());
				data.setQuickBalanceAccountNumbers(accountNumbers);
				data.setQuickBalanceSortCodes(accountCodes);
			
				// Called from VerifyDeviceTask.handleResult while its progress is still showing;
				// this task's constructor shows it again and its handleResult hides it.
				new SaveAccountsTask(api).execute(data);
				
			}
			
		}
		catch(ServiceException se){
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
    	catch(SessionException se)   
        {
    		getApp().onSessionExpired();
    	}	
	}
    

	//TASK
	
	private class VerifyDeviceTask extends AsyncTask<DeviceTokenRequest, ApiResult, ApiResult>{
		
		/**
		 * Passed in by the caller, so the task never looks up the API object itself.
		 */
		BankingRequests api = null;
		
		/**
		 * The constructor runs on the caller's thread, which is the UI thread for every use here,
		 * so showing progress here is a UI action.
		 */
		public VerifyDeviceTask(BankingRequests api) {
			getApp().showProgress(getApp().getHomeActivity());
			this.api = api;
		}
		
	    /**
	     * Runs off the main thread; only the first request of the varargs is sent.
	     */
	    protected ApiResult doInBackground(DeviceTokenRequest... tokens) {  
	        
	        return sendRequest(tokens);	
	    }

		private ApiResult sendRequest(DeviceTokenRequest[] params) {
			
			ApiResult result = null;
			try {

				result = this.api.validateLoginDevice(params[0]);
			} 
			catch (JSONException ex) {
				// A JSON failure leaves result null, which handleResult treats as a silent stop
				// that only hides the progress.
				getApp().handleException(ex);
			}
			return result;
		}
	    
	    /**
	     * Outcomes: null hides progress; success with an empty code is valid; success with a code
	     * shows the code as a message and is invalid; failure checks for the session-ended code
	     * and is invalid.
	     */
	    private void handleResult(ApiResult result){
	    	
	    	if (result == null) {
	    		getApp().hideProgress();
	    		return;
	    	}
	    	
	    	boolean valid = true;
	    	
	    	if (result.isSuccess()) {
	    		if(result.getCode()==null || result.getCode().isEmpty()) {
	    			valid = true;
	    		}
	    		else {
	    			if (result.getCode() != null && !result.getCode().isEmpty()) {
	    				AppUtils.showMessage(getActivity(), result.getCode());
	    			}
	    			valid = false;
	    		}
	    	} 
	    	else {
	    		// The session-ended code is turned into a string because the service reports it in
	    		// the message text.
	    		if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
	    			getApp().onSessionExpired();
	    		}
	    		
	    		valid = false;
	    	}
		    
		    //device verified: save the selected accounts
	    	if (valid) {
		    	// Progress is left showing here on purpose; the save task takes over and hides it
		    	// when it finishes.
		    	saveAccounts();
	    	} else {
	    		getApp().hideProgress();
	    	}
	    }
	    
	    protected void onProgressResult(ApiResult... p) {
	    	
	    }
	    
	    @Override
	    protected void onProgressUpdate(ApiResult... p) {
	    	onProgressResult(p);
	    }
	    
	    /**
	     * onPostExecute runs on the UI thread, which is why handleResult can show dialogs and
	     * start the next task.
	     */
	    @Override
	    protected void onPostExecute(ApiResult result) {  
	    	handleResult(result);
	    }

	}
	
	private class SaveAccountsTask extends AsyncTask<QuickBalanceAccountsRequest, ApiResult, ApiResult>{
		
		BankingRequests api = null;
		
		public SaveAccountsTask(BankingRequests api) {
			getApp().showProgress(getApp().getHomeActivity());
			this.api = api;
		}
		
	    protected ApiResult doInBackground(QuickBalanceAccountsRequest... tokens) {  
	        
	        return sendRequest(tokens);	
	    }

		private ApiResult sendRequest(QuickBalanceAccountsRequest[] params) {
			
			ApiResult result = null;
			try {

				result = this.api.saveQuickBalanceAccounts(params[0]);
			} 
			catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}
	    
	    /**
	     * Same outcome rules as VerifyDeviceTask, but a clean success also clears both shared
	     * lists, so the reload rebuilds the selection only from what the server now returns.
	     */
	    private void handleResult(ApiResult result){
	    	
	    	if (result == null) {
	    		getApp().hideProgress();
	    		return;
	    	}
	    	
	    	boolean valid = true;
	    	
	    	if (result.isSuccess()) {
	    		if(result.getCode()==null || result.getCode().isEmpty()) {
	    			valid = true;
	    			selectedIds = new ArrayList();
	    			accountItems = new ArrayList();
	    		}
	    		else {
	    			if (result.getCode() != null && !result.getCode().isEmpty()) {
	    				AppUtils.showMessage(getActivity(), result.getCode());
	    			}
	    			valid = false;
	    		}
	    	} 
	    	else {
	    		if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
	    			getApp().onSessionExpired();
	    		}
	    		
	    		valid = false;
	    	}
		    
	    	// Hidden for every non-null result before any dialog appears, so the dialog never sits
	    	// under the progress indicator.
	    	getApp().hideProgress();
	    	if (valid) {
    			// loadAccounts runs only after the user presses the dialog button, not as soon as
    			// the save succeeds.
    			AppUtils.showConfirmDialog(getActivity(), "", ResourceHelper.getString(getResources(),R.string.QUICK_BAL_MSG_ACCOUNT_SAVED), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	loadAccounts();
                    }
                });
	    	}
	    }
	    
	    protected void onProgressResult(ApiResult... p) {
	    	
	    }
	    
	    @Override
	    protected void onProgressUpdate(ApiResult... p) {
	    	onProgressResult(p);
	    }
	    
	    @Override
	    protected void onPostExecute(ApiResult result) {  
	    	handleResult(result);
	    }

	}
	
	private class DeleteDeviceTask extends AsyncTask<DeviceTokenRequest, ApiResult, ApiResult>{
		
		BankingRequests api = null;
		
		public DeleteDeviceTask(BankingRequests api) {
			getApp().showProgress(getApp().getHomeActivity());
			this.api = api;
		}
		
	    protected ApiResult doInBackground(DeviceTokenRequest... tokens) {  
	        
	        return sendRequest(tokens);	
	    }

		private ApiResult sendRequest(DeviceTokenRequest[] params) {
			
			ApiResult result = null;
			try {

				result = this.api.deleteLoginDevice(params[0]);
			} 
			catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}
	    
	    /**
	     * Like SaveAccountsTask, but a clean success clears only selectedIds and leaves
	     * accountItems as it was.
	     */
	    private void handleResult(ApiResult result){
	    	
	    	if (result == null) {
	    		getApp().hideProgress();
	    		return;
	    	}
	    	
	    	boolean valid = true;
	    	
	    	if (result.isSuccess()) {
	    		if(result.getCode()==null || result.getCode().isEmpty()) {
	    			valid = true;
	    			selectedIds = new ArrayList ();
	    		}
	    		else {
	    			if (result.getCode() != null && !result.getCode().isEmpty()) {
	    				AppUtils.showMessage(getActivity(), result.getCode());
	    			}
	    			valid = false;
	    		}
	    	} 
	    	else {
	    		if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
	    			getApp().onSessionExpired();
	    		}
	    		
	    		valid = false;
	    	}
		    
	    	getApp().hideProgress();
	    	if (valid) {
    			// The list is reloaded only after the user confirms the deletion message.
    			AppUtils.showConfirmDialog(getActivity(), "", ResourceHelper.getString(getResources(),R.string.QUICK_BAL_MSG_DEVICE_DELETED), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	loadAccounts();
                    }
                });
	    	}
	    }
	    
	    protected void onProgressResult(ApiResult... p) {
	    	
	    }
	    
	    @Override
	    protected void onProgressUpdate(ApiResult... p) {
	    	onProgressResult(p);
	    }
	    
	    @Override
	    protected void onPostExecute(ApiResult result) {  
	    	handleResult(result);
	    }

	}
	
	private class RegisterDeviceTask extends AsyncTask<DeviceTokenRequest, ApiResult, ApiResult>{
		
		BankingRequests api = null;
		
		public RegisterDeviceTask(BankingRequests api) {
			getApp().showProgress(getApp().getHomeActivity());
			this.api = api;
		}
		
	    protected ApiResult doInBackground(DeviceTokenRequest... tokens) {  
	        
	        return sendRequest(tokens);	
	    }

		private ApiResult sendRequest(DeviceTokenRequest[] params) {
			
			ApiResult result = null;
			try {

				result = this.api.saveLoginDevice(params[0]);
			} 
			catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}
	    
	    /**
	     * Unlike the other tasks, success with a non-empty code asks a yes/no question using the
	     * code as its text: yes still loads the accounts and no returns home.
	     */
	    private void handleResult(ApiResult result){
	    	
	    	if (result == null) {
	    		getApp().hideProgress();
	    		return;
	    	}
	    	
	    	boolean valid = true;
	    	
	    	if (result.isSuccess()) {
	    		if(result.getCode()==null || result.getCode().isEmpty()) {
	    			valid = true;
	    		}
	    		else {
	    			if (result.getCode() != null && !result.getCode().isEmpty()) {
	    				AppUtils.showDialogWithTwoButtons(getActivity(), "", result.getCode(), ResourceHelper.getString(getResources(),R.string.QUICK_BAL_BTN_YES), ResourceHelper.getString(getResources(),R.string.QUICK_BAL_BTN_NO), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	loadAccounts();
	                        }
	                    }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	getApp().navigateHome();
                            }
                        });
	    			}
	    			// Progress is hidden below before the user answers the dialog, so choosing yes
	    			// starts a new progress cycle in LoadAccountsTask.
	    			valid = false;
	    		}
	    	} 
	    	else {
	    		if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
	    			getApp().onSessionExpired();
	    		}
	    		
	    		valid = false;
	    	}
		    
		    //device registered: retrieve the accounts
	    	if (valid) {
	    		// Progress stays visible; LoadAccountsTask shows it again and hides it at the end.
	    		loadAccounts();
	    	}
	    	else {
	    		getApp().hideProgress();
	    	}
	    }
	    
	    protected void onProgressResult(ApiResult... p) {
	    	
	    }
	    
	    @Override
	    protected void onProgressUpdate(ApiResult... p) {
	    	onProgressResult(p);
	    }
	    
	    @Override
	    protected void onPostExecute(ApiResult result) {  
	    	handleResult(result);
	    }

	}
	
	private class LoadAccountsTask extends AsyncTask<QuickBalanceAccountInfo, ApiResult, ApiResult>{
		
		BankingRequests api = null;
		
		public LoadAccountsTask(BankingRequests api) {
			getApp().showProgress(getApp().getHomeActivity());
			this.api = api;
		}
		
	    protected ApiResult doInBackground(QuickBalanceAccountInfo... params) {  
	        
	        return sendRequest(params);	
	    }

		private ApiResult sendRequest(QuickBalanceAccountInfo[] params) {
			
			ApiResult result = null;
			try {

				result = this.api.getQuickBalanceAccounts(params[0]);
			} 
			catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}
		
	    /**
	     * On success with items, accountItems is replaced and each returned account's formatted
	     * key is added to selectedIds unless already present. selectedIds is not cleared first, so
	     * with [X] selected and a response of X and Y it becomes [X, Y].
	     */
	    private void handleResult(ApiResult result) {
	    	
	    	if (result != null && result.isSuccess()) {
	    		
	    		if(result.getItems()!=null) {
	    			
		    		accountItems    = result.getItems();
		    		
		    		//select the returned accounts
		    		for(int i=0; i<accountItems.size();i++){
		    			QuickBalanceAccountInfo account = (QuickBalanceAccountInfo)accountItems.get(i);
		    			if (!selectedIds.contains(account.getFormattedQuickBalanceAccount())){
		    				selectedIds.add(account.getFormattedQuickBalanceAccount());
		    			}
		    		}
	    		} 
	    		else if (result.getCode() != null && !result.getCode().isEmpty()) {
	    			AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
	    		}
	    	} 
	    	else {
	    		// A null result or a failure other than the session-ended code changes nothing and
	    		// only falls through to rebuild the list.
	    		if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
	    			getApp().onSessionExpired();
	    		}
	    	}
	    	
	    	//set adapter
	    	QuickBalanceAccountAdapter adapter = new QuickBalanceAccountAdapter(getActivity(), getApp().getAccounts(), selectedIds, getApp());
	    	accountsList.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
	    	
		    // Hidden on every path, which ends each chain that reaches this task.
		    getApp().hideProgress();

	    }
	    
	    protected void onProgressResult(ApiResult... p) {
	    	
	    }
	    
	    @Override
	    protected void onProgressUpdate(ApiResult... p) {
	    	onProgressResult(p);
	    }
	    
	    @Override
	    protected void onPostExecute(ApiResult result) {  
	    	handleResult(result);
	    }

	}
	
	/**
	 * The view is inflated without being attached to the container; container must be non-null
	 * because its context is read.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context           = container.getContext();
		rootView          = inflater.inflate(R.layout.fragment_quickbalance_manage, container, false);
		
        return rootView;
    }
	
	@Override
	public void onClick(View v) {
		
		
		// Views are compared with equals against the two bound buttons; any other view is ignored.
		if(v.equals(backButton)) {
			getApp().navigateHome();
		}
		else if(v.equals(confirmButton)) {
			
			//nothing selected: remove the device, else verify it and save the selection
			QuickBalanceAccountAdapter adapter = (QuickBalanceAccountAdapter)accountsList.getAdapter();
			// Until an account load has set the adapter there is no selection to act on, so the
			// click does nothing.
			if (adapter == null) {
				return;
			}
			// The adapter's selection replaces the shared field, and saveAccounts later reads it
			// to build the request.
			selectedIds = adapter.getSelectedItems();
			if (selectedIds.size()==0){
				deleteDevice();
			}
			else{
				verifyDevice();
			}
			
		}
	}
	
	//METHOD
	
	public void applyMenuTarget(){
		// Both buttons route to onClick, which tells them apart by identity.
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * Reads from rootView, so onCreateView must have run before this is called.
	 */
	public void onSelectionStarted() {
    	
    	headerView        = (LinearLayout) rootView.findViewById(R.id.application_header);
        bottomView        = (LinearLayout) rootView.findViewById(R.id.qb_bottomView);
        backButton        = (Button) rootView.findViewById(R.id.qb_btnBack);
        confirmButton     = (Button) rootView.findViewById(R.id.qb_btnConfirm);
        accountsList      = (ListView) rootView.findViewById(R.id.qb_listAccounts);
        helpText          = (TextView) rootView.findViewById(R.id.txt_help_top);
        noteText          = (TextView) rootView.findViewById(R.id.qb_lblNote);
    }
	
	
}
