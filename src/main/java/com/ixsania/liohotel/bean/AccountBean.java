/*
 * Holds an account-list response: a result code, a message, and users that each carry an id, a
 * name and a numeric role type.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class AccountBean {

    private int code;
    private String message;
    /**
     * Nothing here assigns it, so it stays null unless filled from outside; check it before
     * iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String userName;
        private int type;//1 管理员 2 经理 3 服务人员 4 维修员

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getType() {
            return type;
        }
    }
}
