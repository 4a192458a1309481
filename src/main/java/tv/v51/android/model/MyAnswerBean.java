/*
 * Holds a list of QaMoneyBean entries and a list of MyAnswerBean entries, and parcels both as
 * typed lists. Because wenti contains MyAnswerBean itself, parceling recurses: every nested entry
 * writes and reads its own two lists in the same way.
 */
package tv.v51.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyAnswerBean implements Parcelable {

	public ArrayList<QaMoneyBean> total;
	/**
	 * Nesting depth follows the data. An entry whose lists are null writes null markers, which
	 * ends the recursion.
	 */
	public ArrayList<MyAnswerBean> wenti;

	public MyAnswerBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// total is written before wenti, and the constructor reads them in that same order.
		dest.writeTypedList(total);
		dest.writeTypedList(wenti);
	}

	protected MyAnswerBean(Parcel in) {
		this.total = in.createTypedArrayList(QaMoneyBean.CREATOR);
		// Uses this class's own CREATOR, so each nested entry is rebuilt through the same Parcel
		// constructor.
		this.wenti = in.createTypedArrayList(MyAnswerBean.CREATOR);
	}

	public static final Creator<MyAnswerBean> CREATOR = new Creator<MyAnswerBean>() {
		public MyAnswerBean createFromParcel(Parcel source) {
			return new MyAnswerBean(source);
		}

		public MyAnswerBean[] newArray(int size) {
			return new MyAnswerBean[size];
		}
	};
}
