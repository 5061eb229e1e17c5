/*
 * Shows a splash layout for about three seconds, then opens MainActivity and closes itself unless
 * back was pressed. A background thread sleeps in 100 ms steps, and when the wait ends it reads
 * the flag that onBackPressed sets.
 */
package com.torlavan.budo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

	private static int splashTime = 3000;
	private static boolean isInterrupt = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		isInterrupt = false;

		// Zaman damgası başlat
		Thread splashThread = new Thread() {
			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();

					// With splashTime 3000 this loop makes 30 sleeps of 100 ms.
					while (wait < splashTime) {
						sleep(100);
						wait += 100;
					}

				} catch (Exception e) {
				} finally {
					// Inside finally, so finish is reached even if a sleep throws.
					if (!isInterrupt)
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}
		};
		
		splashThread.start();
	}

	@Override
	public void onBackPressed() {
		isInterrupt = true;
		super.onBackPressed();
	}

}
