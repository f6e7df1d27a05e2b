/*
 * Holds the load text, empty text, icon resource and visibility flag for an empty or loading
 * state, with no way to change them after construction. The constructor is package-private, so
 * code outside this package builds instances through custom(), chained Builder setters and
 * build().
 */
package com.mibedex.pento.model;

public class EmptyHint {
    private String loadInfo;
    private String emptyInfo;

    private int emptyIconRes;

    private boolean display;

    EmptyHint(String loadInfo, String emptyInfo, int emptyIconRes, boolean display) {
        this.loadInfo = loadInfo;
        this.emptyInfo = emptyInfo;
        this.emptyIconRes = emptyIconRes;
        this.display = display;
    }

    public String getLoadInfo() {
        return loadInfo;
    }

    public String getEmptyInfo() {
        return emptyInfo;
    }

    public int getEmptyIconRes() {
        return emptyIconRes;
    }

    public boolean isDisplay() {
        return display;
    }

    @Override
    public String toString() {
        return "EmptyHint{" +
                "loadInfo='" + loadInfo + '\'' +
                ", emptyInfo='" + emptyInfo + '\'' +
                ", emptyIconRes=" + emptyIconRes +
                ", display=" + display +
                '}';
    }

    public static Builder custom() {
        return new Builder();
    }

    public static class Builder {
        private String loadInfo;
        private String emptyInfo;
        /**
         * -1 marks that no icon was set. The strings stay null and display stays false unless
         * their setters are called.
         */
        private int emptyIconRes = -1;
        private boolean display;

        public Builder setLoadInfo(String loadInfo) {
            this.loadInfo = loadInfo;
            return this;
        }

        public Builder setEmptyInfo(String emptyInfo) {
            this.emptyInfo = emptyInfo;
            return this;
        }

        public Builder setEmptyIconRes(int emptyIconRes) {
            this.emptyIconRes = emptyIconRes;
            return this;
        }

        public Builder setDisplay(boolean display) {
            this.display = display;
            return this;
        }

        /**
         * Each call makes a new EmptyHint from the builder's current values, so one builder can
         * produce several hints.
         */
        public EmptyHint build() {
            return new EmptyHint(loadInfo, emptyInfo, emptyIconRes, display);
        }
    }

}
