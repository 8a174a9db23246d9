package com.ixsania.liohotel.bean;

public class ErrorBean {

    private int status;
    private InfoBean info;

    public int getStatus() {
        return status;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
