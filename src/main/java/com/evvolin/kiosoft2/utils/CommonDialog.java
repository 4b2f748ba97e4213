package com.evvolin.kiosoft2.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.R;

public class CommonDialog {
  /** A message with an OK button; it can't be cancelled, so it closes only through OK. */
  public static void openSingleDialog(Context context, String title, String msg) {
    new AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.dialog_ok, null)
        .show();
  }
}
