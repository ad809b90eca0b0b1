/*
 * Names the service operations the app can call. They are plain constants with no attached value,
 * so each one is told apart only by its name or its ordinal.
 */
package com.brarovan.android.MobileHelpers.enums;

public enum ServiceOperation {

    /**
     * None is declared first, so its ordinal is 0. Inserting or reordering constants shifts the
     * ordinal of every constant after it, which matters wherever ordinal() is stored or compared.
     */
    None, Login, Logout, GetCardHolderDetail, ChangeAccessDetail, GetSendMoney, GetRequestMoney, SendMoney, RequestMoney,

    GetAccounts, AccountSearchInfo,

    GetCards, GetAccountStatement, GetAuthorization, RetriveCVV2, GetPackages, GetQuickBalanceDevices,

    GetSavedAccountsForQuickBalance, SaveLoginDevice, SaveQuickBalanceAccounts,

    ChangeCardStatus, RejectMoneyRequest, PayMoneyRequest, ReceiveMoney, GetFees, Enquiry, ChangePackage,

    GetQuickBalanceAccounts, VerifySecureCredential, RandomSecurityQuestion, SetSecurityQuestion, ChangePasswordByEmail,

    GetDeviceDetail, UpdateDeviceData, GetTemporaryToken,

    RetrivePIN,

    GetQuickMoneyConversion, ConvertCurrency,

    GetEnvelopes, EnvelopeReleaseMoney, ManageEnvelope, DeleteEnvelope, EnvelopePayByCard,

    GetStandingOrdres, DeleteStandingOrder, ToggleStandingOrderStatus,

    GetBankAccount, GetTransferLocationList, DeleteThirdPartyAccount, DeleteBankAccount,

    ValidateTransferLocation,

    PostError, GetCardsForMPin, RegisterMpin, GetAgreement, ChangeMPin,

    WithdrawMoney, VerifyAppVersion,

    /**
     * Names mixing underscores, such as DirectDebit_GetPaymentDetail, are exact identifiers, so
     * valueOf and name() work only with that exact spelling.
     */
    DirectDebitGetInstructions, DirectDebitCancelInstruction, DirectDebit_GetPaymentDetail,

    Account_GetFeatures, EnvGetDirectDebit, Envelope_PayByDirectDebit,

    CardHolder_GetSMSAlertsInfo, CardHolder_UpdateSMSAlerts,

    UpdatePushToken, GetTokenInfoList, UpdateTokenStatus,

    SO_GetScheduleFrequency,

    Visa_GetATMLocations,

    Profile_GetPhoto, Profile_UpdatePhoto,

    GetSchemeLoyaltyRetailers, Card_Activate, Authorize, RegenerateSCA,

    Account_UpdateBeneficiaryStatus,

    /**
     * These are the last constants, so new ones appended after them leave all existing ordinals
     * unchanged.
     */
    ReAuthenticate, ReAuthenticateWithMPin;


}
