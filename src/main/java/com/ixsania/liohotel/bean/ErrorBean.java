/*
 * Error response whose text sits nested under info; MyStringCallback reads info.message to show
 * it.
 */
package com.ixsania.liohotel.bean;

public class ErrorBean {

    private InfoBean info;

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
