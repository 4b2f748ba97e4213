/*
 * Holds the room-status JSON that Gson fills through WbApiModule; field names must match the
 * server's keys, and a missing key leaves its field null or 0. MainActivity reads the washers and
 * dryers from data.
 */
package com.evvolin.kiosoft2.RoomStatus;

import java.util.List;

/** The server's answer for a room: its machines and how many of them are free. */
public class RoomStatesBean {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Both lists hold WasherBean, so washers and dryers share one model.
     */
    public static class Data {
        private int wash_total;
        private int wash_available;
        private int dryer_total;
        private int dryer_available;
        private List<WasherBean> washers;
        private List<WasherBean> dryers;

        public int getWash_total() {
            return wash_total;
        }

        public int getWash_available() {
            return wash_available;
        }

        public int getDryer_total() {
            return dryer_total;
        }

        public int getDryer_available() {
            return dryer_available;
        }

        public List<WasherBean> getWashers() {
            return washers;
        }

        public List<WasherBean> getDryers() {
            return dryers;
        }
    }
}
