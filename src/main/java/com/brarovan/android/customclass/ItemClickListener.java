package com.brarovan.android.customclass;

/** Told which row of a list was tapped (WithdrawMethodAdapter's rows). */
public interface ItemClickListener {
    void onItemClick(int index);
}
