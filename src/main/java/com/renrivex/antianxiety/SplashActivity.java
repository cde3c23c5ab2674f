/*
 * Shows the splash layout for one second, then opens the entry screen and finishes; the back key
 * skips the wait. onCreate also obtains the database instance with the application context.
 */
package com.renrivex.antianxiety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Timer;

import unnamed.Database;
import unnamed.SplashTimerTask;

public class SplashActivity extends FragmentActivity {

    private final Timer timer = new Timer();

    private void goToEnterActivity() {
	    Intent i = new Intent(this, EnterActivity.class);
	    startActivity(i);
    	finish();		
    }
    
	public static void launchEnterActivity(SplashActivity activity) {
		activity.goToEnterActivity();
	}
    
	@Override
	public void onBackPressed() {
	    // Cancelling first stops the timer task from opening the entry screen a second time.
	    timer.cancel();
	    goToEnterActivity();
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shplash_screen);
    	
    	timer.schedule(new SplashTimerTask(this), 1000);
    	
        Database.getInstance(getApplicationContext());
    }
}
