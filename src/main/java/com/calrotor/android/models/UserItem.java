/*
 * Holds a user's first name, last name and email, and renders them as a display name or a JSON
 * string. Values are filled directly or from a WbActivationItem or WbLoginItem response. Every
 * constructor calls init first, so fields start as empty strings. The response-based constructors
 * pass each value through WolleyUtils.getSafeString and keep the empty strings when given a null
 * response.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;

public class UserItem
{

    private String firstName;
    private String lastName;
    private String email;

    private void init() {

        firstName = "";
        lastName = "";
        email = "";
    }

    public UserItem() {

        init();
    }

    /**
     * Stores the arguments as given, so a null argument stays null here. getJSONContent still
     * wraps each value in getSafeString.
     */
    public UserItem(String firstName, String lastName, String email) {

        init();

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public UserItem(WbActivationItem activation) {

        init();

        if (activation != null) {
            this.firstName = WolleyUtils.getSafeString(activation.getFname());
            this.lastName = WolleyUtils.getSafeString(activation.getLname());
            this.email = WolleyUtils.getSafeString(activation.getEmail());
        }
    }

    public UserItem(WbLoginItem login) {

        init();

        if (login != null) {
            this.firstName = WolleyUtils.getSafeString(login.getFname());
            this.lastName = WolleyUtils.getSafeString(login.getLname());
            this.email = WolleyUtils.getSafeString(login.getEmail());
        }
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public String getFirstName() {

        return firstName;
    }

    public void setFirstName(String firstName) {

        this.firstName = firstName;
    }

    public String getLastName() {

        return lastName;
    }

    public void setLastName(String lastName) {

        this.lastName = lastName;
    }

    /**
     * Starts with the first name plus a trailing space, then appends the last name. "Jane" and
     * "Doe" give "Jane Doe". A lone first name keeps the space ("Jane "), and a lone last name
     * gives "Doe".
     */
    public String getFullName() {

        String r = "";

        try {

            if (!WolleyUtils.isStringEmpty(getFirstName()))
                r = String.format("%s ", getFirstName());

            if (!WolleyUtils.isStringEmpty(getLastName()))
                r = String.format("%s%s", r, getLastName());

        } catch (Exception e) {
            Log.e("WbBalanceResponseItem", e.getMessage());
        }

        return r;
    }

    /**
     * Writes the three fields under the keys firstName, lastName and email. If anything throws,
     * the exception is logged and the empty string is returned instead of partial JSON.
     */
    public String getJSONContent() {

        String r = "";

        try {

            JSONObject jso = new JSONObject();

            jso.put("firstName", WolleyUtils.getSafeString(getFirstName()));
            jso.put("lastName", WolleyUtils.getSafeString(getLastName()));
            jso.put("email", WolleyUtils.getSafeString(getEmail()));

            r = jso.toString();

        } catch (Exception e) {
            Log.e("WbBalanceResponseItem", e.getMessage());
        }

        return r;
    }
}
