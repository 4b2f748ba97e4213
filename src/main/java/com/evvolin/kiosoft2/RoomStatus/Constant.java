package com.evvolin.kiosoft2.RoomStatus;

public class Constant {
    /** How long before a machine finishes its subscriber is notified, in ms. */
    public static final long NotifyTime = 5 * 60 * 1000L;
}
