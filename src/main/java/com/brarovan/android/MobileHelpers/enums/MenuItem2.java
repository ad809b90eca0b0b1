package com.brarovan.android.MobileHelpers.enums;

/**
 * One of the pre-defined menu item id.
 *
 */
public enum MenuItem2 {

	Home(1), 
	RequestMoney(2), 
	SendMoney(3), 
	MyAccount(4),
	MyCards(5), 
	TopUp(6), 
	Profile(7), 
	MyFees(8), 
	Rewards(9), 
	Help(10), 
	ContactUs(11), 
	Notifications(12),
	Statement(13),
	CustomerService(14), 
	Converter(15), 
	Transfer(16), 
	PaypointLocator(17), 
	Home_Footer(18), 
	RequestMoney_Footer(19), 
	SendMoney_Footer(20),
	Statement_Footer(21), 
	Converter_Footer(22), 
	Transfer_Footer(23), 
	Standing_Orders(31), 
	Manage_Envelopes(32), 
	Manage_Envelope_balances(33), 
	Manage_Quick_Balance(34), 
	TermsAndConditions(35), 
	ChangePackage(36),	// Change Package on the side-menu
	
	Home_HomePage(37),
	RequestMoney_HomePage(38),
	SendMoney_HomePage(39),
	MyAccount_HomePage(40),
	MyCards_HomePage(41),
	TopUp_HomePage(42),
	Profile_HomePage(43),
	MyFees_HomePage(44),
	Rewards_HomePage(45),
	Help_HomePage(46),
	ContactUs_HomePage(47),
	Notifications_HomePage(48),
	Statement_HomePage(49),
	CustomerService_HomePage(50),
	Converter_HomePage(51),
	Transfer_HomePage(52),
	PaypointLocator_HomePage(53),
	Standing_Orders_HomePage(54),
	Manage_Envelopes_HomePage(55), 
	Manage_Envelope_balances_HomePage(56), 
	Manage_Quick_Balance_HomePage(57),
	
	Account_Fees_HomePage(58),	// Fees on the main menu of Home page
	ChangePackage_HomePage(59),	// Change Package on the main menu of Home page
	Pending_Transactions_HomePage(60),
	
	Recent_Transactions(61), Savings(62), Account_Fees(63),	// Fees on the side menu 
	Savings_HomePage(64), 
	
	App_Settings(65), App_Settings_HomePage(66),	// Settings
	Pending_Transactions(67),
	Direct_Debit(68),
	Direct_Debit_HomePage(69),
	
	Account_Detail(70),
	Account_Detail_HomePage(71),
	
	Push_Notification(72),
	Push_Notification_HomePage(73);
	
	private int id;
	
	private MenuItem2(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

}
