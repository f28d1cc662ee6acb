/*
 * Settings tab with three controls, each labelled through getLocalizedText: a push notifications
 * switch, a link to the language and location screen, and a logout button. The preferences handle
 * is taken in onViewCreated and used later by the switch and logout handlers, so neither runs
 * before the view exists. Changing the switch stores the choice locally, then tells the server.
 * Logout notifies the server, deletes the stored tokens and sends the user to the login screen.
 */
package net.drarimex.nationalgrid.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.activities.SelectLangLocActivity;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends Fragment {

    private SharedPreferences preferences;

    /**
     * No arguments are passed, so this is equivalent to a plain constructor call.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = getActivity().getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);

        Switch pushSwitch = view.findViewById(R.id.sw_push_notifications);
        pushSwitch.setText(Utils.getLocalizedText("Pushnotifications", preferences));
        // An unset value counts as subscribed, so push starts on.
        pushSwitch.setChecked(preferences.getBoolean("pushNotifications", true));
        pushSwitch.setOnCheckedChangeListener((button, checked) -> updatePushNotifications(checked));

        TextView langLocView = view.findViewById(R.id.tv_lang_loc);
        langLocView.setText(Utils.getLocalizedText("Languageandlocation", preferences));
        langLocView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SelectLangLocActivity.class)));

        Button logoutButton = view.findViewById(R.id.btn_logout);
        logoutButton.setText(Utils.getLocalizedText("Logout", preferences));
        logoutButton.setOnClickListener(v -> logout());
    }

    private void updatePushNotifications(boolean subscribed) {
        // The choice is saved locally before the request, so it is kept even when the server call
        // fails; a failure is only logged.
        preferences.edit().putBoolean("pushNotifications", subscribed).apply();
        new RestClient().getApiService().updateSubscribeNotifications("UpdateSubscribeNotifications",
                Utils.decryptAes(preferences.getString("token", "")), subscribed ? "1" : "0", new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("updateSubscribeNotifications", "KO : " + error);
                    }
                });
    }

    private void logout() {
        // Token and email are read before they are cleared below, so the logout request still
        // carries them.
        String token = Utils.decryptAes(preferences.getString("token", ""));
        String email = Utils.decryptAes(preferences.getString("email", ""));
        // The request is not awaited; its failure is only logged and does not stop the local
        // logout.
        new RestClient().getApiService().logout("Logout", token, email, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("logout", "KO : " + error);
            }
        });
        // Removing "token" makes decryptAes return "", so CheckTokenActivity sends any later
        // protected screen to login. Email, phone and other stored values remain.
        preferences.edit().remove("token").remove("token_copy").apply();
        // This clears the task, so back cannot return to the signed-in screens.
        Utils.redirectToLogin(getActivity());
    }
}
