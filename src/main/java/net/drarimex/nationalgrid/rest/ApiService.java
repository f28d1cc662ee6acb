/*
 * Declares the remote calls as a Retrofit 1 interface; an adapter turns each method into an HTTP
 * request against the endpoint it was built with. Every method returns void and hands its result
 * or error to the trailing Callback asynchronously. Most calls are form-encoded POSTs to the
 * endpoint root, where a "command" field picks the server operation and generic param fields carry
 * its arguments. The remaining calls send named fields, query parameters or nothing at all, so
 * what they act on comes from the adapter's endpoint URL. Responses are converted into the model
 * types, except where the callback asks for the raw Response.
 */
package net.drarimex.nationalgrid.rest;

import net.drarimex.nationalgrid.model.CallbackHistoryTable;
import net.drarimex.nationalgrid.model.CallbackLanguages;
import net.drarimex.nationalgrid.model.CallbackServiceTimes;
import net.drarimex.nationalgrid.model.CallbackTranslations;
import net.drarimex.nationalgrid.model.CheckUrlBack;
import net.drarimex.nationalgrid.model.ImmediateCallback;
import net.drarimex.nationalgrid.model.LoginTable;
import net.drarimex.nationalgrid.model.MenuTable;
import net.drarimex.nationalgrid.model.RequestCallback;
import net.drarimex.nationalgrid.model.SSOTable;
import net.drarimex.nationalgrid.model.ServicesTable;
import net.drarimex.nationalgrid.model.ValidatePhoneEmail;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface ApiService {

    /**
     * Uses four positional params beside the command; their meaning is set by whatever command
     * string the caller passes, not by this declaration.
     */
    @FormUrlEncoded
    @POST("/")
    void checkUrlBack(@Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("param3") String param3
            , @Field("param4") String param4
            , Callback<CheckUrlBack> cb
    );


    /**
     * The only GET here: start, end and timezone become query parameters on /availability, and the
     * body reaches the callback unconverted as a Response.
     */
    @GET("/availability")
    void getTimetables(
            @Query("start") String start
            , @Query("end") String end
            , @Query("timezone") String timezone
            , Callback<Response> cb
    );


    /**
     * The session token and the language code travel together; the reply is parsed into
     * CallbackTranslations.
     */
    @FormUrlEncoded
    @POST("/")
    void getTranslations(@Field("command") String command
            , @Field("token") String token
            , @Field("lang") String lang
            , Callback<CallbackTranslations> cb
    );

    /**
     * Same call shape as getMenuDefinition but with three extra params; both return a MenuTable,
     * so the command value decides which menu data comes back.
     */
    @FormUrlEncoded
    @POST("/")
    void getDynaMenuDefinition(@Field("command") String command
            , @Field("param1") String param1
            , @Field("token") String token
            , @Field("param2") String param2
            , @Field("param3") String param3
            , @Field("param4") String param4
            , Callback<MenuTable> cb
    );

    /**
     * Has no command field; the routing, customer, device and contact values are sent as named
     * fields, and the key strings in the annotations, not the parameter names, are what the server
     * receives.
     */
    @FormUrlEncoded
    @POST("/")
    void immediateCall(
            @Field("R_CUSTOMER") String R_CUSTOMER,
            @Field("R_SERVICE_FAMILY") String R_SERVICE_FAMILY,
            @Field("R_SERVICE") String R_SERVICE,
            @Field("R_LANGUAGE") String R_LANGUAGE,
            @Field("R_MOBILE") String R_MOBILE,
            @Field("R_MOBILE_OS") String R_MOBILE_OS,
            @Field("R_MOBILE_OS_V") String R_MOBILE_OS_V,
            @Field("R_MOBILE_APP_V") String R_MOBILE_APP_V,
            @Field("_resource_group") String _resource_group,
            @Field("GVP_ROUTINGPREFIX") String GVP_ROUTINGPREFIX,
            @Field("_phone_number") String _phone_number,
            @Field("PhoneNumber") String PhoneNumber,
            @Field("EmailAddress") String EmailAddress,
            @Field("subject") String subject,
            @Field("R_LOCATION") String R_LOCATION,
            Callback<ImmediateCallback> cb
    );

    /**
     * Like immediateCall but adds the desired time, customer number and agent preview data; its
     * reply is read as a RequestCallback rather than an ImmediateCallback.
     */
    @FormUrlEncoded
    @POST("/")
    void scheduleCallback(

            @Field("R_CUSTOMER") String R_CUSTOMER,
            @Field("R_SERVICE_FAMILY") String R_SERVICE_FAMILY,
            @Field("R_SERVICE") String R_SERVICE,
            @Field("R_LANGUAGE") String R_LANGUAGE,
            @Field("R_MOBILE") String R_MOBILE,
            @Field("R_MOBILE_OS") String R_MOBILE_OS,
            @Field("R_MOBILE_OS_V") String R_MOBILE_OS_V,
            @Field("R_MOBILE_APP_V") String R_MOBILE_APP_V,
            @Field("PhoneNumber") String PhoneNumber,
            @Field("EmailAddress") String EmailAddress,
            @Field("GVP_ROUTINGPREFIX") String GVP_ROUTINGPREFIX,
            @Field("_customer_number") String _customer_number,
            @Field("_desired_time") String _desired_time,
            @Field("_agent_preview_data") String _agent_preview_data,
            @Field("subject") String subject,
            @Field("_resource_group") String _resource_group,
            Callback<RequestCallback> cb
    );

    /**
     * The third slot is param3 here, while checkLoginWithToken sends the same call with a token
     * field in that place; both map the reply to LoginTable.
     */
    @FormUrlEncoded
    @POST("/")
    void checkLogin(@Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("param3") String param3
            , @Field("param7") String param7
            , @Field("param8") String param8
            , @Field("param9") String param9
            , @Field("company") String company
            , Callback<LoginTable> cb);

    @FormUrlEncoded
    @POST("/")
    void checkLoginWithToken(@Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("token") String token
            , @Field("param7") String param7
            , @Field("param8") String param8
            , @Field("param9") String param9
            , @Field("company") String company
            , Callback<LoginTable> cb);


    /**
     * Identical to checkLoginWithToken except that no company field is sent.
     */
    @FormUrlEncoded
    @POST("/")
    void checkLoginSSO( @Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("token") String token
            , @Field("param7") String param7
            , @Field("param8") String param8
            , @Field("param9") String param9
            , Callback<LoginTable> cb);

    /**
     * Takes a single param beside the command and returns the SSO details as an SSOTable.
     */
    @FormUrlEncoded
    @POST("/")
    void checkSSO(@Field("command") String command,
                  @Field("param1") String param1,
                  Callback<SSOTable> cb);

    /**
     * Returns a ServicesTable built from two params and the session token.
     */
    @FormUrlEncoded
    @POST("/")
    void getServiceDefinitionFallback(@Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("token") String token
            , Callback<ServicesTable> cb);

    @FormUrlEncoded
    @POST("/")
    void getServiceTimes(@Field("command") String command
            , @Field("token") String token
            , @Field("param1") String param1
            , Callback<CallbackServiceTimes> cb);

    @FormUrlEncoded
    @POST("/")
    void getMenuDefinition(@Field("command") String command
            , @Field("param1") String param1
            , @Field("token") String token
            , Callback<MenuTable> cb);

    /**
     * Carries no body or query, so the resource deleted is fixed entirely by the endpoint URL the
     * adapter was created with.
     */
    @DELETE("/")
    void cancelRequest(
            Callback<Response> cb
    );

    /**
     * A form-encoded PUT whose only field is the new desired time; like cancelRequest, the target
     * request is named by the adapter's endpoint URL.
     */
    @FormUrlEncoded
    @PUT("/")
    void rescheduleCallbackRequest(
            @Field("_new_desired_time") String _new_desired_time,
            Callback<Response> cb
    );

    /**
     * Overload that also sends deviceDatetime; the other overload omits that field, so callers
     * choose the form by whether they pass it.
     */
    @FormUrlEncoded
    @POST("/")
    void addHistoryOneContact(@Field("command") String command
            , @Field("token") String token
            , @Field("genesysRequestID") String genesysRequestID
            , @Field("status") String status
            , @Field("customer") String customer
            , @Field("R_Language") String r_Language
            , @Field("phone") String phone
            , @Field("email") String email
            , @Field("actionType") String actionType
            , @Field("subject") String subject
            , @Field("target") String target
            , @Field("msgContent") String msgContent
            , @Field("requestDateTime") String requestDateTime
            , @Field("location") String location
            , @Field("deviceDatetime") String deviceDatetime
            , Callback<Response> cb);

    /**
     * Note the mixed-case "R_Language" key, which differs from the "R_LANGUAGE" key used by the
     * callback calls.
     */
    @FormUrlEncoded
    @POST("/")
    void addHistoryOneContact(@Field("command") String command
            , @Field("token") String token
            , @Field("genesysRequestID") String genesysRequestID
            , @Field("status") String status
            , @Field("customer") String customer
            , @Field("R_Language") String r_Language
            , @Field("phone") String phone
            , @Field("email") String email
            , @Field("actionType") String actionType
            , @Field("subject") String subject
            , @Field("target") String target
            , @Field("msgContent") String msgContent
            , @Field("requestDateTime") String requestDateTime
            , @Field("location") String location
            , Callback<Response> cb);


    /**
     * Targets an existing entry by historyID and resends status, time and location; the raw
     * Response is returned.
     */
    @FormUrlEncoded
    @POST("/")
    void updateHistoryOneContact(@Field("command") String command
            , @Field("token") String token
            , @Field("customer") String customer
            , @Field("phone") String phone
            , @Field("email") String email
            , @Field("historyID") String historyID
            , @Field("status") String status
            , @Field("requestDateTime") String requestDateTime
            , @Field("location") String location
            , @Field("deviceDatetime") String deviceDatetime
            , Callback<Response> cb);

    /**
     * Looks up history for a customer by phone and email, parsed into CallbackHistoryTable.
     */
    @FormUrlEncoded
    @POST("/")
    void getHistoryOneContact(@Field("command") String command
            , @Field("token") String token
            , @Field("customer") String customer
            , @Field("phone") String phone
            , @Field("email") String email
            , Callback<CallbackHistoryTable> cb);

    @FormUrlEncoded
    @POST("/")
    void savePhone(@Field("command") String command
            , @Field("phone") String phone
            , @Field("token") String token
            , Callback<Response> cb);

    /**
     * Ten generic params are passed through verbatim; their order fixes which value lands in which
     * paramN field.
     */
    @FormUrlEncoded
    @POST("/")
    void addLogActions(@Field("command") String command
                       , @Field("param1") String param1
                       , @Field("param2") String param2
                       , @Field("param3") String param3
                       , @Field("param4") String param4
                       , @Field("param5") String param5
                       , @Field("param6") String param6
                       , @Field("param7") String param7
                       , @Field("param8") String param8
                       , @Field("param9") String param9
                       , @Field("param10") String param10
                       , Callback<Response> cb);

    @FormUrlEncoded
    @POST("/")
    void logout(@Field("command") String command
            , @Field("token") String token
            , @Field("email") String email
            , Callback<Response> cb);

    /**
     * Uses the same param1, param2 and param7 to param9 layout as checkLogin, but the reply is
     * mapped to ValidatePhoneEmail.
     */
    @FormUrlEncoded
    @POST("/")
    void validePhoneEmail(@Field("command") String command
            , @Field("param1") String param1
            , @Field("param2") String param2
            , @Field("param7") String param7
            , @Field("param8") String param8
            , @Field("param9") String param9
            , Callback<ValidatePhoneEmail> cb
    );

    /**
     * Sends the push token with its platform name, keyed by the user's email and session token.
     */
    @FormUrlEncoded
    @POST("/")
    void updatePushToken(@Field("command") String command
            , @Field("email") String email
            , @Field("token") String token
            , @Field("pushToken") String pushToken
            , @Field("platform") String platform
            , Callback<Response> cb
    );

    @FormUrlEncoded
    @POST("/")
    void updateSubscribeNotifications(@Field("command") String command
            , @Field("token") String token
            , @Field("subscribedToPushNotifications") String subscribedToPushNotifications
            , Callback<Response> cb);

    /**
     * The subscription flag is sent as a string here as in updateSubscribeNotifications, so the
     * caller supplies its textual form.
     */
    @FormUrlEncoded
    @POST("/")
    void updateUserSettings(@Field("command") String command
            , @Field("token") String token
            , @Field("lang") String lang
            , @Field("location") String location
            , @Field("subscribedToPushNotifications") String subscribedToPushNotifications
            , @Field("organization") String organization
            , Callback<Response> cb

    );

    /**
     * The reply body is converted by Gson into a Boolean, so it must be a JSON true or false
     * literal.
     */
    @FormUrlEncoded
    @POST("/")
    void checkForUpdate(@Field("command") String command
            , @Field("version") String version
            , @Field("deviceType") String deviceType
            , Callback<Boolean> cb
    );

    /**
     * Returns the available languages, filtered by company and location, as CallbackLanguages.
     */
    @FormUrlEncoded
    @POST("/")
    void getLanguages(@Field("command") String command
            , @Field("token") String token
            , @Field("company") String company
            , @Field("location") String location
            , Callback<CallbackLanguages> cb
    );


}
