package com.evvolin.kiosoft2.RoomStatus;

import com.evvolin.kiosoft2.MainActivity;

/** The room-status screen, as the drawer, the bottom bar and the campus screens open it. */
public class NewRoomStatusActivity extends MainActivity {
}
