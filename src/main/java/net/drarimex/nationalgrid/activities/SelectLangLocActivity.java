/*
 * Drives a first-run screen where the user picks a location and a language, then loads the
 * settings the rest of the app needs. Startup fetches service times to build the location list and
 * fetches languages for the first location to fill two spinners. Picking another location reloads
 * its languages. Confirming saves the choice and starts a chain of asynchronous calls: languages,
 * translations, service definition, service times, and finally the next screen. Most values are
 * passed through SharedPreferences, encrypted with Utils, and through App.instance. The progress
 * dialog is dismissed by whichever step ends the chain.
 */
package net.drarimex.nationalgrid.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import androidx.collection.ArrayMap;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.CallbackLanguages;
import net.drarimex.nationalgrid.model.CallbackServiceTimes;
import net.drarimex.nationalgrid.model.CallbackTranslations;
import net.drarimex.nationalgrid.model.LangMap;
import net.drarimex.nationalgrid.model.Language;
import net.drarimex.nationalgrid.model.ServiceTime;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.model.Text;
import net.drarimex.nationalgrid.rest.ApiService;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectLangLocActivity extends AppCompatActivity {
  /**
   * Holds encrypted strings under "token", "location", "lang", "languages" and "ssolang", plus
   * plain booleans and the translation texts written by loadTranslations.
   */
  SharedPreferences prefs;
  /**
   * Sorted location names. The location spinner's adapter is built from this same list, so the
   * listener's position indexes straight into it.
   */
  ArrayList<String> locations;
  private Spinner languageSpinner;
  private Spinner locationSpinner;
  private Button okButton;
  /**
   * Stays null until populateSpinners runs. The location listener clears, refills and re-attaches
   * it whenever a location is picked.
   */
  private ArrayAdapter<String> languageAdapter;
  /**
   * Shown in onCreate and replaced on confirm. Each path that ends a chain dismisses the current
   * instance.
   */
  private ProgressDialog progressDialog;
  private Context context;

  /**
   * Must run before setupListeners, which attaches listeners to these views.
   */
  private void initViews() {
    languageSpinner = findViewById(R.id.langSpinner);
    locationSpinner = findViewById(R.id.locationSpinner);
    okButton = findViewById(R.id.btn_lang_loc_ok);
  }

  private void setupData() {
    fetchServiceTimes();
  }

  private void setupListeners() {
    // Each location selection asks the server for that location's languages, so the language list
    // always matches the chosen location.
    locationSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(
              AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // A fresh list per selection, so names from an earlier location never carry over.
            final ArrayList<String> languageNames = new ArrayList<>();
            RestClient restClient = new RestClient();
            ApiService apiService = restClient.getApiService();
            // The location goes through Uri.encode, so a space becomes %20. saveUserSettings and
            // loadLanguages use URLEncoder instead, which turns a space into +.
            apiService.getLanguages(
                "GetLanguages",
                Utils.decryptAes(prefs.getString("token", "")),
                App.instance.company,
                Uri.encode(locations.get(position)),
                new Callback<CallbackLanguages>() {
                  @Override
                  public void success(CallbackLanguages callbackLanguages, Response response) {
                    // With no table, the stored "languages" value is left as it was, and the
                    // spinner is emptied because languageNames stays empty.
                    if (callbackLanguages.getTable() != null) {
                      List<LangMap> languagesArray = new ArrayList<>();
                      for (Language language : callbackLanguages.getTable()) {
                        languagesArray.add(
                            new LangMap(
                                language.getIsoone(),
                                language.getName_International(),
                                language.getGMS_Code()));
                        languageNames.add(
                            language.getName_International() + " (" + language.getGMS_Code() + ")");
                      }
                      // Overwrites the stored language list with this location's entries, as
                      // encrypted JSON of LangMap objects.
                      String json = new Gson().toJson(languagesArray);
                      SharedPreferences.Editor editor = prefs.edit();
                      editor.putString("languages", Utils.encryptAes(json));
                      editor.commit();
                    }
                    // Display names take the form "Name (CODE)". The confirm handler later
                    // extracts CODE from the text inside the parentheses.
                    languageAdapter.clear();
                    languageAdapter.addAll(languageNames);
                    languageSpinner.setAdapter(languageAdapter);
                  }

                  @Override
                  public void failure(RetrofitError retrofitError) {
                    // On failure the language spinner is emptied, so confirming is refused until a
                    // language list loads.
                    languageAdapter.clear();
                    languageSpinner.setAdapter(languageAdapter);
                    Utils.showErrorToast(context);
                  }
                });
          }

          @Override
          public void onNothingSelected(AdapterView<?> parentView) {}
        });

    okButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This editor is committed only in the accepted branch, through the chained commit on
            // "ssolang".
            SharedPreferences.Editor editor = prefs.edit();
            // A spinner with no adapter or an empty adapter returns null here, for example after a
            // failed language load.
            if (languageSpinner.getSelectedItem() == null
                || locationSpinner.getSelectedItem() == null) {
              ToastCV.show(context, "Please select your location and language");
            } else {
              String lang = languageSpinner.getSelectedItem().toString();
              String location = locationSpinner.getSelectedItem().toString();
              if (lang.isEmpty() || location.isEmpty()) {
                ToastCV.show(context, "Please select your location and language");
              } else {
                // Keeps the last parenthesised group: "English (EN)" yields "EN", and "A (x) (DE)"
                // yields "DE". If there are no parentheses, the whole display name is kept.
                Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)");
                Matcher m = MY_PATTERN.matcher(lang);
                while (m.find()) {
                  lang = m.group(1);
                }
                editor.putString("lang", Utils.encryptAes(lang));
                App.instance.language = lang;
                editor.putString("location", Utils.encryptAes(locationSpinner.getSelectedItem().toString()));
                // This commit writes all four puts made on this editor, including "lang" and
                // "location".
                editor.putString("ssolang", Utils.encryptAes("1")).commit();

                // Reads "location" back from prefs, so it must come after the commit above.
                saveUserSettings();
                progressDialog = ProgressDialog.show(context, "", "", true);
                // Starts the chain loadLanguages, loadTranslations, loadServiceDefinition,
                // loadServiceTimes, openNextScreen.
                loadLanguages(App.instance.language, Utils.decryptAes(prefs.getString("token", "")));
              }
            }
          }
        });
  }

  /**
   * Clearing the light-status-bar flag makes the system draw light status icons, which sit over
   * the primary-colour bar set below. The translucent flag is cleared because a bar colour has no
   * effect while it is set.
   */
  private void setupStatusBar() {
    int flags = getWindow().getDecorView().getSystemUiVisibility();
    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    getWindow().getDecorView().setSystemUiVisibility(flags);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }
  }

  /**
   * Final step of the confirm chain, called from both outcomes of loadServiceTimes.
   */
  private void openNextScreen() {
    progressDialog.dismiss();
    // A missing "onboarding" flag counts as false, so the onboarding screen is opened.
    if (!prefs.getBoolean("onboarding", false)) {
      startActivity(new Intent(context, OnBoardingActivity.class));
    } else {
      startActivity(new Intent(context, MainActivity.class));
    }
    // Finishing removes this screen, so Back does not return to the picker.
    finish();
  }

  /**
   * Fire-and-forget: success is ignored and failure is only logged, so the confirm flow never
   * waits on it.
   */
  private void saveUserSettings() {
    Callback<Response> updateUserSettingsResponse =
        new Callback<Response>() {
          @Override
          public void success(Response t, Response response) {}

          @Override
          public void failure(RetrofitError retrofitError) {
            Log.d("updateUserSettingsError", "KO : " + retrofitError.toString());
          }
        };

    RestClient restClient = new RestClient();
    try {
      // Form encoding, so "North Site" becomes "North+Site".
      final String location =
          URLEncoder.encode(Utils.decryptAes(prefs.getString("location", "")), "UTF-8");

      restClient
          .getApiService()
          .updateUserSettings(
              "UpdateUserSettings",
              Utils.decryptAes(prefs.getString("token", "")),
              Utils.decryptAes(prefs.getString("lang", "EN")),
              location,
              prefs.getBoolean("pushNotifications", true) ? "1" : "0",
              App.instance.company,
              updateUserSettingsResponse);
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this branch is not expected to
      // run.
      e.printStackTrace();
    }
  }

  /**
   * Startup loader. It fills App.instance.serviceTimes and locations, then loads languages for the
   * first location and fills both spinners.
   */
  public void fetchServiceTimes() {
    // Captured by the nested languages callback, which fills it before populateSpinners uses it.
    final ArrayList<String> languageNames = new ArrayList<>();
    Callback<CallbackServiceTimes> callbackServiceTime =
        new Callback<CallbackServiceTimes>() {
          @Override
          public void success(CallbackServiceTimes callbackServiceTimes, Response response) {
            // Replaces the whole map, so locations from an earlier load are dropped.
            App.instance.serviceTimes = new ArrayMap<>();
            ArrayList<ServiceTime> serviceTimeTable = callbackServiceTimes.getTable();
            int i = 0;
            if (serviceTimeTable != null) {
              for (ServiceTime serviceTime : serviceTimeTable) {
                String locationName;
                try {
                  // A location whose name fails to decode is stored under the empty-string key.
                  locationName = URLDecoder.decode(serviceTime.getLocation(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  locationName = "";
                }
                // Only the first location in server order is used as the initial saved location,
                // and only when none is saved yet.
                if (i == 0) {
                  if (Utils.decryptAes(prefs.getString("location", "")).contentEquals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("location", Utils.encryptAes(locationName)).commit();
                  }
                }
                i++;
                // Keyed by decoded name, so a repeated name keeps the later ServiceTime.
                App.instance.serviceTimes.put(locationName, serviceTime);
              }
            }

            // Covers both a null table and an empty one. In either case "default" is saved as the
            // location and the map gets exactly one entry.
            if (i == 0) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("location", Utils.encryptAes("default")).commit();
              ServiceTime serviceTime = new ServiceTime(1, 0, "default");
              App.instance.serviceTimes.put("default", serviceTime);
            }

            // Sorted alphabetically, so ["Site B", "Site A"] becomes ["Site A", "Site B"]. Entry 0
            // is then also the spinner's first item.
            locations = new ArrayList<>(App.instance.serviceTimes.keySet());
            Collections.sort(locations);
            RestClient restClient = new RestClient();
            ApiService apiService = restClient.getApiService();

            if (locations != null && !locations.isEmpty())
              apiService.getLanguages(
                  "GetLanguages",
                  Utils.decryptAes(prefs.getString("token", "")),
                  App.instance.company,
                  Uri.encode(locations.get(0)),
                  new Callback<CallbackLanguages>() {
                    @Override
                    public void success(CallbackLanguages callbackLanguages, Response response) {
                      if (callbackLanguages.getTable() != null) {
                        List<LangMap> languagesArray = new ArrayList<>();
                        for (Language language : callbackLanguages.getTable()) {
                          languagesArray.add(
                              new LangMap(
                                  language.getIsoone(),
                                  language.getName_International(),
                                  language.getGMS_Code()));
                          languageNames.add(
                              language.getName_International()
                                  + " ("
                                  + language.getGMS_Code()
                                  + ")");
                        }
                        String json = new Gson().toJson(languagesArray);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("languages", Utils.encryptAes(json));
                        editor.commit();
                      }

                      populateSpinners(languageNames, locations);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                      // On failure the spinners are still filled, with an empty language list, so
                      // the user can pick another location and retry.
                      Utils.showErrorToast(context);
                      populateSpinners(languageNames, locations);
                    }
                  });
          }

          @Override
          public void failure(RetrofitError t) {
            // When service times fail, the spinners are never filled. Only the dialog is
            // dismissed, and the screen stays empty.
            if (!Utils.isNetworkAvailable(context)) {
              Utils.showPoorConnectivityToast(context);
            } else {
              Utils.showErrorToast(context);
            }
            progressDialog.dismiss();
          }
        };

    RestClient restClient = new RestClient();
    ApiService apiService = restClient.getApiService();
    apiService.getServiceTimes(
        "GetServiceTimes", Utils.decryptAes(prefs.getString("token", "")), App.instance.company, callbackServiceTime);
  }

  /**
   * Order matters: prefs and context must be set before setupData's callbacks read them, and the
   * views must exist before listeners are attached.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_lang_loc);
    context = this;
    prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
    // Stays visible until populateSpinners or the service-times failure path dismisses it.
    progressDialog = ProgressDialog.show(this, "", "", true);

    setupStatusBar();
    initViews();
    setupListeners();
    setupData();
  }

  /**
   * Same map-building as fetchServiceTimes, but it always ends in openNextScreen instead of
   * loading languages.
   */
  public void loadServiceTimes(String company) {
    Callback<CallbackServiceTimes> callbackServiceTime =
        new Callback<CallbackServiceTimes>() {
          @Override
          public void success(CallbackServiceTimes callbackServiceTimes, Response response) {
            App.instance.serviceTimes = new ArrayMap<>();
            ArrayList<ServiceTime> serviceTimeTable = callbackServiceTimes.getTable();
            int i = 0;
            if (serviceTimeTable != null) {
              for (ServiceTime serviceTime : serviceTimeTable) {
                String locationName;
                try {
                  locationName = URLDecoder.decode(serviceTime.getLocation(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  locationName = "";
                }
                if (i == 0) {
                  if (Utils.decryptAes(prefs.getString("location", "")).contentEquals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("location", Utils.encryptAes(locationName)).commit();
                  }
                }
                i++;
                App.instance.serviceTimes.put(locationName, serviceTime);
              }
            }

            if (i == 0) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("location", Utils.encryptAes("default")).commit();
              ServiceTime serviceTime = new ServiceTime(1, 0, "default");
              App.instance.serviceTimes.put("default", serviceTime);
            }
            openNextScreen();
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            // On failure, navigation still goes ahead, and App.instance.serviceTimes keeps
            // whatever fetchServiceTimes built.
            openNextScreen();
          }
        };

    RestClient restClient = new RestClient();
    ApiService apiService = restClient.getApiService();
    apiService.getServiceTimes(
        "GetServiceTimes", Utils.decryptAes(prefs.getString("token", "")), company, callbackServiceTime);
  }

  /**
   * Picks the server's language that matches the user's code, saves its code, and passes its ISO
   * value on to loadTranslations.
   */
  private void loadLanguages(String lang, final String token) {
    RestClient restClient = new RestClient();
    final ApiService apiService = restClient.getApiService();

    // A null or empty code is treated as "EN".
    if (lang == null || "".equals(lang)) {
      lang = "EN";
    }
    final String finalLang = lang;

    try {
      // Uses the location as saved in prefs, URL-encoded, not the spinner text.
      String location = URLEncoder.encode(Utils.decryptAes(prefs.getString("location", "")), "UTF-8");
      apiService.getLanguages(
          "GetLanguages",
          token,
          App.instance.company,
          location,
          new Callback<CallbackLanguages>() {
            @Override
            public void success(CallbackLanguages callbackLanguages, Response response) {
              if (callbackLanguages.getTable() != null) {
                List<LangMap> languages = new ArrayList<>();
                for (Language language : callbackLanguages.getTable()) {
                  languages.add(
                      new LangMap(
                          language.getIsoone(),
                          language.getName_International(),
                          language.getGMS_Code()));
                }
                String json = new Gson().toJson(languages);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("languages", Utils.encryptAes(json));
                editor.commit();

                Language defaultLang = new Language("EN", "en");
                Language curLang;
                // Starts from the first listed language, or a built-in English entry if the table
                // is empty.
                if (callbackLanguages.getTable().size() > 0)
                  curLang = callbackLanguages.getTable().get(0);
                else curLang = defaultLang;
                // English is used only when no language matches
                boolean defFound = false;
                // A code that contains the wanted one wins, and the last such entry is kept.
                // Example with "de" and [FR, EN, DE]: EN sets defFound, then DE matches and clears
                // it, so DE is chosen. With "it" and [FR, EN], defFound stays true and English is
                // used. With [FR] alone, FR stays selected.
                for (Language lang : callbackLanguages.getTable()) {
                  // The English fallback only applies when the server lists an "EN" entry and no
                  // match has been seen before it.
                  if (lang.getGMS_Code().equals("EN") && !curLang.getGMS_Code().contains(finalLang.toUpperCase())) defFound = true;
                  if (lang.getGMS_Code().contains(finalLang.toUpperCase())) {
                    curLang = lang;
                    defFound = false;
                  }
                }

                if (defFound) {
                  curLang = new Language("EN", "en");
                }

                // The saved "lang" is the GMS code, while translations are requested by the ISO
                // value of the same entry.
                editor.putString("lang", Utils.encryptAes(curLang.getGMS_Code()));
                editor.commit();
                loadTranslations(token, apiService, curLang.getIsoone());

              } else {
                // With no table, the language falls back to "EN" and the chain still continues.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lang", Utils.encryptAes("EN"));
                editor.commit();
                loadTranslations(token, apiService, "EN");
              }
            }

            @Override
            public void failure(RetrofitError error) {
              Log.d("ERROR", "error: " + error.getMessage());
              if (!Utils.isNetworkAvailable(context)) {
                Utils.showPoorConnectivityToast(context);
              } else {
                Utils.showErrorToast(context);
              }
              // Failure ends the chain here. The dialog closes and the user stays on this screen.
              progressDialog.dismiss();
            }
          });
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Saves requested-language texts under their names and English texts under "EN:"-prefixed names,
   * then always moves on to loadServiceDefinition.
   */
  private void loadTranslations(
      final String token, final ApiService apiService, final String isoLang) {
    // One editor is shared by both loops, so all texts land in the single commit after them.
    final SharedPreferences.Editor editor;
    editor = prefs.edit();
    apiService.getTranslations(
        "GetTranslations",
        token,
        isoLang,
        new Callback<CallbackTranslations>() {
          @Override
          public void success(CallbackTranslations callbackTranslations, Response response) {
            if (callbackTranslations.getRequestedLang().getTable() != null) {
              for (Text text : callbackTranslations.getRequestedLang().getTable()) {
                try {
                  // Each value is URL-decoded on its own. An entry that fails to decode is logged
                  // and skipped without stopping the rest.
                  String val = URLDecoder.decode(text.getRefValue(), "UTF-8");
                  editor.putString(text.getRefName(), val);
                } catch (Exception e) {
                  // Unknown Format
                  Log.d("DECODELANG", e.getMessage());
                }
              }
            }
            /* Load English texts, stored with an "EN:" prefix */
            for (Text text : callbackTranslations.getEN().getTable()) {
              try {
                String val = URLDecoder.decode(text.getRefValue(), "UTF-8");
                editor.putString("EN:" + text.getRefName(), val);
              } catch (Exception e) {
                Log.d("DECODELANG", e.getMessage());
              }
            }
            // Commits before the next request so the saved texts are in place when later screens
            // read them.
            editor.commit();
            loadServiceDefinition(App.instance.company);
          }

          @Override
          public void failure(RetrofitError error) {
            // A translation failure does not block the flow. Previously saved texts stay as they
            // were.
            loadServiceDefinition(App.instance.company);
          }
        });
  }

  /**
   * Loads the company's service definition. Navigation continues only when the definition has at
   * least one row.
   */
  public void loadServiceDefinition(final String company) {
    RestClient restClient = new RestClient();
    ApiService apiService = restClient.getApiService();

    apiService.getServiceDefinitionFallback(
        "GetServiceDefinitionFallback",
        company,
        Utils.decryptAes(prefs.getString("location", "")),
        Utils.decryptAes(prefs.getString("token", "")),
        new Callback<ServicesTable>() {
          @Override
          public void success(ServicesTable servicesTable, Response response) {
            // Stored even when null or empty, replacing any earlier table.
            App.instance.servicesTable = servicesTable;

            if (servicesTable != null
                && servicesTable.getTable() != null
                && servicesTable.getTable().size() > 0) {
              loadServiceTimes(company);
            } else {
              // With no rows, the chain stops on this screen with a message naming the company.
              progressDialog.dismiss();
              ToastCV.show(
                  context,
                  "SERVICE DEFINITION is not yet configured for the company "
                      + company
                      + ", please contact your administrator");
            }
          }

          @Override
          public void failure(RetrofitError error) {
            Log.d("failure", "retrofit error " + error);
            if (!Utils.isNetworkAvailable(context)) {
              Utils.showPoorConnectivityToast(context);
            } else {
              Utils.showErrorToast(context);
            }
            // Network failures get a connectivity message, other failures a generic one. Either
            // way the chain stops here.
            progressDialog.dismiss();
          }
        });
  }

  /**
   * Final startup step: binds locations and languages to the spinners and closes the startup
   * dialog.
   */
  public void populateSpinners(ArrayList<String> languageNames, ArrayList<String> locationNames) {
    // Set up the location spinner
    ArrayAdapter<String> locationSpinnerAdapter =
        new ArrayAdapter<>(
            this,
            android.R.layout.simple_spinner_item, // Use the default spinner layout
            locationNames);

    locationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Setting the adapter typically selects the first location, which fires the selection listener
    // and reloads that location's languages.
    locationSpinner.setAdapter(locationSpinnerAdapter);

    // Set up the language spinner
    languageAdapter =
        new ArrayAdapter<>(
            this, android.R.layout.simple_spinner_item, languageNames);
    ArrayAdapter<String> languageSpinnerAdapter =
        new ArrayAdapter<>(
            this,
            android.R.layout.simple_spinner_item, // Use the default spinner layout
            languageNames);

    languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    languageSpinner.setAdapter(languageSpinnerAdapter);

    // Gives App.instance.language a value ("EN") before the user confirms a choice.
    if (App.instance.language == null) {
      App.instance.language = "EN";
    }

    languageSpinner.setSelection(0);
    String loc = Utils.decryptAes(prefs.getString("location", ""));
    // Closes the dialog shown in onCreate. The saved location is only logged.
    progressDialog.dismiss();
    Log.d("CURINFOS", "loc is " + loc);
  }
}
