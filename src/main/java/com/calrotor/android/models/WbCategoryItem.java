/*
 * Stores one catalog category as a SugarRecord, so it can be kept in the local database through
 * the Sugar ORM, with Gson mapping its fields from JSON. It holds two ids, a position, a hidden
 * flag, a name, image, spec and description, creation and modification strings, and a long Utime.
 * Every field has a plain getter and setter. The empty constructor resets the ints and Utime to
 * -1, the strings to empty and Hidden to false.
 */
package com.calrotor.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WbCategoryItem extends SugarRecord<WbCategoryItem>
{

    // Gson reads and writes this field under the JSON key "ID" rather than categoryID. The other
    // fields use their own names as keys.
    @SerializedName("ID")
    private int categoryID = -1;
    // Separate from categoryID; nothing in this class links the two.
    private int Cid = -1;
    // -1 until set. Nothing here sorts by it or checks its range.
    private int Pos = -1;
    private boolean Hidden = false;
    private String Name = "";
    private String Img = "";
    private String Spec = "";
    private String CreatedOn = "";
    private String ModifiedOn = "";
    // A long, unlike the string dates CreatedOn and ModifiedOn; -1 marks a value not yet set.
    private long Utime = -1;
    private String Description = "";

    public WbCategoryItem() {

        this.categoryID = -1;
        this.Cid = -1;
        this.Pos = -1;
        this.Hidden = false;
        this.Name = "";
        this.Img = "";
        this.Spec = "";
        this.CreatedOn = "";
        this.ModifiedOn = "";
        this.Utime = -1;
        this.Description = "";
    }

    // Parameter order differs from field order: name comes before pos, and description before
    // hidden. Every value is stored as given, so swapping two int or String arguments compiles
    // without complaint.
    public WbCategoryItem(int categoryID,
                          int cid,
                          String name,
                          int pos,
                          String description,
                          boolean hidden,
                          String img,
                          String spec,
                          String CreatedOn,
                          String ModifiedOn,
                          long utime)
    {

        this.categoryID = categoryID;
        this.Cid = cid;
        this.Name = name;
        this.Pos = pos;
        this.Description = description;
        this.Hidden = hidden;
        this.Img = img;
        this.Spec = spec;
        this.CreatedOn = CreatedOn;
        this.ModifiedOn = ModifiedOn;
        this.Utime = utime;
    }

    public int getCategoryID() {

        return categoryID;
    }

    public void setCategoryID(int categoryID) {

        this.categoryID = categoryID;
    }

    public int getCid() {

        return Cid;
    }

    public void setCid(int cid) {

        Cid = cid;
    }

    public int getPos() {

        return Pos;
    }

    public void setPos(int pos) {

        Pos = pos;
    }

    // Follows the is- convention for a primitive boolean, so it can never return null, unlike
    // WbAgevolazioneItem.getHidden.
    public boolean isHidden() {

        return Hidden;
    }

    public void setHidden(boolean hidden) {

        Hidden = hidden;
    }

    public String getName() {

        return Name;
    }

    public void setName(String name) {

        Name = name;
    }

    public String getImg() {

        return Img;
    }

    public void setImg(String img) {

        Img = img;
    }

    public String getSpec() {

        return Spec;
    }

    public void setSpec(String spec) {

        Spec = spec;
    }

    public String getCreatedOn() {

        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {

        CreatedOn = createdOn;
    }

    public String getModifiedOn() {

        return ModifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {

        ModifiedOn = modifiedOn;
    }

    public long getUtime() {

        return Utime;
    }

    public void setUtime(long utime) {

        Utime = utime;
    }

    public String getDescription() {

        return Description;
    }

    // Plain assignment; a null description replaces the empty default with null.
    public void setDescription(String description) {

        this.Description = description;
    }

}
