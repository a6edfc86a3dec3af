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
	 * These four fields carry Expose with a set to false; key and items are given only through the
	 * constructor.
	 */
	@Expose(a = false)
	private String key;
	@Expose(a = false)
	private List<T> items;
	@Expose(a = false)
	private long sid;
	@Expose(a = false)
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
