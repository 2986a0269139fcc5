package com.evberix.zigui.contactselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级里的一个孩子（选人后交给考勤页面）
 */
public class ClassChild implements Parcelable {

	private String childID;
	private String childName;

	public ClassChild() {
	}

	protected ClassChild(Parcel in) {
		childID = in.readString();
		childName = in.readString();
	}

	public String getChildID() {
		return childID;
	}

	public void setChildID(String childID) {
		this.childID = childID;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(childID);
		dest.writeString(childName);
	}

	public static final Parcelable.Creator<ClassChild> CREATOR = new Parcelable.Creator<ClassChild>() {
		@Override
		public ClassChild createFromParcel(Parcel in) {
			return new ClassChild(in);
		}

		@Override
		public ClassChild[] newArray(int size) {
			return new ClassChild[size];
		}
	};
}
