/*
 * Starts UartService on every broadcast this receiver gets; onReceive logs a boot message but
 * never checks the intent's action.
 */
package com.eltavan.uartservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = "BootReceover";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "BOOT_COMPLETED");
		Intent mIntent = new Intent(context, UartService.class);
		context.startService(mIntent);
	}

}
