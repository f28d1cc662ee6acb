/*
 * Screen listing the user's contact history. onCreate sets up the list and its click handler.
 * onResume fetches the history each time the screen comes to the front, using the stored token,
 * the company from App and the user's decrypted phone and email, and fills the list when the reply
 * arrives. Tapping an entry passes that History object to HistoryDetailActivity.
 */
package net.drarimex.nationalgrid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.adapters.HistoryListAdapter;
import net.drarimex.nationalgrid.model.CallbackHistoryTable;
import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every history entry; an entry opens its details
 */
public class HistoryActivity extends CheckTokenActivity {

    private SharedPreferences prefs;
    private ListView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Utils.getLocalizedText("History", prefs));
        historyList = findViewById(R.id.lv_history);
        // The adapter's item at the tapped position is the History entry itself, so it is cast and
        // handed over as an extra.
        historyList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, HistoryDetailActivity.class);
            intent.putExtra("history", (History) parent.getItemAtPosition(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched in onResume rather than onCreate, so returning from the detail screen or another
        // app reloads the entries.
        new RestClient().getApiService().getHistoryOneContact("GetHistoryOneContact",
                Utils.decryptAes(prefs.getString("token", "")),
                App.instance.company,
                Utils.decryptAes(prefs.getString("phoneNumber", "")),
                Utils.decryptAes(prefs.getString("email", "")),
                new Callback<CallbackHistoryTable>() {
                    @Override
                    public void success(CallbackHistoryTable table, Response response) {
                        List<History> histories = table.getTable();
                        // A reply without a table keeps whatever the list showed before, while an
                        // empty list replaces it.
                        if (histories != null) {
                            historyList.setAdapter(new HistoryListAdapter(histories, HistoryActivity.this));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.showErrorToast(HistoryActivity.this);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainActivity explicitly and finishes this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
