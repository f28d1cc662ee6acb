/*
 * Process-wide holder of session state shared by the screens and services: a static instance plus
 * public fields for language, menu tabs, services table and times, login state, device and app
 * details and the latest history. onCreate sets the instance and fills the device ID and model,
 * while the other fields stay null until assigned. A tapped push notification is kept here until
 * MainActivity handles it.
 */
package net.drarimex.nationalgrid;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.Map;

import net.drarimex.nationalgrid.model.History;
import net.drarimex.nationalgrid.model.HomeTab;
import net.drarimex.nationalgrid.model.ServiceTime;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.notification.PushNotification;

public class App extends Application {

    /**
     * Assigned in onCreate, which the platform runs before any activity or service of the app is
     * created, so those can read it directly.
     */
    public static App instance;

    /* The back end's company (customer) this app is made for */
    public String company = "National Grid";
    public String language;
    public List<HomeTab> menuTabs;
    public ServicesTable servicesTable;
    public Map<String, ServiceTime> serviceTimes;
    public String loginState;
    public String deviceId;
    public String deviceModel;
    public String platform;
    public String osVersion;
    public String appVersion;
    public History updatedHistory;

    /* Held from the tap on a push notification until MainActivity handles it */
    private PushNotification pushNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ANDROID_ID, sent with call history and log requests to identify this device.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = Build.MODEL;
    }

    public PushNotification getPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }
}
