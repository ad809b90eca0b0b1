/*
 * Hosts the signed-in area of the app: a toolbar, a navigation drawer built from cached or server
 * menu data, a content container where fragments replace one another, and a floating quick button
 * that can be dragged onto a drop target to dismiss it. Start-up is a chain of callbacks. onCreate
 * loads the card holder profile, that result loads scheme settings, then menu items, then
 * announcements, and the last result clears the back stack and shows the home fragment. Each
 * network step runs in an inner AsyncTask whose main-thread result handler calls the next step.
 * Menus, the card holder, announcements and permission flags are kept on the application object
 * reached through getApp().
 */
package com.brarovan.android.Activities.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.CardPhoto;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.MobilePageAreaItem;
import com.brarovan.android.MobileHelpers.DataInfo.PrimaryPhotoSetting;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.enums.MenuLocation;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.NavListAdapter;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.badge.BadgeView;
import com.brarovan.android.customclass.badge.BadgeViewFactory;
import com.brarovan.android.customclass.imagepicker.ImagePicker;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.announcements.AnnouncementsFragment;
import com.brarovan.android.userprofile.UserProfileFragment;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.smartcash.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Registers itself with the application in onCreate, so the tasks and other screens can reach it
 * through getApp().getHomeActivity(). redirectToLogin clears that registration again. It
 * implements View.OnClickListener for the toolbar buttons, which setLoggedInHeader wires to this
 * instance.
 */
public class HomeActivity extends FingerprintActivity implements View.OnClickListener {

    /**
     * Static reference that the permission callback uses to resume camera capture or image picking
     * after a grant. It is dereferenced there without a null check, so it has to be assigned
     * before requestPermission is used for the camera or storage permissions.
     */
    public static UserProfileFragment userProfileFragment;
    TextView titleView = null;
    ImageButton navButton = null;
    ImageButton announcementButton = null;
    Toolbar toolbar = null;
    DrawerLayout drawerLayout = null;
    NavigationView navigationView = null;
    ActionBarDrawerToggle drawerToggle = null;
    ImageView drawerButton;
    ListView navList = null;
    RoundedLetterView userAvatarView = null;
    RoundedLetterView logoutAvatarView = null;
    TextView logoutLabel = null;
    TextView userNameView = null;
    ImageButton dragButton = null;
    ImageButton dropButton = null;
    /**
     * Created lazily when the first non-empty announcement list arrives and reused afterwards. It
     * stays null until then, and both badge-updating methods check for that.
     */
    private BadgeView badgeView;
    RelativeLayout buttonContainer = null;
    /**
     * Set once a long-press move starts a drag in DragTouchListener, and cleared on every touch
     * release. At release it decides whether the gesture drops or snaps the button, or counts as a
     * tap.
     */
    private boolean isDragging = false;
    /**
     * Records whether the dragged button is currently within range of the drop target. This makes
     * the device vibrate once on entering the range rather than on every move event.
     */
    private boolean isOverDrop = false;
    /**
     * Set at the start of animateViewVisibility, not when the animation ends. Move events that
     * arrive while the show animation is running therefore do not start it again.
     */
    private boolean isDropVisible = false;
    /**
     * Distance from the touch point to the button's left and top margins, recorded at ACTION_DOWN.
     * Later positions subtract it so the button keeps the same spot under the finger. Example: a
     * touch at raw x 950 on a button with leftMargin 910 gives an offset of 40, and a move to raw
     * x 700 puts the margin at 660.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private String showcaseStatusKey = "SHOWCASE_STATUS_SWIPEDELETE";
    /**
     * Permission most recently asked for by requestPermission. onRequestPermissionsResult reads it
     * to choose the follow-up action and then resets it to empty.
     */
    private String pendingPermission = "";
    /**
     * Tag values that setLoggedInHeader stores on navButton. onClick compares the button's tag
     * against them to choose between the logout dialog and returning home.
     */
    private final String logoutTag = "LOGOUT";
    private final String homeTag = "HOME";

