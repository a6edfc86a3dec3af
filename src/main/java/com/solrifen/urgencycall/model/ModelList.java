package com.solrifen.urgencycall.model;

import com.google.gson.annotations.Expose;
import com.solrifen.model.Model;

import java.util.List;

/**
 * 封装返回多个 Model
 * 
 * @param <T>
 *            列表元素类型
 */
public class ModelList<T> extends Model {
	/**
	 * These four fields carry Expose with serialize set to false; key and items are given only through the
	 * constructor.
	 */
	@Expose(serialize = false)
	private String key;
	@Expose(serialize = false)
	private List<T> items;
	@Expose(serialize = false)
	private long sid;
	@Expose(serialize = false)
	private int timestamp;
	
	public ModelList(String key, List<T> items) {
		this.key = key;
		this.items = items;
	}
	
	public List<T> getItems() {
		return items;
	}
	
	public String getKey() {
		return key;
	}
	
	public long getSid() {
		return sid;
	}
	  
	public int getTimestamp(){
		return timestamp;
	}

	/**
	 * code is inherited from Model, not declared here.
	 */
	public void setCode(int code) {
		this.code = code;
	}
}
