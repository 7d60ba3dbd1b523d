/*
 * Carries an activation response on top of WbBaseItem: a ccode, a list of OTP strings, the xapi id
 * and key, the user's names and email, and a map of extra properties. Only getters are exposed.
 * UserItem reads the name and email getters to build its own fields.
 */
package com.calrotor.android.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "unused"})
public class WbActivationItem extends WbBaseItem
{

    private String ccode;
    private List<String> otps = new ArrayList<>();
    private String xapiId;
    private String xapiKey;
    private String fname;
    private String lname;
    private String email;
    private Map<String, Object> additionalProperties = new HashMap<>();

    // super() runs WbBaseItem's constructor, which calls the overridden init below. The field
    // initializers then run and replace the null otps and additionalProperties with an empty list
    // and map. The other fields keep the empty strings init set.
    public WbActivationItem() {

        super();
    }

    public WbActivationItem(String ccode,
                            List<String> otps,
                            String xapiId,
                            String xapiKey,
                            Map<String, Object> additionalProperties,
                            String fname,
                            String lname,
                            String email)
    {
        super();

        // Calls WbBaseItem's own init, not the override, so only the base message and response
        // fields are reset. The fields below are then taken from the arguments.
        super.init();

        this.ccode = ccode;
        this.otps = otps;
        this.xapiId = xapiId;
        this.xapiKey = xapiKey;
        this.additionalProperties = additionalProperties;
        this.fname = fname;
        this.lname = lname;
        this.email = email;
    }

    // Also runs from inside WbBaseItem's constructor, before this class's field initializers. The
    // null it gives otps and additionalProperties is therefore replaced by those initializers on
    // construction.
    @Override
    protected void init() {

        super.init();

        this.ccode = "";
        this.xapiId = "";
        this.xapiKey = "";
        this.otps = null;
        this.additionalProperties = null;

        this.fname = "";
        this.lname = "";
        this.email = "";
    }

    public String getCcode() {

        return ccode;
    }

    public List<String> getOtps() {

        return otps;
    }

    public String getXApiId() {

        return xapiId;
    }

    public String getXApiKey() {

        return xapiKey;
    }

    public Map<String, Object> getAdditionalProperties() {

        return additionalProperties;
    }

    public String getFname() {

        return fname;
    }

    public String getLname() {

        return lname;
    }

    public String getEmail() {

        return email;
    }
}
