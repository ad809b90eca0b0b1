package com.brarovan.android.MobileHelpers.DataInfo;

/**
 * Result type of BankingRequests.logout(). Logout returns no data: the only use passes a null
 * MaintenanceInfo as the response, so the class has no members of its own.
 */
public class MaintenanceInfo extends BaseDataInfo {
}
