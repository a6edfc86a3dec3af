/*
 * Keeps the current user's session state in one shared instance reached through getInst. getCache
 * restores uid, userSig and a hex digest of uid from AuthStore, then loads the stored UserInfo for
 * that uid. clear returns every instance field to null, -1 or false, while room, group and status
 * values change only through their setters.
 */
package com.solrifen.urgencycall.model;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.SysUtil;
import com.solrifen.model.Model;
import com.solrifen.urgencycall.crypto.DigestUtils;
import com.solrifen.urgencycall.store.AuthStore;
import com.solrifen.urgencycall.store.SharedPrefsStore;

import java.util.UUID;

public class MySelfInfo extends Model {
	private static final String TAG = MySelfInfo.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInst never returns null.
	 */
	private static MySelfInfo ourInstance = new MySelfInfo();
	private boolean userLoginedBefore = false;//判断是否还能使用之前缓存的登录信息

	private static boolean isCreateRoom = false;//是否以创建房间的方式加入

	private String uid;
	private String nickName;
	private String sign;// 签名
	private String userSig;//本地缓存的登录标识
	private String md5Uid;
	private String callid;

	private String cosSig;
	private int id_status = -1;
	private int myRoomNum = -1;
	private String myGroupId;

	private UserInfo userInfo;

	/**
	 * Resets every instance field, including sig, which is not declared here, but leaves the
	 * static isCreateRoom untouched.
	 */
	public void clear() {
		uid = null;
		sig = null;
		md5Uid = null;
		userSig = null;
		callid = null;
		myRoomNum = -1;
		id_status = -1;
		myGroupId = null;
		cosSig = null;
		nickName = null;
		sign = null;
		userLoginedBefore = false;
		userInfo = null;
	}

	public void clearLiveRelInfo() {
		id_status = -1;
	}

	/**
	 * Returns null when there is no uid. With forceReset the id is rebuilt as uid, a hyphen and a
	 * random UUID, so uid "u1" gives "u1-" followed by 36 UUID characters. Otherwise the last
	 * built id comes back, which is null if none has been built since clear.
	 */
	public String createCallIdentity(boolean forceReset) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		if (forceReset) {
			callid = uid + "-" + UUID.randomUUID().toString();
		}
		return callid;
	}

	public static MySelfInfo getInst() {
		return ourInstance;
	}

	public void getCache(Context context) {
		AuthStore store = new AuthStore(context);
		SharedPrefsStore.AuthCredentials credentials = new SharedPrefsStore.AuthCredentials();
		// The return value tells whether stored credentials were found, and only in that case are
		// uid and userSig replaced.
		userLoginedBefore = store.loadAuthCredentials(credentials);
		if (userLoginedBefore) {
			uid = credentials.userName;
			userSig = credentials.password;
			md5Uid = SysUtil.toHexString(DigestUtils.digest(uid.getBytes(), 2));
		}

		// Runs even when no credentials were found, using whatever uid is already held.
		userInfo = store.loadUserInfo(uid);
	}

	public String getCosSig() {
		return cosSig;
	}

	public int getIdStatus() {
		return id_status;
	}

	public String getMd5Uid() {
		return md5Uid;
	}

	public String getMyGroupId() {
		return myGroupId;
	}

	public int getMyRoomNum() {
		return myRoomNum;
	}

	public String getNickName() {
		// Falls back to the loaded UserInfo name when nickName is null or empty and a UserInfo is
		// present.
		return TextUtils.isEmpty(nickName) && userInfo != null ? userInfo.getUname() : nickName;
	}

	public String getSign() {
		return sign;
	}

	public String getUid() {
		return uid;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getUserSig() {
		return userSig;
	}

	public boolean isCreateRoom() {
		return isCreateRoom;
	}

	public boolean isUserLoginedBefore() {
		return userLoginedBefore;
	}

	public void setCosSig(String cosSig) {
		// 不保存该值
	}

	public void setIdStatus(int idStatus) {
		this.id_status = idStatus;
	}

	public void setJoinRoomWay(boolean isCreateRoom){
		MySelfInfo.isCreateRoom = isCreateRoom;
	}

	public void setMyGroupId(String myGroupId) {
		this.myGroupId = myGroupId;
	}

	public void setMyRoomNum(int myRoomNum) {
		this.myRoomNum = myRoomNum;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
