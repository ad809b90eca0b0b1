/*
 * Defines account identifier kinds as bit flags. The four base kinds each hold one distinct bit
 * (1, 2, 4, 8), and every two- or three-kind combination stores the sum of its parts' flags.
 * Because the bits never overlap, that sum equals a bitwise OR, so masking a combination's flags
 * with a base kind's flags shows whether that kind is included. No constant holds all four bits.
 */
package com.brarovan.android.MobileHelpers.enums;

/**
 * One of the pre-defined account identifier type
 *
 */
public enum AccountIdentifierType {
	None(0),
	SortCodeAndAccountNumber(0x0001),
	IBANAndBIC(0x0002),
	BICAndAccountNumber(0x0004),
	NCCAndAccountNumber(0x0008),
	/**
	 * The pair combinations reuse the base constants declared above, which are already
	 * constructed; for example, 1 + 2 gives flags 3.
	 */
	SortCodeAndAccountNumber_IBANAndBIC(SortCodeAndAccountNumber
			.getFlags(), IBANAndBIC.getFlags()),
	SortCodeAndAccountNumber_BICAndAccountNumber(SortCodeAndAccountNumber
			.getFlags(), BICAndAccountNumber.getFlags()),
	SortCodeAndAccountNumber_NCCAndAccountNumber(SortCodeAndAccountNumber
			.getFlags(), NCCAndAccountNumber.getFlags()),
	IBANAndBIC_BICAndAccountNumber(IBANAndBIC.getFlags(),
			BICAndAccountNumber.getFlags()),
	IBANAndBIC_NCCAndAccountNumber(IBANAndBIC.getFlags(),
			NCCAndAccountNumber.getFlags()),
	BICAndAccountNumber_NCCAndAccountNumber(BICAndAccountNumber.getFlags(),
			NCCAndAccountNumber.getFlags()),
	/**
	 * The three-way combinations work the same way; this one is 1 + 2 + 4 = 7.
	 */
	SortCodeAndAccountNumber_IBANAndBIC_BICAndAccountNumber(
			SortCodeAndAccountNumber.getFlags(), IBANAndBIC.getFlags(),
					BICAndAccountNumber.getFlags()), SortCodeAndAccountNumber_IBANAndBIC_NCCAndAccountNumber(
			SortCodeAndAccountNumber.getFlags(), IBANAndBIC.getFlags(),
					NCCAndAccountNumber.getFlags()), SortCodeAndAccountNumber_BICAndAccountNumber_NCCAndAccountNumber(
			SortCodeAndAccountNumber.getFlags(), BICAndAccountNumber.getFlags(),
					NCCAndAccountNumber.getFlags()), IBANAndBIC_BICAndAccountNumber_NCCAndAccountNumber(
			IBANAndBIC.getFlags(), BICAndAccountNumber.getFlags(),
					NCCAndAccountNumber.getFlags());

	private int flags;

	private AccountIdentifierType(int id) {
		this.flags = id;
	}

	private AccountIdentifierType(int flag1, int flag2) {
		// Adding the flags works as an OR only when the two flags are distinct single bits; the
		// same flag passed twice would carry into the next bit.
		this.flags = flag1 + flag2;
	}

	private AccountIdentifierType(int flag1, int flag2, int flag3) {
		this.flags = flag1 + flag2 + flag3;
	}

	public int getFlags() {
		return flags;
	}
}
