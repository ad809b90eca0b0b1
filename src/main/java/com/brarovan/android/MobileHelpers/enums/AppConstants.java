package com.brarovan.android.MobileHelpers.enums;

/**
 * Enums used in the applications
 *
 */
public class AppConstants {

	public static String REMEMBER_USERNAME_KEY = "REMEMBER_USERNAME";
	
	public static String getSmartcashBrandName() {
		return ProductBrand.SMARTCASH.getName();
	}
	
	/**
	 * One of the pre-defined device trust level
	 *
	 */
	public enum DeviceTrustLevel {
		None(0), Trusted(1), Untrusted(2), PermenentUntrusted(3);

		private int level;

		private DeviceTrustLevel(int id) {
			this.level = id;
		}

		public int getLevel() {
			return level;
		}
	}
	
	/**
	 * One of the pre-defined merchant category code
	 *
	 */
	public enum MerchantCategoryCode {
		MCC_AIRLINES(1),
		MCC_ATM_CASH(2),
		MCC_CAR_HIRE(3),
		MCC_CATALOGUE(4),
		MCC_CLOTHING(5),
		MCC_DEPARTMENT_STORES(6),
		MCC_DIY_HOUSEHOLD_STORES(7),
		MCC_ENTERTAINMENT(8),
		MCC_FOOD_DRINK(9),
		MCC_HEALTH(10),
		MCC_HOTELS(11),
		MCC_INSURANCE(12),
		MCC_MANUAL_CASH(13),
		MCC_MOTORING(14),
		MCC_OTHER_RETAILERS(15),
		MCC_PETROL(16),
		MCC_QUASI_CASH(17),
		MCC_RECURRING_TRANSACTION(18),
		MCC_SERVICES(19),
		MCC_SUPERMARKETS(20),
		MCC_TRAVEL(21),
		MCC_UTILITIES(22),
		MCC_OTHER_PURCHASE(23);
		
		private int code;
		
		private MerchantCategoryCode(int code) {
			this.code = code;
		}
	}
	
	/**
	 * One of the pre-defined login method such as MPIN login and touch ID login
	 *
	 */
	public enum LoginMethod {
		MPinLogin(16),
		FingerPrintLogin(17);

		private int code;

