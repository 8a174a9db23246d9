/*
 * Holds a room-list response: each entry is a room name with a numeric status.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class RoomBean {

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
        private String roomName;
        private int status;//1 空闲 2 入住 3 停用

        public String getRoomName() {
            return roomName;
        }

        public int getStatus() {
            return status;
        }
    }
}
