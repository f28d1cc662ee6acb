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

import c.b.b.f_2;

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

public class PasswordActivity extends AppCompatActivity {
    private EditText passwordField;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private Context context;
    private String phone;
    private String email;
    private String password;
    private boolean online;
    private int failedAttempts = 0;
    private String authToken;
    private String selectMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setupStatusBar();
        prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        context = this;
        readIntentExtras();
    }

    private void readIntentExtras() {
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        passwordField = (EditText) findViewById(R.id.password);
    }

    private void setupStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(b.g.e.a_2.a(this, R.color.white));
        }
    }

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

    public void sendActivationCode() {
        RestClient restClient = new RestClient();
        online = Utils.isOnline(context);
        if (!online) {
            Utils.showNoConnectionError(context);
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
                            Log.debug("failure", "retrofit error " + error);
                            online = Utils.isOnline(context);
                            if (!online) {
                                Utils.showNoConnectionError(context);
                            } else {
                                Utils.showServerError(context);
                            }
                        }
                    });

        }
    }

    @Override
    public void onBackPressed() {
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
        progressDialog = ProgressDialog.show(this, "", "", true);

        String location = Utils.decodeValue(prefs.getString("location", ""));

        password = passwordField.getText().toString();
        if (!password.isEmpty()) {
            RestClient restClient = new RestClient();

            Log.debug("SPXLOGIN", "Checklogin... Company: " + App.instance.company + " and location: " + location);
            ApiService apiService = restClient.getApiService();
            apiService.checkLogin("CheckLogin", email, password, phone,
                    App.instance.appVersion, App.instance.platform, App.instance.osVersion, App.instance.company, loginCallback());
        } else {
            ToastCV.show(context, "Please enter a password");
            progressDialog.dismiss();
        }
    }

    public void fetchServiceTimes(final String company) {
        Callback<CallbackServiceTimes> callback = new Callback<CallbackServiceTimes>() {
            @Override
            public void success(CallbackServiceTimes time, Response response) {
                App.instance.serviceTimes = new b.d.a_2<>();
                int len = 0;
                ArrayList<ServiceTime> serviceTimes = time.getTable();
                if (serviceTimes != null) {
                    for (ServiceTime st : serviceTimes) {
                        String decode = "";
                        try {
                            decode = URLDecoder.decode(st.getLocation(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (len == 0 && Utils.decodeValue(prefs.getString("location", "")).contentEquals("")) {
                            prefs.edit().putString("location", Utils.encodeValue(decode)).commit();
                        }
                        len++;
                        App.instance.serviceTimes.put(decode, st);
                    }
                }

                if (len == 0) {
                    prefs.edit().putString("location", Utils.encodeValue("default")).commit();
                    App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                }

                fetchMenu();
            }

            @Override
            public void failure(RetrofitError error) {
                fetchMenu();
            }
        };

        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();

        apiService.getServiceTimes("GetServiceTimes", Utils.decodeValue(prefs.getString("token", "")), company, callback);
    }

    private void fetchMenu() {
        Callback<MenuTable> menuTableCallback = new Callback<MenuTable>() {
            @Override
            public void success(MenuTable menuTable, Response response) {
                App.instance.menu = menuTable.getTable();
                navigateNext();
            }

            @Override
            public void failure(RetrofitError error) {
                navigateNext();
            }


        };
        String company = App.instance.company;
        String location = Utils.decodeValue(prefs.getString("location", ""));
        String lang2 = Utils.decodeValue(prefs.getString("lang", ""));
        RestClient restClient = new RestClient();
        restClient.getApiService().getDynaMenuDefinition("GetDynaMenuDefinition", selectMenu, authToken, company, location, lang2, menuTableCallback);
    }

    private Callback<LoginTable> loginCallback() {
        return new Callback<LoginTable>() {
            @Override
            public void success(LoginTable serviceTableTable, Response response) {
                if (serviceTableTable == null || serviceTableTable.getTable() == null || serviceTableTable.getTable().isEmpty() || serviceTableTable.getTable().get(0) == null) {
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
                    Login login = serviceTableTable.getTable().get(0);
                    SharedPreferences.Editor editor = prefs.edit();
                    Random r = new Random();
                    final int i1 = r.nextInt(100);
                    editor.putString("email", Utils.encodeValue(login.getEmail()));
                    editor.putString("gms_user", Utils.encodeValue(login.getEmail() + "-" + i1));
                    editor.putString("firstName", Utils.encodeValue(login.getFirstName()));
                    editor.putString("lastName", Utils.encodeValue(login.getLastName()));
                    editor.putString("quickswitch", Utils.encodeValue(login.getBool_quickSwitch()));
                    editor.putString("phoneNumber", Utils.encodeValue(phone.replace("+", "")));
                    editor.putString("token", Utils.encodeValue(login.getToken()));
                    editor.putString("token_copy", Utils.encodeValue(login.getToken()));
                    editor.putString("select_menu", Utils.encodeValue(login.getSelect_Menu()));
                    editor.putString("survey", Utils.encodeValue(login.getSurvey()));
                    editor.putString("report", Utils.encodeValue(login.getReport()));
                    editor.putString("location", Utils.encodeValue(login.getLocation()));
                    authToken = login.getToken();
                    selectMenu = login.getSelect_Menu();
                    editor.commit();
                    App app = App.instance;
                    String lang = Utils.decodeValue(prefs.getString("lang", ""));
                    if (lang.contentEquals("")) {
                        editor.putString("lang", Utils.encodeValue(login.getLang())).commit();
                        app.language = login.getLang();
                    } else {
                        app.language = Utils.decodeValue(prefs.getString("lang", ""));
                    }
                    app.clientType = "1";
                    app.platform = "ANDROID";
                    app.osVersion = Build.VERSION.RELEASE;
                    PackageManager manager = getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(
                                getPackageName(), 0);
                        app.appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                        app.appVersion = "";
                    }
                    lang = app.language;
                    if (lang == null || lang.length() <= 0)
                        app.language = "EN";
                    editor.commit();
                    String _lang = app.language;
                    loadLanguages(_lang, authToken);
                }
            }

            private void loadLanguages(String _lang, final String authToken) {
                ApiService apiService = new RestClient().getApiService();
                if (_lang == null || "".equals(_lang)) {
                    _lang = "EN";
                }
                final String lang = _lang;
                try {
                    String loc = URLEncoder.encode(Utils.decodeValue(prefs.getString("location", "")), "UTF-8");


                    apiService.getLanguages("GetLanguages", Utils.decodeValue(prefs.getString("token", "")), App.instance.company, loc, new Callback<CallbackLanguages>() {

                        @Override
                        public void success(CallbackLanguages serviceTableTable, Response response) {
                            if (serviceTableTable.getTable() != null) {
                                List<LangMap> list = new ArrayList<>();
                                for (Language item : serviceTableTable.getTable()) {
                                    list.add(new LangMap(item.getIsoone(), item.getName_International(), item.getGMS_Code()));
                                }

                                String languages = new f_2().a(list);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("languages", Utils.encodeValue(languages));
                                editor.commit();
                                Language lang2 = new Language("EN", "en");
                                Language lang3 = lang2;
                                if (serviceTableTable.getTable().size() > 0)
                                    lang3 = serviceTableTable.getTable().get(0);
                                Iterator<Language> iterator = serviceTableTable.getTable().iterator();
                                // The last matching language wins; English is only forced if seen after that match.
                                boolean hasEn = false;
                                while (iterator.hasNext()) {
                                    Language next = iterator.next();
                                    if (next.getGMS_Code().equals("EN")) {
                                        hasEn = true;
                                    }
                                    if (next.getGMS_Code().contains(lang.toUpperCase())) {
                                        lang3 = next;
                                        hasEn = false;
                                    }
                                }
                                if (hasEn) lang3 = new Language("EN", "en");
                                prefs.edit().putString("lang", Utils.encodeValue(lang3.getGMS_Code())).commit();
                                fetchTranslations(authToken, apiService, lang3.getIsoone());

                            } else {
                                prefs.edit().putString("lang", Utils.encodeValue("EN")).commit();
                                fetchTranslations(authToken, apiService, "EN");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.error("ERROR", "error: " + error.getMessage());
                            online = Utils.isOnline(context);
                            if (!online)
                                Utils.showNoConnectionError(context);
                            else
                                Utils.showServerError(context);

                            progressDialog.dismiss();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError errors) {
                Log.debug("failure", "retrofit error " + errors);
                online = Utils.isOnline(context);
                if (!online)
                    Utils.showNoConnectionError(context);
                else
                    Utils.showServerError(context);
                progressDialog.dismiss();
            }
        };
    }

    private void fetchTranslations(String authToken, ApiService apiService, String lang) {
        final SharedPreferences.Editor editor = prefs.edit();
        apiService.getTranslations("GetTranslations", authToken, lang
                , new Callback<CallbackTranslations>() {

                    @Override
                    public void success(CallbackTranslations serviceTableTable, Response response) {
                        if (serviceTableTable.getRequestedLang().getTable() != null) {
                            for (Text text : serviceTableTable.getRequestedLang().getTable()) {
                                try {
                                    editor.putString(text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                                } catch (Exception e) {
                                    Log.debug("DECODELANG", e.getMessage());
                                }
                            }
                        }

                        for (Text text : serviceTableTable.getEN().getTable()) {
                            try {
                                editor.putString("EN:" + text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                            } catch (Exception e) {
                                Log.debug("DECODELANG", e.getMessage());
                            }
                        }
                        editor.commit();
                        final String company = App.instance.company;
                        fetchServiceDefinition(company);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        final String company = App.instance.company;
                        fetchServiceDefinition(company);
                    }
                });
    }

    public void fetchServiceDefinition(final String company) {
        final String location = Utils.decodeValue(prefs.getString("location", ""));
        String token = Utils.decodeValue(prefs.getString("token", ""));
        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();

        Callback<ServicesTable> serviceCallback = new Callback<ServicesTable>() {
            @Override
            public void success(ServicesTable services, Response response) {
                App.instance.services = services;
                if (services == null || services.getTable() == null || services.getTable().size() <= 0) {
                    progressDialog.dismiss();
                    ToastCV.show(context, "SERVICE DEFINITION is not yet configured for the company " + company + ", please contact your administrator");
                } else
                    fetchServiceTimes(company);

            }

            @Override
            public void failure(RetrofitError error) {
                Log.debug("failure", "retrofit error " + error);
                online = Utils.isOnline(context);
                if (!online)
                    Utils.showNoConnectionError(context);
                else
                    Utils.showServerError(context);
                progressDialog.dismiss();
            }
        };

        apiService.getServiceDefinitionFallback("GetServiceDefinitionFallback", company, location, token, serviceCallback);
    }
}
