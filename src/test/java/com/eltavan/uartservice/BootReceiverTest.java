/*
 * Checks that the boot broadcast alone, sent under Robolectric, leads to UartService being
 * started.
 */
package com.eltavan.uartservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Test
	public void bootCompletedStartsUartServiceThroughTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches its receiver only when the main looper runs, so it is drained
		// before the started services are looked at.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
