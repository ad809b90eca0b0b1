/*
 * Runs a paged intro. onCreate builds a fixed list of eight slide fragments, hands it to a
 * ViewPager through SlidePagerAdapter, and draws one dot per slide. The page listener redraws the
 * dots, turns the next button into start and hides skip on the last page, and calls onReady on a
 * slide once scrolling settles on it. Next moves one page on, or ends the intro past the last
 * page, while skip ends it at once. Ending clears the first-launch flag, marks login success on
 * the application object, opens the login screen and finishes this activity.
 */
package com.brarovan.android.IntroductionView;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.IntroductionView.slides.CsSlideFragment;
import com.brarovan.android.IntroductionView.slides.LoginSlideFragment;
import com.brarovan.android.IntroductionView.slides.MpinSlideFragment;
import com.brarovan.android.IntroductionView.slides.OptionSlideFragment;
import com.brarovan.android.IntroductionView.slides.OtpSlideFragment;
import com.brarovan.android.IntroductionView.slides.ScaSlideFragment;
import com.brarovan.android.IntroductionView.slides.SplashSlideFragment;
import com.brarovan.android.IntroductionView.slides.SwipeSlideFragment;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    ContisMobileApp app;

    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private RelativeLayout bottomLayout;
    private TextView[] dots;
    private Button skipButton;
    private Button nextButton;
    private FirstLaunchPrefs prefs;

    /**
     * Replaced in onCreate before the adapter gets it. The adapter, the dots and the listener all
     * index this one list, so its order and size define the pages.
     */
    ArrayList<BaseAccountFragment> slides = new ArrayList<>();

    /**
     * Casts the application context once and caches it. The cast holds only if the app's
     * Application class is ContisMobileApp.
     */
    private ContisMobileApp getApp() {
        if (app == null && getApplicationContext() != null) {
            app = (ContisMobileApp) getApplicationContext();
        }
        return app;
    }
    //  viewpager change listener
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // firstScroll makes the very first scroll callback notify its slide. lastPosition then
        // keeps a settled page from being notified twice.
        boolean firstScroll = true;
        int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // && binds tighter than ||, so this fires when the pager rests exactly on a page other
            // than the last notified one, or on the first callback. Swiping from 2 to 3 reports
            // offsets above zero with position 2, then 0 with position 3, so slide 3 gets onReady
            // once.
            if (positionOffset == 0.0f && lastPosition != position || firstScroll) {
                firstScroll = false;
                lastPosition = position;
                //notify the underlying slide onReady to update accordingly
                slides.get(position).onReady();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            if (position == slides.size() - 1) {
                // last page: show the start text and hide skip
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds the whole row: one bullet TextView per slide at 45% alpha, then raises the dot at
     * index to full alpha. index must lie in 0..slides.size()-1. With no slides the row stays
     * empty and nothing is highlighted.
     */
    private void updateDots(int index) {
        dotsLayout.removeAllViews();
        dots = new TextView[slides.size()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(getResources().getInteger(R.integer.large_text_size_1));
            dots[i].setTextColor(Color.DKGRAY);
            dots[i].setAlpha(0.45f);
            dots[i].setGravity(Gravity.CENTER_VERTICAL);

            dotsLayout.addView(dots[i]);
        }
        // Set current dot
        if (dots.length > 0) {
            dots[index].setAlpha(1.0f);
        }
    }

    /**
     * Counts from the page on screen and has no bounds, so callers compare it with the slide
     * count.
     */
    private int offsetPosition(int offset) {
        return (viewPager.getCurrentItem() + offset);
    }

    private void goNext() {
        int nextPosition = offsetPosition(1);

        // With eight slides, next on page 6 shows page 7. On page 7 the target is 8, which is not
        // below 8, so the intro ends instead.
        if (nextPosition < slides.size()) {
            viewPager.setCurrentItem(nextPosition);
        } else {
            finishIntro();
        }
    }

    /**
     * Copies FP_LOGINID and FP_TOKEN to the login intent only when both arrive non-empty. Absent
     * keys read as empty strings, so one value alone forwards neither.
     */
    private Intent buildLoginIntent() {
        Intent main = new Intent(this, LoginNewActivity.class);
        if (getIntent().getExtras() != null) {
            String fp_loginid = getIntent().getExtras().getString("FP_LOGINID", "");
            String fp_token = getIntent().getExtras().getString("FP_TOKEN", "");
            if (!fp_loginid.isEmpty() && !fp_token.isEmpty()) {
                main.putExtra("FP_LOGINID", fp_loginid);
                main.putExtra("FP_TOKEN", fp_token);
            }
        }
        return main;
    }

    /**
     * Reached from skip and from next past the last page. Calling finish() after startActivity
     * takes the intro off the back stack, so back from login does not return here.
     */
    private void finishIntro() {
        // the intro has been seen, so it is no longer the first launch
        prefs.setFirstTimeLaunch(false);
        getApp().saveLoginSuccess(true);
        startActivity(buildLoginIntent());
        finish();
    }

    /**
     * The runtime check keeps setStatusBarColor, which needs Lollipop, off older devices. The
     * annotation only tells lint that the method targets that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTransparentStatusBar() {
        // Set transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created first because both button listeners set up below can reach finishIntro, which
        // writes through it.
        prefs = new FirstLaunchPrefs(this);

        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomView);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Custom font
        skipButton.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        skipButton.setTextColor(getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));

        nextButton.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        nextButton.setTextColor(getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));

        bottomLayout.setBackgroundColor(Color.WHITE);

        // List order is screen order. With eight entries the last index is 7, which onPageSelected
        // treats as the start page.
        slides = new ArrayList<BaseAccountFragment>();
        slides.add(new SplashSlideFragment());
        slides.add(new LoginSlideFragment());
        slides.add(new MpinSlideFragment());
        slides.add(new ScaSlideFragment());
        slides.add(new OtpSlideFragment());
        slides.add(new SwipeSlideFragment());
        slides.add(new OptionSlideFragment());
        slides.add(new CsSlideFragment());

        // The first dot is drawn here directly, since it belongs to the page shown before any
        // swipe.
        updateDots(0);
        setTransparentStatusBar();

        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager(), slides);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(0, true);

        //add click listeners
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntro();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hands the pager the prebuilt fragments by index rather than creating new ones. The page
     * count follows the list size.
     */
    public class SlidePagerAdapter extends FragmentPagerAdapter {

        public int position = 0;
        private List<BaseAccountFragment> items;

        public SlidePagerAdapter(FragmentManager fm, List<BaseAccountFragment> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }
    }
}
