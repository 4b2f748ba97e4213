package com.evvolin.kiosoft2.RoomStatus;

/** One washer or dryer of the room, as the server lists it. */
public class WasherBean {
    private String washerName;
    private String lableid;
    /** "1" in use, "4" in use too, "0" available, "5" out of order. */
    private String washerStatus;
    private String statusText;
    /** Seconds left, counted from responseTime. */
    private String leftTime;
    /** Epoch ms at which leftTime was measured. */
    private transient long responseTime;
    /** The resident asked to be notified when this machine finishes. */
    public transient boolean isSub;

    public String getWasherName() {
        return washerName;
    }

    public String getLableid() {
        return lableid;
    }

    public String getWasherStatus() {
        return washerStatus;
    }

    public void setWasherStatus(String washerStatus) {
        this.washerStatus = washerStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getLeftTime() {
        return leftTime;
    }

    /** The time left as of now, so the end stays at responseTime + leftTime. */
    public void setLefttime(String leftTime) {
        this.leftTime = leftTime;
        this.responseTime = System.currentTimeMillis();
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public boolean getSub() {
        return isSub;
    }

    public void setSub(boolean isSub) {
        this.isSub = isSub;
    }
}
