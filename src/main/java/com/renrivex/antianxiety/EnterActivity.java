/*
 * Runs the entry screen. A welcome, an about and an intro fragment take turns in one content area,
 * and the header bar is rebuilt for each screen. Items are either bought through an in-app billing
 * helper or handed to the updater service as free downloads. Each show method creates its fragment
 * once and reuses it, and showFragment records the current one so the back key can return to the
 * welcome screen. The billing helper is built in onCreate, gets activity results first and is
 * disposed in onDestroy.
 */
package com.renrivex.antianxiety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renrivex.antianxiety.api.UpdaterService;

import unnamed.AboutUsFragment;
import unnamed.DetailsCallback;
import unnamed.EnterDetailsCallback;
import unnamed.EnterHeaderBackListener;
import unnamed.EnterInventoryCallback;
import unnamed.EnterSetupListener;
import unnamed.EnteringScreenFragment;
import unnamed.InstructionsFragment;
import unnamed.InventoryCallback;
import unnamed.InventoryLoader;
import unnamed.Inventory;
import unnamed.LogEntry;
import unnamed.UiHelper;

/**
 * Entry screen that shows the welcome, about and intro fragments in one content area, swaps the
 * header bar per screen and holds a billing helper for purchases.
 */
public class EnterActivity extends FragmentActivity {

    private EnteringScreenFragment welcomeFragment;
    private AboutUsFragment aboutUsFragment;
	private InstructionsFragment introFragment;

    /**
     * Purchase-finished callback built around this activity and passed to launchPurchaseFlow with
     * each paid purchase.
     */
    DetailsCallback activityResultCallback = new EnterDetailsCallback(this);
    private FrameLayout headerContainer;
    private InventoryLoader billingHelper;
    private Inventory purchaseListener;
    public InventoryCallback billingStateListener = new EnterInventoryCallback(this);

    /**
     * Static accessor so classes that hold this activity can reach the private billing helper; it
     * is null before onCreate and after onDestroy.
     */
    public static InventoryLoader getBillingHelper(EnterActivity activity) {
        return activity.billingHelper;
    }

    /**
     * Stores the listener given as the last argument to launchPurchaseFlow; until it is set,
     * purchases start with null in that place.
     */
    public static void setPurchaseListener(EnterActivity activity,
			Inventory purchaseListener) {
		activity.purchaseListener = purchaseListener;
	}

	/**
	 * Last fragment passed to showFragment; onBackPressed checks it to choose between leaving and
	 * returning to the welcome screen.
	 */
	private Fragment currentFragment;

    // puts the fragment into the content area
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_content, fragment);
        // Recorded before commit, which applies the replace later, so currentFragment already
        // names the requested screen before it appears.
        currentFragment = fragment;
        transaction.commit();
    }

    public void startPurchaseFlow(LogEntry item) {
    	// Kind 1 goes to the billing flow with request code 1001, which comes back through
    	// onActivityResult. Any other kind, for example 0, starts UpdaterService with the
    	// free-download action and the title as the SKU extra.
    	if (item.getKind() == 1) {
    		try {
    			billingHelper.launchPurchaseFlow(this, item.getTitle(), 1001, activityResultCallback, purchaseListener);
    		} catch (IllegalStateException ex) {
    			ex.printStackTrace();
    		}
    	} else {
    		Toast.makeText(this, "Start loading", Toast.LENGTH_LONG).show();
    		Intent intent = new Intent(this, UpdaterService.class);
    		intent.setAction("com.renrivex.antianxiety.download_free");
    		intent.putExtra("com.renrivex.antianxiety.download_sku", item.getTitle());
    		startService(intent);
    	}
	}

	public void showTitledHeader(String title) {
		// Cleared first so the container holds exactly one header after each switch.
		headerContainer.removeAllViews();
		View header = getLayoutInflater().inflate(R.layout.header, null);
		headerContainer.addView(header);
		// Sets the title and attaches a back listener built around this activity.
		UiHelper.setupHeader(this, header, title, new EnterHeaderBackListener(this), null, false, null, "", -1);
	}

    public void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing removes the entry screen, so back from MainActivity does not return here.
        finish();
    }

    public void showWelcomeFragment() {
        // Created on first use and kept, so each return to the welcome screen reuses the same
        // instance.
        if (welcomeFragment == null) {
            this.welcomeFragment = new EnteringScreenFragment();
        }
        showFragment(welcomeFragment);
    }

    public void showAboutUsFragment() {
        if (aboutUsFragment == null) {
            this.aboutUsFragment = new AboutUsFragment();
        }
        showFragment(aboutUsFragment);
    }
	
    public void showIntroFragment() {
        if (introFragment == null) {
			this.introFragment = new InstructionsFragment();
        }
        showFragment(introFragment);
    }

	public void showEnterHeader() {
    	// Unlike showTitledHeader, the entry header gets no title or listener here.
    	headerContainer.removeAllViews();
    	View header = getLayoutInflater().inflate(R.layout.header_enter, null);
    	headerContainer.addView(header);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } 
	}
	
    @Override
    public void onBackPressed() {
        // On the welcome screen back behaves normally and leaves; on the about or intro screen it
        // goes to the welcome screen instead.
        if (currentFragment instanceof EnteringScreenFragment) {
        	super.onBackPressed();
        } else {
        	showWelcomeFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be set before any header method runs, since each of them clears this container
        // first.
        headerContainer = (FrameLayout) findViewById(R.id.header_container);

        // On a fresh start the welcome screen is shown; after recreation the fragment manager
        // restores the content area itself.
        if (savedInstanceState == null) {
            showWelcomeFragment();
        }
        
        // Starts the updater service, with no action, on each creation.
        startService(new Intent(this, UpdaterService.class));
        
		// Built with the app's public key from resources; auto refresh is turned off and setup is
		// reported to EnterSetupListener.
		billingHelper = new InventoryLoader(this, getString(R.string.public_key));
        billingHelper.setAutoRefresh(false);
        billingHelper.setStartupListener(new EnterSetupListener(this));
    }
    
	@Override
	protected void onDestroy() {
        if (billingHelper != null) {
            // Nulled after disposal so a late onActivityResult skips the helper.
            billingHelper.dispose();
            billingHelper = null;
        }		
		super.onDestroy();
	}
}
