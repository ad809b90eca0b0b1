/*
 * Lets the user choose up to eight favourite menu entries by tapping between two grids. Tapping an
 * entry in the lower grid moves it into the favourites, and tapping a favourite moves it back.
 * setupView binds the views and installs the click handlers, then fills both lists from the app's
 * current favourites and its main and left menus before attaching adapters. The two lists are
 * fields shared by the handlers, which change them in place and refresh the adapters after a delay
 * so the tap animation can play. Saving writes the favourites as JSON to the local database and to
 * the app object, then closes the fragment once the user confirms.
 */
package com.brarovan.android.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.GridMenuAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ExpandableHeightGridView;
import com.brarovan.android.customclass.GridView.DragableGridView;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteMenuItemsFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;
    /**
     * Working copies of the two grids' contents, both holding MenuState objects and replaced by
     * onSelectionStarted. The click handlers keep them disjoint, removing an item from one list as
     * they add it to the other.
     */
    List favoriteItems = new ArrayList();
    List availableItems = new ArrayList();
    DragableGridView favoriteGrid;
    ExpandableHeightGridView availableGrid;
    GridMenuAdapter favoriteAdapter, availableAdapter;
    TextView favoriteTitle, availableTitle, noFavoriteText, availableDesc, favoriteDesc;
    RelativeLayout favoriteLayout;
    LinearLayout availableLayout;
    Button backButton, saveButton;
    ScrollView scrollView;
    /**
     * Read from the IsFromHome argument in onCreateView, and false when no arguments are passed.
     */
    boolean fromHome = false;


    /**
     * Rebuilds both lists. Favourites are copied from the app. The available list gathers
     * main-menu entries, then left-menu entries. It drops the two home screens, any entry whose
     * group index matches a favourite, and any group index already collected. For example, an
     * entry with group index 5 in both menus is added once, from the main menu, and not at all if
     * a favourite has group index 5.
     */
    private void onSelectionStarted() {

        favoriteItems = new ArrayList();
        favoriteItems.addAll(getApp().getFavoriteMenuItems());

        availableItems = new ArrayList();
        // The null check always passes because the list was just created, so only the size picks
        // the branch. With no favourites the favourite test is left out, which changes nothing
        // since it would find no match.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            MenuState item;
            for (int i = 0; i < getApp().getMenuItems().size(); i++) {
                item = (MenuState) getApp().getMenuItems().get(i);
                if (item.getScreenId() == MenuItem2.Home.getId() || item.getScreenId() == MenuItem2.Home_HomePage.getId() || showAccountPicker(item) || isAvailable(item))
                    continue;
                availableItems.add(item);
            }

            for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
                item = (MenuState) getApp().getLeftMenuItems().get(i);
                if (item.getScreenId() == MenuItem2.Home.getId() || item.getScreenId() == MenuItem2.Home_HomePage.getId() || showAccountPicker(item) || isAvailable(item))
                    continue;
                availableItems.add(item);
            }

        } else {
            MenuState item;
            for (int i = 0; i < getApp().getMenuItems().size(); i++) {
                item = (MenuState) getApp().getMenuItems().get(i);
                if (item.getScreenId() == MenuItem2.Home.getId() || item.getScreenId() == MenuItem2.Home_HomePage.getId() || isAvailable(item))
                    continue;
                availableItems.add(item);
            }

            for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
                item = (MenuState) getApp().getLeftMenuItems().get(i);
                if (item.getScreenId() == MenuItem2.Home.getId() || item.getScreenId() == MenuItem2.Home_HomePage.getId() || isAvailable(item))
                    continue;
                availableItems.add(item);
            }
        }

    }

    /**
     * Looks up and styles the headers, hints and buttons. Most views are found through rootView,
     * so onCreateView must already have run; the two buttons are found through the view argument
     * instead.
     */
    private void bindViews(View view) {


        scrollView = (ScrollView) rootView.findViewById(R.id.fmi_scrollView);
        scrollView.setSmoothScrollingEnabled(true);

        favoriteGrid = (DragableGridView) rootView.findViewById(R.id.fmi_listFavoriteMenus);
        availableGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.fmi_listAvailableMenus);
        favoriteGrid.setVerticalScrollBarEnabled(false);
        availableGrid.setVerticalScrollBarEnabled(false);

        favoriteGrid.setExpanded(true);
        availableGrid.setExpanded(true);

        favoriteTitle = (TextView) rootView.findViewById(R.id.fmi_txtFavoriteMenus);
        favoriteTitle.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_FAVOURITE));
        favoriteTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        favoriteTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        favoriteTitle.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        noFavoriteText = (TextView) rootView.findViewById(R.id.fmi_txtNoFavoriteMenus);
        noFavoriteText.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_NO_FAV_ITEMS));
        noFavoriteText.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        noFavoriteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        noFavoriteText.setTextColor(getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

        availableDesc = (TextView) rootView.findViewById(R.id.fmi_txtAvailableDesc);
        availableDesc.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_HNT_ADD_TO_FAV));
        availableDesc.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        availableDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        availableDesc.setTextColor(getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

        favoriteDesc = (TextView) rootView.findViewById(R.id.fmi_txtFavoriteDesc);
        favoriteDesc.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_HNT_REMOVE_FROM_FAV));
        favoriteDesc.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        favoriteDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        favoriteDesc.setTextColor(getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

        availableTitle = (TextView) rootView.findViewById(R.id.fmi_txtAvailableMenus);
        availableTitle.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_MENU_ITEMS));
        availableTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        availableTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        availableTitle.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        favoriteLayout = (RelativeLayout) rootView.findViewById(R.id.fmi_lnrFavoriteMenus);
        availableLayout = (LinearLayout) rootView.findViewById(R.id.fmi_lnrAvailableMenus);

        saveButton = (Button) view.findViewById(R.id.fmi_btnSave);
        saveButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        backButton = (Button) view.findViewById(R.id.fmi_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.RP_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

    }

    /**
     * Returns true when any favourite shares m's group index, so group index decides membership,
     * not object identity.
     */
    private boolean showAccountPicker(MenuState m) {
        for (MenuState item : (List<MenuState>) favoriteItems) {
            if (item.getGroupIndex() == m.getGroupIndex())
                return true;
        }
        return false;
    }

    /**
     * Runs the same group-index test against the list being built, which skips entries that appear
     * in both the main and left menus.
     */
    private boolean isAvailable(MenuState m) {
        for (MenuState item : (List<MenuState>) availableItems) {
            if (item.getGroupIndex() == m.getGroupIndex())
                return true;
        }
        return false;
    }

    /**
     * The handlers read favoriteItems and availableItems through the fields at click time. That is
     * why installing them before onSelectionStarted replaces the lists still works.
     */
    private void applyMenuTarget() {

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        availableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // A move is allowed only while there are fewer than eight favourites and the
                // tapped position is inside the list. With eight favourites, or a position past
                // the end, the max-items toast appears instead.
                if (favoriteItems.size() < 8 && position < availableItems.size()) {
                    // Appending puts the new favourite at index size - 1, which is the position
                    // handed to the adapter for the expand-in animation.
                    favoriteItems.add(availableItems.get(position));
                    availableItems.remove(position);

                    //add selection
                    if (favoriteAdapter == null) {
                        favoriteAdapter = new GridMenuAdapter(getActivity(), favoriteItems);
                        favoriteGrid.setAdapter(favoriteAdapter);
                    }

                    if (favoriteAdapter != null) {
                        favoriteAdapter.setItems(favoriteItems);
                        favoriteAdapter.setAnimateSelection(true);
                        favoriteAdapter.setSelectedPosition(favoriteItems.size() - 1);
                        favoriteAdapter.setAnimationResId(R.anim.animation_expand_in);
                        favoriteAdapter.notifyDataSetChanged();

                        if (favoriteItems != null && favoriteItems.size() > 0) {
                            favoriteGrid.setVisibility(View.VISIBLE);
                            noFavoriteText.setVisibility(View.GONE);
                        } else {
                            favoriteGrid.setVisibility(View.GONE);
                            noFavoriteText.setVisibility(View.VISIBLE);
                        }
                    }


                    //remove selection
                    if (availableAdapter != null) {
                        // The available grid is refreshed only after a delay set by the
                        // dialogplus_animation_default_duration integer resource. Nothing is
                        // refreshed while availableAdapter is null.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                availableGrid.scrollTo(0, 0);
                                availableAdapter.setItems(availableItems);
                                availableAdapter.setAnimateSelection(false);
                                availableAdapter.notifyDataSetChanged();

                            }
                        }, getResources().getInteger(com.brarovan.smartcash.R.integer.dialogplus_animation_default_duration));
                    }

                } else {
                    Toast.makeText(getActivity(), ResourceHelper.getString(getResources(), R.string.SETTINGS_ERR_MAX_ITEMS), Toast.LENGTH_SHORT).show();
                }
            }
        });

        favoriteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // A position beyond the favourites list is ignored without any message.
                if (position < favoriteItems.size()) {
                    //add selection
                    availableItems.add(favoriteItems.get(position));
                    // Returned items are re-sorted by badge count through MenuItemComparator, so
                    // they are slotted in by that order rather than appended. Items gathered by
                    // onSelectionStarted stay in menu order until the first sort.
                    Collections.sort(availableItems, new MenuItemComparator());

                    // The tapped cell gets the expand-out animation and the adapter is notified
                    // before the item leaves favoriteItems. The grid is then rebuilt after the
                    // delay.
                    if (favoriteAdapter != null) {
                        favoriteAdapter.setAnimateSelection(true);
                        favoriteAdapter.setSelectedPosition(position);
                        favoriteAdapter.setAnimationResId(R.anim.animation_expand_out);
                        favoriteAdapter.notifyDataSetChanged();
                        favoriteItems.remove(position);

                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                availableGrid.scrollTo(0, 0);
                                // The favourite grid is reloaded from the shortened list only once
                                // the delay has passed, and the empty-state text is shown if it
                                // became empty.
                                favoriteAdapter.setItems(favoriteItems);

                                favoriteAdapter.notifyDataSetChanged();

                                if (favoriteItems != null && favoriteItems.size() > 0) {
                                    favoriteGrid.setVisibility(View.VISIBLE);
                                    noFavoriteText.setVisibility(View.GONE);
                                } else {
                                    favoriteGrid.setVisibility(View.GONE);
                                    noFavoriteText.setVisibility(View.VISIBLE);
                                }

                                // setupAvailableList leaves availableAdapter null and hides
                                // availableLayout when every entry was a favourite. In that case
                                // the first returned item creates the adapter here and shows the
                                // layout.
                                if (availableAdapter == null) {
                                    availableAdapter = new GridMenuAdapter(getActivity(), availableItems);
                                    availableGrid.setAdapter(availableAdapter);
                                }
                                availableLayout.setVisibility(View.VISIBLE);

                                if (availableAdapter != null) {
                                    //remove selection
                                    availableAdapter.setItems(availableItems);
                                    availableAdapter.setAnimateSelection(false);

                                    availableAdapter.notifyDataSetChanged();
                                }
                            }
                        }, getResources().getInteger(com.brarovan.smartcash.R.integer.dialogplus_animation_default_duration));
                    }

                }
            }
        });
    }

    /**
     * Attaches an adapter only when favourites exist. Otherwise it hides the grid, shows the
     * empty-state text and leaves favoriteAdapter for the add handler to create.
     */
    private void setupFavoriteList() {

        if (favoriteItems != null && favoriteItems.size() > 0) {
            favoriteAdapter = new GridMenuAdapter(getActivity(), favoriteItems);
            favoriteGrid.setAdapter(favoriteAdapter);
            favoriteAdapter.notifyDataSetChanged();

            favoriteGrid.setVisibility(View.VISIBLE);
            noFavoriteText.setVisibility(View.GONE);
        } else {
            favoriteGrid.setVisibility(View.GONE);
            noFavoriteText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same pattern for the available grid, hiding its whole layout when nothing is left
     * to add.
     */
    private void setupAvailableList() {

        if (availableItems != null && availableItems.size() > 0) {
            availableAdapter = new GridMenuAdapter(getActivity(), availableItems);
            availableGrid.setAdapter(availableAdapter);
            availableAdapter.notifyDataSetChanged();

            availableLayout.setVisibility(View.VISIBLE);
        } else {
            availableLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Nothing is fetched here; both lists come from the app object during setupView.
     */
    @Override
    protected void loadData() {


    }

    /**
     * Order matters. Views must be bound before handlers are attached and before the setup methods
     * touch the grids. The lists must be built before adapters are created from them.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        bindViews(view);
        applyMenuTarget();
        onSelectionStarted();


        setupFavoriteList();
        setupAvailableList();

    }

    @Override
    public void onClick(View v) {

        if (v.equals(backButton)) {
            getApp().closeFragment(this);
        } else if (v.equals(saveButton)) {
            // Each favourite becomes one JSON object, in the current order of favoriteItems.
            AppDatabase db = AppDatabase.getInstance(getActivity());
            JSONArray arrayMenu = new JSONArray();

            MenuState item;
            JSONObject obj;
            for (int i = 0; i < favoriteItems.size(); i++) {
                item = (MenuState) favoriteItems.get(i);
                obj = new JSONObject();
                // MenuState fields map to keys as follows: group index to MobilePageAreaItemID,
                // title to PageAreaItemDisplayName, position to PageAreaID and badge count to
                // Position. If any put throws, that item is left out of the array and the loop
                // continues.
                try {
                    obj.put("MobilePageAreaItemID", item.getGroupIndex());
                    obj.put("PageAreaItemDisplayName", item.getTitle());
                    obj.put("PageAreaID", item.getPosition());
                    obj.put("Position", item.getBadgeCount());
                    arrayMenu.put(obj);
                } catch (Exception ex) {

                }
            }

            // Writes to the database first, then hands the same list to the app, before the
            // success dialog appears. The fragment closes only when that dialog's button is
            // pressed.
            db.saveFavMenus(arrayMenu);

            getApp().saveFavoriteMenuItems(favoriteItems);

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getApp().closeFragment(FavoriteMenuItemsFragment.this);
                }

            };
            AppUtils.showConfirmDialog(getActivity(), "", ResourceHelper.getString(getResources(), R.string.SETTINGS_FAV_SUCCESS), okListener);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must not be null here, because its context is read directly.
        context = container.getContext();

        rootView = inflater.inflate(R.layout.fragment_favorite_menuitems, container, false);

        if (getArguments() != null) {
            fromHome = getArguments().getBoolean("IsFromHome", false);
        }

        return rootView;
    }

    /**
     * Orders MenuState items by ascending badge count. For example, counts 3 and 7 give -4, which
     * puts 3 first. Equal counts compare as 0, and Collections.sort, being stable, keeps their
     * relative order.
     */
    private class MenuItemComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            MenuState item1 = (MenuState) o1;
            MenuState item2 = (MenuState) o2;

            return item1.getBadgeCount() - item2.getBadgeCount();
        }
    }
}
