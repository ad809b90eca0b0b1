/*
 * Shows the payment history of one direct debit instruction for the selected account. The caller
 * must pass the instruction through setDirectDebitInfo before the view is set up, because
 * setupView reads its service user name and reference and then immediately calls
 * onSelectionStarted. That method builds a request from the account's number, its sort code and
 * the instruction id, then runs PaymentsLoadTask. The task shows a progress indicator when it is
 * created and fetches the payments off the UI thread. Its onPostExecute then either fills the
 * list, adding a column header the first time, or shows a message label in the list's place.
 */
package com.brarovan.android.directdebit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.DdPaymentAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class DirectDebitPaymentsFragment extends BaseAccountFragment implements View.OnClickListener
{

	Context 			context 		=	null;
	View				view			=	null;
	TextView			helpText		=	null;
	ListView 			paymentsList	=	null;
	TextView			noPaymentsLabel	=	null;
	/**
	 * Holds the rows handed to the adapter; it is replaced by the server's item list when one
	 * arrives, and is otherwise left as the empty list made by onSelectionStarted.
	 */
	ArrayList			payments		=	null;
	Button 				backButton 		=	null;
	/**
	 * Set only through setDirectDebitInfo and read by setupView and onSelectionStarted, so it must
	 * be assigned before the fragment's view is built.
	 */
	DirectDebitInstruction3	directDebitInfo	=	null;

	public DirectDebitPaymentsFragment()
	{
		payments	=	new ArrayList();
	}
	
	/*
	 * This function gets the payments of the selected direct debit
	 */
	public void onSelectionStarted() 
	{
		try
		{
			// Clearing the list first means a reload whose response has no items falls into the
			// "no payments" branch instead of showing stale rows.
			payments	=	new ArrayList();
			BankingRequests service = getApp().getBankingRequests(true);
			// When no service object is returned, nothing is sent and no progress indicator is
			// shown.
			if (service != null)
			{
				DirectDebitInstruction instruction	=	new DirectDebitInstruction();
				instruction.setAccountNumber(selectedAccount.getAccountNumberText(false));
				instruction.setSortCode(selectedAccount.getSortCode());
				instruction.setInstructionId(Integer.valueOf(directDebitInfo.getInstructionId()));
				// The task constructor shows progress here on the UI thread; every path through
				// its onPostExecute hides it again.
				new PaymentsLoadTask(service).execute(instruction);
			}
		}
		catch(ServiceException se)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
		}
		catch (SessionException e) 
		{
			getApp().onSessionExpired();
		}
	}
	
	@Override
	protected void setupView(View res, Bundle savedInstanceState) 
	{
		// get view
		paymentsList		=	(ListView)res.findViewById(R.id.dd_lstPayments);
		noPaymentsLabel		=	(TextView)res.findViewById(R.id.dd_lblNoDDPayments);
		noPaymentsLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		noPaymentsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		noPaymentsLabel.setVisibility(View.GONE);
		// Falls back to the application's current account when none was handed to this fragment,
		// because the request and the adapter both need it.
		if (selectedAccount	==	null)
		{
			selectedAccount	=	getApp().getSelectedAccount();
		}
		helpText			=	(TextView)view.findViewById(R.id.txt_help_top);
		helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.help_text_size));
		// The header names the service user and reference of the instruction set through
		// setDirectDebitInfo.
		helpText.setText(ResourceHelper.getFormattedString(this.getResources(),R.string.DD_LBL_PAYMENT_HEADER, directDebitInfo.getServiceUserName(),directDebitInfo.getReferenceNumber()));

		backButton			=	(Button)res.findViewById(R.id.dd_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
		backButton.setOnClickListener(this);

		//fetch Payment information
		onSelectionStarted();
	}

	public void setDirectDebitInfo(DirectDebitInstruction3 directDebitInfo)
	{
		this.directDebitInfo	=	directDebitInfo;
	}

	@Override
	protected void onAccountChanged() 
	{
	}

	@Override
	protected void loadData() 
	{
	}

	@Override
	public void onClick(View v) 
	{
		if (v.equals(backButton))
		{
			// Back only closes this fragment; no state is saved.
			getApp().closeFragment(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,	Bundle arg2) 
	{  
		context	=	parent.getContext();
		view			=	inflater.inflate(R.layout.fragment_dd_payments_list, parent, false);
		return view;
	}
	
	/*
	 * to display dynamic header view
	 */
	private void applyMenuTarget()
	{
		LayoutInflater inflation	=	getActivity().getLayoutInflater();
		// The row layout of the payment adapter is reused as the header, so the column titles line
		// up with the data columns below them.
		ViewGroup headerLayout		=	(ViewGroup)inflation.inflate(R.layout.adapter_dd_payment_view, paymentsList, false);
		TextView txtPaymentDate 	= 	(TextView)headerLayout.findViewById(R.id.dd_txtPaymentDate);
		txtPaymentDate.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		txtPaymentDate.setText(ResourceHelper.getString(this.getResources(),R.string.DD_LBL_PAYMENT_DATE_HEADER));
		txtPaymentDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		txtPaymentDate.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

		TextView txtPaidAmount 	= 	(TextView)headerLayout.findViewById(R.id.dd_txtPaidAmount);
		txtPaidAmount.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		txtPaidAmount.setText(ResourceHelper.getString(this.getResources(),R.string.DD_LBL_PAYMENT_AMOUNT_HEADER));
		txtPaidAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		txtPaidAmount.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

		headerLayout.setBackgroundColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_COLOR));
		// Must run before setAdapter is called on the list in onPostExecute.
		paymentsList.addHeaderView(headerLayout);
	}
	
	/**
	 * Loads the direct debit payments in the background
	 */
	private class PaymentsLoadTask extends AsyncTask<DirectDebitInstruction, ApiResult, ApiResult> 
	{
		BankingRequests service	= null;
		public PaymentsLoadTask(BankingRequests proxy) 
		{
			getApp().showProgress((Context)getApp().getHomeActivity());
			service	=	proxy;
		}

		@Override
		protected ApiResult doInBackground(DirectDebitInstruction... params) 
		{
			ApiResult result = null;
			try 
			{

				//request the direct debit payments
				result = service.getDirectDebitPaymentDetail(params[0]);
			} 
			catch (JSONException e) 
			{
				// Leaves result null, which onPostExecute treats as "hide progress and do
				// nothing".
				getApp().handleException(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) 
		{
			// A null result comes from the JSON failure path; the list and label keep their
			// current state.
			if (result == null)
			{
				getApp().hideProgress();
				return;
			}
			//Response success
			if (result.isSuccess())
			{
				// A success that carries a non-empty code is treated as a server message: the code
				// text replaces the list.
				if (result.getCode() != null && 
						!result.getCode().isEmpty()) 
				{
					if (result.getCode() != null && !result.getCode().isEmpty()) 
					{
						//show the returned message instead of the list
						paymentsList.setVisibility(View.GONE);
						noPaymentsLabel.setVisibility(View.VISIBLE);
						noPaymentsLabel.setText(result.getCode());
					}
				}
				else
				{
					//Response return Payment
					if (result.getItems() != null)
					{
						payments = result.getItems();
					}
					
					if (payments != null && payments.size() > 0)
					{
						//If Payment Available
						paymentsList.setVisibility(View.VISIBLE);
						noPaymentsLabel.setVisibility(View.GONE);
						
						// Guards against stacking a second column header when payments are
						// reloaded into the same list.
						if(paymentsList.getHeaderViewsCount() <= 0)
						{
							//Add Title Header in ListView
							applyMenuTarget();
						}
						
						// A new adapter is built on every load, so the list always reflects the
						// latest payments field.
						DdPaymentAdapter adapter = new DdPaymentAdapter(getActivity(), payments, selectedAccount);
						paymentsList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else
					{
						//No DD Payment Available
						paymentsList.setVisibility(View.GONE);
						noPaymentsLabel.setVisibility(View.VISIBLE);
						// The empty message is formatted with the title of the current menu item.
						noPaymentsLabel.setText(ResourceHelper.getFormattedString(getResources(), R.string.DD_ERR_NO_PAYMENT_AVAILABLE,getCurrentMenuItem().getTitle()));
					}
				}
			}
			else
			{
				// A failed response whose message equals the session-ended code, as text, ends the
				// session; other failures show nothing.
				if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) 
				{
					getApp().onSessionExpired();
				}
			}
			// Reached by every non-null result, success or failure, so the progress indicator
			// started in the constructor is always dismissed.
			getApp().hideProgress();
		}

		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{
		}		
	}
}
