/*
 * Base response model: code and message are read from JSON but not written by a Gson that honours
 * @Expose, while sig is both read and written.
 */
package com.solrifen.model;

import com.google.gson.annotations.Expose;

public class Model {
    @Expose(serialize = false)
    protected int code;
    @Expose(serialize = false)
    protected String message;

    @Expose
    protected String sig;

    /**
     * <p>获取状态码</p>
     * @return 状态码
     */
    public int getCode() {
        return this.code;
    }

    /**
     * <p>获取消息</p>
     */
    public String getMessage() {
        return this.message;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