		private LoginMethod(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the predefined transaction type
	 *
	 */
	public enum TransactionType {
		NONE(0),
		BankTransfer(1), // Bank Transfer
		SendMoney(2),
		RequestMoney(3),
		StandingOrders(4), // Standing Orders
		PayingInBook(5), // Paying In Book
		ReceiveMoney(6),
		PayRequestMoney(7),
		CardPurchases(8), // Card Purchases
		AcceptTransfer(9), // Accept Transfer
		SMSTransfer(10), //SMS Transfer
		Rewards(11),
		Signinfromanothersystem(12),
		BalticMilesMembership(13),
		Withdrawfromaccount(14),
		BankTransferLoadBlocked(15),
		WelcomeLetterMailMerge(16),
		EnvelopeFunction(17),
		PointsSystem(18),
		OfferPackages(19),
		Multiaccounts(20),
		Multilogins(21),
		WebCRMaccess(22),
		PayonDemand(23), // Pay on Demand
		WorldPayTopup(24), // World Pay Topup
		PayPointTopup(25), // PayPoint Topup
		Junioraccount(26),
		Payyourfees(27),
		Savings(28),
		AccumulateCharge(29),
		DirectDebit(30),
		SupportsIBAN(31),
		PushNotification(33),
		ChangePackage(34);

		private int code;

		private TransactionType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	};
	
	/**
	 * One of the pre-defined account status
	 *
	 */
	public enum AccountStatus {
		Setup(1),
		Active(2),
		Amendment(3),
		Reinstate(4),
		Dormancy(5),
		Expired(6),
		Cancel(7),
		Rejected(8);

		private int code;

		private AccountStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the pre-defined application settings
	 *
	 */
	public enum AppSetting {
		APP_SETTINGS_CHANGE_MPIN(1),
		APP_SETTINGS_DISABLE_MPIN(2),
		APP_SETTINGS_HELP_ASSIST(3),
		APP_SETTINGS_HELP_VISIBILITY_ASSIST(4),
		APP_SETTINGS_PUSH_NOTIFICATION(5),
        APP_SETTINGS_FINGERPRINT(6),
        APP_SETTINGS_FAVORITE(7);

		private int code;

		private AppSetting(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	   
	/**
	 * One of the pre-defined product brands
	 *
	 */
	public enum ProductBrand {
		CEC("Alpha Brand"),
		ENGAGE("Beta Brand"),
		MORSES("Gamma Brand"),
		SEASONS("Delta Brand"),
		SMARTCASH("Epsilon Brand"),
		FREEDOM("Zeta Brand"),
		FREEDOMFAST("Eta Brand"),
		SUITSME("Theta Brand");

		private String name;

		private ProductBrand(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
	
	/**
	 * One of the pre-defined screen name
	 *
	 */
	public enum ScreenName {
		HOME, MY_CARDS, PAYMENTS, SO, SEND_MONEY, REQUEST_MONEY, RECENT_TRANSCATIONS,
		ENV, ENVBAL, PROFILE, REWARDS, NOTIFICATION, PAYPOINT, CHANGE_PACKAGE, CUSTOMER_SERVICE,
		CONTACT_US, QUICK_BALANCE, HELP, FEES, SETTINGS, PENDING_TRANCATIONS, CONVERTER, SAVINGS, 
		ANOUNCEMENT, DIRECT_DEBIT, ACCOUNT_DETAILS,

		NONE
	}
	
	/**
	 * One of the pre-defined payment account type
	 *
	 */
	public enum PayeeAccountType {
		None(0),
		InternalAccount(1),
		ThirdPartyAccount(2),
		UKBankAccount(3),
		InternationalAccount(4);

		private int code;

		private PayeeAccountType(int id) {
			this.code = id;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the pre-defined payment transfer type
	 *
	 */
	public enum TransferType {
		None(0),
		Internal_Transfer(99),
		ThirdParty_Transfer(100);

		private int code;

		private TransferType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the pre-defined fee type
	 *
	 */
	public enum FeeType {
		None(0),
		Standing_Order(1),
		Monthly_Account_Fee(2),
		Monthly_additional_card_fee(3),
		Account_Inactivity_Fee(4),
		Daily_SMS_on_Low_Balance(5),
		Yearly_Management_Fee(6);

		private int code;

		private FeeType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the pre-defined bank region
	 *
	 */
	public enum BankRegion {
		None(0),
		UK(1),
		International(2);

		private int code;

		private BankRegion(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * One of the pre-defined payment frequency
	 *
	 */
	public enum PaymentFrequency {
		Daily(1),
		Weekly(2),
		Monthly(3),
		FourWeekly(4),
		Yearly(5),
		Minutes(6),
		Fortnightly(7),
		Quarterly(8);
				
		private int code;
		
		private PaymentFrequency(int id)
		{
		       this.code = id;
		}
		public int getCode() {
	        return code;
	    }
	}
	
	/**
	 * One of the pre-defined week of day
	 *
	 */
	public enum DayOfWeek {
		None(0),
		Monday(1),
		Tuesday(2),
		Wednesday(3),
		Thursday(4),
		Friday(5),
		Saturday(6),
		Sunday(7);
		
		private int code;
		private DayOfWeek(int id)
		{
		  this.code = id;
		}
		public int getCode() {
	        return code;
	    }
	}
	
	/**
	 * One of the pre-defined platform type
	 *
	 */
	public enum Platform {
		Android(1),
		iPhone(2);
		
		private int code;
		
		private Platform(int id)
		{
		  this.code = id;
		}
		public int getCode() {
	        return code;
	    }
	}
	
	/**
	 * One of the pre-defined brand id
	 *
	 */
	public enum BrandId
	{
		CEC(1),
		SEASON(2),
		ENGAGE(3),
		MORSES(4),
		SMARTCASH(5),
		FREEDOM(6),
		FREEDOMFAST(7),
		SUITSME(14);
		
		private int code;
		
		private BrandId(int id)
		{
		  this.code = id;
		}
		public int getCode() {
	        return code;
	    }
	}
}
