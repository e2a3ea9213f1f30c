/*
 * Holds a category's id, title and visibility flag and lets Android pass it between components as
 * a Parcel. writeToParcel and the CREATOR's createEntry must keep the same field order: int id,
 * string title, then one byte for visible. If they differ, a rebuilt entry gets shifted values.
 */
package com.zaltatro.fm.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryTitleEntry implements Parcelable {
	/** 类型id */
	private int categoryId;
	/** 类别名 */
	private String title;
	private boolean visible;

	public static final Parcelable.Creator<CategoryTitleEntry> CREATOR = new Parcelable.Creator<CategoryTitleEntry>() {
		public CategoryTitleEntry createFromParcel(Parcel in) {
			return createEntry(in);
		}

		public CategoryTitleEntry[] newArray(int size) {
			return createArray(size);
		}

		public CategoryTitleEntry createEntry(Parcel parcel) {
			CategoryTitleEntry entry = new CategoryTitleEntry();
			entry.categoryId = parcel.readInt();
			entry.title = parcel.readString();
			// Any byte other than 1 reads back as false; writeToParcel only ever writes 0 or 1.
			entry.visible = parcel.readByte() == 1;
			return entry;
		}

		public CategoryTitleEntry[] createArray(int capacity) {
			return new CategoryTitleEntry[capacity];
		}
	};

	{
		// The instance initializer runs before any constructor body, so a new entry starts with an
		// empty title and visible set to true until a setter overwrites them.
		title = "";
		visible = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		dest.writeString(title);
		dest.writeByte((byte) (visible ? 1 : 0));
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends on id and title only; visible is ignored. The argument is cast without
		// a type check, and this entry's title must not be null.
		return categoryId == ((CategoryTitleEntry) o).getCategoryId()
				&& title.equals(((CategoryTitleEntry) o).getTitle());
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
