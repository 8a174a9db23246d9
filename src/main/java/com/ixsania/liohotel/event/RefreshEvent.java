/*
 * Message that carries one refresh flag, set only through the constructor and never changed.
 */
package com.ixsania.liohotel.event;

public class RefreshEvent {
    private boolean isRefresh;//是否刷新房间列表

    public RefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
