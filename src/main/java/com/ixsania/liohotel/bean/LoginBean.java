/*
 * Login response: a result code, a message, and data carried as a plain string rather than an
 * object.
 */
package com.ixsania.liohotel.bean;

public class LoginBean {

    private int code;
    private String message;
    private String data;//登录时为 token

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
