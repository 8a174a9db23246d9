/*
 * Holds one room's stay response: the room name and its check code, the stay record with phone and
 * times, and the room's devices with their status.
 */
package com.ixsania.liohotel.bean;

import java.util.List;

public class ExitBean {

    private int code;
    private String message;
    /**
     * A single object, not a list as in the other response beans, so one response describes
     * exactly one room.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private HotelRoomBean hotelRoom;
        /**
         * Any of these nested parts stays null when the response omits it, so check each one
         * before reading its fields.
         */
        private HotelRoomNotesBean hotelRoomNotes;
        private List<DeviceListBean> deviceList;

        public HotelRoomBean getHotelRoom() {
            return hotelRoom;
        }

        public HotelRoomNotesBean getHotelRoomNotes() {
            return hotelRoomNotes;
        }

        public List<DeviceListBean> getDeviceList() {
            return deviceList;
        }
    }

    public static class HotelRoomBean {
        private String roomName;
        private String code;//校验码

        public String getRoomName() {
            return roomName;
        }

        public String getCode() {
            return code;
        }
    }

    public static class HotelRoomNotesBean {
        private String roomNotesId;
        private String mobile;
        /**
         * In and out times stay as the text that was received, with no date parsing.
         */
        private String inTime;
        private String outTime;

        public String getRoomNotesId() {
            return roomNotesId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getInTime() {
            return inTime;
        }

        public String getOutTime() {
            return outTime;
        }
    }

    /**
     * One device in the room, with an id, a display name and the numeric status described on its
     * field.
     */
    public static class DeviceListBean {
        private String deviceId;
        private String deviceName;
        private int status;//1 已投放 2 维修中 3 使用中

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public int getStatus() {
            return status;
        }
    }
}
