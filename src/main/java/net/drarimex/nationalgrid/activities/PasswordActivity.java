/*
 * Runs the password step of sign-in and the data loading that follows it. The launching intent
 * supplies the email and phone, which are sent with the typed password to CheckLogin. On success,
 * a chain of asynchronous requests runs in order: languages, translations, service definition,
 * service times, then the dynamic menu, each started from the previous request's callback. Results
 * go to the "nationalgrid" SharedPreferences (mostly encrypted with Utils.encryptAes) and to
 * fields of App.instance. The progress dialog opened by attemptLogin stays up across the chain
 * until navigateNext or an early-stop branch dismisses it.
 */
package net.drarimex.nationalgrid.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.CallbackLanguages;
import net.drarimex.nationalgrid.model.CallbackServiceTimes;
import net.drarimex.nationalgrid.model.CallbackTranslations;
import net.drarimex.nationalgrid.model.LangMap;
import net.drarimex.nationalgrid.model.Language;
import net.drarimex.nationalgrid.model.Login;
import net.drarimex.nationalgrid.model.LoginTable;
import net.drarimex.nationalgrid.model.MenuTable;
import net.drarimex.nationalgrid.model.ServiceTime;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.model.Text;
import net.drarimex.nationalgrid.model.ValidatePhoneEmail;
import net.drarimex.nationalgrid.rest.ApiService;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the login state shared by the nested Retrofit callbacks, which read and write these fields
 * from their success and failure methods.
 */
