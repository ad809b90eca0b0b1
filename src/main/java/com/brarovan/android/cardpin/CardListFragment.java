/*
 * Shows the cards of the selected account as a list, or, in detail mode, one card's status panel
 * with its action links and any linked wallet cards. setupView picks the mode: list mode runs
 * onSelectionStarted, then CardsFetchTask and showCardList; detail mode runs bindCardDetails,
 * then, for cards with a wallet, applyMenuTarget, CardListLoader and showWalletCards. Taps on
 * action links come to onClick by view tag and lead to a confirmed status change (CardStatusTask),
 * a PIN or password check that chains into CardDetailsTask, or the PIN retrieval screen. Switching
 * modes always builds a new CardListFragment through openCardFragment rather than changing this
 * one. Each AsyncTask shows the progress indicator in its constructor and hides it in its result
 * handler, except where a verify task hands off to CardDetailsTask.
 */
package com.brarovan.android.cardpin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ActivationRequest;
import com.brarovan.android.MobileHelpers.DataInfo.PasswordRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TokenCardLink;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardStatusChangeInfo;
import com.brarovan.android.MobileHelpers.enums.CardType;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.CardListAdapter;
import com.brarovan.android.adapters.CardWalletAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog.OtpResultListener;
import com.brarovan.android.support.AesCipher;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * One class serves both modes, and detailMode picks between them. selectedAccount and selectedCard
 * must be set before setupView runs, because setupView reads both straight away.
 */
public class CardListFragment extends BaseAccountFragment implements View.OnClickListener {
	/**
	 * Set from the container in onCreateView; showPasswordDialog inflates its input layout with
	 * it, so that dialog needs the view to have been created first.
	 */
	Context context = null;
	View rootView = null;
	ListView cardListView = null;
	TextView noCardsLabel = null;
	/**
	 * Raw list of CardInfo. onSelectionStarted replaces it with a new empty list before every
	 * fetch, and the item click listener indexes it by the tapped row position, so it must match
	 * the adapter's data.
	 */
	ArrayList cards = null;
	/**
	 * Wallet cards linked to selectedCard in detail mode; applyMenuTarget resets it to empty and
	 * CardListLoader fills it.
	 */
	ArrayList walletCards = null;
	/**
	 * The card shown in detail mode, set through setCard; it is null in list mode.
	 * bindCardDetails, onClick and the status-change OK handler all dereference it.
	 */
	CardInfo selectedCard = null;
	LinearLayout walletTitleLayout = null;
	TextView walletTitleLabel = null;
	RelativeLayout cardPanel = null;
	Button backButton = null;
	/**
	 * Chosen by the fragment that opened this one through setDetailMode; setupView reads it once
	 * to pick list or detail layout.
	 */
	boolean detailMode = false;
	
