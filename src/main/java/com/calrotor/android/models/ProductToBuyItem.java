/*
 * Describes one product line in a purchase, with Pid, Qty, Pcode and Tag, and renders it as a
 * brace-wrapped text by hand. The default constructor uses -1 for Pid, 0 for Qty and empty strings
 * for the text fields.
 */
package com.calrotor.android.models;

public class ProductToBuyItem {

    private int Pid;
    private int Qty;
    private String Pcode;
    private String Tag;

    public ProductToBuyItem()
    {
        this.Pid = -1;
        this.Qty = 0;
        this.Pcode = "";
        this.Tag = "";
    }

    public ProductToBuyItem(int pid, int qty, String pcode, String tag)
    {
        this.Pid = pid;
        this.Qty = qty;
        this.Pcode = pcode;
        this.Tag = tag;
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int pid) {
        this.Pid = pid;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        this.Qty = qty;
    }

    public String getPcode() {
        return Pcode;
    }

    public void setPcode(String pcode) {
        this.Pcode = pcode;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    /**
     * Keys are written without quotes, and only Pcode and Tag are quoted. Pid 7, Pcode A1, Qty 2
     * and Tag x give {Pid:7,Pcode:"A1",Qty:2,Tag:"x"}, and string concatenation writes a null
     * Pcode or Tag as the quoted text null.
     */
    public String toJSON()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("Pid");
        sb.append(":");
        sb.append(this.getPid());
        sb.append(",");
        sb.append("Pcode");
        sb.append(":");
        sb.append("\"" + this.getPcode() + "\"");
        sb.append(",");
        sb.append("Qty");
        sb.append(":");
        sb.append(this.getQty());
        sb.append(",");
        sb.append("Tag");
        sb.append(":");
        sb.append("\"" + this.getTag() + "\"");
        sb.append("}");
        return sb.toString();
    }
}
