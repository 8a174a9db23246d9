/*
 * Holds one yearly bill response: status code, message, path, an empty extra object, a timestamp
 * and the list of rows, each a DataBean that BillYearAdapter binds. Plain getters and setters
 * store and return fields as given, with no checks or copies, so unset objects read as null and
 * unset ints as 0.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class BillYearBean {

    /**
     * Kept as the raw int from the response; nothing in this class interprets it.
     */
    private int code;
    private String message;
    private String path;
    /**
     * ExtraBean declares no fields, so whatever extra holds carries no readable data through this
     * class.
     */
    private ExtraBean extra;
    private String timestamp;
    /**
     * Null until set; getData hands back this same list, so changes to it show through every
     * holder of the bean.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class ExtraBean {
    }

    /**
     * One month of the year; BillYearAdapter reads only month, roomNu, incomeAll and auditState.
     */
    public static class DataBean {

        /**
         * createTime and updateTime stay as strings; no parsing happens here.
         */
        private String createTime;
        private String updateTime;
        private String countId;
        private String hotelId;
        /**
         * Income fields are ints, so amounts carry no fractional part; the adapter appends .00 to
         * incomeAll for display.
         */
        private int partnerIncome;
        private int investIncome;
        private int systemIncome;
        private int hotelIncome;
        /**
         * BillYearAdapter gives values 1 to 4 their own branches and sends every other value,
         * including the unset 0, to its final branch.
         */
        private int auditState;
        private int incomeAll;
        private int del;
        private int unusualNu;
        private int year;
        /**
         * Shown by BillYearAdapter with a 天 suffix, so 12 appears as 12天.
         */
        private int roomNu;
        /**
         * Shown with a 月份 suffix, so 3 appears as 3月份; nothing here checks that it lies in 1 to
         * 12.
         */
        private int month;
        private String bz;
        private int auditorSystem;
        private String auditorHotel;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getCountId() {
            return countId;
        }

        public void setCountId(String countId) {
            this.countId = countId;
        }

        public String getHotelId() {
            return hotelId;
        }

        public void setHotelId(String hotelId) {
            this.hotelId = hotelId;
        }

        public int getPartnerIncome() {
            return partnerIncome;
        }

        public void setPartnerIncome(int partnerIncome) {
            this.partnerIncome = partnerIncome;
        }

        public int getInvestIncome() {
            return investIncome;
        }

        public void setInvestIncome(int investIncome) {
            this.investIncome = investIncome;
        }

        public int getSystemIncome() {
            return systemIncome;
        }

        public void setSystemIncome(int systemIncome) {
            this.systemIncome = systemIncome;
        }

        public int getHotelIncome() {
            return hotelIncome;
        }

        public void setHotelIncome(int hotelIncome) {
            this.hotelIncome = hotelIncome;
        }

        public int getAuditState() {
            return auditState;
        }

        public void setAuditState(int auditState) {
            this.auditState = auditState;
        }

        public int getIncomeAll() {
            return incomeAll;
        }

        public void setIncomeAll(int incomeAll) {
            this.incomeAll = incomeAll;
        }

        public int getDel() {
            return del;
        }

        public void setDel(int del) {
            this.del = del;
        }

        public int getUnusualNu() {
            return unusualNu;
        }

        public void setUnusualNu(int unusualNu) {
            this.unusualNu = unusualNu;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getRoomNu() {
            return roomNu;
        }

        public void setRoomNu(int roomNu) {
            this.roomNu = roomNu;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public String getBz() {
            return bz;
        }

        public void setBz(String bz) {
            this.bz = bz;
        }

        public int getAuditorSystem() {
            return auditorSystem;
        }

        public void setAuditorSystem(int auditorSystem) {
            this.auditorSystem = auditorSystem;
        }

        public String getAuditorHotel() {
            return auditorHotel;
        }

        public void setAuditorHotel(String auditorHotel) {
            this.auditorHotel = auditorHotel;
        }
    }
}