	/**
	 * Starts with an empty list so that size checks on cards work before the first fetch finishes.
	 */
	public CardListFragment()
	{
		cards = new ArrayList();
	}
	/**
	 * Sends a status change for the card, using the tag of the tapped link as the status code.
	 * getApiService may throw a ServiceException, which shows its message, or a SessionException,
	 * which ends the session. If it returns null, nothing is sent and no progress is shown.
	 */
	private  void changeCardStatus(final CardInfo card ,final String cardAction)
	{		
		try
		{
			BankingRequests apiService = getApp().getBankingRequests(true);
			if(apiService != null)
			{
				CardStatusChangeInfo va = new CardStatusChangeInfo();
				va.setCardId(card.getCardId());
				va.setNewCardStatus(cardAction);
				CardStatusTask pt = new CardStatusTask(apiService);
				pt.execute(va);
			}
		}
		catch(ServiceException serviceError)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), serviceError.getMessage());
		}
		catch(SessionException sessEx)
		{
			getApp().onSessionExpired();
		}
	}
   
   /**
    * Runs the status-change call off the UI thread and reports the outcome on it; the constructor
    * runs on the calling thread and shows progress before execute is called.
    */
   private  class CardStatusTask extends AsyncTask<CardStatusChangeInfo, ApiResult, ApiResult> 
	{		
		BankingRequests api = null;
		/**
		 * Saved from the request during doInBackground, so the alert's OK handler can copy the new
		 * code onto selectedCard without keeping the request.
		 */
		String statusCode = "";
		
		public CardStatusTask(BankingRequests serviceObj)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
		}
		
		@Override
		protected ApiResult doInBackground(CardStatusChangeInfo... param) 
		{
			ApiResult response = null;
			try
			{		
				statusCode = param[0].getNewCardStatus();
				response = api.changeCardStatus(param[0]);					
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onStatusUpdated(response);
		}
       
		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{}
		
		private void onStatusUpdated(ApiResult response)
	 	{
	 		// A success with a non-empty message only shows that message. A success with no
	 		// message shows a confirmation alert, and only its OK button updates the card and
	 		// returns to the list. A failure ends the session only when the code matches
	 		// sessionEndedCode; other failures show nothing. Progress is hidden on every path.
	 		if(response.isSuccess()) {					
	 			if((response.getCode() != null) && !response.getCode().isEmpty()) {
	 				if((response.getCode() != null) && !response.getCode().isEmpty()) {
	 					AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
	 				}
	 			} else {				
	 				AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.COMMON_CARD_STATUS_CHANGED), new DialogInterface.OnClickListener() {		
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 						// Updates the shared CardInfo in place, then opens a fresh list-mode
	 						// fragment; that fragment fetches the cards again when its view is set
	 						// up.
	 						selectedCard.setCardStatus(statusCode);				
	 						openCardFragment(null, false);
	 					}
	 				});
	 			}
	 		}else {					
	 			// sessionEndedCode is compared as text, so it is turned into a String before it is
	 			// matched against the response code.
	 			if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
	 				getApp().onSessionExpired();					
	             }
	 		}
	 		getApp().hideProgress();
	 	}
	}
	
	/**
	 * Builds a new fragment, not a reused one. Passing null with false gives list mode, and a card
	 * with true gives detail mode for that card. The setters must run before showFragment, since
	 * the new fragment's setupView reads them.
	 */
	private void openCardFragment(CardInfo info, boolean isDetail)
	{
		CardListFragment frag = new CardListFragment();
		frag.setCard(info);				
		// Passes on the current account so the new fragment shows cards for the same account
		// rather than the app default.
		frag.setSelectedAccount(selectedAccount);
		frag.setDetailMode(isDetail);
		frag.setArguments(buildArguments());
		getApp().showFragment(frag);
	}
   
   /**
    * Encrypts the entered text with the app encryption key and sends it to mPIN or password
    * verification, chosen by isMpinLogin. The last catch also routes encryption and other failures
    * to handleException, so a bad key never reaches a task.
    */
   private void submitCredentials(final String password, final CardInfo card)
	{		
		try
		{
			BankingRequests apiService = getApp().getBankingRequests(true);
			if(apiService != null)
			{
				//Pin Code Verification
				if(getApp().isMpinLogin())
				{					
					ActivationRequest request = new ActivationRequest();
					String encryptedPassword =  AesCipher.encrypt(password, getApp().getEncryptionKey());						
					// Only the mPIN request carries the device id and model; the password request
					// holds the encrypted password alone.
					request.setDeviceId(AppUtils.getDeviceId(getActivity()));
					request.setApplicationId(AppUtils.getInstallId(getActivity()));
					request.setMPin(encryptedPassword);
					MpinVerifyTask pt = new MpinVerifyTask(apiService, card);
					pt.execute(request);
				}
				else
				{
					PasswordRequest request = new PasswordRequest();
					request.setPassword(AesCipher.encrypt(password, getApp().getEncryptionKey()));
					PasswordVerifyTask vp = new PasswordVerifyTask(apiService, card);
					vp.execute(request);
				}
			}
		}
		catch(ServiceException serviceError)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), serviceError.getMessage());
		}
		catch(SessionException sessEx)
		{
			getApp().onSessionExpired();
		}
		catch(Exception exp)
		{
			getApp().handleException(exp);
		}
	}
   
	/**
	 * Checks the entered mPIN and, on success, starts loading the card's full details; onResult
	 * loads details directly for the same card and ignores the pin it is given.
	 */
	private  class MpinVerifyTask extends AsyncTask<ActivationRequest, ApiResult, ApiResult> implements OtpResultListener
	{		
		BankingRequests api = null;
		CardInfo card = null;
		
		public MpinVerifyTask(BankingRequests serviceObj, CardInfo cardData)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
			card = cardData;
		}
		
		@Override
		protected ApiResult doInBackground(ActivationRequest... param) 
		{
			ApiResult response = null;
			try
			{											
				response = api.reAuthenticateWithMPin(param[0]);
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onMpinVerified(response);
		}
       
       /**
        * A success only counts as verified when the message is empty; a success that carries any
        * message is reported as a wrong mPIN. isFetch marks the hand-off to CardDetailsTask, whose
        * constructor shows progress again and whose handler hides it.
        */
       private void onMpinVerified(ApiResult response)
       {
    	   boolean isFetch = false;
    	   if(response.isSuccess()) 
    	   {					
	 			if(response.getCode().isEmpty())
	 			{
	 				isFetch  =  true;
	 				loadCardDetails(card);
	 			}
	 			else
	 			{
	 				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_WRONG_MPIN));	 				
	 				isFetch = false;
	 			}
	 			
	 		}
    	   else
    	   {					
	 			if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
	 				getApp().onSessionExpired();					
	             }
	 		}
    	   // Progress is left showing only when a details request has started; every other outcome
    	   // hides it here.
    	   if(!isFetch)getApp().hideProgress();	        	  
    	   
       }

		@Override
		public void onResult(String pin) 
		{
			loadCardDetails(card);
		}
	}
   
	
	/**
	 * Same flow as MpinVerifyTask, but it checks an account password request and reports a wrong
	 * password instead.
	 */
	private  class PasswordVerifyTask extends AsyncTask<PasswordRequest, ApiResult, ApiResult> implements OtpResultListener
	{		
		BankingRequests api = null;
		CardInfo card = null;
		public PasswordVerifyTask(BankingRequests serviceObj, CardInfo cardData)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
			card = cardData;
		}
		
		@Override
		protected ApiResult doInBackground(PasswordRequest... param) 
		{
			ApiResult response = null;
			try
			{											
				response = api.reAuthenticate(param[0]);					
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onPasswordVerified(response);
		}
       
       /**
        * An empty message on success means verified and goes on to loadCardDetails; a non-empty
        * message shows the wrong-password text, not the server message.
        */
       private void onPasswordVerified(ApiResult response)
       {
    	   boolean isFetch = false;
    	   if(response.isSuccess()) 
    	   {					
    		   if(response.getCode().isEmpty())
	 			{
	 				isFetch = true;
	 				loadCardDetails(card);
	 			}
	 			else
	 			{
	 				isFetch = false;
	 				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_WRONG_PASSWORD));
	 			}
	 		}
    	   else
    	   {					
	 			if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
	 				getApp().onSessionExpired();					
	             }
	 		}
    	   
    	   if(!isFetch)getApp().hideProgress();	        	  
    	   
       }

		@Override
		public void onResult(String pin) 
		{
			loadCardDetails(card);			
		}
	}
   
	/**
	 * Builds the details request from the ids of the list card: customer, account, card and
	 * account code. Its exceptions are handled as in changeCardStatus, and a null service sends
	 * nothing.
	 */
	private void loadCardDetails(CardInfo card)
	{
		try
		{
			BankingRequests apiService =  getApp().getBankingRequests(true);
			if(apiService != null)
			{
				ServiceRequest req = new ServiceRequest();
				req.setCardHolderId(card.getCardHolderId());
				req.setAccountNumber(selectedAccount.getAccountNumberText(false));
				req.setCardId(card.getCardId());
				req.setSortCode(selectedAccount.getSortCode());
				
				CardDetailsTask pt = new CardDetailsTask(apiService, card);
	         	pt.execute(req);			
			}
			
		}catch(ServiceException serExp)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), serExp.getMessage());
		}
		catch(SessionException excep)
		{
			getApp().onSessionExpired();
		}
	}
	
	/**
	 * Fetches the full details of one card, keeping the list card so its display fields can be
	 * copied into the result.
	 */
	private  class CardDetailsTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> 
	{		
		BankingRequests api = null;
		CardInfo card = null;
		public CardDetailsTask(BankingRequests serviceObj, CardInfo cardInfo)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
			card = cardInfo;
		}
		
		@Override
		protected ApiResult doInBackground(ServiceRequest... param) 
		{
			ApiResult response = null;
			try
			{			
				response = api.getCardCvv2(param[0]);		
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onDetailsLoaded(response);
		}
       
       /**
        * On success with an empty error text and data present, opens VirtualCardFragment with a
        * new CardInfo holding the server's details. A success with an error text shows that text.
        * A success with null data shows nothing. Any error goes to handleException and no screen
        * is opened.
        */
       private void onDetailsLoaded(ApiResult response)
       {
    	   if(response.isSuccess()) 
    	   {					
    		   if(response.getCode().isEmpty())
    		   {    			 
    			   if(response.getResponse() != null)
    			   {   				 
    				   CardInfo cardInfo = (CardInfo)response.getResponse(); 
    				   try
    				   {
    					   // The list card's display fields are copied onto a new object, with the
    					   // full number, CVV2 and dates that the server sent for it.
    					   CardInfo data = new CardInfo();
    					   data.setExpiryDate(cardInfo.getExpiryDate());
    					   data.setDisplayName(card.getDisplayName());
    					   data.setMainCard(card.isMainCard());
    					   data.setCardId(card.getCardId());
    					   data.setCardStatus(card.getCardStatus());
    					   data.setVirtualCardNumber(cardInfo.getVirtualCardNumber());
    					   data.setCvv2(cardInfo.getCvv2());
    					   data.setCardIssueDate(cardInfo.getCardIssueDate());
    					   
    					   VirtualCardFragment vuv = new VirtualCardFragment();					   
    					   vuv.setArguments(buildArguments());	
    					   vuv.setSelectedAccount(selectedAccount);
    					   vuv.setCard(data);
    					   getApp().showFragment(vuv);
    				   }
    				   catch(Exception e)
    				   {
    					   getApp().handleException(e);
    				   }
    			   }    		 				
    		   }
    		   else
    		   {
    			   AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
    		   }
    		   
    		   
    	   }
    	   else
    	   {					
    		   if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
    			   getApp().onSessionExpired();					
            }
	 		}
    	   
    	   // Runs on every path, including after the new fragment has been shown, so the indicator
    	   // started by the verify task is always cleared here.
    	   getApp().hideProgress();       	  
			
       }
    		   
	}
	
	/**
	 * Loads the cards for the request built in onSelectionStarted and then rebuilds the list and
	 * empty-state views.
	 */
	private  class CardsFetchTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> 
	{		
		BankingRequests api = null;
		
		public CardsFetchTask(BankingRequests serviceObj)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
		}
		
		@Override
		protected ApiResult doInBackground(ServiceRequest... param) 
		{
			ApiResult response = null;
			try
			{								
				response = api.getCards(param[0]);					
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onCardsFetched(response);
		}
       
      
		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{}
		
       /**
        * For a Virtual account the returned cards are appended one by one to the empty list that
        * onSelectionStarted made, skipping status "08". For example, statuses "01", "08" and "10"
        * leave two cards. Any other account type takes the response list as it is.
        */
       private void onCardsFetched(ApiResult response)
       {
    	   if(response.isSuccess()) 
    	   {					
    		   if(response.getItems() != null)
    		   {
    			   
    			   if( CardListFragment.this.selectedAccount.getUserAccountType() ==  CardType.Virtual.getCode())
    			   {
    				   // Virtual accounts leave out cards with status "08"
    				   for(int index = 0; index < response.getItems().size(); index++)
    				   {
    					   CardInfo data = (CardInfo)response.getItems().get(index);
    					   if(!data.getCardStatus().equals("08")) {cards.add(data);}
	            	   }
    			   }
    			   else
    			   {
    				   // This replaces the list reference, so the adapter built next in
    				   // showCardList and the item click listener both read the server's list.
    				   cards =  response.getItems();
    			   }
    		   }
    		   else if((response.getCode() != null) && !response.getCode().isEmpty())
    		   {
    			   AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
    		   }
 		}
    	   else
    	   {					
	 			if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) 
	 			{
	 				getApp().onSessionExpired();					
             }
	 		}
    	   
    	   // showCardList makes the list visible first, and the check below then decides what
    	   // stays visible. On a failed fetch, cards is still the empty list from
    	   // onSelectionStarted, so the no-cards label is shown.
    	   showCardList();   
    	   if(cards != null && cards.size() > 0)
 			{
    		   noCardsLabel.setVisibility(View.GONE);
 				cardListView.setVisibility(View.VISIBLE);           			
 			}
 			else
 			{
 				noCardsLabel.setVisibility(View.VISIBLE);
 				cardListView.setVisibility(View.GONE);	  		
 			}
    	   getApp().hideProgress();       	  
			
       }
       
		
	}
	

	/**
	 * Public entry point for a reload in list mode, run on first setup and on every account
	 * change. The card holder id comes from the app; the account number is sent when an account
	 * is selected, so only that account's cards come back.
	 */
	public void onSelectionStarted() 
	{
		
		try
		{
			cards = new ArrayList();
			
			BankingRequests apiService =  getApp().getBankingRequests(true);
			if(apiService != null)
			{
				ServiceRequest req = new ServiceRequest();
				if(selectedAccount != null)
				{	
					req.setCardHolderId(getApp().getCardHolderId());
					req.setAccountNumber(selectedAccount.getAccountNumberText(false));	
				}
				else
				{
					req.setCardHolderId(getApp().getCardHolderId());
				}
				CardsFetchTask mt = new CardsFetchTask(apiService);
				mt.execute(req);
			}
			
		}catch(ServiceException serExp)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), serExp.getMessage());
		}
		catch(SessionException excep)
		{
			getApp().onSessionExpired();
		}

	}
	
	/**
	 * Builds a new adapter over the current cards on every call and passes it this fragment and
	 * the account. It also hides the detail panel and wallet title, which only detail mode uses.
	 */
	private void showCardList()
	{
		noCardsLabel.setVisibility(View.GONE);
		cardListView.setVisibility(View.VISIBLE);	 
		CardListAdapter adpView = new CardListAdapter(getActivity(), cards, CardListFragment.this, selectedAccount);
 		cardListView.setAdapter(adpView);
 		adpView.notifyDataSetChanged();
 		cardPanel.setVisibility(View.GONE);
 		walletTitleLayout.setVisibility(View.GONE);
	}
	
	/**
	 * When wallet cards exist, the list view shows them under the card panel with its title. With
	 * none, or a null list, the list is hidden but the card panel stays visible.
	 */
	private void showWalletCards()
	{
		if(walletCards != null && walletCards.size() > 0)
 		{
 			CardWalletAdapter adpView = new CardWalletAdapter(getActivity(), walletCards, CardListFragment.this, selectedAccount, selectedCard);
 			cardListView.setAdapter(adpView);
 			adpView.notifyDataSetChanged(); 			
 			cardListView.setVisibility(View.VISIBLE);
 			cardPanel.setVisibility(View.VISIBLE);
 			walletTitleLayout.setVisibility(View.VISIBLE);
 		}
 		else
 		{
 			cardListView.setVisibility(View.GONE);
 			cardPanel.setVisibility(View.VISIBLE);
 			walletTitleLayout.setVisibility(View.GONE);
 		}
	}

	/**
	 * Binds and styles the shared views before either mode runs, because both the fetch handlers
	 * and bindCardDetails set visibility on these fields. A missing selectedAccount falls back to
	 * the app default account, because the handlers read its type code.
	 */
	@Override
	protected void setupView(View view, Bundle savedInstanceState) 
	{
		cardListView = (ListView)view.findViewById(R.id.card_listCards);
		noCardsLabel = (TextView)view.findViewById(R.id.card_lblNoCards);
		Typeface textFont = AppUtils.getRegularFont(getActivity().getAssets());					
		noCardsLabel.setTypeface(textFont);
		noCardsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
		noCardsLabel.setText(ResourceHelper.getString(getResources(), R.string.MYCARD_LBL_NO_CARDS));
		noCardsLabel.setVisibility(View.GONE);
		if(selectedAccount == null)	selectedAccount = getApp().getSelectedAccount();
		walletTitleLayout = (LinearLayout)view.findViewById(R.id.card_ViewWalletTitle);
		cardPanel = (RelativeLayout)view.findViewById(R.id.card_viewCardView);
		walletTitleLabel = (TextView)view.findViewById(R.id.card_lblWalletTitle);
		walletTitleLabel.setText(ResourceHelper.getString(getResources(),R.string.MYCARD_LBL_WALLET_CARD).toUpperCase());
		walletTitleLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		walletTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		walletTitleLabel.setTextColor(getResources().getColor(R.color.LINK_COLOR));
		
		backButton = (Button)view.findViewById(R.id.card_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		
		cardPanel.setVisibility(View.GONE);
		walletTitleLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				openCardFragment(null, false);
			}
		});
		
		// A tap opens detail mode only when the list has more than one card and the tapped card
		// has a wallet. For example, in a one-card list a tap does nothing.
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
				if(cards.size() > 1) {
					CardInfo card = (CardInfo)cards.get(position);
					if(card.isAllowTokenization() == true){
						openCardFragment(card, true);
					}
				}
				
			}
		});
		
		// List mode shows the account selector and fetches cards. Detail mode hides the selector,
		// shows the back button and draws selectedCard, which must be non-null here.
		if(!detailMode)
		{
			backButton.setVisibility(View.GONE);
			setAccountSelectorVisibility(View.VISIBLE);
			onSelectionStarted(); 
			
		}
		else
		{
			backButton.setVisibility(View.VISIBLE);
			setAccountSelectorVisibility(View.GONE);
			bindCardDetails();
			// Wallet cards are requested only for a card that has a wallet; otherwise the detail
			// panel is shown without a wallet section.
			if(selectedCard.isAllowTokenization() == true){
				applyMenuTarget();
			}
			
			
		}
		
	}
	
	/**
	 * Must be called before the fragment is shown, since setupView and bindCardDetails read the
	 * card during view setup.
	 */
	public void setCard(CardInfo card)
	{
		this.selectedCard = card;
	}
	
	/**
	 * Opens the PIN retrieval screen for the given card and passes on the same arguments; this is
	 * what tag "-12" leads to.
	 */
	public void openCardSettings(CardInfo card)
	{
		RetrievePinFragment frag = new RetrievePinFragment();		
		frag.setArguments(buildArguments());
		frag.setCardData(card);
		getApp().showFragment(frag);
	}
	
	public void setDetailMode(boolean flag)
	{
		detailMode = flag;
	}
	
	/**
	 * Opens the activation screen for the given card with the same arguments as the other
	 * navigation methods.
	 */
	public void openCardActions(CardInfo card)
	{
		CardActivationFragment frag = new CardActivationFragment();
		frag.setArguments(buildArguments());
		frag.setCardData(card);		
		getApp().showFragment(frag);
	}
	
	/**
	 * Builds an input field styled for the login type: digits only with a length limit from
	 * resources when mPIN login is on, and masked text otherwise. OK with non-empty text passes it
	 * to submitCredentials; OK with empty text shows the error for that login type. Cancel does
	 * nothing.
	 */
	public void showPasswordDialog(final CardInfo card)
	{			
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.alert_password_edittext, null);		
		final EditText mPassCodeEntry = (EditText)layout.findViewById(R.id.alert_txtPassword);
		mPassCodeEntry.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		mPassCodeEntry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));
		if(getApp().isMpinLogin())
		{
			mPassCodeEntry.setHint(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_ENTER_MPIN));
			mPassCodeEntry.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getResources().getInteger(R.integer.system_mpin_length))});
			mPassCodeEntry.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		else
		{
			mPassCodeEntry.setHint(ResourceHelper.getString(getResources(), R.string.MYCARD_HINT_ENTER_PASSWORD));
			mPassCodeEntry.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		AppUtils.showCustomDialog(getActivity(), "",
				ResourceHelper.getString(getResources(),R.string.MYCARD_LBL_VIRTUAL_PWD_ADDITIONAL), 
				ResourceHelper.getString(getResources(),R.string.COMMON_BTN_OK),
				ResourceHelper.getString(getResources(),R.string.COMMON_BTN_CANCEL), 
				new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(mPassCodeEntry.getText() != null && !mPassCodeEntry.getText().toString().isEmpty())
					{
						submitCredentials(mPassCodeEntry.getText().toString(), card);
					}
					else
					{
						if(getApp().isMpinLogin())
						{
							AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.MPIN_ERR_ENTER_MPIN));
						}
						else
						{
							AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_ENTER_PASSWORD));
						}
					}
					}
			}, 
			new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{					
					}
				}, 
				layout);
	}

	/**
	 * Left empty: loading starts from setupView and onAccountChanged.
	 */
	@Override
	protected void loadData() 
	{
	}
	/**
	 * Reloads the list for the newly selected account; the fetch replaces cards and the adapter.
	 */
	@Override
	protected void onAccountChanged() 
	{
		onSelectionStarted();
	}

	/**
	 * The tags set in bindCardDetails pick the action. Tags "10", "1", "8", "6" and "5" ask for
	 * confirmation and, on Yes, send the tag itself as the new status code. Tag "-11" asks for a
	 * PIN or password before the full details are shown, tag "-12" opens PIN retrieval, and any
	 * other tag is ignored. The local context here hides the field of the same name.
	 */
	@Override
	public void onClick(View v) 
	{
		
		Context context = getApp().getHomeActivity();
		final String tag = v.getTag().toString();
		//Block, Unblock, Cancel, Stolen & Lost
		if(tag.equals("10") || tag.equals("1") || tag.equals("8") || tag.equals("6") || tag.equals("5"))
		{
			
			AppUtils.showDialogWithTwoButtons(context,"", ResourceHelper.getString(context.getResources(), R.string.MYCARD_WARN_ARE_YOU_SURE), 
			ResourceHelper.getString(context.getResources(), R.string.QUICK_BAL_BTN_YES),
			ResourceHelper.getString(context.getResources(), R.string.QUICK_BAL_BTN_NO),
			new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					changeCardStatus(selectedCard, tag);						
				}
			},
			new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
						
				}
			});
		}
		//View full details
		else if(tag.equals("-11"))
		{
			showPasswordDialog(selectedCard);
		}
		//Retrieve PIN
		else if(tag.equals("-12"))
		{
			openCardSettings(selectedCard);
		}
		
	}
	/**
	 * Keeps the container's context and the inflated root view; bindCardDetails looks up its
	 * detail views through rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		context = container.getContext();
		rootView = inflater.inflate(R.layout.fragment_card_list,
					container, false);
		return rootView;
	}
  
	/**
	 * Styles the detail panel and its action links. Virtual accounts get the virtual action row
	 * and label; other accounts get the regular row labelled main or additional. Each link gets a
	 * tag and this fragment as its listener, and the card's status code then decides which links
	 * stay enabled and which are greyed out.
	 */
	@SuppressLint("DefaultLocale") 
	private void bindCardDetails()
	{
		cardPanel.setVisibility(View.VISIBLE);
		Context context = getApp();
		ImageView imgCard = (ImageView)rootView.findViewById(R.id.card_imgStatus);
		imgCard.setImageResource(R.drawable.ica_menu_card);
		ImageView imgCardBrand = (ImageView)rootView.findViewById(R.id.card_imgCardBrand);
		imgCardBrand.setImageResource(R.drawable.img_visa);
		TextView lblCardStatus = (TextView)rootView.findViewById(R.id.card_lblCardStatus);
		Typeface font = AppUtils.getFont(context.getAssets(),false);
		lblCardStatus.setTypeface(font);
		lblCardStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.textbox_lable_text_size));
		lblCardStatus.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		TextView lblCardName = (TextView)rootView.findViewById(R.id.card_lblCardName);
		font = AppUtils.getFont(context.getAssets(),false);
		lblCardName.setTypeface(font);
		lblCardName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		lblCardName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		TextView lblCardNumber = (TextView)rootView.findViewById(R.id.card_lblCardNumber);
		font = AppUtils.getFont(context.getAssets(),false);
		lblCardNumber.setTypeface(font);
		lblCardNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblCardNumber.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		TextView txtBlock = (TextView)rootView.findViewById(R.id.card_btnBlock);
		font = AppUtils.getFont(context.getAssets(),true);
		txtBlock.setTypeface(font);
		txtBlock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtBlock.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtBlock.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK));
		
		TextView txtLost = (TextView)rootView.findViewById(R.id.card_btnLost);
		font = AppUtils.getFont(context.getAssets(),true);
		txtLost.setTypeface(font);
		txtLost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtLost.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtLost.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_LOST));
		
		TextView txtRetrievePin = (TextView)rootView.findViewById(R.id.card_btnRetrivePin);
		font = AppUtils.getFont(context.getAssets(),true);
		txtRetrievePin.setTypeface(font);
		txtRetrievePin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtRetrievePin.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtRetrievePin.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_RETRIVE_PIN));
		
		TextView txtStolen= (TextView)rootView.findViewById(R.id.card_btnStolen);
		font = AppUtils.getFont(context.getAssets(),true);
		txtStolen.setTypeface(font);
		txtStolen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtStolen.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtStolen.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_STOLEN));
		
		TextView txtSendViewDetail= (TextView)rootView.findViewById(R.id.card_btnViewDetails);
		font = AppUtils.getFont(context.getAssets(),true);
		txtSendViewDetail.setTypeface(font);
		txtSendViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtSendViewDetail.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtSendViewDetail.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_VIEW_FULL_DETAIL));
		
		TextView txtVirBlock= (TextView)rootView.findViewById(R.id.card_btnVirBlock);
		font = AppUtils.getFont(context.getAssets(),true);
		txtVirBlock.setTypeface(font);
		txtVirBlock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtVirBlock.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtVirBlock.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_BLOCK));
		
		TextView txtVirCancel= (TextView)rootView.findViewById(R.id.card_btnVirCancel);
		font = AppUtils.getFont(context.getAssets(),true);
		txtVirCancel.setTypeface(font);
		txtVirCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtVirCancel.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		txtVirCancel.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_CANCEL_CARD));
	
		final LinearLayout viewCard = (LinearLayout)rootView.findViewById(R.id.card_actionCardView);
		final LinearLayout viewVirtualCard = (LinearLayout)rootView.findViewById(R.id.card_actionVirtualCardView);		
		String cardType = "";
		if(CardListFragment.this.selectedAccount.getUserAccountType() == CardType.Virtual.getCode())
		{
			cardType = ResourceHelper.getString(context.getResources(),R.string.MYCARD_LBL_VIRTUAL);
			viewCard.setVisibility(View.GONE);
			viewVirtualCard.setVisibility(View.VISIBLE);
		}
		else
		{
			if(selectedCard.isMainCard())
			{
				cardType =  ResourceHelper.getString(context.getResources(),R.string.MYCARD_LBL_MAIN);
			}
			else
			{
				cardType =  ResourceHelper.getString(context.getResources(),R.string.MYCARD_LBL_ADDITIONAL);
			}
			viewCard.setVisibility(View.VISIBLE);
			viewVirtualCard.setVisibility(View.GONE);
		}
		String value = selectedCard.getDisplayName().toUpperCase()+" ("+cardType+")";		
		String status = selectedCard.getCardStatus();
		// Card name in bold, card type in normal style
		SpannableStringBuilder builder = new SpannableStringBuilder(value);
		StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
	    StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
	    // The split is at the first '('. For example, the name "gold" with type text "Main" gives
	    // "GOLD (Main)": indices 0 to 5 ("GOLD ") are bold and 5 to 11 are normal.
	    builder.setSpan(boldSpan, 0, value.indexOf('('),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    builder.setSpan(normalSpan, value.indexOf('('),value.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    lblCardName.setText(builder);
		lblCardNumber.setText(selectedCard.getDisplayLabel());
		
		txtStolen.setOnClickListener(this);
		txtRetrievePin.setOnClickListener(this);
		txtLost.setOnClickListener(this);
		txtBlock.setOnClickListener(this);
		// These are the default tags. The status "10" branch below changes both block tags to "1"
		// and relabels them Unblock, so the same link then sends the other code.
		txtBlock.setTag("10");
		txtStolen.setTag("6");
		txtLost.setTag("5");
		txtRetrievePin.setTag("-12");
		txtVirBlock.setTag("10");
		txtVirCancel.setTag("8");
		txtSendViewDetail.setTag("-11");
		txtVirBlock.setOnClickListener(this);
		txtVirCancel.setOnClickListener(this);
		txtSendViewDetail.setOnClickListener(this);
		lblCardStatus.setText(selectedCard.getStatusDescription().toUpperCase());
		
		
		// "01" keeps every link enabled. "03" disables only the two block links. "10" offers
		// unblock and disables PIN, stolen, lost and virtual cancel. Any other status disables
		// every link, view details included, and shows the status in red.
		if(status.equalsIgnoreCase("01"))
		{
			imgCard.setImageResource(R.drawable.ic_card_active);
			lblCardStatus.setTextColor(context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));			
		}
		
		else if(status.equalsIgnoreCase("03"))
		{
			imgCard.setImageResource(R.drawable.ic_card_block);
			lblCardStatus.setTextColor(Color.RED);			
			txtBlock.setEnabled(false);					
			txtBlock.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtVirBlock.setEnabled(false);
			txtVirBlock.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
		}
		
		else if(status.equalsIgnoreCase("10"))
		{
			imgCard.setImageResource(R.drawable.ic_card_block);			
			txtBlock.setTag("1");
			txtBlock.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_UNBLOCK));
			txtBlock.setEnabled(true);			
			txtRetrievePin.setEnabled(false);
			txtStolen.setEnabled(false);
			txtLost.setEnabled(false);
			txtRetrievePin.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtStolen.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtLost.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			lblCardStatus.setTextColor(Color.RED);
			txtVirBlock.setTag("1");
			txtVirBlock.setText(ResourceHelper.getString(context.getResources(), R.string.MYCARD_BTN_UNBLOCK));
			txtVirBlock.setEnabled(true);			
			txtVirCancel.setEnabled(false);
			txtVirCancel.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
		}
		else
		{
			imgCard.setImageResource(R.drawable.ic_card_block);			
			txtRetrievePin.setEnabled(false);
			txtBlock.setEnabled(false);
			txtStolen.setEnabled(false);			
			txtLost.setEnabled(false);
			txtRetrievePin.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtBlock.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtStolen.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtLost.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			lblCardStatus.setTextColor(Color.RED);
			txtVirBlock.setEnabled(false);
			txtVirCancel.setEnabled(false);
			txtSendViewDetail.setEnabled(false);
			txtVirBlock.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtVirCancel.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
			txtSendViewDetail.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TEXT_COLOR));
		}
	}
	
	/**
	 * Resets walletCards before asking for the wallet cards linked to selectedCard, using the app
	 * customer id and not the selected account's. Exceptions are handled as in the other request
	 * builders.
	 */
	public void applyMenuTarget()
	{
		CardListLoader pt;
		try
		{
			walletCards = new ArrayList();
			BankingRequests apiService =  getApp().getBankingRequests(true);
			if(apiService != null)
			{
				TokenCardLink req = new TokenCardLink();
				req.setCardHolderId(getApp().getCardHolderId());
				req.setCardId(selectedCard.getCardId());
				pt = new CardListLoader(apiService);
				pt.execute(req);
			}
			
		}catch(ServiceException serExp)
		{
			AppUtils.showMessage(getApp().getHomeActivity(), serExp.getMessage());
		}
		catch(SessionException excep)
		{
			getApp().onSessionExpired();
		}
		
	}
	
	
	/**
	 * Fetches the wallet cards for the detail card and passes the result to showWalletCards.
	 */
	private  class CardListLoader extends AsyncTask<TokenCardLink, ApiResult, ApiResult> 
	{		
		BankingRequests api = null;
		
		public CardListLoader(BankingRequests serviceObj)
		{
			getApp().showProgress(getApp().getHomeActivity());
			api = serviceObj;
		}
		
		@Override
		protected ApiResult doInBackground(TokenCardLink... param) 
		{
			ApiResult response = null;
			try
			{								
				response = api.getTokenInfoList(param[0]);					
			}catch(JSONException excep){getApp().handleException(excep);}
			return response;
		}
		
		@Override
		protected void onPostExecute(ApiResult response) 
		{
			if(response == null)
			{
				getApp().hideProgress();
				return;
			}
			onCardsLoaded(response);
		}
       
      
		@Override
		protected void onProgressUpdate(ApiResult... values) 
		{}
		
       /**
        * On success with a list, the list replaces walletCards; otherwise walletCards stays as the
        * empty list from applyMenuTarget and any server message is shown. showWalletCards runs on
        * every path, so the card panel always ends up visible.
        */
       private void onCardsLoaded(ApiResult response)
       {
    	   if(response.isSuccess()) 
    	   {					
    		   if(response.getItems() != null)
    		   {
    			   walletCards =  response.getItems();    			   
    		   }
    		   else if((response.getCode() != null) && !response.getCode().isEmpty())
    		   {
    			   AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
    		   }
 		}
    	   else
    	   {					
	 			if (String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) 
	 			{
	 				getApp().onSessionExpired();					
             }
	 		}
    	   showWalletCards();
    	   getApp().hideProgress();       	  
			
       }
       
		
	}

}
