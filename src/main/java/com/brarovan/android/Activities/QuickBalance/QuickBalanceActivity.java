/*
 * Lists the accounts handed to the one-argument constructor through QuickBalanceAdapter. When
 * there are none, it instead shows an information and how-to dialog whose button closes the
 * screen.
 */
package com.brarovan.android.Activities.QuickBalance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.QuickBalanceAdapter;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class QuickBalanceActivity extends FingerprintActivity {
    ListView listAccounts = null;

    /**
     * Static, so the list set through the one-argument constructor is read by whichever instance
     * the platform later creates.
     */
    private static ArrayList accounts = null;

    public QuickBalanceActivity() { }
    public QuickBalanceActivity(ArrayList accs) {
        accounts = accs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_balance);

        // set header
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.MENU_QUICK_BALANCE));

        listAccounts = (ListView)findViewById(R.id.qb_listAccounts);

        // A null list and an empty list both take the dialog branch.
        if(accounts != null && accounts.size() > 0) {
            QuickBalanceAdapter adapter = new QuickBalanceAdapter(QuickBalanceActivity.this, accounts);
            listAccounts.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else {
            String merchantMessage = ResourceHelper.getString(getResources(), R.string.QUICK_BAL_MSG_INFO);
            String statementMessage = ResourceHelper.getString(getResources(), R.string.QUICK_BAL_MSG_HOW_TO);
            // The two messages are joined with a blank line between them, information first and
            // instructions second.
            merchantMessage += "\n\n" + statementMessage;

            AppUtils.showConfirmDialog(this, "", merchantMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing on the dialog button returns the user to the previous screen,
                    // since there are no accounts to list.
                    finish();
                }
            });
        }
    }
}
