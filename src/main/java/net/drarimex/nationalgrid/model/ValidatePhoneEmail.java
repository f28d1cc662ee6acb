/*
 * Holds a status and a code, with Gson filling ssoCode from the JSON key "SSOCode" and status from
 * "status".
 */
package net.drarimex.nationalgrid.model;

import com.google.gson.annotations.SerializedName;

public class ValidatePhoneEmail
{
    @SerializedName("SSOCode")
    private String ssoCode;

    private String status;

    public String getSsoCode() { return ssoCode; }

    public String getStatus() { return status; }

    public void setSsoCode(String ssoCode) { this.ssoCode = ssoCode; }

    public void setStatus(String status) { this.status = status; }
}
