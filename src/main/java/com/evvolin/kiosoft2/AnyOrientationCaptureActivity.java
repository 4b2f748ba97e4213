package com.evvolin.kiosoft2;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The QR scanner; the manifest leaves its orientation unlocked. */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
