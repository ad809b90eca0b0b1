/*
 * Lists the account's envelopes that have a positive limit, shows the total reserved across them,
 * and lets the user move money into or out of one envelope. loadData triggers onSelectionStarted,
 * which clears the list and the running total and then starts LoadEnvelopesTask. That task's
 * onPostExecute filters the envelopes, sums their reserved amounts and updates the views. The
 * adapter is given this fragment, and the public promptAmount opens an amount dialog that routes
 * to reserveMoney or releaseMoney. Their tasks send the amount in cents and, on a success without
 * a message code, call onSelectionStarted again so that both the list and the total show the
 * change.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopePayment;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.EnvelopeBalanceAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class EnvelopeBalancesFragment extends BaseAccountFragment
{
	Context 			context			=	null;
	View				view			=	null;
	ListView 			envelopeList	=	null;
	TextView			noBalancesLabel	=	null;
	/**
	 * Filled by LoadEnvelopesTask with only the envelopes whose limit is above zero; it is shared
	 * with the adapter built from it.
	 */
	ArrayList			balances		=	null;
	TextView			totalLabel		=	null;
	TextView			totalAmountView	=	null;
	/**
	 * Running sum of reserved amounts, accumulated in onPostExecute; it is valid only after a load
	 * that started from zero.
	 */
	double				total			=	0D;

	public EnvelopeBalancesFragment()
	{
		balances	=	new ArrayList();
	}

	/*
	 * This function gets the list all Available Envelopes
	 */
	public void onSelectionStarted() 
	{
		try
		{
			// Both the total and the list must be reset before each load, because onPostExecute
			// adds to them; without this, a refresh after a reserve or release would double count.
			// For example, a total of 30 would show as 60.
			total			=	0D;
			balances	=	new ArrayList();	
			BankingRequests service = getApp().getBankingRequests(true);
			if (service != null)
			{
				EnvelopeBinding instruction	=	new EnvelopeBinding();
				instruction.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				instruction.setAccountNumber(selectedAccount.getAccountNumberText(false));
				// Envelope lists are always requested with the expense flag set.
				instruction.setExpense(true);
				instruction.setSortCode(selectedAccount.getSortCode());
				// The task shows progress when constructed; LoadEnvelopesTask.onPostExecute always
				// hides it.
				new LoadEnvelopesTask(service).execute(instruction);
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

	/*
	 * to get Fragment View
	 */
	@Override
	protected void setupView(View res, Bundle savedInstanceState) 
	{
		// get view
		envelopeList		=	(ListView)res.findViewById(R.id.env_lstEnvelopeBal);
		noBalancesLabel		=	(TextView)res.findViewById(R.id.env_lblNoENVBal);
		noBalancesLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		noBalancesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		noBalancesLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_NO_ENVELOPE_AVAILABLE));
		noBalancesLabel.setVisibility(View.GONE);

		if (selectedAccount	==	null)
		{
			selectedAccount	=	getApp().getSelectedAccount();
		}
		//totallabel ref
		totalLabel			=	(TextView)res.findViewById(R.id.env_lblTotalMoneyText);
		totalLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		totalLabel.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

		//totalAmount ref
		totalAmountView		=	(TextView)res.findViewById(R.id.env_lblTotalMoneyValue);
		totalAmountView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
		totalAmountView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

		// The list is only drawn; it is filled when loadData runs.
		envelopeList.setBackgroundColor(Color.WHITE);
		// the balances are fetched by loadData() when the screen resumes
	}

	@Override
	protected void onAccountChanged() 
	{
	}

	@Override
	protected void loadData() 
	{
		// This is the only trigger for the initial fetch; setupView does not call it.
		onSelectionStarted();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,	Bundle arg2) 
	{  
		context	=	parent.getContext();
		view = inflater.inflate(R.layout.fragment_envelope_balances_list, parent, false);
		return view;
	}

	/*
	 * to prompt user amount for deposit or release
	 */
	public void promptAmount(final Envelope envelope, boolean isReserve)
	{
		// isReserve picks every piece of text in the dialog: the title, the hint and the
		// empty-input error.
		String title	=	isReserve ? ResourceHelper.getString(getResources(), R.string.ENV_TITLE_ADD_MONEY) : ResourceHelper.getString(getResources(), R.string.ENV_TITLE_RELEASE_MONEY);
		View enter_value_dialog_layout;
		LayoutInflater inflater = LayoutInflater.from(context);
		enter_value_dialog_layout = inflater.inflate(R.layout.alert_money_edittext, null);
		final EditText amountInput	=	(EditText)enter_value_dialog_layout.findViewById(R.id.alert_txtAmount); //Alert_txtAmount ref
		amountInput.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		amountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.textbox_text_size));
		// The watcher is attached to the same field it edits, so the amount is limited or
		// formatted while the user types.
		amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

		//for set Dynamic hints
		String hintText		=	isReserve ? ResourceHelper.getFormattedString(this.getResources(),R.string.ENV_HNT_ADD_FUNDS,CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())) : ResourceHelper.getFormattedString(this.getResources(), R.string.ENV_HNT_RELEASE_AMOUNT, CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode()));
		amountInput.setHint(hintText);

		//get User Input from Custom Form
		AppUtils.showCustomDialog(getActivity(), "", title, ResourceHelper.getString(getResources(), R.string.COMMON_BTN_OK),ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				if (amountInput.getText() != null && !amountInput.getText().toString().isEmpty())
				{
					//the amount in cents must fit in an int
					double cents 	= AppUtils.parseAmount(amountInput.getText().toString()) * 100;
					// Rejects any amount whose cent value exceeds 2147483647, which means anything
					// above 21474836.47; no request is sent.
					if(cents > Integer.MAX_VALUE)
					{
						AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT)); //for show error message for invalid amount
					}
					else
					{
						//fetch User Selected Amount for deposit or release
						if (isReserve) reserveMoney(AppUtils.parseAmount(amountInput.getText().toString()), envelope);
						else releaseMoney(AppUtils.parseAmount(amountInput.getText().toString()), envelope);
					}
				}
				else
				{	
					//for show error message for required amount
					AppUtils.showMessage(getApp().getHomeActivity(), isReserve ? ResourceHelper.getString(getResources(), R.string.ENV_ERR_RESERVE) : ResourceHelper.getString(getResources(), R.string.ENV_ERR_RELEASE));
				}
			}
		}, new DialogInterface.OnClickListener() 
		{
			// Cancel only closes the dialog; nothing is sent.
			public void onClick(DialogInterface dialog, int id) 
			{
			}
		}, enter_value_dialog_layout);
		// Focus goes to the amount field once the dialog has been requested, so the user can type
		// at once.
		amountInput.requestFocusFromTouch();
	}

	/*
	 * to release money from reserve
	 */
	private void releaseMoney(double amount, Envelope envelope) 
	{
		try
		{
			BankingRequests service = getApp().getBankingRequests(true);
			if (service != null)
			{
				EnvelopePayment envelopePayment = new EnvelopePayment();
				envelopePayment.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				envelopePayment.setAccountNumber(selectedAccount.getAccountNumberText(false));
				// The release flag is the only field that tells this request apart from the one
				// built in reserveMoney; here it is true.
				envelopePayment.setRelease(true);
				envelopePayment.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
				// The amount is sent in cents as a double. For example, 12.5 is sent as 1250.0.
				envelopePayment.setAmount(amount * 100);
				envelopePayment.setSortCode(selectedAccount.getSortCode());
				new ReleaseMoneyTask(service).execute(envelopePayment);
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
	
	/*
	 * to deposit money to reserve
	 */
	private void reserveMoney(double amount, Envelope envelope) 
	{
		try
		{
			BankingRequests service = getApp().getBankingRequests(true);
			if (service != null)
			{
				EnvelopePayment instruction	=	new EnvelopePayment();
				instruction.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
				instruction.setAccountNumber(selectedAccount.getAccountNumberText(false));
				// false marks a deposit into the envelope, as opposed to the release request.
				instruction.setRelease(false);
				instruction.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
				instruction.setAmount(amount * 100);
				instruction.setSortCode(selectedAccount.getSortCode());
				new ReserveMoneyTask(service).execute(instruction);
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
	
	/**
	 * Loads the envelope balances in the background
	 */
	private class LoadEnvelopesTask extends AsyncTask<EnvelopeBinding, ApiResult, ApiResult> 
	{
		BankingRequests service	= null;
		public LoadEnvelopesTask(BankingRequests proxy) 
		{
			getApp().showProgress((Context)getApp().getHomeActivity());
			service	=	proxy;
		}

		@Override
		protected ApiResult doInBackground(EnvelopeBinding... params) 
		{
			ApiResult result = null;
			try 
			{
				result = service.getEnvelopes(params[0]);
			} 
			catch (JSONException e) 
			{
				// Leaves result null; onPostExecute then skips both branches and shows the empty
				// state.
				getApp().handleException(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) 
		{
			//Response success
			if (result != null && result.isSuccess())
			{
				if (result.getItems() != null)
				{
					ArrayList temp = result.getItems();
					for (int i=0; i<temp.size(); i++)
					{
						Envelope env	=	(Envelope)temp.get(i);
						// Envelopes with a zero limit are skipped, both from the list and from the
						// total. For example, with limits 100, 0 and 50 and reserved amounts 20, 5
						// and 10, two rows show and the total is 30.
						if (env.getEnvelopeLimit() > 0D)
						{
							total	+=	env.getAmountReserved();
							balances.add(env);
						}
					}
				}
				else if (result.getCode() != null && 
						!result.getCode().isEmpty()) 
				{
					AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
				}
			}
			else if (result != null)
			{
				// Only the session-ended code, compared as text, triggers a session expiry; any
				// other failure falls through to the empty state.
				if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) 
				{
					getApp().onSessionExpired();
				}
			}
			
			if (balances != null && balances.size() > 0)
			{				
				EnvelopeBalanceAdapter adapter	=	new EnvelopeBalanceAdapter(getActivity(), balances, selectedAccount, EnvelopeBalancesFragment.this);
				envelopeList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				totalAmountView.setVisibility(View.VISIBLE);
				totalLabel.setVisibility(View.VISIBLE);
				envelopeList.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the label's space in the layout, whereas the empty branch uses
				// GONE for the list and totals.
				noBalancesLabel.setVisibility(View.INVISIBLE);
				//fetch Total money from list and show
				totalLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_TOTAL_MONEY_RESERVED));
				// The total is formatted in the account's currency and comes from the same
				// filtered envelopes as the list.
				totalAmountView.setText(CurrencyFormatter.formatAmount(total,selectedAccount.getCurrencyCode()));
			}
			else
			{
				totalAmountView.setVisibility(View.GONE);
				totalLabel.setVisibility(View.GONE);
				envelopeList.setVisibility(View.GONE);
				noBalancesLabel.setVisibility(View.VISIBLE);
			}
			getApp().hideProgress();
		}

		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{
		}	
	}		

	/**
	 * Reserves money in an envelope in the background
	 */
	private class ReserveMoneyTask extends AsyncTask<EnvelopePayment, ApiResult, ApiResult> 
	{
		BankingRequests service	= null;
		public ReserveMoneyTask(BankingRequests proxy) 
		{
			getApp().showProgress((Context)getApp().getHomeActivity());
			service	=	proxy;
		}

		@Override
		protected ApiResult doInBackground(EnvelopePayment... params) 
		{
			ApiResult result = null;
			try 
			{
				result = service.reserveEnvelopeFund(params[0]);
			} 
			catch (JSONException e) 
			{
				getApp().handleException(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) 
		{
			// Set only when a reload is started, because that reload's task hides the progress
			// indicator itself.
			boolean autoDismiss	=	false;
			if (result == null)
			{
				getApp().hideProgress();
				return;
			}
			//Response success
			if (result.isSuccess())
			{
				if (result.getCode() != null && 
						!result.getCode().isEmpty()) 
				{
					AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
				}
				else
				{
					// Reloads the envelopes so the list and total reflect the new reserve; this
					// also clears the previous total first.
					onSelectionStarted();
					autoDismiss	=	true;
				}
			}
			else
			{
				if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) 
				{
					getApp().onSessionExpired();
				}
			}
			// Every other path, including a message code or a failure, dismisses the progress
			// indicator here.
			if (!autoDismiss)
			{
				getApp().hideProgress();
			}
		}

		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{
		}	
	}
	
	/**
	 * Releases money from an envelope in the background
	 */
	private class ReleaseMoneyTask extends AsyncTask<EnvelopePayment, ApiResult, ApiResult> 
	{
		BankingRequests service	= null;
		public ReleaseMoneyTask(BankingRequests proxy) 
		{
			getApp().showProgress((Context)getApp().getHomeActivity());
			service	=	proxy;
		}

		@Override
		protected ApiResult doInBackground(EnvelopePayment... params) 
		{
			ApiResult result = null;
			try 
			{
				result = service.releaseEnvelopeFund(params[0]);
			} 
			catch (JSONException e) 
			{
				getApp().handleException(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) 
		{
			// Mirrors ReserveMoneyTask: progress is left to the reload task only when a reload is
			// started.
			boolean autoDismiss	=	false;
			if (result == null)
			{
				getApp().hideProgress();
				return;
			}
			//Response success
			if (result.isSuccess())
			{
				if (result.getCode() != null && 
						!result.getCode().isEmpty()) 
				{
					AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
				}
				else
				{
					// A release that succeeds without a message code refreshes the balances in the
					// same way a reserve does.
					onSelectionStarted();
					autoDismiss	=	true;
				}
			}
			else
			{
				if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) 
				{
					getApp().onSessionExpired();
				}
			}
			if (!autoDismiss)
			{
				getApp().hideProgress();
			}
		}

		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{
		}	
	}
}
