/*
 * Help settings, each tied to a fixed numeric code returned by getCode; the codes are not
 * sequential, so ordinal() cannot stand in for them.
 */
package com.brarovan.android.MobileHelpers.enums;

/**
 * One of the pre-defined help setting
 *
 */
public enum HelpSetting {
    CustomerServicePhone(18),
    CustomerServiceEmail(19),
    CustomerServiceTime(345),
    CompanyBankSortcode(170),
    BankCodeLabel(2),
    BankCodeValue(4),
    CallDisclaimer(204),
    ErrorReporting(398);

    private int code;

    private HelpSetting(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
