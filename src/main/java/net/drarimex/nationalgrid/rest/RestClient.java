/*
 * Wires ApiService to a Retrofit adapter over an OkHttp client whose TLS socket factory comes from
 * KeyPinStore, so only the bundled certificates are trusted. One constructor targets a
 * caller-given endpoint and adds request logging. The no-argument one targets BASE_URL and first
 * saves that URL, encrypted, in shared preferences. Both need App.instance set beforehand.
 */
package net.drarimex.nationalgrid.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.pinning.KeyPinStore;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {

    public static final String ENDPOINT = "/RemoteAPI.aspx";

    /**
     * Overridable through the nationalgrid.url system property; otherwise the default host is
     * used, and BASE_URL appends the API path to it.
     */
    public static final String URL = System.getProperty("nationalgrid.url", "https://us4.contact-service.example");
    public static final String BASE_URL = URL + ENDPOINT;

    private ApiService apiService;

    public ApiService getApiService() {
        return apiService;
    }


    /**
     * Any exception during setup is only printed, so apiService stays null and getApiService then
     * returns null.
     */
    public RestClient(String endpoint_url) {
        Context appContext = App.instance.getApplicationContext();

        try {
            KeyPinStore keyPinStore = KeyPinStore.getInstance(appContext);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC logs the request and response lines without headers or bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            GsonBuilder jsonBuilder = new GsonBuilder();
            // Lenient parsing accepts malformed JSON such as unquoted names; dates are parsed as
            // year-month-day, a space, then 24-hour time with seconds.
            jsonBuilder.setLenient();
            jsonBuilder.setDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
            Gson gson = jsonBuilder.create();

            OkHttpClient client = new OkHttpClient();
            client.setSslSocketFactory(keyPinStore.getSslContext().getSocketFactory());
            client.interceptors().add(logging);

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setClient(new OkClient(client))
                    .setEndpoint(endpoint_url)
                    .setConverter(new GsonConverter(gson))
                    .build();

            apiService = restAdapter.create(ApiService.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the failure rule of the other constructor: exceptions are printed and apiService is
     * left null.
     */
    public RestClient() {

        Context appContext = App.instance.getApplicationContext();

        try {
            KeyPinStore keyPinStore = KeyPinStore.getInstance(appContext);

            SharedPreferences sp = appContext.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("remoteURL", Utils.encryptAes(BASE_URL));
            // commit writes synchronously, so the stored URL is on disk before the client is
            // built.
            editor.commit();
            Log.d("URL", BASE_URL);

            GsonBuilder jsonBuilder = new GsonBuilder();
            jsonBuilder.setLenient();
            jsonBuilder.setDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
            Gson gson = jsonBuilder.create();

            OkHttpClient client = new OkHttpClient();
            client.setSslSocketFactory(keyPinStore.getSslContext().getSocketFactory());

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setClient(new OkClient(client))
                    .setEndpoint(BASE_URL)
                    .setConverter(new GsonConverter(gson))
                    .build();

            apiService = restAdapter.create(ApiService.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
