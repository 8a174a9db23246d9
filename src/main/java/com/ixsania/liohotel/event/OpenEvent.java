/*
 * Holds a room name and a flag marking that room as open or highlighted; a plain mutable value
 * object with a getter and setter for each field.
 */
package com.ixsania.liohotel.event;

public class OpenEvent {
    private boolean isOpen;//是否打开，高亮
    private String roomName;//房间名

    public OpenEvent(boolean isOpen, String roomName) {
        this.isOpen = isOpen;
        this.roomName = roomName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