public class PasswordActivity extends AppCompatActivity {
    private EditText passwordField;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private Context context;
    private String phone;
    private String email;
    private String password;
    /**
     * Refreshed from Utils.isNetworkAvailable just before it is used, so it only decides which
     * toast a failure shows.
     */
    private boolean online;
    /**
     * Counts empty login replies for this activity instance. It is raised only while below 3, so
     * it stops at 3, and from then on every empty reply shows the unauthorized message instead.
     */
    private int failedAttempts = 0;
    /**
     * Set together with selectMenu by a successful login reply and read later by fetchMenu; both
     * stay null until a login succeeds.
     */
    private String authToken;
    private String selectMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setupStatusBar();
        // Every key this class reads or writes lives in this one private preferences file.
        prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        // Kept so the anonymous callbacks can show toasts and start activities without qualifying
        // the outer instance.
        context = this;
        // Must run after setContentView, because it also looks up the password field from the
        // inflated layout.
        readIntentExtras();
    }

    private void readIntentExtras() {
        // getStringExtra yields null when the extra is absent; email and phone are passed to the
        // server unchanged.
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        passwordField = findViewById(R.id.password);
    }

    private void setupStatusBar() {
        // Clearing the translucent flag lets the solid color below take effect; setStatusBarColor
        // only exists from Lollipop on, hence the version check.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Picks the next screen: the language/location picker wins when selectLangLoc is set, then
     * MainActivity if onboarding was done, otherwise onboarding. finish() keeps Back from
     * returning here. It relies on the progressDialog created by attemptLogin.
     */
    private void navigateNext() {
        progressDialog.dismiss();
        if (prefs.getBoolean("selectLangLoc", false)) {
            startActivity(new Intent(context, SelectLangLocActivity.class));
        } else {
            if (prefs.getBoolean("onboarding", false)) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, OnBoardingActivity.class));
            }
        }
        finish();
    }

    /**
     * Asks the server to send an activation code for the stored email and phone. The reply body is
     * ignored; success only shows a toast.
     */
    public void sendActivationCode() {
        RestClient restClient = new RestClient();
        online = Utils.isNetworkAvailable(context);
        if (!online) {
            Utils.showPoorConnectivityToast(context);
        } else {
            ApiService apiService = restClient.getApiService();
            apiService.validePhoneEmail("ValidatePhoneEmail", email, phone,
                    App.instance.appVersion, App.instance.platform, App.instance.osVersion, new Callback<ValidatePhoneEmail>() {
                        @Override
                        public void success(ValidatePhoneEmail result, Response response) {
                            ToastCV.show(context, "An activation code has been sent to your email address");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("failure", "retrofit error " + error);
                            // Connectivity is checked again at failure time, so a dropped network
                            // gets the poor-connectivity toast rather than the generic error.
                            online = Utils.isNetworkAvailable(context);
                            if (!online) {
                                Utils.showPoorConnectivityToast(context);
                            } else {
                                Utils.showErrorToast(context);
                            }
                        }
                    });

        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to LoginActivity rather than whatever is below in the task.
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    public void requestNewCodeClicked(View view) {
        sendActivationCode();
    }

    public void submitClicked(View view) {
        Utils.hideKeyboard(this, view);
        attemptLogin();
    }

    public void attemptLogin() {
        // Each attempt replaces the dialog field with a new indeterminate dialog that has an empty
        // title and message; every later branch dismisses this instance.
        progressDialog = ProgressDialog.show(this, "", "", true);

        // The decrypted location is only used in the log line below.
        String location = Utils.decryptAes(prefs.getString("location", ""));

        password = passwordField.getText().toString();
        // An empty password sends nothing: it shows a toast and closes the dialog at once.
        if (!password.isEmpty()) {
            RestClient restClient = new RestClient();

            Log.d("SPXLOGIN", "Checklogin... Company: " + App.instance.company + " and location: " + location);
            ApiService apiService = restClient.getApiService();
            // Sends the App.instance version, platform and company values as they are at this
            // moment; the success callback from loginCallback() then starts the loading chain.
            apiService.checkLogin("CheckLogin", email, password, phone,
                    App.instance.appVersion, App.instance.platform, App.instance.osVersion, App.instance.company, loginCallback());
        } else {
            ToastCV.show(context, "Please enter a password");
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds App.instance.serviceTimes as a map keyed by URL-decoded location name, and
     * continues to fetchMenu whether the request succeeds or fails.
     */
    public void fetchServiceTimes(final String company) {
        Callback<CallbackServiceTimes> callback = new Callback<CallbackServiceTimes>() {
            @Override
            public void success(CallbackServiceTimes time, Response response) {
                App.instance.serviceTimes = new ArrayMap<>();
                int len = 0;
                ArrayList<ServiceTime> serviceTimes = time.getTable();
                if (serviceTimes != null) {
                    for (ServiceTime st : serviceTimes) {
                        // Stays empty if decoding throws, so that entry is stored under the empty
                        // key.
                        String decode = "";
                        try {
                            decode = URLDecoder.decode(st.getLocation(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Only the first entry can fill in a missing stored location. For example,
                        // with no stored location and entries "North" and "South", "North" is
                        // saved; with a location already stored, nothing is overwritten.
                        if (len == 0 && Utils.decryptAes(prefs.getString("location", "")).contentEquals("")) {
                            prefs.edit().putString("location", Utils.encryptAes(decode)).commit();
                        }
                        len++;
                        App.instance.serviceTimes.put(decode, st);
                    }
                }

                // A null or empty table leaves len at 0, so the location is forced to "default"
                // and a single placeholder entry is added under that key.
                if (len == 0) {
                    prefs.edit().putString("location", Utils.encryptAes("default")).commit();
                    App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                }

                fetchMenu();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, App.instance.serviceTimes is left as it was, and loading still moves
                // on to the menu.
                fetchMenu();
            }
        };

        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();

        apiService.getServiceTimes("GetServiceTimes", Utils.decryptAes(prefs.getString("token", "")), company, callback);
    }

    /**
     * Uses authToken and selectMenu from the login reply, plus location and lang from preferences,
     * which the earlier steps may have just rewritten. Success and failure both end in
     * navigateNext.
     */
    private void fetchMenu() {
        Callback<MenuTable> menuTableCallback = new Callback<MenuTable>() {
            @Override
            public void success(MenuTable menuTable, Response response) {
                App.instance.menuTabs = menuTable.getTable();
                navigateNext();
            }

            @Override
            public void failure(RetrofitError error) {
                navigateNext();
            }


        };
        String company = App.instance.company;
        String location = Utils.decryptAes(prefs.getString("location", ""));
        String lang = Utils.decryptAes(prefs.getString("lang", ""));
        RestClient restClient = new RestClient();
        restClient.getApiService().getDynaMenuDefinition("GetDynaMenuDefinition", selectMenu, authToken, company, location, lang, menuTableCallback);
    }

    /**
     * A new callback is built for each attempt. Its nested loadLanguages starts the chain after a
     * successful login.
     */
    private Callback<LoginTable> loginCallback() {
        return new Callback<LoginTable>() {
            @Override
            public void success(LoginTable loginTable, Response response) {
                // A null or empty reply is treated as a failed login. The stored token is removed
                // (putString with null removes the key) and the field is cleared. The first three
                // such replies say wrong password and raise the count from 0 to 3; the fourth and
                // later say unauthorized.
                if (loginTable == null || loginTable.getTable() == null || loginTable.getTable().isEmpty() || loginTable.getTable().get(0) == null) {
                    prefs.edit().putString("token", null).commit();
                    passwordField.setText("");
                    if (failedAttempts >= 3) {
                        ToastCV.show(context, getString(R.string.login_unauthorized));
                    } else {
                        ToastCV.show(context, getString(R.string.login_wrong_password));
                        failedAttempts++;
                    }
                    progressDialog.dismiss();
                } else {
                    Login login = loginTable.getTable().get(0);
                    SharedPreferences.Editor editor = prefs.edit();
                    Random r = new Random();
                    // nextInt(100) gives 0 to 99, so gms_user becomes the email, a dash and that
                    // number, for example "<email>-42", and changes on every login.
                    final int number = r.nextInt(100);
                    editor.putString("email", Utils.encryptAes(login.getEmail()));
                    editor.putString("gms_user", Utils.encryptAes(login.getEmail() + "-" + number));
                    editor.putString("firstName", Utils.encryptAes(login.getFirstName()));
                    editor.putString("lastName", Utils.encryptAes(login.getLastName()));
                    editor.putString("quickswitch", Utils.encryptAes(login.getBool_quickSwitch()));
                    // The leading "+" is stripped before the phone number is stored.
                    editor.putString("phoneNumber", Utils.encryptAes(phone.replace("+", "")));
                    editor.putString("token", Utils.encryptAes(login.getToken()));
                    editor.putString("token_copy", Utils.encryptAes(login.getToken()));
                    editor.putString("select_menu", Utils.encryptAes(login.getSelect_Menu()));
                    editor.putString("survey", Utils.encryptAes(login.getSurvey()));
                    editor.putString("report", Utils.encryptAes(login.getReport()));
                    editor.putString("location", Utils.encryptAes(login.getLocation()));
                    // The language/location picker is required when the server gives no usable
                    // location (null, empty or "default" in any case) or no language; navigateNext
                    // reads this flag.
                    editor.putBoolean("selectLangLoc", login.getLocation() == null || login.getLocation().isEmpty() || login.getLocation().equalsIgnoreCase("default") || login.getLang() == null || login.getLang().isEmpty());
                    authToken = login.getToken();
                    selectMenu = login.getSelect_Menu();
                    // Committed before the lang lookup below, so the encrypted values are on disk
                    // before the chain continues.
                    editor.commit();
                    App app = App.instance;
                    String lang = Utils.decryptAes(prefs.getString("lang", ""));
                    // A language already stored on the device takes priority; the server's
                    // language is saved only when none is stored yet.
                    if (lang.contentEquals("")) {
                        editor.putString("lang", Utils.encryptAes(login.getLang())).commit();
                        app.language = login.getLang();
                    } else {
                        app.language = Utils.decryptAes(prefs.getString("lang", ""));
                    }
                    app.loginState = "1";
                    // These App fields are sent with later requests; appVersion falls back to ""
                    // if the package cannot be found.
                    app.platform = "ANDROID";
                    app.osVersion = Build.VERSION.RELEASE;
                    PackageManager manager = getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(
                                getPackageName(), 0);
                        app.appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        app.appVersion = "";
                    }
                    lang = app.language;
                    // Guarantees a non-empty language code before the languages request.
                    if (lang == null || lang.length() <= 0)
                        app.language = "EN";
                    editor.commit();
                    // Passes the token straight from the reply rather than reading it back from
                    // preferences.
                    loadLanguages(app.language, authToken);
                }
            }

            // Loads the company's language list, saves it, picks one language and then requests
            // its translations. A failure shows a toast and closes the dialog, which ends the
            // chain.
            private void loadLanguages(String languageCode, final String authToken) {
                ApiService apiService = new RestClient().getApiService();
                if (languageCode == null || "".equals(languageCode)) {
                    languageCode = "EN";
                }
                // A final copy is needed because the anonymous callback below captures it.
                final String lang = languageCode;
                try {
                    // The stored location is URL-encoded as UTF-8 before it goes into the request.
                    String loc = URLEncoder.encode(Utils.decryptAes(prefs.getString("location", "")), "UTF-8");


                    apiService.getLanguages("GetLanguages", Utils.decryptAes(prefs.getString("token", "")), App.instance.company, loc, new Callback<CallbackLanguages>() {

                        @Override
                        public void success(CallbackLanguages callbackLanguages, Response response) {
                            if (callbackLanguages.getTable() != null) {
                                // Each Language becomes a LangMap; the list is stored as Gson
                                // JSON, encrypted, under "languages".
                                List<LangMap> list = new ArrayList<>();
                                for (Language item : callbackLanguages.getTable()) {
                                    list.add(new LangMap(item.getIsoone(), item.getName_International(), item.getGMS_Code()));
                                }

                                String languages = new Gson().toJson(list);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("languages", Utils.encryptAes(languages));
                                editor.commit();
                                // Starts from the first table entry, or from an EN placeholder if
                                // the table is empty.
                                Language languageSelected = new Language("EN", "en");
                                if (callbackLanguages.getTable().size() > 0)
                                    languageSelected = callbackLanguages.getTable().get(0);
                                Iterator<Language> iterator = callbackLanguages.getTable().iterator();
                                // The last matching language wins; English is only forced when no language matches.
                                boolean hasEn = false;
                                while (iterator.hasNext()) {
                                    Language next = iterator.next();
                                    // Matching uses contains on the upper-cased code, so lang "fr"
                                    // matches "FR" and also any code that contains FR.
                                    if (next.getGMS_Code().equals("EN") && !languageSelected.getGMS_Code().contains(lang.toUpperCase())) {
                                        hasEn = true;
                                    }
                                    if (next.getGMS_Code().contains(lang.toUpperCase())) {
                                        languageSelected = next;
                                        hasEn = false;
                                    }
                                }
                                // Example with lang "FR": for [EN, DE], the first entry EN does
                                // not contain FR, so hasEn is set, nothing matches and the
                                // placeholder EN is used. For [DE, IT], there is no EN and no
                                // match, so DE, the first entry, is kept.
                                if (hasEn) languageSelected = new Language("EN", "en");
                                // The GMS code is stored as the language, while the ISO value is
                                // what translations are requested with.
                                prefs.edit().putString("lang", Utils.encryptAes(languageSelected.getGMS_Code())).commit();
                                fetchTranslations(authToken, apiService, languageSelected.getIsoone());

                            } else {
                                // A null table falls back to English for both the stored language
                                // and the translations.
                                prefs.edit().putString("lang", Utils.encryptAes("EN")).commit();
                                fetchTranslations(authToken, apiService, "EN");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("ERROR", "error: " + error.getMessage());
                            online = Utils.isNetworkAvailable(context);
                            if (!online)
                                Utils.showPoorConnectivityToast(context);
                            else
                                Utils.showErrorToast(context);

                            progressDialog.dismiss();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("failure", "retrofit error " + error);
                online = Utils.isNetworkAvailable(context);
                if (!online)
                    Utils.showPoorConnectivityToast(context);
                else
                    Utils.showErrorToast(context);
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Writes each requested-language text under its ref name and each English text under an "EN:"
     * prefix, URL-decoded. For example, refName "title" yields the keys "title" and "EN:title". A
     * text that fails to decode is logged and skipped.
     */
    private void fetchTranslations(String authToken, ApiService apiService, String lang) {
        // One editor collects every text, and the single commit after both loops writes them
        // together.
        final SharedPreferences.Editor editor = prefs.edit();
        apiService.getTranslations("GetTranslations", authToken, lang
                , new Callback<CallbackTranslations>() {

                    @Override
                    public void success(CallbackTranslations translations, Response response) {
                        if (translations.getRequestedLang().getTable() != null) {
                            for (Text text : translations.getRequestedLang().getTable()) {
                                try {
                                    editor.putString(text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                                } catch (Exception e) {
                                    Log.d("DECODELANG", e.getMessage());
                                }
                            }
                        }

                        for (Text text : translations.getEN().getTable()) {
                            try {
                                editor.putString("EN:" + text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                            } catch (Exception e) {
                                Log.d("DECODELANG", e.getMessage());
                            }
                        }
                        editor.commit();
                        // Translations are optional to the flow: success and failure both continue
                        // to the service definition.
                        fetchServiceDefinition(App.instance.company);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fetchServiceDefinition(App.instance.company);
                    }
                });
    }

    /**
     * Stores the reply on App.instance even when it is empty. A null or empty table stops the
     * chain with a message naming the company; otherwise service times are loaded next.
     */
    public void fetchServiceDefinition(final String company) {
        // Location and token are read after the login callback stored them, so they reflect this
        // login.
        final String location = Utils.decryptAes(prefs.getString("location", ""));
        String token = Utils.decryptAes(prefs.getString("token", ""));
        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();

        Callback<ServicesTable> serviceCallback = new Callback<ServicesTable>() {
            @Override
            public void success(ServicesTable services, Response response) {
                App.instance.servicesTable = services;
                if (services == null || services.getTable() == null || services.getTable().size() <= 0) {
                    progressDialog.dismiss();
                    ToastCV.show(context, "SERVICE DEFINITION is not yet configured for the company " + company + ", please contact your administrator");
                } else
                    fetchServiceTimes(company);

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("failure", "retrofit error " + error);
                online = Utils.isNetworkAvailable(context);
                if (!online)
                    Utils.showPoorConnectivityToast(context);
                else
                    Utils.showErrorToast(context);
                progressDialog.dismiss();
            }
        };

        // Uses the fallback service-definition call with the company, the stored location and the
        // stored token.
        apiService.getServiceDefinitionFallback("GetServiceDefinitionFallback", company, location, token, serviceCallback);
    }
}
