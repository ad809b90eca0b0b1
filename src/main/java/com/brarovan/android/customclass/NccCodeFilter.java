package com.brarovan.android.customclass;

/** Input filter for a national clearing code: letters and digits. */
public class NccCodeFilter extends AlphanumericInputFilter {
}
