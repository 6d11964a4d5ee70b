/*
 * Serializable user profile that is cached in preferences and held statically after login; copy()
 * makes a deep duplicate by serialising into a Parcel and reading it back.
 */
package galnovik.odcc.smb.mode;

import java.io.Serializable;

import android.os.Parcel;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userid;
	public String password;
	public String token;

	public String nickname;

	public int userlat;

	public int userlng;

	public int score;

	public int coin;

	public String idcard;
	public String email;
	public String username;
	public int sex;
	public int age;
	public String company;
	public int industry;

	public byte[] icon;

	/** A separate copy: edits to it reach no other holder of this user. */
	public User copy() {
		Parcel parcel = Parcel.obtain();
		parcel.writeSerializable(this);
		// Writing leaves the position at the end, so it is rewound before reading; recycle then
		// returns the Parcel to the pool.
		parcel.setDataPosition(0);
		User copy = (User) parcel.readSerializable();
		parcel.recycle();
		return copy;
	}

}
