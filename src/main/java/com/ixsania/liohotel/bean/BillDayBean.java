/*
 * Holds a per-room daily bill response: each entry has a count id, a room name, a creation time, a
 * total income and an appeal status.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class BillDayBean {

    private int code;
    private String message;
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
        private String countId;
        private String roomName;
        /**
         * Kept as the text that was received; nothing here parses it into a date.
         */
        private String createTime;
        /**
         * An int, so it can hold only whole amounts.
         */
        private int incomeAll;
        private int status;//1 未申诉 2 已申诉

        public String getCountId() {
            return countId;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getIncomeAll() {
            return incomeAll;
        }

        public int getStatus() {
            return status;
        }
    }
}
