package com.lorvotix.wps;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: starts the next screen with a transition that shows its direction.
 */
public class AnimatedActivity extends AppCompatActivity {

	/**
	 * @param direction 1 going forward, 0 going back to the sign-in screen
	 */
	public void startAnimatedActivity(Intent intent, int direction) {
		startActivity(intent);
		if (direction == 1)
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		else
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
