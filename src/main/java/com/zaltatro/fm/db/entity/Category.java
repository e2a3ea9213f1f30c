/*
 * Holds one category record as plain fields and moves it across Android Parcels: writeToParcel
 * writes the five fields in a fixed order, and the CREATOR's readFromParcel reads them back in
 * that same order into a new instance. Identity is the id alone, and two string helpers build a
 * label and a longer key by joining fields.
 */
package com.zaltatro.fm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    private int categoryId;

    private String categoryName;

    private int total;

    private int type;

    private int backgroundResId;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (int, String, int, int, int) is the wire format. readFromParcel must read in
        // exactly this order, so a new field goes at the same position in both.
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(total);
        dest.writeInt(type);
        dest.writeInt(backgroundResId);
    }

    /**
     * Android's Parcel looks up a public static final field named CREATOR, so this name and these
     * modifiers are required.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }

        @Override
        public Category createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Category readFromParcel(Parcel in) {
            // Fields are assigned directly on a no-argument instance instead of going through the
            // setters.
            Category category = new Category();
            category.categoryId = in.readInt();
            category.categoryName = in.readString();
            category.total = in.readInt();
            category.type = in.readInt();
            category.backgroundResId = in.readInt();
            return category;
        }

    };

    @Override
    public boolean equals(Object o) {
        // Only categoryId is compared. Two records with id 15 but totals 40 and 41 are equal.
        Category c = (Category) o;
        if (this.categoryId == c.getCategoryId()) {
            return true;
        }
        return false;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * String concatenation turns a null name into "null". Example: name "Pop", type 2 gives
     * "Pop2".
     */
    public String getLabel() {
        return categoryName + type;
    }

    /**
     * Values are joined with no separators. Name "Pop", type 2, id 15, total 40 gives "Pop21540".
     * Id 1 with total 23 and id 12 with total 3 give the same key.
     */
    public String getFullKey() {
        return categoryName + type + categoryId + total;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

}
