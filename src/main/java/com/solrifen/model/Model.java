package com.solrifen.model;

import com.google.gson.a.a_2;

/**
 * Base for server responses: every response carries a status code and message, and login responses
 * also carry a signature.
 */
public class Model {
    @a_2(a = false)
    protected int code;
    @a_2(a = false)
    protected String message;

    @a_2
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
