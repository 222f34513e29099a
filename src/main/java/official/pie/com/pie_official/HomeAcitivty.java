/*
 * Builds the navigation drawer from the cached "menuData" preference and shows HomeFragment on
 * first creation. prepareMenuData fills headerList and childList before the adapter is made, and
 * both click listeners pass the picked entry to openMenu. openMenu recognizes Home, Contact Us and
 * Notifications by object identity and opens any other entry's sheet in MenuItemsActivity.
 */
package official.pie.com.pie_official;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import official.pie.com.adapter.ExpandableListAdapter;
import official.pie.com.bean.MenuModel;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.frag.ContactUs;
import official.pie.com.frag.HomeFragment;

/**
 * The hub: a drawer with Home, the menu of the cached MenuItem sheet, Contact Us and
 * Notifications. MenuItem rows have Menu_Name, Parent (empty for a header) and Sheet_Name.
 */
public class HomeAcitivty extends MasterActivity {
    private DrawerLayout drawerLayout;
    private List<MenuModel> headerList = new ArrayList<>();
    /**
     * MenuModel does not override equals or hashCode, so lookups need the same header object that
     * is in headerList.
     */
    private HashMap<MenuModel, List<MenuModel>> childList = new HashMap<>();
    /**
     * Kept so openMenu can match these entries by reference; a sheet entry that happens to be
     * named Home does not match.
     */
    private MenuModel home, contactUs, notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Must run before the adapter is created, since the adapter receives both collections.
        prepareMenuData();
        ExpandableListView expandableListView = findViewById(R.id.expandableListView);
        expandableListView.setAdapter(new ExpandableListAdapter(this, headerList, childList));
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A header with children only expands; a header without children opens at once.
                if (!headerList.get(groupPosition).hasChildren) {
                    openMenu(headerList.get(groupPosition));
                }
                // Returning false lets the list expand or collapse the group as it normally would.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The header object at groupPosition is the key to its children.
                openMenu(childList.get(headerList.get(groupPosition)).get(childPosition));
                return false;
            }
        });
        // On recreation the fragment manager restores the fragment that was shown, so adding one
        // here would replace it.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    /**
     * Final order is Home, the sheet headers in row order, Contact Us, then Notifications. Two
     * passes let a child row come before its parent in the sheet.
     */
    private void prepareMenuData() {
        home = new MenuModel(getString(R.string.home), false, "");
        contactUs = new MenuModel(getString(R.string.contact_us), false, "");
        notifications = new MenuModel(getString(R.string.title_notifications), false, "");
        headerList.add(home);
        try {
            JSONArray rows = new JSONObject(new SharedPreferenceHelper(this).getSharedValue("menuData")).getJSONArray("MenuItem");
            HashMap<String, MenuModel> headers = new HashMap<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // A blank Parent marks a row as a header.
                if (row.getString("Parent").trim().length() == 0) {
                    MenuModel header = new MenuModel(row.getString("Menu_Name"), false, row.getString("Sheet_Name"));
                    // If two headers share a name, both are listed but children attach only to the
                    // one stored last.
                    headers.put(header.menuName, header);
                    headerList.add(header);
                }
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // The trimmed Parent must equal a header's Menu_Name exactly; rows whose parent
                // names no header are dropped.
                MenuModel header = headers.get(row.getString("Parent").trim());
                if (header != null) {
                    // Turns a group click into expanding instead of opening.
                    header.hasChildren = true;
                    if (!childList.containsKey(header)) {
                        childList.put(header, new ArrayList<MenuModel>());
                    }
                    childList.get(header).add(new MenuModel(row.getString("Menu_Name"), false, row.getString("Sheet_Name")));
                }
            }
        } catch (Exception e) {
            // A missing or malformed sheet still leaves Home and the headers parsed so far, and
            // Contact Us and Notifications are added after the catch.
            e.printStackTrace();
        }
        headerList.add(contactUs);
        headerList.add(notifications);
    }

    private void openMenu(MenuModel menuModel) {
        drawerLayout.closeDrawers();
        if (menuModel == home) {
            showFragment(new HomeFragment());
        } else if (menuModel == contactUs) {
            showFragment(new ContactUs());
        } else if (menuModel == notifications) {
            startActivity(new Intent(this, NotificationListActivity.class));
        } else if (menuModel.sheetName.trim().length() > 0) {
            Intent intent = new Intent(this, MenuItemsActivity.class);
            intent.putExtra("sheet_name", menuModel.sheetName.trim());
            intent.putExtra("menu_item_name", menuModel.menuName);
            startActivity(intent);
        }
    }

    private void showFragment(Fragment fragment) {
        // Replace drops the current fragment, and nothing goes on the back stack, so Back leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
