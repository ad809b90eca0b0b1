package com.brarovan.android.login;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

    @Test
    public void logInWithPasswordAndOtpOpensHome() {
        HomeActivity home = logIn();
        ListView drawer = home.findViewById(R.id.left_nav_list);
        assertTrue(drawer.getAdapter().getCount() > 10);
    }
}
