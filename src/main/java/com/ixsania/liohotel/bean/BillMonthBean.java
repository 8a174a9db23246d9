/*
 * Holds a monthly bill summary response: each entry has a count id, a date, a room count, a total
 * income and an audit state.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class BillMonthBean {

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
        /**
         * Kept as the text that was received; nothing here parses it into a date.
         */
        private String date;
        /**
         * Number of rooms counted for that entry, as an int.
         */
        private int roomNu;
        private int incomeAll;
        private int auditState;//1 可确认 2 审核中 3 完成

        public String getCountId() {
            return countId;
        }

        public String getDate() {
            return date;
        }

        public int getRoomNu() {
            return roomNu;
        }

        public int getIncomeAll() {
            return incomeAll;
        }

        public int getAuditState() {
            return auditState;
        }
    }
}
