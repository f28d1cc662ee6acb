/*
 * Runs the login screen: it restores the saved email and phone from encrypted preferences and,
 * when a token is stored, logs in with it straight away. Otherwise it checks the typed email and
 * phone with the server, then opens the password screen or starts single sign-on in a web view,
 * whose result leads to a phone update and an SSO login. A successful login runs a chain of calls:
 * save the user in preferences, then load languages, translations, the service definition, service
 * times and the dynamic menu, and finally pick the next screen. The chain shares one progress
 * dialog, the prefs object and the App singleton, and each step starts the next from its callback.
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
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.hbb20.CountryCodePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.BaseActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.model.CallbackLanguages;
import net.drarimex.nationalgrid.model.CallbackServiceTimes;
import net.drarimex.nationalgrid.model.CallbackTranslations;
import net.drarimex.nationalgrid.model.LangMap;
import net.drarimex.nationalgrid.model.Language;
import net.drarimex.nationalgrid.model.Login;
import net.drarimex.nationalgrid.model.LoginTable;
import net.drarimex.nationalgrid.model.MenuTable;
import net.drarimex.nationalgrid.model.SSO;
import net.drarimex.nationalgrid.model.SSOTable;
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
 * Handles clicks for the login button, the two field rows and the forgot-password text through its
 * own onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /*conection*/
    private ProgressDialog progressDialog;

    /*UI*/
    private EditText emailField, phoneField;
    private Button loginButton;
    /**
     * Holds the country dial code and reads its digits from phoneField once the field is
     * registered in initViews, so getFullNumber returns code plus number.
     */
    private CountryCodePicker countryPicker;
    private LinearLayout emailLayout;
    private RelativeLayout phoneLayout;
    private TextView privacyText, forgotPasswordText;

    /*SharedPreferences*/
    private SharedPreferences prefs;

    /*Global vars*/
    private String token;
    /**
     * Set from the login response in loginCallback and sent as a parameter of the dynamic menu
     * request.
     */
    private String selectMenu;
    private Context context;
    /**
     * Holds only the result of the latest connectivity check, made just before a toast is chosen.
     */
    private boolean connected;
    /**
     * Token that the SSO web view returns; used to save the phone and then for the SSO login.
     */
    private String secondToken;
    /**
     * Email that the SSO web view returns; sent with the SSO login once the phone has been saved.
     */
    private String pendingEmail;


    /**
     * Load the dynamic menu
     */
    private void loadDynaMenu() {
        // Passed as the first argument of the request, as each API call in this class does with a
        // fixed request name.
        final String cacheHeader = "GetDynaMenuDefinition";
        retrofit.Callback<MenuTable> callback = new retrofit.Callback<MenuTable>() {
            @Override
            public void success(MenuTable menuTable, Response response) {
                // Stored on the App singleton so that later screens can build their tabs from it.
                App.instance.menuTabs = menuTable.getTable();
                // Success and failure both go on to navigateNext, so a menu that fails to load
                // does not stop the login; this is the last step of the post-login chain.
                navigateNext();
            }

            @Override
            public void failure(RetrofitError error) {
                navigateNext();
            }
        };
        String id_sol = App.instance.company;
        String loc = Utils.decryptAes(prefs.getString("location", ""));
        String lang = Utils.decryptAes(prefs.getString("lang", ""));
        // Reread from prefs because loginCallback has just stored the token it received, which may
        // differ from the one read in initViews.
        token = Utils.decryptAes(prefs.getString("token", ""));
        RestClient restClient = new RestClient();
        restClient.getApiService().getDynaMenuDefinition(cacheHeader, selectMenu, token, id_sol, loc, lang, callback);
    }

    /**
     * Initialize all UI views
     */
    private void initViews() {
        emailField = findViewById(R.id.email_et);
        phoneField = findViewById(R.id.phone_et);
        loginButton = findViewById(R.id.btn_login);
        countryPicker = findViewById(R.id.ccp);
        emailLayout = findViewById(R.id.ll_login_email);
        phoneLayout = findViewById(R.id.rl_login_phone);
        TextView titleDesc = findViewById(R.id.tv_title_desc);

        privacyText = findViewById(R.id.tv_privacy);
        forgotPasswordText = findViewById(R.id.forgot_password);
        // Makes the links inside the privacy text respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // The Done action on the phone keyboard is caught by the editor listener below and starts
        // the login.
        phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                // Next on the email keyboard moves focus to the phone field; returning true
                // consumes the action so the default focus move does not also run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    phoneField.requestFocus(phoneField.getText().length());
                    return true;
                }
                return false;
            }
        });

        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hides the keyboard only when some view holds focus, then logs in as the
                    // button would.
                    if (getCurrentFocus() != null) {
                        Utils.hideKeyboard(context, v);
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Filters key events. Delete keys pass through. A digit passes only while the field holds
        // fewer than ten digits once dashes and spaces are stripped. Every other key is consumed
        // and so blocked. Example: "555 123-4567" strips to ten digits, so a further digit key is
        // swallowed.
        phoneField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        return false;
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        if (phoneField.getText().toString().replace("-","").replace(" ", "").length() >= 10) {
                            // The phone number is too long
                            return true;
                        }
                        break;
                    default:
                        // Letters, symbols and any other key codes are consumed here, which keeps
                        // them out of the field.
                        return true;
                }
                return false;
            }
        });
        countryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected () {
                // Changing the country replaces the phone text with the phone_number string
                // resource, so digits typed for the previous country are dropped.
                phoneField.setText(getResources().getString(R.string.phone_number));
            }
        });
        // Read here so that loginWithToken in onCreate sees it; prefs must therefore be assigned
        // before initViews runs.
        token = Utils.decryptAes(prefs.getString("token", ""));

        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Links the field to the picker so that getFullNumber and setFullNumber work on the
        // field's digits.
        countryPicker.registerCarrierNumberEditText(phoneField);
    }

    /**
     * Restore the fields info if exists from SharedPreferences
     */
    private void restoreFields() {
        // The stored phone is the full number with its '+' removed (see loginCallback), so it
        // starts with the country code.
        String phone = Utils.decryptAes(prefs.getString("phoneNumber", ""));
        String country = getResources().getConfiguration().locale.getCountry();
        String countryCode = Utils.decryptAes(prefs.getString("countryCode", ""));
        emailField.setText(Utils.decryptAes(prefs.getString("email", "")));
        // With no saved phone, the country comes from the code saved by attemptLogin, or from the
        // device locale if none was saved.
        if (phone.isEmpty()) {
            if (countryCode != null && !countryCode.isEmpty()) {
                countryPicker.setCountryForNameCode(countryCode);
            } else {
                countryPicker.setCountryForNameCode(country);
            }
        } else {
            // setFullNumber selects the country from the number's prefix; the substring then drops
            // the code digits. Example: "14155550123" with code "1" leaves "4155550123" in the
            // field.
            countryPicker.setFullNumber(phone);
            String number = phone.substring(countryPicker.getSelectedCountryCode()
                    .length());
            phoneField.setText(number);
        }


        // When the email was restored, the phone field is the next one the user needs, so it takes
        // focus.
        if (!emailField.getText().toString().isEmpty()) {
            phoneField.requestFocus();
        }
    }

    /**
     * Set views listeners
     */
    private void setListeners() {
        loginButton.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
    }

    /**
     * Login the user with the token
     */
    private void loginWithToken() {
        // Without a stored token the user stays on the form; with one, the dialog shown here is
        // dismissed later by the callback chain or by navigateNext.
        if (token != null && !token.isEmpty()) {
            String email = Utils.decryptAes(prefs.getString("email", ""));
            String phone = Utils.decryptAes(prefs.getString("phoneNumber", ""));
            progressDialog = ProgressDialog.show(this, "", "", true);
            ApiService apiService = new RestClient().getApiService();
            // Sends the stored email with an empty password and the stored token; loginCallback
            // receives the stored phone so it can save it again.
            apiService.checkLoginWithToken("CheckLogin", email, "", token, App.instance.appVersion, App.instance.platform, App.instance.osVersion, App.instance.company, loginCallback(phone));
        }
    }

    /**
     * Load the app version and the device version
     */
    private void loadAppInfo() {
        // These App fields are sent with each login request, so onCreate runs this before
        // loginWithToken.
        App.instance.platform = "ANDROID";
        App.instance.osVersion = Build.VERSION.RELEASE;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            App.instance.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version falls back to an empty string so the field
            // is not left null.
            App.instance.appVersion = "";
        }
    }

    /**
     * Change the status bar color, it's only for API 21+
     */
    private void setupStatusBar() {
        // Clears translucency first, since a translucent status bar would not show the colour set
        // below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Navigate to next screen
     */
    private void navigateNext() {
        // Both login paths show progressDialog before the chain that ends here, so it is set when
        // this runs.
        progressDialog.dismiss();
        // selectLangLoc is written by loginCallback when the login gave no usable location or
        // language; onboarding decides between the main screen and the onboarding screen.
        if (prefs.getBoolean("selectLangLoc", false))
            startActivity(new Intent(context, SelectLangLocActivity.class));
        else
            if (prefs.getBoolean("onboarding", false)) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, OnBoardingActivity.class));
            }
        // Finishing removes the login screen from the back stack.
        finish();
    }

    public void attemptLogin() {
        final String emailAddress = this.emailField.getText().toString();
        final String phone = countryPicker.getFullNumber();
        // Saves the picked country before any check, so restoreFields offers it on the next launch
        // even if this attempt fails.
        prefs.edit().putString("countryCode", Utils.encryptAes(countryPicker.getSelectedCountryNameCode())).apply();
        // Checks run in order: email present, email format valid, phone long enough; the first
        // failure shows a toast and stops.
        if (emailAddress.isEmpty()) {
            ToastCV.show(context, "Please enter your email address");
        } else {
            if (!Utils.isValidEmail(emailAddress)) {
                ToastCV.show(context, "Wrong email or phone number");
            } else {
                // The full number counts the country code digits too, so code "44" plus four typed
                // digits already reaches six.
                if (phone.length() < 6) {
                    ToastCV.show(context, "Please enter your phone number");
                } else {
                    // Shown before the connectivity check, so the offline branch below dismisses
                    // it at once.
                    progressDialog = ProgressDialog.show(this.context, "", "", true);
                    RestClient restClient = new RestClient();
                    connected = Utils.isNetworkAvailable(context);
                    if (!connected) {
                        Utils.showPoorConnectivityToast(context);
                        progressDialog.dismiss();
                    } else {
                        restClient.getApiService().validePhoneEmail("ValidatePhoneEmail", emailAddress, phone, App.instance.appVersion, App.instance.platform, App.instance.osVersion, new Callback<ValidatePhoneEmail>() {
                            @Override
                            public void success (ValidatePhoneEmail validatePhoneEmail, Response response) {
                                // Status OK with no SSO code means a password login: the password
                                // screen gets the email and the full number.
                                if (validatePhoneEmail.getStatus() != null && validatePhoneEmail.getStatus().contentEquals("OK") && validatePhoneEmail.getSsoCode() == null) {
                                    Intent intent = new Intent(context, PasswordActivity.class);
                                    intent.putExtra("email", emailAddress);
                                    intent.putExtra("phone", countryPicker.getFullNumber());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Status SSO with a code starts single sign-on; any other
                                    // answer is treated as wrong credentials below.
                                    if (validatePhoneEmail.getStatus() != null && validatePhoneEmail.getStatus().contentEquals("SSO") && validatePhoneEmail.getSsoCode() != null) {
                                        String ssoCode = validatePhoneEmail.getSsoCode();
                                        retrofit.Callback<SSOTable> callback = new retrofit.Callback<SSOTable>() {
                                            @Override
                                            public void success (SSOTable ssoTable, Response response) {
                                                if (!"".equals(response.getBody())) {
                                                    // The first row of the table must exist; an empty or
                                                    // null table shows the invalid-SSO toast.
                                                    if (ssoTable != null && ssoTable.getTable() != null && !ssoTable.getTable().isEmpty() && ssoTable.getTable().get(0) != null) {
                                                        progressDialog.dismiss();
                                                        SSO sso = ssoTable.getTable().get(0);
                                                        String urlSAML = Utils.decryptAes(prefs.getString("remoteURL", "")).replaceFirst("RemoteAPI\\.aspx.*", "sso/SAMLAuthRequestInit.aspx?ssoCode=");
                                                        String ssoCode = sso.getSSOCode();
                                                        String remoteEndPointUrl = sso.getRemoteEndPointUrl();
                                                        String localCallBackUrl = sso.getLocalCallBackUrl();

                                                        Intent it = new Intent(context, WebViewActivity.class);
                                                        // The SSO code and the two endpoint URLs from the
                                                        // server are appended as query parameters.
                                                        it.putExtra("link", urlSAML + ssoCode + "&remoteEndPointUrl=" + remoteEndPointUrl + "&localCallBackUrl=" + localCallBackUrl);
                                                        it.putExtra("title", "Single Sign On authentication");
                                                        // Request code 1; the web view's answer comes back
                                                        // in onActivityResult.
                                                        startActivityForResult(it, 1);
                                                    } else {
                                                        ToastCV.show(context, "SSO invalid. Please try again");
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void failure (RetrofitError error) {
                                                Log.d("failure", "retrofit error " + error);
                                                connected = Utils.isNetworkAvailable(context);
                                                if (!connected) {
                                                    Utils.showPoorConnectivityToast(context);
                                                } else {
                                                    Utils.showErrorToast(context);
                                                }
                                                progressDialog.dismiss();
                                            }
                                        };
                                        // Asks the server for the SSO settings that belong to this
                                        // code.
                                        restClient.getApiService().checkSSO("CheckSSOCode", ssoCode, callback);
                                    } else {
                                        ToastCV.show(context, getString(R.string.login_wrong_credentials));
                                        progressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void failure (RetrofitError error) {
                                Log.d("failure", "retrofit error " + error);
                                connected = Utils.isNetworkAvailable(context);
                                if (!connected) {
                                    Utils.showPoorConnectivityToast(context);
                                } else {
                                    Utils.showErrorToast(context);
                                }
                                progressDialog.dismiss();
                            }
                        });


                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, and that branch reads the "email" and "token2" extras;
        // the request code is not checked, and this class starts only one activity for a result.
        if (resultCode == 1) {
            Bundle b = data.getExtras();
            pendingEmail = b.getString("email");
            secondToken = b.getString("token2");
            final String phone = countryPicker.getFullNumber();
            String phoneNumber = phone;
            // Adds a leading '+' when it is missing. Example: "14155550123" becomes
            // "+14155550123"; loginCallback strips it again before storing.
            if (!phoneNumber.contains("+"))
                phoneNumber = "+" + phoneNumber;

            final String finalPhoneNumber = phoneNumber;
            RestClient restClient = new RestClient();
            // Saves the phone against the SSO token before logging in; the reply is read as raw
            // text.
            restClient.getApiService().savePhone("UpdateUserPhone", finalPhoneNumber, secondToken, new Callback<Response>() {
                @Override
                public void success (Response result, Response response) {
                    BufferedReader reader = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        // Reads the body line by line into sb; read errors are printed and
                        // whatever was read so far is kept.
                        reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A trimmed body of exactly "1" means the phone was saved, and only then does
                    // the SSO login run, through the same loginCallback as the other paths.
                    if (sb.toString().trim().contentEquals("1")) {
                        ApiService apiService = new RestClient().getApiService();
                        apiService.checkLoginSSO("CheckLogin", pendingEmail, "", secondToken, App.instance.appVersion, App.instance.platform, App.instance.osVersion, loginCallback(finalPhoneNumber));
                    } else {
                        // Posted to the UI thread so the toast is shown from the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                ToastCV.show(LoginActivity.this, "An error occurred please try again later");
                            }
                        });
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void failure (RetrofitError error) {
                    Log.d("failure", "retrofit error " + error);
                    if (!Utils.isNetworkAvailable(context)) {
                        Utils.showPoorConnectivityToast(context);
                    } else {
                        Utils.showErrorToast(context);
                    }
                }
            });
        } else {
            // Any other result, such as the user leaving the web view, closes the dialog and
            // leaves the form as it was.
            progressDialog.dismiss();
        }

    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Utils.hideKeyboard(context, v);
                attemptLogin();
                break;
            // Tapping anywhere in a field's row focuses that field and opens the keyboard.
            case R.id.ll_login_email:
                focusField(emailField);
                break;
            case R.id.rl_login_phone:
                focusField(phoneField);
                break;
            case R.id.forgot_password:
                // Opens the password self-service page in the web view with a toolbar, a back
                // button and its own title.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("link", "https://idp.customer.example/selfservice");
                intent.putExtra("toolbar", true);
                intent.putExtra("back", true);
                intent.putExtra("toolbar_title", "Forgot password");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * ON CREATE ACTIVITY
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Order matters: prefs before initViews, which reads the token; views before listeners and
        // restoreFields; loadAppInfo before loginWithToken, whose request sends the version
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupStatusBar();
        context = this;
        prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        initViews();
        setListeners();
        loadAppInfo();
        restoreFields();
        loginWithToken();
    }

    /**
     * Builds the login callback shared by token login and SSO login; phone is the number to store,
     * with or without '+'.
     */
    private Callback<LoginTable> loginCallback(final String phone) {
        return new Callback<LoginTable>() {
            @Override
            public void success(LoginTable loginTable, Response response) {
                // Only a non-empty table with a non-null first row counts as success; anything
                // else clears the token in the else branch.
                if (loginTable != null && loginTable.getTable() != null &&
                        !loginTable.getTable().isEmpty() && loginTable.getTable().get(0) != null) {
                    Login login = loginTable.getTable().get(0);
                    SharedPreferences.Editor editor = prefs.edit();
                    Random rn = new Random();
                    int number = rn.nextInt(100);
                    editor.putString("email", Utils.encryptAes(login.getEmail()));
                    editor.putString("gms_user", Utils.encryptAes(login.getEmail() + "-" + number));
                    editor.putString("firstName", Utils.encryptAes(login.getFirstName()));
                    editor.putString("lastName", Utils.encryptAes(login.getLastName()));
                    editor.putString("quickswitch", Utils.encryptAes(login.getBool_quickSwitch()));
                    // Stored without '+' so that restoreFields can pass it to setFullNumber and
                    // strip the country code.
                    editor.putString("phoneNumber", Utils.encryptAes(phone.replace("+", "")));
                    editor.putString("url_genesys", Utils.encryptAes(login.getUrlGenesys()));
                    editor.putString("token", Utils.encryptAes(login.getToken()));
                    editor.putString("token_copy", Utils.encryptAes(login.getToken()));
                    editor.putString("select_menu", Utils.encryptAes(login.getSelect_Menu()));
                    editor.putString("survey", Utils.encryptAes(login.getSurvey()));
                    editor.putString("report", Utils.encryptAes(login.getReport()));
                    // A location counts only if it is present, not "default", and comes with a
                    // language. Then an already saved location is kept, and the select screen is
                    // skipped. Otherwise selectLangLoc sends the user to the language and location
                    // screen.
                    if (login.getLocation() != null && !login.getLocation().isEmpty() && !login.getLocation().equalsIgnoreCase("default") && login.getLang() != null && !login.getLang().isEmpty()) {
                        if (Utils.decryptAes(prefs.getString("location", "")).isEmpty())
                            editor.putString("location", Utils.encryptAes(login.getLocation()));
                        editor.putBoolean("selectLangLoc", false);
                    } else {
                        editor.putBoolean("selectLangLoc", true);
                    }
                    String token = login.getToken();
                    selectMenu = login.getSelect_Menu();
                    // Committed before prefs are read again below, so that the lang check sees the
                    // saved values.
                    editor.commit();
                    // A saved language takes priority over the one from the login; the login's
                    // language is stored only when none is saved.
                    if (Utils.decryptAes(prefs.getString("lang", "")).contentEquals("")) {
                        editor.putString("lang", Utils.encryptAes(login.getLang())).commit();
                        App.instance.language = login.getLang();
                    } else {
                        App.instance.language = Utils.decryptAes(prefs.getString("lang", ""));
                    }
                    App.instance.loginState = "1";
                    App.instance.platform = "ANDROID";
                    App.instance.osVersion = Build.VERSION.RELEASE;
                    PackageManager manager = getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        App.instance.appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        App.instance.appVersion = "";
                    }
                    // Falls back to "EN" when neither preferences nor the login gave a language.
                    if (App.instance.language == null || App.instance.language.length() <= 0) {
                        App.instance.language = "EN";
                    }
                    editor.commit();
                    // Starts the chain: languages, translations, service definition, service
                    // times, dynamic menu, then navigateNext.
                    loadLanguages(App.instance.language, token);

                } else {
                    // Putting null removes the key, so the bad token is not sent again by
                    // loginWithToken on the next launch.
                    prefs.edit().putString("token", null).commit();
                    Utils.showErrorToast(context);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("failure", "retrofit error " + error);
                connected = Utils.isNetworkAvailable(context);
                if (!connected) {
                    Utils.showPoorConnectivityToast(context);
                } else {
                    Utils.showErrorToast(context);
                }
                progressDialog.dismiss();
            }

            private void loadLanguages(String currentLanguageCode, final String token) {
                final ApiService apiService = new RestClient().getApiService();
                // A null or empty code becomes "EN".
                final String language = (currentLanguageCode == null || "".equals(currentLanguageCode))
                        ? "EN" : currentLanguageCode;
                try {
                    // The location is URL-encoded before being sent.
                    final String loc = URLEncoder.encode(Utils.decryptAes(prefs.getString("location", "")), "UTF-8");
                    apiService.getLanguages("GetLanguages", token, App.instance.company, loc,
                            new Callback<CallbackLanguages>() {
                                @Override
                                public void success(CallbackLanguages languages, Response response) {
                                    if (languages.getTable() != null) {
                                        final List<LangMap> listLang = new ArrayList<>();
                                        for (Language lang : languages.getTable()) {
                                            listLang.add(new LangMap(lang.getIsoone(), lang.getName_International(), lang.getGMS_Code()));
                                        }
                                        // The language list is saved as JSON for other screens to
                                        // read.
                                        String json = new Gson().toJson(listLang);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("languages", Utils.encryptAes(json));
                                        editor.commit();
                                        boolean contain = false;
                                        // Starts from the first entry, or from an "EN" placeholder
                                        // when the table is empty. An entry whose GMS code
                                        // contains the requested code becomes the selection and
                                        // clears contain. Reaching "EN" while the selection does
                                        // not match sets contain, which switches to "EN" at the
                                        // end. Example: requested "FR" with [DE, EN] gives EN;
                                        // with [EN, FR] it gives FR.
                                        Language languageSelected = new Language("EN", "en");
                                        if (languages.getTable().size() > 0) {
                                            languageSelected = languages.getTable().get(0);
                                        }
                                        for (Language lang : languages.getTable()) {
                                            if (lang.getGMS_Code().equals("EN") && !languageSelected.getGMS_Code().contains(language.toUpperCase())) {
                                                contain = true;
                                            }
                                            if (lang.getGMS_Code().contains(language.toUpperCase())) {
                                                languageSelected = lang;
                                                contain = false;
                                            }
                                        }
                                        if (contain) {
                                            languageSelected = new Language("EN", "en");
                                        }
                                        // The chosen GMS code replaces the saved language, while
                                        // translations are requested by the ISO code.
                                        prefs.edit().putString("lang", Utils.encryptAes(languageSelected.getGMS_Code())).commit();
                                        loadTranslations(token, apiService, languageSelected.getIsoone());
                                    } else {
                                        // Without a table the language becomes "EN" and the chain
                                        // still continues.
                                        prefs.edit().putString("lang", Utils.encryptAes("EN")).commit();
                                        loadTranslations(token, apiService, "EN");
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d("ERROR", "error: " + error.getMessage());
                                    connected = Utils.isNetworkAvailable(context);
                                    if (!connected) {
                                        Utils.showPoorConnectivityToast(context);
                                    } else {
                                        Utils.showErrorToast(context);
                                    }
                                    progressDialog.dismiss();
                                }
                            });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Load a Service Times using the selected Company Name (idSol)
     *
     * @param idSol
     */
    public void loadServiceTimes(final String idSol) {
        final String cacheHeader = "GetServiceTimes";
        retrofit.Callback<CallbackServiceTimes> callback = new retrofit.Callback<CallbackServiceTimes>() {
            @Override
            public void success(CallbackServiceTimes serviceTimes, Response response) {
                // Replaces the map on each call, so entries from an earlier load do not remain.
                App.instance.serviceTimes = new ArrayMap<>();
                ArrayList<ServiceTime> table = serviceTimes.getTable();
                int status = 0;
                if (table != null) {
                    for (ServiceTime serv : table) {
                        String location = serv.getLocation();
                        try {
                            // Locations arrive URL-encoded; one that cannot be decoded is stored
                            // under an empty key.
                            location = URLDecoder.decode(location, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            location = "";
                        }
                        // status counts entries, so only the first location is saved, and only if
                        // none was saved before.
                        if (status == 0 && Utils.decryptAes(prefs.getString("location", "")).contentEquals("")) {
                            prefs.edit().putString("location", Utils.encryptAes(location)).commit();
                        }
                        status++;
                        App.instance.serviceTimes.put(location, serv);
                    }
                }
                // With no entries, the location becomes "default" and a placeholder entry is added
                // under that key.
                if (status == 0) {
                    prefs.edit().putString("location", Utils.encryptAes("default")).commit();
                    App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                }
                // Success and failure both go on to the dynamic menu, the last call before
                // navigateNext.
                loadDynaMenu();
            }

            @Override
            public void failure(RetrofitError error) {
                loadDynaMenu();
            }
        };
        String token = Utils.decryptAes(prefs.getString("token", ""));
        RestClient restClient = new RestClient();
        restClient.getApiService().getServiceTimes(cacheHeader, token, idSol, callback);
    }

    /**
     * Load App Translations
     *
     * @param token
     * @param apiService
     * @param language
     */
    private void loadTranslations(String token, ApiService apiService, String language) {
        // One editor collects every string and commits them together after both loops.
        final SharedPreferences.Editor editor = prefs.edit();
        apiService.getTranslations("GetTranslations", token, language,
                new Callback<CallbackTranslations>() {
                    @Override
                    public void success(CallbackTranslations translations, Response response) {
                        if (translations.getRequestedLang().getTable() != null) {
                            for (Text t : translations.getRequestedLang().getTable()) {
                                try {
                                    // The requested language's strings use their reference name as
                                    // key, and the English ones are stored under an "EN:" prefix
                                    // so both sets exist side by side. Example: keys "title" and
                                    // "EN:title". A string that fails to decode is logged and
                                    // skipped without stopping the loop.
                                    editor.putString(t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                                } catch (Exception e) {
                                    Log.d("DECODELANG", e.getMessage());
                                }
                            }
                        }
                        for (Text t : translations.getEN().getTable()) {
                            try {
                                editor.putString("EN:" + t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                            } catch (Exception e) {
                                Log.d("DECODELANG", e.getMessage());
                            }
                        }
                        editor.commit();
                        // Success and failure both continue to the service definition, so missing
                        // translations do not stop the login.
                        loadServiceDefinition(App.instance.company);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loadServiceDefinition(App.instance.company);
                    }
                });
    }

    /**
     * Method to call the GetServiceDefinitionFallback service
     *
     * @param company the company name to filter
     */
    public void loadServiceDefinition(final String company) {
        RestClient restClient = new RestClient();
        String loc = Utils.decryptAes(prefs.getString("location", ""));
        String token = Utils.decryptAes(prefs.getString("token", ""));
        restClient.getApiService().getServiceDefinitionFallback("GetServiceDefinitionFallback", company, loc, token, new Callback<ServicesTable>() {
            @Override
            public void success(ServicesTable table, Response response) {
                // Stored on App even when empty; the check below decides whether the chain goes
                // on.
                App.instance.servicesTable = table;
                // A non-empty table goes on to the service times for the same company; an empty
                // one ends the chain with a toast and leaves the user on this screen.
                if (table != null && table.getTable() != null && table.getTable().size() > 0) {
                    loadServiceTimes(company);
                } else {
                    progressDialog.dismiss();
                    ToastCV.show(context, "SERVICE DEFINITION is not yet configured for the company " + company + ", please contact your administrator");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("failure", "retrofit error " + error);
                connected = Utils.isNetworkAvailable(context);
                if (!connected) {
                    Utils.showPoorConnectivityToast(context);
                } else {
                    Utils.showErrorToast(context);
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Focuses the field, moves the cursor after its text and opens the keyboard.
     */
    private void focusField(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        Utils.showKeyboard(this, editText);
    }
}
