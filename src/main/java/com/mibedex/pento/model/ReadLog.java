/*
 * Records one read event: the id and type of the item read, the start timestamp, and whether the
 * detail page was entered.
 */
package com.mibedex.pento.model;

public class ReadLog {
    public long id;
    public String type; //"pin"
    public long time; //开始阅读的时间戳
    public boolean click; //是否进入了板的详情页面 　如果是false，那么后台不计入阅读过pin的数目,true进入了

    public ReadLog() {
    }

    public ReadLog(long id, String type, long time, boolean click) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.click = click;
    }

    /**
     * Two logs match when both id and click agree, ignoring type and time; otherwise this falls
     * back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ReadLog) {
            ReadLog readLog = (ReadLog) o;
            if (readLog.id == id && readLog.click == click) {
                return true;
            }
        }
        return super.equals(o);
    }
}
