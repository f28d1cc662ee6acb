/*
 * Shows the contact screen: a grid of menu actions and up to three recent history entries,
 * refreshed on every resume. onViewCreated loads preferences, binds views and builds the grid,
 * either from the menu tabs cached on App.instance or after fetching them. onResume refreshes the
 * service definition into App.instance and requests the contact history. The history callback sets
 * the two static flags from successful entries at or after the current timestamp, then redraws the
 * grid. Preferences must be assigned in onViewCreated before onResume's requests read them.
 * Tapping "view more" opens HistoryActivity and finishes the host activity.
 */
package net.drarimex.nationalgrid.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.activities.HistoryActivity;
import net.drarimex.nationalgrid.adapters.GridAdapter;
import net.drarimex.nationalgrid.adapters.HistoryAdapter;
import net.drarimex.nationalgrid.model.CallbackHistoryTable;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.model.HomeTab;
import net.drarimex.nationalgrid.model.MenuTable;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.CustomGridView;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactFragment
        extends Fragment
        implements
        View.OnClickListener {

    // Set when the history holds a successful request of that type since the current timestamp
    public static boolean hasCallbackAction = false;
    /**
     * Both flags are reset to false at the start of each onResume and stay false if the history
     * request fails.
     */
    public static boolean hasTechbarAction = false;

    /**
     * Assigned in onViewCreated and null before it; every request in this class reads its
     * encrypted values from here.
     */
    private SharedPreferences preferences;

    private RecyclerView historyRecyclerView;

    private TextView contactTitleView;
    private TextView contactDescriptionView;
    private LinearLayout viewMoreLayout;
    private TextView viewMoreView;
    private TextView historyLabelView;
    private TextView noDataView;

    private CustomGridView actionsGrid;

    /**
     * Stays null until setupActionGrid runs, which can wait for a menu fetch that finishes after
     * the history response.
     */
    private GridAdapter gridAdapter;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    /**
     * Only viewMoreLayout is registered. Its listener is removed first so that a second tap before
     * the activity finishes cannot start a second HistoryActivity.
     */
    @Override
    public void onClick(View v) {
        disableViewMoreClick();
        startActivity(new Intent(getActivity(), HistoryActivity.class));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs every time the view is created, so the dark status bar icons are restored whenever
        // this tab is shown.
        clearLightStatusBar();
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is stored in App.instance.servicesTable; a failure leaves the previous value
        // in place.
        fetchServiceDefinition(App.instance.company);

        // The reset drops true values left from an earlier resume before the new history is
        // scanned.
        hasCallbackAction = false;
        hasTechbarAction = false;

        // The token, phone number and email are stored encrypted and are decrypted just before the
        // call.
        new RestClient().getApiService().getHistoryOneContact(
                "GetHistoryOneContact",
                Utils.decryptAes(preferences.getString("token", "")),
                App.instance.company,
                Utils.decryptAes(preferences.getString("phoneNumber", "")),
                Utils.decryptAes(preferences.getString("email", "")),
                new Callback<CallbackHistoryTable>() {
                    @Override
                    public void success(final CallbackHistoryTable callbackHistoryTable, Response response) {
                        // The response can arrive after the fragment is detached, when getContext
                        // would return null, so nothing is touched then.
                        if (isAdded()) {
                            if (callbackHistoryTable.getTable() != null) {
                                List<History> historyList = new ArrayList<History>();
                                historyList.addAll(callbackHistoryTable.getTable());
                                // RequestDateTime is compared to this as a string, so the test is
                                // chronological only if both use the same format, one that sorts
                                // in time order.
                                String currentTimestamp = Utils.getCurrentTimestamp();

                                for (History history : historyList) {
                                    // The matches ignore case: an entry with status "Success" and
                                    // type "TechBar", dated now or later, sets hasTechbarAction.
                                    // Other action types are ignored.
                                    if (history.getStatus().toLowerCase().equals("success")
                                            && history.getRequestDateTime().compareTo(currentTimestamp) >= 0) {
                                        if (history.getActionType().toLowerCase().equals("callback")) {
                                            hasCallbackAction = true;
                                        } else if (history.getActionType().toLowerCase().equals("techbar")) {
                                            hasTechbarAction = true;
                                        }
                                    }
                                }
                                // The grid may not exist yet while the menu is still being fetched
                                if (gridAdapter != null) {
                                    gridAdapter.notifyDataSetChanged();
                                }


                                // This is the smaller of the size and 3: five entries give 3, two
                                // give 2, and none gives 0, which yields an empty subList.
                                int historyCount = historyList.size() < 3 ? historyList.size() : 3;
                                if (historyList.isEmpty()) {
                                    noDataView.setText(
                                            Utils.getLocalizedText("Nodataavailable", preferences)
                                    );
                                    noDataView.setVisibility(View.VISIBLE);
                                    viewMoreLayout.setVisibility(View.GONE);
                                    historyRecyclerView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                    viewMoreLayout.setVisibility(View.VISIBLE);
                                    historyRecyclerView.setVisibility(View.VISIBLE);
                                }
                                // The first entries are taken in the order the server returned
                                // them; subList is a view backed by historyList.
                                List<History> shortList = historyList.subList(0, historyCount);
                                // A new layout manager and adapter are created on each resume and
                                // replace the previous ones.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                historyRecyclerView.setLayoutManager(layoutManager);
                                historyRecyclerView.setNestedScrollingEnabled(false);
                                HistoryAdapter historyAdapter = new HistoryAdapter(getContext(), preferences, shortList);
                                historyRecyclerView.setAdapter(historyAdapter);
                            } else {
                                noDataView.setText(
                                        Utils.getLocalizedText("Nodataavailable", preferences)
                                );
                                noDataView.setVisibility(View.VISIBLE);
                                viewMoreLayout.setVisibility(View.GONE);
                                historyRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                }
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same preferences file and keys are read by the other fragments.
        preferences = getActivity().getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        bindViews(view);
        setClickListeners();
        // Views must be bound first, because the listener and the grid setup use those fields.
        loadActionGrid();
    }

    private void bindViews(View view) {
        historyRecyclerView = view.findViewById(R.id.rv_history_home);

        contactTitleView = view.findViewById(R.id.tv_contact_title);
        contactTitleView.setText(Utils.getLocalizedText("Contact", preferences));

        contactDescriptionView = view.findViewById(R.id.tv_contact_description);
        contactDescriptionView.setText(Utils.getLocalizedText("Multiplehelpchannelsatfingertips", preferences));

        viewMoreView = view.findViewById(R.id.tv_view_more);
        viewMoreView.setText(Utils.getLocalizedText("Viewmore", preferences));

        viewMoreLayout = view.findViewById(R.id.ll_view_more);

        historyLabelView = view.findViewById(R.id.label_history_tv);
        historyLabelView.setText(Utils.getLocalizedText("History", preferences));

        actionsGrid = view.findViewById(R.id.gv_actions);

        // This view is looked up in the activity's hierarchy, not in this fragment's layout, so
        // the host layout must contain it.
        noDataView = getActivity().findViewById(R.id.tv_history_nodata);
    }

    private void setupActionGrid() {
        // The shared list is sorted in place by HomeTab's natural ordering, which also changes the
        // order other readers of App.instance.menuTabs see.
        Collections.sort(App.instance.menuTabs);
        List<HomeTab> tabs = new ArrayList<>();
        for (HomeTab tab : App.instance.menuTabs) {
            // A tab is hidden if its type is "sys" (any case) or its showOrder is 0. "Expenses" is
            // shown only when the decrypted location is exactly "United Kingdom"; for example,
            // with location "France" it is dropped.
            boolean showMenuItem = !tab.getType().equalsIgnoreCase("sys") &&
                    tab.getShowOrder() != 0 &&
                    (
                            !tab.getName().equalsIgnoreCase("Expenses") ||
                                    Utils.decryptAes(preferences.getString("location", "")).equals("United Kingdom")
                    );
            if (showMenuItem) {
                tabs.add(tab);
            }
        }
        // Each call creates a new adapter, which replaces any earlier one on the grid.
        gridAdapter = new GridAdapter(getContext(), getActivity(), tabs);
        actionsGrid.setAdapter(gridAdapter);
    }

    private void fetchMenu() {
        Callback<MenuTable> menuTableCallback = new Callback<MenuTable>() {
            @Override
            public void success(MenuTable menuTable, Response response) {
                // The fetched tabs are cached globally, so later loadActionGrid calls skip the
                // network request.
                App.instance.menuTabs = menuTable.getTable();
                setupActionGrid();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed fetch still builds the grid if tabs were cached by another call in the
                // meantime; otherwise only an error toast is shown.
                if (App.instance.menuTabs != null) {
                    setupActionGrid();
                } else {
                    Utils.showErrorToast(getContext());
                }
            }
        };

        String organization = App.instance.company;
        // Every parameter except the organization comes from preferences and is decrypted before
        // the request.
        String location = Utils.decryptAes(preferences.getString("location", ""));
        String lang = Utils.decryptAes(preferences.getString("lang", ""));
        String menu = Utils.decryptAes(preferences.getString("select_menu", ""));
        String token = Utils.decryptAes(preferences.getString("token", ""));
        new RestClient().getApiService().getDynaMenuDefinition(
                "GetDynaMenuDefinition",
                menu,
                token,
                organization,
                location,
                lang,
                menuTableCallback
        );
    }

    private void setClickListeners() {
        viewMoreLayout.setOnClickListener(this);
    }

    /**
     * The cached tabs are used first; the server is asked only when none are held.
     */
    private void loadActionGrid() {
        if (App.instance.menuTabs != null) {
            setupActionGrid();
        } else {
            fetchMenu();
        }
    }

    private void clearLightStatusBar() {
        int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        // Only the light-status-bar bit is cleared, and every other system UI flag keeps its
        // current state.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void disableViewMoreClick() {
        viewMoreLayout.setOnClickListener(null);
    }

    /**
     * Called from onResume with App.instance.company; the response replaces the global services
     * table.
     */
    public void fetchServiceDefinition(String organization) {
        new RestClient().getApiService().getServiceDefinitionFallback(
                "GetServiceDefinitionFallback",
                organization,
                Utils.decryptAes(preferences.getString("location", "")),
                Utils.decryptAes(preferences.getString("token", "")),
                new Callback<ServicesTable>() {
                    @Override
                    public void success(ServicesTable servicesTable, Response response) {
                        App.instance.servicesTable = servicesTable;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }
        );
    }

}
