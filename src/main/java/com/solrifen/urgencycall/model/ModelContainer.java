/*
 * Generic holder that pairs one result value of type T with a numeric sid, both read-only because
 * no setters exist.
 */
package com.solrifen.urgencycall.model;

import com.solrifen.model.Model;

/**
 * 封装的单个结果 model
 * 
 * @param <T>
 *            封装的结果类型
 */
public class ModelContainer<T> extends Model {
	private long sid;
	private T items;

	public T getItems() {
		return items;
	}

	public long getSid() {
		return sid;
	}

}
