/*
 * Message payload whose Expose-marked fields are the ones Gson writes and reads when it is built
 * to require Expose. Both constructors also set sig, which comes from the superclass.
 */
package com.solrifen.urgencycall.model;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

public class TinyMessage extends Model {
	@Expose
	private String uid;
	@Expose
	private String cid;
	@Expose
	private long sid;
	@Expose
	private String turl;
	@Expose
	private int flag;
	@Expose
	private String mname;
	
	public TinyMessage(String uid, String sig){
		this.uid = uid;
		this.sig = sig;
	}
	
	public TinyMessage(String uid, String sig, long sid, String turl){
		this(uid, sig);
		this.sid = sid;
		this.turl = turl;
	}
	
}