    /**
     * Completion counters for the final start-up step. Both are reset to 1 and 0 right before
     * loadAnnouncements, and each announcement result, cached or fetched, raises loadedCount. When
     * the two match, navigateBack clears the stack and shows home. With these values, one
     * completed announcement load triggers the navigation.
     */
    private int expectedLoadCount = 1;
    private int loadedCount = 0;
    /**
     * Shows a two-button dialog. Confirm hands logout to the application with argument true;
     * cancel only dismisses the dialog. It is reached from back on the home fragment, the logout
     * toolbar button, the drawer footer row and handleFragmentBack.
     */
    public void confirmLogout() {
        AppUtils.showDialogWithTwoButtons(this, ResourceHelper.getString(this.getResources(), R.string.COMMON_LBL_LOGOUT_TITLE), ResourceHelper.getString(this.getResources(), R.string.COMMON_LOGOUT_WARNING), ResourceHelper.getString(this.getResources(), R.string.COMMON_BTN_CONFIRM), ResourceHelper.getString(this.getResources(), R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.this.getApp().logout(true);
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the announcement button with a count badge when the application holds a non-empty
     * announcement list, and hides both otherwise. The badge has white text (color int -1),
     * gravity 53 (Gravity.TOP | Gravity.RIGHT) and a count equal to the list size, so three
     * announcements show 3. With no announcements and no badge created yet it returns early, since
     * there is nothing to hide.
     */
    private void updateAnnouncementBadge() {
        int visibility;
        if (this.getApp().getAnnouncements() != null && this.getApp().getAnnouncements().size() > 0) {
            this.announcementButton.setVisibility(View.VISIBLE);
            visibility = View.VISIBLE;
            if (this.badgeView == null) {
                this.badgeView = BadgeViewFactory.create(this);
            }

            this.badgeView.setBadgeTextColor(-1);
            this.badgeView.setBadgeSize(15, 15);
            this.badgeView.setBadgeColor(this.getResources().getColor(R.color.ANNOUNCEMENT_COLOR));
            this.badgeView.setBadgeTextSize(10);
            this.badgeView.setBadgeGravity(53);
            this.badgeView.setBadgeCount(this.getApp().getAnnouncements().size());
            this.badgeView.setBadgeMargin(0, 7, 0, 0);
            this.badgeView.setTargetView(this.announcementButton);
        } else {
            this.announcementButton.setVisibility(View.GONE);
            visibility = View.GONE;
            if (this.badgeView == null) {
                return;
            }
        }

        this.badgeView.setVisibility(visibility);
    }

    /**
     * Short 40 millisecond buzz, used as feedback when the dragged quick button first comes within
     * range of the drop target.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40L);
    }

    /**
     * Straight-line distance between two points in pixels; for example, (0,0) to (3,4) gives 5.
     * The drag code passes the top-left corners of the two buttons, so it measures corner to
     * corner rather than centre to centre.
     */
    private double distance(Point from, Point to) {
        float dx = (float)(to.x - from.x);
        float dy = (float)(to.y - from.y);
        return Math.sqrt((double)(dx * dx + dy * dy));
    }

    /**
     * Returns the view's top-left corner in window coordinates, as filled in by
     * getLocationInWindow. The position reflects the last layout pass, not margins changed since
     * then.
     */
    private Point getViewOrigin(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Point origin = new Point(location[0], location[1]);
        return origin;
    }

    /**
     * Confirm dialog with an empty title. The listener receives the button that was pressed, and
     * the permission code only acts on BUTTON_POSITIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AppUtils.showConfirmDialog(this, "", message, listener);
    }

    /**
     * Switches the right-hand toolbar button between two roles. With true it shows the logout
     * icon, tags the button LOGOUT and shows the announcement button only when announcements
     * exist; it does not hide that button otherwise. With false it shows the home icon, tags the
     * button HOME and hides the announcement button. The badge becomes 0 (VISIBLE) or 8 (GONE) to
     * match. onCreate calls this only after the drawer toggle is synced, so the toolbar has a
     * navigation icon for the last line to tint.
     */
    private void setLoggedInHeader(boolean loggedIn) {
        int badgeVisibility;
        if (loggedIn) {
            this.navButton.setImageResource(R.mipmap.ic_logout);
            this.navButton.setColorFilter(this.getResources().getColor(R.color.APPLICATION_HEADER_TINT_COLOR), PorterDuff.Mode.SRC_IN);
            this.navButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.announcementButton.setImageResource(R.mipmap.ic_announcement);
            this.announcementButton.setColorFilter(this.getResources().getColor(R.color.APPLICATION_HEADER_TINT_COLOR), PorterDuff.Mode.SRC_IN);
            this.announcementButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ArrayList announcements = this.getApp().getAnnouncements();
            badgeVisibility = 0;
            if (announcements != null && this.getApp().getAnnouncements().size() > 0) {
                this.announcementButton.setVisibility(View.VISIBLE);
            }

            // onClick reads this tag to decide what a tap does, so the tag and the icon must
            // always be set together.
            this.navButton.setTag(this.logoutTag);
        } else {
            this.navButton.setImageResource(R.drawable.ic_nav_home);
            this.navButton.setColorFilter(this.getResources().getColor(R.color.APPLICATION_HEADER_TINT_COLOR), PorterDuff.Mode.SRC_IN);
            this.navButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.navButton.setTag(this.homeTag);
            badgeVisibility = 8;
            this.announcementButton.setVisibility(View.GONE);
        }

        if (this.badgeView != null) {
            this.badgeView.setVisibility(badgeVisibility);
        }

        // Listeners are reattached on every call; setting the same listener again simply replaces
        // the previous one.
        this.navButton.setOnClickListener(this);
        this.announcementButton.setOnClickListener(this);
        this.toolbar.getNavigationIcon().setColorFilter(this.getResources().getColor(R.color.APPLICATION_HEADER_TINT_COLOR), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns whatever fragment currently sits in the content container, or null when no fragment
     * has been added yet.
     */
    private Fragment getCurrentFragment() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
        return fragment;
    }

    /**
     * Prefers the cached avatar file UserImage_<cardHolderId>.png. Without that file, the avatar
     * shows letters derived from the card holder's full name. The name line is only updated once a
     * card holder is present, so before the profile loads the header keeps what the layout
     * defines.
     */
    private void updateUserInfo() {
        Bitmap image = AppUtils.loadImage("UserImage_" + this.getApp().getCardHolderId() + ".png", this.getApplicationContext());
        if (image != null) {
            this.userAvatarView.setmBitmap(image);
        } else if (this.getApp().getCardHolder() != null) {
            this.userAvatarView.setTitleText(this.getApp().getCardHolder().getFullName());
        }

        if (this.getApp().getCardHolder() != null) {
            this.userNameView.setText(this.getApp().getCardHolder().getDisplayName());
        }
    }

    /**
     * Adds the logout row to the end of the drawer list only once; the footer-count check keeps
     * repeated bindNavList calls from stacking duplicates. Its avatar and label are made
     * non-clickable and non-focusable so that a tap reaches the list's item listener, which treats
     * any position past the menu items as logout.
     */
    private void addLogoutFooter() {
        if (this.navList.getFooterViewsCount() <= 0) {
            ViewGroup footer = (ViewGroup)this.getLayoutInflater().inflate(R.layout.nav_footer_home, this.navList, false);
            this.logoutAvatarView = (RoundedLetterView)footer.findViewById(R.id.iv_home_nav_logout);
            this.logoutAvatarView.setTextTypeface(AppUtils.getFont(this.getAssets(), true));
            this.logoutAvatarView.setTitleSize(AppUtils.dpToPx(this.getResources(), this.getResources().getInteger(R.integer.extra_large_text_size)));
            // The color int -1 is opaque white.
            this.logoutAvatarView.setBackgroundColor(-1);
            this.logoutAvatarView.setTextColor(this.getResources().getColor(R.color.APP_THEME_COLOR_1));
            // Half the navigation header height, matching the user avatar's size in onCreate.
            this.logoutAvatarView.setViewSize(this.getResources().getDimensionPixelSize(R.dimen.nav_header_height) / 2);
            this.logoutAvatarView.setTitleText("X");
            this.logoutAvatarView.setClickable(false);
            this.logoutLabel = (TextView)footer.findViewById(R.id.txtHomeNavLogout);
            this.logoutLabel.setText(ResourceHelper.getString(this.getResources(), R.string.COMMON_LBL_LOGOUT_TITLE));
            this.logoutLabel.setTextColor(-1);
            this.logoutLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.normal_text_size));
            this.logoutLabel.setTypeface(AppUtils.getFont(this.getAssets(), true));
            this.logoutLabel.setClickable(false);
            this.logoutLabel.setFocusable(false);
            this.navList.addFooterView(footer);
        }

    }

    /**
     * A positive resource id is decoded and passed through AppUtils.scaleBitmap with 0.25F before
     * being used as the logo. Zero or a negative id replaces the logo with a transparent drawable,
     * which clears it visually.
     */
    public void setToolbarLogo(int resId) {
        if (resId > 0) {
            Bitmap logo = AppUtils.scaleBitmap(BitmapFactory.decodeResource(this.getResources(), resId), 0.25F, true);
            this.toolbar.setLogo(new BitmapDrawable(this.getResources(), logo));
        } else {
            this.toolbar.setLogo(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        }

    }

    /**
     * Writes the bitmap to the per-card-holder cache file and refreshes the drawer header from it.
     * A null bitmap skips the write but still refreshes, so the header then shows the previously
     * cached file or the name letters.
     */
    public void saveUserImage(Bitmap image) {
        if (image != null) {
            AppUtils.saveBitmap(image, this.getApplicationContext(), "UserImage_" + this.getApp().getCardHolderId() + ".png");
        }

        this.updateUserInfo();
    }

    /**
     * Applies the app font from AppUtils.getFont and the sub-heading size on every call, so the
     * title looks the same whichever screen sets it.
     */
    public void setToolbarTitle(String title) {
        this.titleView.setTypeface(AppUtils.getFont(this.getAssets(), true));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.sub_heading_text_size));
        this.titleView.setText(title);
    }

    /**
     * Returns an empty string when called before onCreate has found the title view.
     */
    public String getToolbarTitle() {
        String title;
        if (this.titleView != null) {
            title = this.titleView.getText().toString();
        } else {
            title = "";
        }

        return title;
    }

    /**
     * Shorthand for a transaction whose back stack entry has no name.
     */
    public void showFragment(Fragment fragment) {
        this.showFragmentWithBackStack(fragment, true);
    }

    /**
     * Replaces the content fragment and adjusts the header to match; nothing happens once the
     * activity state is saved. A HomeFragment gets the logout header, an unnamed back stack entry,
     * commitAllowingStateLoss and no up button. Any other fragment gets the home header and a
     * plain commit. Its entry is named INVISIBLE_ON_BACK when visibleOnBack is false and is
     * unnamed otherwise.
     */
    public void showFragmentWithBackStack(Fragment fragment, boolean visibleOnBack) {
        if (!this.getStateSaved()) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setTransitionStyle(4099);
            FragmentTransaction replaced;
            if (fragment.getClass().equals(HomeFragment.class)) {
                this.setLoggedInHeader(true);
                replaced = transaction.replace(R.id.home_content_fragment, fragment).addToBackStack(null);
                replaced.commitAllowingStateLoss();
                this.toolbar.setBackground(this.getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                this.getSupportActionBar().setHomeButtonEnabled(false);
            } else {
                this.setLoggedInHeader(false);
                if (visibleOnBack) {
                    replaced = transaction.replace(R.id.home_content_fragment, fragment).addToBackStack(null);
                } else {
                    replaced = transaction.replace(R.id.home_content_fragment, fragment).addToBackStack("INVISIBLE_ON_BACK");
                }

                replaced.commit();
                this.toolbar.setBackground(this.getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
            }
        }

    }

    /**
     * Whatever visibility the quick button gets, the drop target is hidden with GONE. The target
     * only reappears through the drag animation.
     */
    public void setDragButtonVisibility(int visibility) {
        this.dragButton.setVisibility(visibility);
        this.dropButton.setVisibility(View.GONE);
    }

    /**
     * When a request client is available, it first saves the image to the local cache file and
     * then sends it as the card holder's primary photo in a background task. The local copy means
     * the drawer avatar uses the image even if the upload fails. When a primary photo is already
     * known, its id is carried into the upload. A ServiceException shows its message, and a
     * SessionException hands over to the session-expiry handling.
     */
    public void uploadUserImage(Bitmap image) {
        try {
            BankingRequests requests = this.getApp().getBankingRequests(true);
            if (requests != null) {
                AppUtils.saveBitmap(image, this.getApplicationContext(), "UserImage_" + this.getApp().getCardHolderId() + ".png");
                CardPhoto photo = new CardPhoto();
                if (this.getApp().getPrimaryPhoto() != null) {
                    photo.setPhotoId(this.getApp().getPrimaryPhoto().getPhotoId());
                }

                photo.setCardHolderId(this.getApp().getCardHolderId());
                photo.setThumbnail(image);
                photo.setPrimaryImage(true);
                (new HomeActivity.UploadImageTask(requests)).execute(new CardPhoto[]{photo});
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this.getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }

    }

    /**
     * Opens the screen directly through the application, skipping the access check that
     * launchMenuItem performs.
     */
    public void navigateToMenuItem(MenuState menuItem) {
        this.getApp().openMenuItem(menuItem, true);
    }

    /**
     * Back handling used by fragments; an open drawer is closed first. With more than one back
     * stack entry and a top entry not named Home, one entry is popped immediately and the header
     * is set from the fragment now showing. With one entry not named Home, the stack is cleared
     * and home is shown. When the top entry is the Home entry added by showHomeFragment, the
     * logout dialog appears instead. 8388611 is Gravity.START, the drawer's edge.
     */
    public void handleFragmentBack(Fragment fragment) {
        DrawerLayout layout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        String name;
        if (layout.isDrawerOpen(8388611)) {
            layout.closeDrawer(8388611);
        } else {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                name = this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (name == null || !name.equals("Home")) {
                    // popBackStackImmediate returns false when nothing could be popped; in that
                    // case the header is left unchanged.
                    if (this.getSupportFragmentManager().popBackStackImmediate()) {
                        if (this.getCurrentFragment().getClass().equals(HomeFragment.class)) {
                            this.setLoggedInHeader(true);
                        } else {
                            this.setLoggedInHeader(false);
                        }
                    }

                    return;
                }
            } else {
                name = this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (name == null || !name.equals("Home")) {
                    this.navigateBack();
                    return;
                }
            }

            this.confirmLogout();
        }

    }

    /**
     * Checks in the background whether the feature is available before opening it. MenuActionTask
     * then either navigates or shows a not-available message naming the item.
     */
    public void launchMenuItem(MenuState menuItem) {
        try {
            BankingRequests requests = this.getApp().getBankingRequests(true);
            if (requests != null) {
                (new HomeActivity.MenuActionTask(requests, menuItem)).execute(new Void[0]);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this, e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }

    }

    /**
     * Slides the view vertically, with offsets relative to its own height (type 1 is
     * Animation.RELATIVE_TO_SELF). Showing moves the view from five heights below its place up
     * into position; hiding moves it five heights down. For a 165 px drop button the slide covers
     * 825 px over 400 ms. fillAfter holds the end frame until the listener clears the animation
     * and sets the final visibility, VISIBLE (0) or INVISIBLE (4).
     */
    public void animateViewVisibility(final boolean show, final View view) {
        this.getViewOrigin(view);
        TranslateAnimation animation;
        if (show) {
            // The flag is updated before the animation runs, so the drag code does not request
            // another show while this one is still in progress.
            this.isDropVisible = true;
            view.setVisibility(View.VISIBLE);
            animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 5.0F, 1, 0.0F);
        } else {
            this.isDropVisible = false;
            animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 5.0F);
        }

        animation.setDuration(400L);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation endedAnimation) {
                view.clearAnimation();
                int visibility;
                if (show) {
                    visibility = 0;
                } else {
                    visibility = 4;
                }

                view.setVisibility(visibility);
            }

            public void onAnimationRepeat(Animation repeatedAnimation) {
            }

            public void onAnimationStart(Animation startedAnimation) {
            }
        });
    }

    /**
     * Returns true below API 23, where permissions are granted at install, and also for null
     * arguments or an empty array. Otherwise the loop decides at the first permission: true when
     * no rationale is due for it, false when a rationale is due and the permission is not granted.
     * It moves on to the next permission only when a rationale is due and the permission is
     * already granted.
     */
    public boolean checkPermissionsWithRationale(Context context, String... permissions) {
        boolean result;
        if (Build.VERSION.SDK_INT < 23) {
            result = true;
        } else if (context != null && permissions != null) {
            int count = permissions.length;

            for(int index = 0; index < count; ++index) {
                String permission = permissions[index];
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    result = true;
                    return result;
                }

                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    return result;
                }
            }

            result = true;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Clears the whole back stack (a null name with POP_BACK_STACK_INCLUSIVE pops every entry),
     * then pushes a fresh home fragment. Back from any screen therefore lands on home rather than
     * on the previous screen. The pop is skipped once state is saved, but the home step still
     * runs.
     */
    public void navigateBack() {
        if (!this.getStateSaved()) {
            this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        this.showHomeIfAlive();
    }

    /**
     * Returns true below API 23, for null arguments and for an empty array. Otherwise it returns
     * false at the first permission that is not granted, and true if every permission passes.
     */
    public boolean arePermissionsGranted(Context context, String... permissions) {
        boolean result;
        if (Build.VERSION.SDK_INT < 23) {
            result = true;
        } else if (context != null && permissions != null) {
            int count = permissions.length;

            for(int index = 0; index < count; ++index) {
                String permission = permissions[index];
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    return result;
                }
            }

            result = true;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Returns true at once when the permission is already held or the device is below API 23,
     * clearing the handled flag. Otherwise it stores the permission as pending, marks a request as
     * in progress and asks the system with request code 1, returning false. The caller must then
     * wait for onRequestPermissionsResult, which checks for that same code. The list only ever
     * holds this one permission.
     */
    public boolean requestPermission(String permission) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            List missing = new ArrayList();
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }

            if (!missing.isEmpty()) {
                this.pendingPermission = permission;
                this.getApp().setRequestingPermission(true);
                ActivityCompat.requestPermissions(this, (String[])missing.toArray(new String[missing.size()]), 1);
                return granted;
            }
        }

        this.getApp().setPermissionHandled(false);
        granted = true;
        return granted;
    }

    /**
     * Always hides the progress indicator, since this call ends both the start-up chain and
     * navigateBack. The fragment is only replaced while the activity is not finishing, and on API
     * 17 and later, where isDestroyed exists, not destroyed. Late task results therefore do not
     * touch a closing screen.
     */
    public void showHomeIfAlive() {
        this.getApp().hideProgress();
        boolean alive;
        if (Build.VERSION.SDK_INT >= 17) {
            alive = !this.isFinishing() && !this.isDestroyed();
        } else {
            alive = !this.isFinishing();
        }

        if (alive) {
            this.showHomeFragment();
        }

    }

    /**
     * Builds a HomeFragment with the Home menu id as its MenuID argument and places it in the
     * content container. The back stack entry is named Home, which handleFragmentBack looks for to
     * offer logout instead of popping. commitAllowingStateLoss lets this run even after state is
     * saved, unlike the guarded transactions in showFragmentWithBackStack.
     */
    public void showHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("MenuID", MenuItem2.Home.getId());
        this.setLoggedInHeader(true);
        homeFragment.setArguments(arguments);
        this.toolbar.setBackground(this.getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.home_content_fragment, homeFragment);
        transaction.addToBackStack("Home");
        transaction.commitAllowingStateLoss();
    }

    public void onDataRefreshed() {
    }

    /**
     * Turns page-area items from the server or the cache into MenuState entries for the drawer and
     * the home screen. Each recognised id, in its plain or _HomePage form, gets the group index of
     * the plain id and one icon used as both primary and secondary. The badge count is the item's
     * position in the input, so the third item gets 2. Kept items go to the home list or the left
     * list by page area id. Both lists are stored on the application and the drawer is rebound.
     */
    public void buildMenuItems(ArrayList<MobilePageAreaItem> items) {
        ArrayList leftMenuItems = new ArrayList();
        ArrayList homeMenuItems = new ArrayList();

        for(int index = 0; index < items.size(); ++index) {
            MobilePageAreaItem item = (MobilePageAreaItem)items.get(index);
            MenuState menuState = new MenuState();
            menuState.setScreenId(item.getMobilePageAreaItemId());
            menuState.setTitle(item.getPageAreaItemDisplayName());
            menuState.setBadgeCount(index);
            int iconResId;
            boolean supported;
            // A long chain of id checks: the first matching pair selects the branch, and the
            // deepest else handles the Home pair.
            if (item.getMobilePageAreaItemId() != MenuItem2.Home.getId() && item.getMobilePageAreaItemId() != MenuItem2.Home_HomePage.getId()) {
                if (item.getMobilePageAreaItemId() != MenuItem2.Converter.getId() && item.getMobilePageAreaItemId() != MenuItem2.Converter_HomePage.getId()) {
                    if (item.getMobilePageAreaItemId() != MenuItem2.RequestMoney.getId() && item.getMobilePageAreaItemId() != MenuItem2.RequestMoney_HomePage.getId()) {
                        if (item.getMobilePageAreaItemId() != MenuItem2.SendMoney.getId() && item.getMobilePageAreaItemId() != MenuItem2.SendMoney_HomePage.getId()) {
                            if (item.getMobilePageAreaItemId() != MenuItem2.Transfer.getId() && item.getMobilePageAreaItemId() != MenuItem2.Transfer_HomePage.getId()) {
                                if (item.getMobilePageAreaItemId() != MenuItem2.MyCards.getId() && item.getMobilePageAreaItemId() != MenuItem2.MyCards_HomePage.getId()) {
                                    if (item.getMobilePageAreaItemId() != MenuItem2.Rewards.getId() && item.getMobilePageAreaItemId() != MenuItem2.Rewards_HomePage.getId()) {
                                        if (item.getMobilePageAreaItemId() != MenuItem2.Profile.getId() && item.getMobilePageAreaItemId() != MenuItem2.Profile_HomePage.getId()) {
                                            if (item.getMobilePageAreaItemId() != MenuItem2.Notifications.getId() && item.getMobilePageAreaItemId() != MenuItem2.Notifications_HomePage.getId()) {
                                                // Recent_Transactions has no branch of its own and
                                                // is folded into Statement, taking Statement's group
                                                // index and icon.
                                                if (item.getMobilePageAreaItemId() != MenuItem2.Statement.getId() && item.getMobilePageAreaItemId() != MenuItem2.Statement_HomePage.getId() && item.getMobilePageAreaItemId() != MenuItem2.Recent_Transactions.getId()) {
                                                    if (item.getMobilePageAreaItemId() != MenuItem2.ContactUs.getId() && item.getMobilePageAreaItemId() != MenuItem2.ContactUs_HomePage.getId()) {
                                                        if (item.getMobilePageAreaItemId() != MenuItem2.CustomerService.getId() && item.getMobilePageAreaItemId() != MenuItem2.CustomerService_HomePage.getId()) {
                                                            if (item.getMobilePageAreaItemId() != MenuItem2.Help.getId() && item.getMobilePageAreaItemId() != MenuItem2.Help_HomePage.getId()) {
                                                                if (item.getMobilePageAreaItemId() != MenuItem2.PaypointLocator.getId() && item.getMobilePageAreaItemId() != MenuItem2.PaypointLocator_HomePage.getId()) {
                                                                    if (item.getMobilePageAreaItemId() != MenuItem2.Manage_Envelopes.getId() && item.getMobilePageAreaItemId() != MenuItem2.Manage_Envelopes_HomePage.getId()) {
                                                                        if (item.getMobilePageAreaItemId() != MenuItem2.Manage_Envelope_balances.getId() && item.getMobilePageAreaItemId() != MenuItem2.Manage_Envelope_balances_HomePage.getId()) {
                                                                            if (item.getMobilePageAreaItemId() != MenuItem2.Standing_Orders.getId() && item.getMobilePageAreaItemId() != MenuItem2.Standing_Orders_HomePage.getId()) {
                                                                                if (item.getMobilePageAreaItemId() != MenuItem2.Manage_Quick_Balance.getId() && item.getMobilePageAreaItemId() != MenuItem2.Manage_Quick_Balance_HomePage.getId()) {
                                                                                    if (item.getMobilePageAreaItemId() != MenuItem2.Account_Fees.getId() && item.getMobilePageAreaItemId() != MenuItem2.Account_Fees_HomePage.getId()) {
                                                                                        if (item.getMobilePageAreaItemId() != MenuItem2.ChangePackage.getId() && item.getMobilePageAreaItemId() != MenuItem2.ChangePackage_HomePage.getId()) {
                                                                                            if (item.getMobilePageAreaItemId() != MenuItem2.Pending_Transactions.getId() && item.getMobilePageAreaItemId() != MenuItem2.Pending_Transactions_HomePage.getId()) {
                                                                                                if (item.getMobilePageAreaItemId() != MenuItem2.Savings.getId() && item.getMobilePageAreaItemId() != MenuItem2.Savings_HomePage.getId()) {
                                                                                                    if (item.getMobilePageAreaItemId() != MenuItem2.App_Settings.getId() && item.getMobilePageAreaItemId() != MenuItem2.App_Settings_HomePage.getId()) {
                                                                                                        if (item.getMobilePageAreaItemId() != MenuItem2.Direct_Debit.getId() && item.getMobilePageAreaItemId() != MenuItem2.Direct_Debit_HomePage.getId()) {
                                                                                                            if (item.getMobilePageAreaItemId() != MenuItem2.Account_Detail.getId() && item.getMobilePageAreaItemId() != MenuItem2.Account_Detail_HomePage.getId()) {
                                                                                                                // Push_Notification shares the notification icon
                                                                                                                // with Notifications but keeps its own group index.
                                                                                                                if (item.getMobilePageAreaItemId() != MenuItem2.Push_Notification.getId() && item.getMobilePageAreaItemId() != MenuItem2.Push_Notification_HomePage.getId()) {
                                                                                                                    // Any id not matched above leaves supported false,
                                                                                                                    // so the item is left out of both lists.
                                                                                                                    supported = false;
                                                                                                                } else {
                                                                                                                    menuState.setGroupIndex(MenuItem2.Push_Notification.getId());
                                                                                                                    menuState.setIconResId(R.drawable.ica_menu_notification);
                                                                                                                    menuState.setSecondaryIconResId(R.drawable.ica_menu_notification);
                                                                                                                    supported = true;
                                                                                                                }
                                                                                                            } else {
                                                                                                                menuState.setGroupIndex(MenuItem2.Account_Detail.getId());
                                                                                                                iconResId = R.drawable.ica_menu_account_details;
                                                                                                                menuState.setIconResId(iconResId);
                                                                                                                menuState.setSecondaryIconResId(iconResId);
                                                                                                                supported = true;
                                                                                                            }
                                                                                                        } else {
                                                                                                            menuState.setGroupIndex(MenuItem2.Direct_Debit.getId());
                                                                                                            iconResId = R.drawable.ica_menu_direct_debit;
                                                                                                            menuState.setIconResId(iconResId);
                                                                                                            menuState.setSecondaryIconResId(iconResId);
                                                                                                            supported = true;
                                                                                                        }
                                                                                                    } else {
                                                                                                        menuState.setGroupIndex(MenuItem2.App_Settings.getId());
                                                                                                        iconResId = R.drawable.ica_menu_settings;
                                                                                                        menuState.setIconResId(iconResId);
                                                                                                        menuState.setSecondaryIconResId(iconResId);
                                                                                                        supported = true;
                                                                                                    }
                                                                                                } else {
                                                                                                    menuState.setGroupIndex(MenuItem2.Savings.getId());
                                                                                                    iconResId = R.drawable.ica_menu_savings;
                                                                                                    menuState.setIconResId(iconResId);
                                                                                                    menuState.setSecondaryIconResId(iconResId);
                                                                                                    supported = true;
                                                                                                }
                                                                                            } else {
                                                                                                menuState.setGroupIndex(MenuItem2.Pending_Transactions.getId());
                                                                                                iconResId = R.drawable.ica_menu_pending_transaction;
                                                                                                menuState.setIconResId(iconResId);
                                                                                                menuState.setSecondaryIconResId(iconResId);
                                                                                                supported = true;
                                                                                            }
                                                                                        } else {
                                                                                            menuState.setGroupIndex(MenuItem2.ChangePackage.getId());
                                                                                            iconResId = R.drawable.ica_menu_change_package;
                                                                                            menuState.setIconResId(iconResId);
                                                                                            menuState.setSecondaryIconResId(iconResId);
                                                                                            supported = true;
                                                                                        }
                                                                                    } else {
                                                                                        menuState.setGroupIndex(MenuItem2.Account_Fees.getId());
                                                                                        iconResId = R.drawable.ica_menu_tandc;
                                                                                        menuState.setIconResId(iconResId);
                                                                                        menuState.setSecondaryIconResId(iconResId);
                                                                                        supported = true;
                                                                                    }
                                                                                } else {
                                                                                    menuState.setGroupIndex(MenuItem2.Manage_Quick_Balance.getId());
                                                                                    iconResId = R.drawable.ica_menu_quickbalance;
                                                                                    menuState.setIconResId(iconResId);
                                                                                    menuState.setSecondaryIconResId(iconResId);
                                                                                    supported = true;
                                                                                }
                                                                            } else {
                                                                                menuState.setGroupIndex(MenuItem2.Standing_Orders.getId());
                                                                                iconResId = R.drawable.ica_menu_standingorder;
                                                                                menuState.setIconResId(iconResId);
                                                                                menuState.setSecondaryIconResId(iconResId);
                                                                                supported = true;
                                                                            }
                                                                        } else {
                                                                            menuState.setGroupIndex(MenuItem2.Manage_Envelope_balances.getId());
                                                                            iconResId = R.drawable.ica_menu_envelope_balance;
                                                                            menuState.setIconResId(iconResId);
                                                                            menuState.setSecondaryIconResId(iconResId);
                                                                            supported = true;
                                                                        }
                                                                    } else {
                                                                        menuState.setGroupIndex(MenuItem2.Manage_Envelopes.getId());
                                                                        menuState.setIconResId(R.drawable.ica_menu_envelope);
                                                                        menuState.setSecondaryIconResId(R.drawable.ica_menu_envelope);
                                                                        // Besides building the entry, this item switches on
                                                                        // the envelopes feature on the application. Nothing
                                                                        // here switches it off when the item is absent.
                                                                        this.getApp().setEnvelopesEnabled(true);
                                                                        supported = true;
                                                                    }
                                                                } else {
                                                                    menuState.setGroupIndex(MenuItem2.PaypointLocator.getId());
                                                                    iconResId = R.drawable.ica_menu_paypoint;
                                                                    menuState.setIconResId(iconResId);
                                                                    menuState.setSecondaryIconResId(iconResId);
                                                                    supported = true;
                                                                }
                                                            } else {
                                                                menuState.setGroupIndex(MenuItem2.Help.getId());
                                                                iconResId = R.drawable.ica_menu_help;
                                                                menuState.setIconResId(iconResId);
                                                                menuState.setSecondaryIconResId(iconResId);
                                                                supported = true;
                                                            }
                                                        } else {
                                                            menuState.setGroupIndex(MenuItem2.CustomerService.getId());
                                                            iconResId = R.drawable.ica_menu_customerservice;
                                                            menuState.setIconResId(iconResId);
                                                            menuState.setSecondaryIconResId(iconResId);
                                                            supported = true;
                                                        }
                                                    } else {
                                                        menuState.setGroupIndex(MenuItem2.ContactUs.getId());
                                                        // Records on the application that contact-us is
                                                        // available, alongside building its entry.
                                                        this.getApp().setContactUsEnabled(true);
                                                        iconResId = R.drawable.ica_menu_contact;
                                                        menuState.setIconResId(iconResId);
                                                        menuState.setSecondaryIconResId(iconResId);
                                                        supported = true;
                                                    }
                                                } else {
                                                    menuState.setGroupIndex(MenuItem2.Statement.getId());
                                                    iconResId = R.drawable.ica_menu_statement;
                                                    menuState.setIconResId(iconResId);
                                                    menuState.setSecondaryIconResId(iconResId);
                                                    supported = true;
                                                }
                                            } else {
                                                menuState.setGroupIndex(MenuItem2.Notifications.getId());
                                                menuState.setIconResId(R.drawable.ica_menu_notification);
                                                menuState.setSecondaryIconResId(R.drawable.ica_menu_notification);
                                                supported = true;
                                            }
                                        } else {
                                            menuState.setGroupIndex(MenuItem2.Profile.getId());
                                            menuState.setIconResId(R.drawable.ica_menu_profile);
                                            menuState.setSecondaryIconResId(R.drawable.ica_menu_profile);
                                            supported = true;
                                        }
                                    } else {
                                        menuState.setGroupIndex(MenuItem2.Rewards.getId());
                                        iconResId = R.drawable.ica_menu_reward;
                                        menuState.setIconResId(iconResId);
                                        menuState.setSecondaryIconResId(iconResId);
                                        supported = true;
                                    }
                                } else {
                                    menuState.setGroupIndex(MenuItem2.MyCards.getId());
                                    iconResId = R.drawable.ica_menu_card;
                                    menuState.setIconResId(iconResId);
                                    menuState.setSecondaryIconResId(iconResId);
                                    supported = true;
                                }
                            } else {
                                menuState.setGroupIndex(MenuItem2.Transfer.getId());
                                iconResId = R.drawable.ica_menu_transfer;
                                menuState.setIconResId(iconResId);
                                menuState.setSecondaryIconResId(iconResId);
                                supported = true;
                            }
                        } else {
                            menuState.setGroupIndex(MenuItem2.SendMoney.getId());
                            iconResId = R.drawable.ica_menu_sendmoney;
                            menuState.setIconResId(iconResId);
                            menuState.setSecondaryIconResId(iconResId);
                            supported = true;
                            // Either SendMoney here or RequestMoney below turns on money transfer
                            // on the application.
                            this.getApp().setMoneyTransferEnabled(true);
                        }
                    } else {
                        menuState.setGroupIndex(MenuItem2.RequestMoney.getId());
                        iconResId = R.drawable.ica_menu_requestmoney;
                        menuState.setIconResId(iconResId);
                        menuState.setSecondaryIconResId(iconResId);
                        supported = true;
                        this.getApp().setMoneyTransferEnabled(true);
                    }
                } else {
                    menuState.setGroupIndex(MenuItem2.Converter.getId());
                    iconResId = R.drawable.ica_menu_converter;
                    menuState.setIconResId(iconResId);
                    menuState.setSecondaryIconResId(iconResId);
                    supported = true;
                }
            } else {
                menuState.setGroupIndex(MenuItem2.Home.getId());
                iconResId = R.drawable.ica_menu_home;
                menuState.setIconResId(iconResId);
                menuState.setSecondaryIconResId(iconResId);
                supported = true;
            }

            // The page area code decides placement. A supported item with neither the home code
            // nor the left-menu code is still discarded.
            if (supported) {
                if (item.getPageAreaId() == MenuLocation.MobileHome.getCode()) {
                    homeMenuItems.add(menuState);
                } else if (item.getPageAreaId() == MenuLocation.LeftSideMenu.getCode()) {
                    leftMenuItems.add(menuState);
                }
            }
        }

        this.getApp().setLeftMenuItems((List)leftMenuItems);
        this.getApp().setHomeMenuItems((List)homeMenuItems);
        this.bindNavList();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * System back: an open drawer is closed first. On the home fragment, back asks to log out.
     * Anywhere else it clears the back stack and returns straight to home rather than stepping
     * back one screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout layout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        if (layout.isDrawerOpen(8388611)) {
            layout.closeDrawer(8388611);
        } else {
            Fragment fragment = this.getCurrentFragment();
            if (fragment != null && fragment.getClass().equals(HomeFragment.class)) {
                this.confirmLogout();
            } else {
                this.navigateBack();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any action so it does not stay over the drawer or the next
        // screen.
        this.hideKeyboard();
        if (view.equals(this.drawerButton)) {
            DrawerLayout layout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
            if (layout.isDrawerOpen(8388611)) {
                layout.closeDrawer(8388611);
            } else {
                layout.openDrawer(8388611);
            }
        } else if (view.equals(this.announcementButton)) {
            // Stores the screen title on the application, then shows the announcements list as a
            // normal back stack screen. That switches the header to its home-button form.
            AnnouncementsFragment announcementsFragment = new AnnouncementsFragment();
            this.getApp().setScreenTitle(ResourceHelper.getString(this.getResources(), R.string.MENU_ANNOUNCEMENT));
            this.showFragment(announcementsFragment);
        } else if (view.equals(this.navButton)) {
            // The tag set in setLoggedInHeader decides the action; a button carrying neither tag
            // does nothing.
            if (this.navButton.getTag().equals(this.logoutTag)) {
                this.confirmLogout();
            } else if (this.navButton.getTag().equals(this.homeTag)) {
                this.navigateBack();
            }
        }

    }

    /**
     * Lays out the screen and starts the loading chain, in an order that matters. The activity is
     * registered with the application first so task callbacks can find it. The toolbar becomes the
     * action bar before the drawer toggle uses it, and setLoggedInHeader runs after the toggle is
     * synced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        this.getApp().setHomeActivity(this);
        // Keeps the window content out of screenshots and screen recordings, and blanks it in the
        // recent-apps list.
        if (Build.VERSION.SDK_INT >= 16) {
            // FLAG_SECURE
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.toolbar.setBackground(this.getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
        this.setSupportActionBar(this.toolbar);
        this.dragButton = (ImageButton)this.findViewById(R.id.fab_drag);
        this.dropButton = (ImageButton)this.findViewById(R.id.fab_drop);
        this.buttonContainer = (RelativeLayout)this.findViewById(R.id.button_view);
        // Places the quick button near the right edge two-thirds of the way down, and centres the
        // drop target near the bottom. Example, on a 1080x1920 screen at density 3: the 50 dp
        // button is 150 px, so its left margin is 1080-150-20 = 910 and its top is 1920-640 =
        // 1280. The 55 dp target is 165 px, giving a left of (1080-165)/2 = 457 and a top of
        // 1920-330 = 1590.
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(this.getApp());
        float screenWidth = (float)metrics.widthPixels;
        float screenHeight = (float)metrics.heightPixels;
        int buttonSize = AppUtils.dpToPx(this.getResources(), 50);
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams)this.dragButton.getLayoutParams();
        dragParams.leftMargin = (int)(screenWidth - buttonSize) - 20;
        dragParams.topMargin = (int)((double)screenHeight - (double)screenHeight / 3.0D);
        // Negative right and bottom margins equal to the button size stop the RelativeLayout from
        // squeezing the button when its left and top margins push it toward the far edges. The
        // drag code keeps the same convention whenever it moves the button.
        dragParams.bottomMargin = dragParams.rightMargin = -buttonSize;
        this.dragButton.setLayoutParams(dragParams);
        int dropSize = AppUtils.dpToPx(this.getResources(), 55);
        RelativeLayout.LayoutParams dropParams = (RelativeLayout.LayoutParams)this.dropButton.getLayoutParams();
        dropParams.leftMargin = (int)(screenWidth - dropSize) / 2;
        dropParams.topMargin = (int)(screenHeight - (float)(dropSize * 2));
        dropParams.bottomMargin = dropParams.rightMargin = -dropSize;
        this.dropButton.setLayoutParams(dropParams);
        this.dragButton.setOnTouchListener(new HomeActivity.DragTouchListener());
        // Both buttons start invisible; callers reveal the quick button through
        // setDragButtonVisibility.
        this.dropButton.setVisibility(View.INVISIBLE);
        this.dragButton.setVisibility(View.INVISIBLE);
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            // Hides the keyboard when the drawer opens so it does not cover the menu.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                HomeActivity.this.hideKeyboard();
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerLayout.setDrawerElevation(this.getResources().getDimension(R.dimen._5sdp));
        this.drawerLayout.setClipToPadding(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.drawerToggle.syncState();
        this.navigationView = (NavigationView)this.findViewById(R.id.nav_view);
        this.titleView = (TextView)this.findViewById(R.id.home_toolbar_title);
        this.drawerButton = (ImageView)this.findViewById(R.id.home_drawer);
        this.navList = (ListView)this.findViewById(R.id.left_nav_list);
        this.userAvatarView = (RoundedLetterView)this.findViewById(R.id.iv_home_nav_user);
        this.userAvatarView.setTextTypeface(AppUtils.getFont(this.getAssets(), true));
        this.userAvatarView.setTitleSize(AppUtils.dpToPx(this.getResources(), this.getResources().getInteger(R.integer.extra_large_text_size)));
        this.userAvatarView.setBackgroundColor(-1);
        this.userAvatarView.setTextColor(this.getResources().getColor(R.color.APP_THEME_COLOR_1));
        this.userAvatarView.setViewSize(this.getResources().getDimensionPixelSize(R.dimen.nav_header_height) / 2);
        this.userNameView = (TextView)this.findViewById(R.id.txt_home_nav_user);
        this.userNameView.setTypeface(AppUtils.getFont(this.getAssets(), true));
        this.userNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.large_text_size));
        this.userNameView.setTextColor(-1);
        this.setTitle("");
        this.navButton = (ImageButton)this.findViewById(R.id.home_toolbar_btnLogout);
        this.announcementButton = (ImageButton)this.findViewById(R.id.home_toolbar_btnAnnouncement);
        // The header starts in its logout form before any fragment is shown.
        this.setLoggedInHeader(true);
        // Starts the start-up chain: profile, settings, menu, announcements, then home.
        this.loadUserProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and refreshes the announcement badge at a point where the toolbar
        // exists. Returning false tells the framework not to display the options menu.
        this.getMenuInflater().inflate(R.menu.home, menu);
        this.updateAnnouncementBadge();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only request code 1, the code requestPermission uses. A map starts with every
     * permission this screen cares about set to granted, and the actual results overwrite it.
     * Permissions that were not part of this request therefore count as granted. If all are
     * granted, the pending action resumes. If neither the camera nor storage needs a rationale,
     * the other permissions are checked in turn to decide whether to explain and request again.
     * Otherwise the result is recorded as not handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, whatever the request code, so the application knows no system permission
        // dialog is pending any more.
        this.getApp().setRequestingPermission(false);
        if (requestCode == 1) {
            Map results = new HashMap();
            results.put("android.permission.READ_CONTACTS", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.READ_PHONE_STATE", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.CALL_PHONE", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.ACCESS_NETWORK_STATE", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            results.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            // An empty result array means the request was interrupted, so nothing else is changed.
            if (grantResults.length > 0) {
                // The loop assumes grantResults is at least as long as permissions, since the
                // framework supplies the two arrays in pairs.
                for(int index = 0; index < permissions.length; ++index) {
                    results.put(permissions[index], grantResults[index]);
                }

                if ((Integer)results.get("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && (Integer)results.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the action that triggered the request and marks the permission as
                    // handled. The camera goes through userProfileFragment.launchCamera; storage
                    // opens the gallery picker. pendingPermission is then reset so a later result
                    // cannot replay it.
                    if ("android.permission.CAMERA".equals(this.pendingPermission) && (Integer)results.get("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        userProfileFragment.launchCamera();
                        this.getApp().setPermissionHandled(true);
                    } else if ("android.permission.READ_EXTERNAL_STORAGE".equals(this.pendingPermission) && (Integer)results.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        userProfileFragment.photoPicker.pickImage("Select Image");
                        this.getApp().setPermissionHandled(true);
                    }

                    this.pendingPermission = "";
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    // Each branch handles the first permission, in this order, for which the
                    // system says a rationale is due. For phone state, call phone and network
                    // state, a confirm dialog explains the need and requests that permission again
                    // when the positive button is pressed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                        this.getApp().setPermissionHandled(true);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                        this.getApp().setPermissionHandled(true);
                        String phoneStateMessage = "Phone State Permission required for this app";
                        DialogInterface.OnClickListener phoneStateListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    HomeActivity.this.getApp().setPermissionHandled(true);
                                    HomeActivity.this.requestPermission("android.permission.READ_PHONE_STATE");
                                }

                            }
                        };
                        this.showConfirmDialog(phoneStateMessage, phoneStateListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE")) {
                        this.getApp().setPermissionHandled(true);
                        String callPhoneMessage = "Call phone Permission required for this app";
                        DialogInterface.OnClickListener callPhoneListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    HomeActivity.this.getApp().setPermissionHandled(true);
                                    HomeActivity.this.requestPermission("android.permission.CALL_PHONE");
                                }

                            }
                        };
                        this.showConfirmDialog(callPhoneMessage, callPhoneListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_NETWORK_STATE")) {
                        this.getApp().setPermissionHandled(true);
                        String networkMessage = "Access Network Permission required for this app";
                        DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    HomeActivity.this.getApp().setPermissionHandled(true);
                                    HomeActivity.this.requestPermission("android.permission.ACCESS_NETWORK_STATE");
                                }

                            }
                        };
                        this.showConfirmDialog(networkMessage, networkListener);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS") || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
                        this.getApp().setPermissionHandled(true);
                    } else {
                        this.getApp().setPermissionHandled(false);
                    }
                } else {
                    // The camera or storage still needs a rationale, so the result is recorded as
                    // not handled.
                    this.getApp().setPermissionHandled(false);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app goes to the background while logged in and the logout-on-background setting
        // is on, the session ends here. loggedIn is cleared before logout(false), so a later
        // onStop does not match this condition again.
        if (this.getApp().isLoggedIn() && this.getApp().isLogoutOnBackgroundEnabled() && this.getApp().isAppInBackground()) {
            this.getApp().setLoggedIn(false);
            this.getApp().logout(false);
        }

    }

    /**
     * With no cached card holder, it fetches one, and UserProfileLoadTask continues the chain with
     * loadLeftMenu. With one cached, it loads the avatar and the drawer menu straight away. A null
     * request client stops the chain at this point.
     */
    public void loadUserProfile() {
        if (this.getApp().getCardHolder() == null) {
            try {
                BankingRequests requests = this.getApp().getBankingRequests(true);
                if (requests != null) {
                    ServiceRequest request = new ServiceRequest();
                    request.setCardHolderId(this.getApp().getCardHolderId());
                    (new HomeActivity.UserProfileLoadTask(requests)).execute(new ServiceRequest[]{request});
                }
            } catch (ServiceException e) {
                AppUtils.showMessage(this, e.getMessage());
            } catch (SessionException e) {
                this.getApp().onSessionExpired();
            }
        } else {
            this.loadUserAvatar();
            this.loadLeftMenu();
        }

    }

    /**
     * Scheme settings come from the local database when the application says the server copy is
     * not needed, and from the server through LeftMenuLoadTask otherwise. Either way the next step
     * is loadHomeItems.
     */
    public void loadLeftMenu() {
        try {
            if (!this.getApp().shouldLoadSettingsFromServer()) {
                // Cached settings from the local database replace the application's settings
                // before the menu step runs.
                ArrayList settings = AppDatabase.getInstance(this).loadSchemeSettings();
                this.getApp().setSchemeSettings(settings);
                this.loadHomeItems();
            } else {
                BankingRequests requests = this.getApp().getBankingRequests(true);
                if (requests != null) {
                    AccessChangeRequest request = new AccessChangeRequest();
                    request.setSchemeCode(ApiConfig.getSchemeCode());
                    (new HomeActivity.LeftMenuLoadTask(requests)).execute(new AccessChangeRequest[]{request});
                }
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this, e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }

    }

    /**
     * Menu items come from the local database or from the server through HomeItemsLoadTask. The
     * local path builds the menu and stores the database on the application. It then resets the
     * counters to expect one result and loads announcements, which is what the server task also
     * does after its result.
     */
    public void loadHomeItems() {
        try {
            if (!this.getApp().shouldLoadMenuFromServer()) {
                AppDatabase database = AppDatabase.getInstance(this);
                // Local menus go through the same buildMenuItems as server results, so placement
                // and icons are identical either way.
                this.buildMenuItems(database.loadAppMenus());
                this.getApp().setAppDatabase(database);
                this.expectedLoadCount = 1;
                this.loadedCount = 0;
                this.loadAnnouncements();
            } else {
                BankingRequests requests = this.getApp().getBankingRequests(true);
                if (requests != null) {
                    AccessChangeRequest request = new AccessChangeRequest();
                    request.setSchemeCode(ApiConfig.getSchemeCode());
                    (new HomeActivity.HomeItemsLoadTask(requests)).execute(new AccessChangeRequest[]{request});
                }
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this, e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }

    }

    /**
     * Rebuilds the drawer list over the application's current left menu. The footer is added
     * before setAdapter, which older ListView versions require for footer views.
     */
    public void bindNavList() {
        NavListAdapter adapter = new NavListAdapter(this, this.getApp().getLeftMenuItems());
        this.addLogoutFooter();
        this.navList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the menu size are menu rows. The footer sits at the index equal
                // to the size, so it falls to the else branch and asks to log out. The comparisons
                // against the footer's views are extra guards for the same case.
                if (position < HomeActivity.this.getApp().getLeftMenuItems().size() && !view.equals(HomeActivity.this.logoutAvatarView) && !view.equals(HomeActivity.this.logoutAvatarView.getParent()) && !view.equals(HomeActivity.this.logoutLabel.getParent())) {
                    HomeActivity.this.drawerLayout.closeDrawer(8388611);

                    try {
                        MenuState menuItem = (MenuState)HomeActivity.this.getApp().getLeftMenuItems().get(position);
                        // Transfer, in any of its three forms, opens directly. Every other item
                        // goes through the background access check first.
                        if (menuItem.getScreenId() != MenuItem2.Transfer.getId() && menuItem.getScreenId() != MenuItem2.Transfer_Footer.getId() && menuItem.getScreenId() != MenuItem2.Transfer_HomePage.getId()) {
                            HomeActivity.this.launchMenuItem(menuItem);
                        } else {
                            HomeActivity.this.navigateToMenuItem(menuItem);
                        }
                    } catch (Exception e) {
                        // Any exception while opening an item goes to the application's handler
                        // instead of escaping the list callback.
                        HomeActivity.this.getApp().handleException(e);
                    }
                } else {
                    HomeActivity.this.drawerLayout.closeDrawer(8388611);
                    HomeActivity.this.confirmLogout();
                }

            }
        });
    }

    /**
     * Fetches announcements only if none are cached. The task runs on the thread pool executor, so
     * it is not queued behind other AsyncTasks the way execute() would queue it. A cached list
     * counts immediately as the completed load: the badge is updated and, with the caller's
     * counters at 1 and 0, navigation goes home.
     */
    public void loadAnnouncements() {
        if (this.getApp().getAnnouncements() == null) {
            try {
                BankingRequests requests = this.getApp().getBankingRequests(true);
                if (requests != null) {
                    AccessChangeRequest request = new AccessChangeRequest();
                    request.setSchemeCode(ApiConfig.getSchemeCode());
                    (new HomeActivity.AnnouncementLoadTask(requests)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AccessChangeRequest[]{request});
                }
            } catch (ServiceException e) {
                AppUtils.showMessage(this, e.getMessage());
            } catch (SessionException e) {
                this.getApp().onSessionExpired();
            }
        } else {
            // The cached list counts as the one expected result: 0 becomes 1, which matches
            // expectedLoadCount of 1, so navigateBack runs.
            ++this.loadedCount;
            this.updateAnnouncementBadge();
            if (this.expectedLoadCount == this.loadedCount) {
                this.navigateBack();
            }
        }

    }

    /**
     * Sends the user to the login screen with SESSION_EXPIRED set and closes this activity. The
     * application's reference to this screen is cleared before the login activity starts, so code
     * that reads getHomeActivity afterwards gets null. Any exception along the way is swallowed.
     */
    public void redirectToLogin() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, LoginNewActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY | FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SESSION_EXPIRED", true);
            this.getApp().setHomeActivity(null);
            this.startActivity(intent);
            this.finish();
        } catch (Exception e) {
        }

    }

    /**
     * While the application's photo-loaded flag is false, it starts ProfileLoadTask, which sets
     * that flag whatever the outcome. After that, calls here only refresh the header from the
     * cached file.
     */
    public void loadUserAvatar() {
        if (!this.getApp().isPhotoLoaded()) {
            try {
                BankingRequests requests = this.getApp().getBankingRequests(true);
                if (requests != null) {
                    PrimaryPhotoSetting request = new PrimaryPhotoSetting();
                    request.setCardHolderId(this.getApp().getCardHolderId());
                    // Only the primary image is requested, matching the primary flag used when
                    // uploading.
                    request.setPrimaryImage(true);
                    (new HomeActivity.ProfileLoadTask(requests)).execute(new PrimaryPhotoSetting[]{request});
                }
            } catch (ServiceException e) {
                AppUtils.showMessage(this.getApp().getHomeActivity(), e.getMessage());
            } catch (SessionException e) {
                this.getApp().onSessionExpired();
            }
        } else {
            this.updateUserInfo();
        }

    }

    /**
     * Handles three image sources, and each accepted one ends in uploadUserImage. The camera
     * request reads a bitmap from the data extras. The picker request, only with RESULT_OK,
     * decodes the chosen content Uri. Request 1000 takes a bitmap parcel and shows it directly.
     * The first two also save the image first and return early on missing data or a null bitmap.
     * Any other request code returns without uploading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (requestCode == ImagePicker.lastResult) {
            if (data == null || data.getExtras() == null) {
                return;
            }

            // The camera result carries its bitmap in the data extras under the key data.
            bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap == null) {
                return;
            }

            this.saveUserImage(bitmap);
        } else if (requestCode == ImagePicker.pickRequestCode && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // The stream is closed in finally even when decoding fails. A close error is ignored,
            // because the bitmap has already been decoded or is null.
            try {
                InputStream stream = this.getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeError) {
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // A Uri that no longer resolves leaves the bitmap null, so the method returns
                // below without uploading.
                e.printStackTrace();
                bitmap = null;
            }

            if (bitmap == null) {
                return;
            }

            this.saveUserImage(bitmap);
        } else if (1000 == requestCode && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().getParcelable("data");
            this.userAvatarView.setmBitmap(bitmap);
        } else {
            return;
        }

        this.uploadUserImage(bitmap);
    }

    /**
     * Fetches the scheme's announcements in the background. On the main thread it stores them,
     * refreshes the badge and counts toward the start-up completion check. The raw AsyncTask
     * overrides at the end cast their arguments and forward them to the typed helper methods.
     */
    private class AnnouncementLoadTask extends AsyncTask {
        BankingRequests apiClient = null;

        public AnnouncementLoadTask(BankingRequests apiClient) {
            // Progress is shown from the constructor, which runs on the main thread where the task
            // is created. showHomeIfAlive hides it again when navigation home follows.
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
        }

        protected ApiResult fetchAnnouncements(AccessChangeRequest... requests) {
            ApiResult result = null;

            try {
                // Only the first request is used. A JSON error is reported through the application
                // and makes the result null.
                result = this.apiClient.getAnnouncementsToDisplay(requests[0]);
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        protected void onAnnouncementsLoaded(ApiResult result) {

            // Counted before the result is checked, so a failed or null result still completes the
            // count and leads to navigateBack.
            ++HomeActivity.this.loadedCount;
            // On success, the item list is stored. A success without items shows the result code
            // as a message when it is non-empty. A failure whose message equals the session-ended
            // code, compared as text, starts the session-expiry handling. Other failures are
            // silent.
            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    ArrayList announcements = result.getItems();
                    HomeActivity.this.getApp().setAnnouncements(announcements);
                } else if (result.getCode() != null && result.getCode().isEmpty() == false) {
                    AppUtils.showMessage(HomeActivity.this, result.getCode());
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            HomeActivity.this.updateAnnouncementBadge();
            if (HomeActivity.this.expectedLoadCount == HomeActivity.this.loadedCount) {
                HomeActivity.this.navigateBack();
            }

        }

        protected void onAnnouncementsProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchAnnouncements((AccessChangeRequest[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onAnnouncementsLoaded((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onAnnouncementsProgress((ApiResult[])values);
        }
    }

    /**
     * Runs the application's access check for one menu item off the main thread. On the main
     * thread it then navigates to the item or explains that the feature is unavailable.
     */
    private class MenuActionTask extends AsyncTask {
        BankingRequests apiClient = null;
        MenuState menuItem = null;

        public MenuActionTask(BankingRequests apiClient, MenuState menuItem) {
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
            this.menuItem = menuItem;
        }

        /**
         * Any exception from the check counts as no access, so the user sees the not-available
         * message rather than a crash.
         */
        protected Boolean runMenuAction(Void... params) {
            try {
                return HomeActivity.this.getApp().checkMenuItemAccess(this.menuItem, HomeActivity.this.getApp().getFeatures());
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The message is formatted with the item's title, and progress is hidden in both outcomes.
         */
        protected void onMenuActionResult(Boolean available) {
            if (available) {
                HomeActivity.this.navigateToMenuItem(this.menuItem);
            } else {
                String message = ResourceHelper.getFormattedString(HomeActivity.this.getResources(), R.string.COMMON_ERR_FEATURE_NOT_AVAILABLE, this.menuItem.getTitle());
                AppUtils.showMessage(HomeActivity.this.getApp().getHomeActivity(), message);
            }

            HomeActivity.this.getApp().hideProgress();
        }

        protected void onMenuActionProgress(Boolean... values) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.runMenuAction((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onMenuActionResult((Boolean)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onMenuActionProgress((Boolean[])values);
        }
    }

    /**
     * Sends one CardPhoto to the server and reports the outcome on the main thread.
     */
    private class UploadImageTask extends AsyncTask {
        BankingRequests apiClient = null;

        public UploadImageTask(BankingRequests apiClient) {
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
        }

        protected ApiResult uploadImage(CardPhoto... photos) {
            ApiResult result = null;

            try {
                result = this.apiClient.updatePhoto(photos[0]);
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        /**
         * A success can still carry a non-empty code, which is shown to the user. Failure handling
         * matches the other tasks, and progress is hidden on every path.
         */
        protected void onUploadResult(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode() != null && result.getCode().isEmpty() == false) {
                    AppUtils.showMessage(HomeActivity.this.getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            HomeActivity.this.getApp().hideProgress();
        }

        protected void onUploadProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.uploadImage((CardPhoto[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onUploadResult((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onUploadProgress((ApiResult[])values);
        }
    }

    /**
     * Fetches the card holder's primary photo. Unlike the other tasks, it shows no progress
     * indicator.
     */
    private class ProfileLoadTask extends AsyncTask {
        BankingRequests apiClient = null;

        public ProfileLoadTask(BankingRequests apiClient) {
            this.apiClient = apiClient;
        }

        protected ApiResult fetchProfile(PrimaryPhotoSetting... requests) {
            ApiResult result = null;

            try {
                result = this.apiClient.getPhoto(requests[0]);
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        /**
         * Stores the photo when the response holds one. The photo-loaded flag is set on every
         * outcome, so loadUserAvatar will not ask again even after a failure. When a primary photo
         * is known, its bitmap is saved to the cache file through the registered home activity,
         * and the header is refreshed from that file.
         */
        protected void onProfileLoaded(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getResponse() != null) {
                    CardPhoto photo = (CardPhoto)result.getResponse();
                    HomeActivity.this.getApp().setPrimaryPhoto(photo);
                } else if (result.getCode() != null) {
                    result.getCode().isEmpty();
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            HomeActivity.this.getApp().setPhotoLoaded(true);
            if (HomeActivity.this.getApp().getHomeActivity() != null && HomeActivity.this.getApp().getPrimaryPhoto() != null) {
                HomeActivity.this.getApp().getHomeActivity().saveUserImage(HomeActivity.this.getApp().getPrimaryPhoto().getBitmap());
            }

            HomeActivity.this.updateUserInfo();
        }

        protected void onProfileProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchProfile((PrimaryPhotoSetting[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onProfileLoaded((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onProfileProgress((ApiResult[])values);
        }
    }

    /**
     * Fetches card holder details for the logged-in id. The result handler stores them, refreshes
     * the drawer header and always continues with loadLeftMenu, so a failed profile load does not
     * stop start-up.
     */
    private class UserProfileLoadTask extends AsyncTask {
        BankingRequests apiClient = null;

        public UserProfileLoadTask(BankingRequests apiClient) {
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
        }

        protected ApiResult fetchUserProfile(ServiceRequest... requests) {
            ApiResult result = null;

            try {
                result = this.apiClient.getCardHolderDetail(requests[0]);
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        protected void onUserProfileLoaded(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getResponse() != null) {
                    CardHolder cardHolder = (CardHolder)result.getResponse();
                    HomeActivity.this.getApp().setCardHolder(cardHolder);
                } else if (result.getCode() != null && result.getCode().isEmpty() == false) {
                    AppUtils.showMessage(HomeActivity.this, result.getCode());
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            HomeActivity.this.updateUserInfo();
            HomeActivity.this.loadLeftMenu();
        }

        protected void onUserProfileProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchUserProfile((ServiceRequest[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onUserProfileLoaded((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onUserProfileProgress((ApiResult[])values);
        }
    }

    /**
     * Loads the scheme's mobile settings from the server, stores them on the application on
     * success, and continues with loadHomeItems on every outcome.
     */
    private class LeftMenuLoadTask extends AsyncTask {
        BankingRequests apiClient = null;

        public LeftMenuLoadTask(BankingRequests apiClient) {
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
        }

        protected ApiResult fetchLeftMenu(AccessChangeRequest... requests) {
            ApiResult result = null;

            try {
                result = this.apiClient.getMobileSettings(requests[0], HomeActivity.this.getApp());
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        protected void onLeftMenuLoaded(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    ArrayList settings = result.getItems();
                    HomeActivity.this.getApp().setSchemeSettings(settings);
                } else if (result.getCode() != null && result.getCode().isEmpty() == false) {
                    AppUtils.showMessage(HomeActivity.this, result.getCode());
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            HomeActivity.this.loadHomeItems();
        }

        protected void onLeftMenuProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchLeftMenu((AccessChangeRequest[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onLeftMenuLoaded((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onLeftMenuProgress((ApiResult[])values);
        }
    }

    /**
     * Loads the scheme menu from the server and builds the drawer and home lists on success. On
     * every outcome it then resets the completion counters and loads announcements.
     */
    private class HomeItemsLoadTask extends AsyncTask {
        BankingRequests apiClient = null;

        public HomeItemsLoadTask(BankingRequests apiClient) {
            HomeActivity.this.getApp().showProgress(HomeActivity.this);
            this.apiClient = apiClient;
        }

        protected ApiResult fetchHomeItems(AccessChangeRequest... requests) {
            ApiResult result = null;

            try {
                result = this.apiClient.getSchemeMenu(requests[0], HomeActivity.this.getApp());
            } catch (JSONException e) {
                HomeActivity.this.getApp().handleException(e);
            }

            return result;
        }

        protected void onHomeItemsLoaded(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    ArrayList menuItems = result.getItems();
                    HomeActivity.this.buildMenuItems(menuItems);
                } else if (result.getCode() != null && result.getCode().isEmpty() == false) {
                    AppUtils.showMessage(HomeActivity.this, result.getCode());
                }
            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                HomeActivity.this.getApp().onSessionExpired();
            }

            // Reset right before loadAnnouncements, so exactly one more announcement result makes
            // the counts equal.
            HomeActivity.this.expectedLoadCount = 1;
            HomeActivity.this.loadedCount = 0;
            HomeActivity.this.loadAnnouncements();
        }

        protected void onHomeItemsProgress(ApiResult... results) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchHomeItems((AccessChangeRequest[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onHomeItemsLoaded((ApiResult)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onHomeItemsProgress((ApiResult[])values);
        }
    }

    /**
     * Makes the quick button draggable after a long press, snaps it to the nearer side on release,
     * and removes it when released over the drop target. A release without a drag counts as a tap.
     * Screen and button sizes are captured once, when the listener is created, and are not read
     * again later.
     */
    private class DragTouchListener implements View.OnTouchListener {
        DisplayMetrics metrics;
        float screenWidth;
        float screenHeight;
        int buttonSize;
        int dropSize;
        Rect windowFrame;

        private DragTouchListener() {
            this.metrics = AppUtils.getDisplayMetrics(HomeActivity.this.getApp());
            this.screenWidth = (float)this.metrics.widthPixels;
            this.screenHeight = (float)this.metrics.heightPixels;
            this.buttonSize = AppUtils.dpToPx(HomeActivity.this.getResources(), 50);
            this.dropSize = AppUtils.dpToPx(HomeActivity.this.getResources(), 55);
            this.windowFrame = new Rect();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw coordinates are screen-based, so margins are computed from the touch position on
            // screen rather than within the button.
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            float downX = event.getX();
            Point dropOrigin = HomeActivity.this.getViewOrigin(HomeActivity.this.dropButton);
            // The visible frame is refreshed on each event. Its top, below the status bar, is the
            // highest the button may go.
            HomeActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(this.windowFrame);
            RelativeLayout.LayoutParams layoutParams;
            int left;
            int top;
            int clampedLeft;
            Point dragOrigin;
            // Masking with 255 (MotionEvent.ACTION_MASK) leaves only the action code. Cases 0, 1
            // and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            switch(event.getAction() & 255) {
                case 0:
                    layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    // Offsets taken from the current margins let later moves keep the grab point
                    // fixed under the finger.
                    HomeActivity.this.dragOffsetX = rawX - layoutParams.leftMargin;
                    HomeActivity.this.dragOffsetY = rawY - layoutParams.topMargin;
                    event.getX();
                    break;
                case 1:
                    // Release after a drag. Within dropSize pixels of the target's corner, the
                    // button is hidden, parked at the bottom right and reported hidden to the
                    // application. Otherwise it snaps to the nearer side. Example, with a 1080 px
                    // width and a 150 px button: a left of 300 becomes 20, a left of 700 becomes
                    // 910, and exactly 540 stays where it is.
                    if (HomeActivity.this.isDragging) {
                        left = rawX - HomeActivity.this.dragOffsetX;
                        top = rawY - HomeActivity.this.dragOffsetY;
                        dragOrigin = HomeActivity.this.getViewOrigin(HomeActivity.this.dragButton);
                        if (HomeActivity.this.distance(dropOrigin, dragOrigin) < (double)this.dropSize) {
                            HomeActivity.this.dragButton.setVisibility(View.INVISIBLE);
                            left = (int)this.screenWidth - this.buttonSize - 20;
                            top = (int)this.screenHeight - this.buttonSize * 2;
                            HomeActivity.this.getApp().setQuickButtonVisible(false);
                        } else {
                            if ((float)left < this.screenWidth / 2.0F) {
                                left = 20;
                            } else if ((float)left > this.screenWidth / 2.0F) {
                                left = (int)this.screenWidth - this.buttonSize - 20;
                            }

                            // The top is held between the visible frame's top and two button
                            // heights above the bottom. With a 1920 px screen and a 150 px button,
                            // the lowest allowed top is 1620.
                            if (top < this.windowFrame.top) {
                                top = this.windowFrame.top;
                            } else if (top > this.screenHeight - this.buttonSize * 2) {
                                top = (int)this.screenHeight - this.buttonSize * 2;
                            }
                        }

                        layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        layoutParams.rightMargin = -this.buttonSize;
                        layoutParams.bottomMargin = -this.buttonSize;
                        view.setLayoutParams(layoutParams);
                        // The drop target slides away after every drag release, whether or not the
                        // button was dropped on it.
                        HomeActivity.this.animateViewVisibility(false, HomeActivity.this.dropButton);
                    } else {
                        // A release that never became a drag is treated as a tap on the quick
                        // button.
                        HomeActivity.this.getApp().onQuickButtonClicked();
                    }

                    // Reset on every release, so the next touch starts as a potential tap.
                    HomeActivity.this.isDragging = false;
                    break;
                case 2:
                    // a long press without horizontal movement starts dragging
                    if (event.getEventTime() - event.getDownTime() > 500L && Math.abs(event.getX() - downX) < 2.0F) {
                        HomeActivity.this.isDragging = true;
                        left = rawX - HomeActivity.this.dragOffsetX;
                        top = rawY - HomeActivity.this.dragOffsetY;
                        // While dragging, the left margin is clamped. Below 20 it becomes 20;
                        // beyond the screen width minus the button it becomes that width minus the
                        // button minus 20. With 1080 px and a 150 px button, -30 becomes 20, 1000
                        // becomes 910 and 500 stays 500.
                        clampedLeft = 20;
                        if (left >= 20) {
                            clampedLeft = left > this.screenWidth - this.buttonSize ? (int)this.screenWidth - this.buttonSize - 20 : left;
                        }

                        if (top < this.windowFrame.top) {
                            top = this.windowFrame.top;
                        } else if (top > this.screenHeight - this.buttonSize * 2) {
                            top = (int)this.screenHeight - this.buttonSize * 2;
                        }

                        RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                        dragParams.leftMargin = clampedLeft;
                        dragParams.topMargin = top;
                        dragParams.rightMargin = -this.buttonSize;
                        dragParams.bottomMargin = -this.buttonSize;
                        view.setLayoutParams(dragParams);
                        HomeActivity.this.buttonContainer.invalidate();
                        dragOrigin = HomeActivity.this.getViewOrigin(HomeActivity.this.dragButton);
                        // Entering the drop range vibrates once and dims the target to half
                        // opacity. Leaving the range restores full opacity and re-arms the
                        // vibration.
                        if (HomeActivity.this.distance(dropOrigin, dragOrigin) < (double)this.dropSize) {
                            if (!HomeActivity.this.isOverDrop) {
                                HomeActivity.this.isOverDrop = true;
                                HomeActivity.this.vibrate();
                            }

                            HomeActivity.this.dropButton.setAlpha(0.5F);
                        } else {
                            HomeActivity.this.isOverDrop = false;
                            HomeActivity.this.dropButton.setAlpha(1.0F);
                        }

                        // The drop target slides in with the first drag move and stays until
                        // release.
                        if (!HomeActivity.this.isDropVisible) {
                            HomeActivity.this.animateViewVisibility(true, HomeActivity.this.dropButton);
                        }
                    }
                    break;
                default:
                    break;
            }

            HomeActivity.this.buttonContainer.invalidate();
            // Returning true consumes the whole gesture, so the button's own click handling never
            // runs. Taps are handled in the ACTION_UP branch instead.
            return true;
        }
    }
}
