/*
 * Holds a balance response: an integer balance in hundredths plus a raw transactions array, on top
 * of WbBaseItem's response code and message. It converts the balance to units, serialises balance
 * and mctime to JSON, and widens the success test.
 */
package com.calrotor.android.models;

import android.util.Log;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WbBalanceResponseItem extends WbBaseItem
{

    private int Balance;
    private Object[] Transactions;

    public WbBalanceResponseItem() {

        super();
        // -1 marks a balance not received. getRealBalance maps it, like any value up to 0, to 0.0.
        this.Balance = -1;
        this.Transactions = null;
    }

    public WbBalanceResponseItem(int balance, Object[] transactions) {

        super();

        this.Balance = balance;
        this.Transactions = transactions;
    }

    public int getBalance() {

        return Balance;
    }

    public void setBalance(int balance) {

        Balance = balance;
    }

    public Object[] getTransactions() {

        return Transactions;
    }

    public void setTransactions(Object[] transactions) {

        Transactions = transactions;
    }

    // Divides by 100.0 to get a double, so 1250 gives 12.5. Zero and negative balances all return
    // 0.
    public double getRealBalance() {

        double r = 0;

        try {

            if (Balance > 0)
                r = Balance / 100.0;

        } catch (Exception e) {

            Log.e("WbBalanceResponseItem", e.getMessage());
        }

        return r;
    }

    // Only Balance and mctime are written, so a balance of 1250 with mctime 0 yields
    // {"Balance":1250,"mctime":0}. Transactions and the message are left out.
    public String getJSONContent() {

        String r = "";

        try {

            JSONObject jso = new JSONObject();

            jso.put("Balance", Balance);
            jso.put("mctime", this.getMctime());

            r = jso.toString();

        } catch (Exception e) {

            Log.e("WbBalanceResponseItem", e.getMessage());
        }

        return r;
    }

    // Accepts a response code of 99 as well as 0. getResp reads resp, falling back to Resp when
    // resp is -696969.
    @Override
    public boolean operationSuccessful() {

        boolean r = false;

        try {

            r = (this.getResp() == 0 || this.getResp() == 99);

        } catch (Exception e) {

            Log.e("WbBalanceResponseItem", e.getMessage());
        }

        return r;
    }
}
