/*
 * User profile converted by Gson, with a compact org.json form for local storage. Profile fields
 * are marked for both directions. Device fields, the sms code and the password hash are written
 * out but never read back. lastUpdateTimestamp has no Expose and is set only through fromJson.
 */
package com.solrifen.urgencycall.model;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.SysUtil;
import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;
import com.solrifen.urgencycall.crypto.DigestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体类
 */
public class UserInfo extends Model {
	//用户id
	@Expose
	private String uid;
	//名称
	@Expose
	private String uname;
	@Expose
	private int utype;
	//身份证
	@Expose
	private String idcard;
	//住址
	@Expose
	private String addr;
	//性别
	@Expose
	private int gender;

	private long lastUpdateTimestamp;//最后更新时间

	//操作系统
	@Expose(deserialize = false)
	private String obd;
	//app版本
	@Expose(deserialize = false)
	private String apv;
	//手机模式[型号]
	@Expose(deserialize = false)
	private String mbi;
	//用于注册app的验证码
	@Expose(deserialize = false)
	private String atcd;
	//密码哈希
	@Expose(deserialize = false)
	private String pwha;
	//手机[识别标识]
	@Expose(deserialize = false)
	private String imei;

	public UserInfo(String uid, String sig) {
		this.uid = uid;
		this.sig = sig;
	}

	public UserInfo(String uid, String smsCode, String password) {
		this.uid = uid;
		this.atcd = smsCode;
		// Only the hex string of the password digest is kept, never the password itself; password
		// must not be null.
		this.pwha = SysUtil.toHexString(DigestUtils.digest(password.getBytes(), 3));
	}

	public UserInfo(String uid, String smsCode, String password, String idcard, String addr, int gender) {
		this(uid, smsCode, password);
		this.idcard = idcard;
		this.addr = addr;
		this.gender = gender;
	}

	/**
	 * Returns null for empty input or for any JSONException, which includes a missing uid or last
	 * key. The other keys are optional and keep their defaults when absent.
	 */
	public static UserInfo fromJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				UserInfo ui = new UserInfo(jo.getString("uid"), null);
				if (jo.has("uname")) {
					ui.setUname(jo.getString("uname"));
				}
				if (jo.has("idcard")) {
					ui.setIdcard(jo.getString("idcard"));
				}
				if (jo.has("addr")) {
					ui.setAddr(jo.getString("addr"));
				}
				if (jo.has("gender")) {
					ui.setGender(jo.getInt("gender"));
				}
				// last holds the time at which toJson ran, so after a round trip this is the save
				// time.
				ui.lastUpdateTimestamp = jo.getLong("last");
				return ui;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public String getAddr() {
		return addr;
	}

	public int getGender() {
		return gender;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getPwha() {
		return pwha;
	}

	public String getSig() {
		return sig;
	}

	public String getSmsCode() {
		return atcd;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setAddr(String address) {
		this.addr = address;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String toJson() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("uname", uname);
			jo.put("idcard", idcard);
			jo.put("addr", addr);
			jo.put("gender", gender);
			// Stamped on every call, so two toJson results for the same object differ in last.
			jo.put("last", System.currentTimeMillis());
			return jo.toString();
		} catch (JSONException e) {}
		// fromJson treats an empty string as no data and maps it to null.
		return "";
	}

	public void updateMobileInfo(Context context) {
		obd = "Android";
		apv = SysUtil.getVersionName(context) + "(vc=" + SysUtil.getVersionCode(context) + ")";
		mbi = SysUtil.getDeviceModel();
		imei = SysUtil.getImei(context);
	}


}
