package com.eltavan.uartservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Android system's part. Boots, lets the manifest's BootReceiver ask for
 * UartService, creates and binds it, and lets it serve the line for -Dseconds (60 if unset).
 * Run by mvn -q test -Dtest=BootRun; the plain test command does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class BootRun {
	@Test
	public void serve() throws Exception {
		ShadowLog.stream = System.out;
		try (TvLine tv = new TvLine()) {
			System.out.println("The TV's end of the line: " + tv.tvEnd);
			Application app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
			service.get().onBind(new Intent("com.eltavan.uartservice.MyUartService"));
			Thread.sleep(Long.getLong("seconds", 60) * 1000);
			service.destroy();
		}
	}
}
