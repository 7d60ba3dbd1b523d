/*
 * Base for the server response models: a timestamp, a message that may arrive as message or msg,
 * and a response code that may arrive as resp or Resp. The getters merge each pair. Subclasses
 * override init or operationSuccessful to add fields or widen what counts as success.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.calrotor.android.utils.WolleyUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WbBaseItem
{

    private long mctime;

    private String message;
    private String msg;

    // -696969 marks a response code that was not received
    private int resp;
    // Second spelling of the response code. It is also reset to -696969 by init, and setResp
    // writes both spellings.
    private int Resp;

    public WbBaseItem() {

        init();
    }

    protected void init() {

        this.message = "";
        this.msg = "";
        this.resp = -696969;
        this.Resp = -696969;
    }

    public long getMctime() {

        return mctime;
    }

    public void setMctime(long mctime) {

        this.mctime = mctime;
    }

    // With resp 0 and Resp 5 this returns 0. With resp -696969 and Resp 5 it returns 5.
    public int getResp() {

        return (resp != -696969) ? resp : Resp;
    }

    public void setResp(int resp) {

        this.resp = resp;
        this.Resp = resp;
    }

    // Prefers message, then msg, and returns "" when both are empty. The catch path returns
    // message as it stands.
    public String getMessage() {

        String r = "";

        try {

            if (!WolleyUtils.isStringEmpty(message))
                r = message;
            else if (!WolleyUtils.isStringEmpty(msg))
                r = msg;

        } catch (Exception e) {

            r = message;
            Log.e("WbBaseItem", e.getMessage());
        }

        return r;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    public String getMsg() {

        return msg;
    }

    public void setMsg(String msg) {

        this.msg = msg;
    }

    // Checks both fields directly rather than through getResp, so either spelling equal to 0
    // counts as success.
    public boolean operationSuccessful() {

        boolean r = false;

        try {

            r = (resp == 0 || Resp == 0);

        } catch (Exception e) {

            Log.e("WbBaseItem", e.getMessage());
        }

        return r;
    }

}
