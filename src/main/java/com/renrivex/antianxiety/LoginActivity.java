/*
 * Runs the login screen. A login, an instructions and a password fragment share one content area,
 * and the header is rebuilt for each screen. A license checker is set up in onCreate, and its
 * results arrive through the LicenseCallback methods. showFragment records the current fragment,
 * so the back key returns to the login screen from either of the other two. License errors close
 * the progress dialog and open alert dialogs whose cancel, OK and dismiss listeners are built
 * around this activity.
 */
package com.renrivex.antianxiety;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ForgotPasswordFragment;
import unnamed.InstructionsFragment;
import unnamed.LicenseApplicationCancelListener;
import unnamed.LicenseApplicationDismissListener;
import unnamed.LicenseApplicationOkListener;
import unnamed.LicenseCallback;
import unnamed.LicenseChecker;
import unnamed.LicenseInvalidCancelListener;
import unnamed.LicenseInvalidDismissListener;
import unnamed.LicenseInvalidOkListener;
import unnamed.LicenseObfuscator;
import unnamed.LicensePolicy;
import unnamed.LicenseRetryCancelListener;
import unnamed.LicenseRetryDismissListener;
import unnamed.LicenseRetryOkListener;
import unnamed.LoginFragment;
import unnamed.LoginHeaderBackListener;
import unnamed.LoginLeftButtonListener;
import unnamed.UiHelper;

public class LoginActivity extends FragmentActivity implements LicenseCallback {

    private FrameLayout headerContainer;
    private LicenseChecker licenseChecker;
    private Fragment currentFragment;
    private Fragment loginFragment;
    private Fragment instructionsFragment;
    private Fragment passwordFragment;

    // Salt for the license obfuscator; replace with the app's own 20 random bytes
    private static final byte[] licenseKeyBytes = new byte[20];
	/**
	 * Closed by the license callbacks; each dismiss is wrapped, so any exception, including one
	 * from a null dialog, is printed rather than thrown.
	 */
	ProgressDialog progressDialog;
	
    // puts the fragment into the content area
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_content, fragment);
        // Set before the asynchronous commit so onBackPressed sees the requested screen.
        currentFragment = fragment;
        transaction.commit();
    }

	@Override
	public void onLicenseResponse(int resp) {
		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onLicenseError(int error) {
		// Only the two codes below open a dialog; any other error code is ignored.
		switch (error) {
		// license not valid
		case 561:
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.license_not_valid_error))
					.setOnCancelListener(new LicenseInvalidCancelListener(this))
					.setPositiveButton("Okay", new LicenseInvalidOkListener(this))
					.create();
    	
			// Cancel, OK and dismiss each get their own listener, so every way of closing the
			// dialog reaches this activity.
			alertDialog.setOnDismissListener(new LicenseInvalidDismissListener(this));
			alertDialog.show();
			break;
		// license check has to be retried
		case 291:
			AlertDialog retryDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.license_retry))
				.setOnCancelListener(new LicenseRetryCancelListener(this))
				.setPositiveButton("Okay", new LicenseRetryOkListener(this))
				.create();
			retryDialog.setOnDismissListener(new LicenseRetryDismissListener(this));
			retryDialog.show();
			break;
		}
	}

	public void showLoginHeader(String title) {
		headerContainer.removeAllViews();
    	View header = getLayoutInflater().inflate(R.layout.header_login, null);
    	headerContainer.addView(header);
    	// Only the left button of this header gets a listener.
    	View leftButton = header.findViewById(R.id.header_button_left);
    	leftButton.setOnClickListener(new LoginLeftButtonListener(this));
	}

	/**
	 * The fragment is created once; the restorePassword argument is set again on every call, so
	 * the reused fragment opens in the mode of the link tapped.
	 */
	public void showRestorePassword(boolean restorePassword) {
		if (passwordFragment == null) {
			this.passwordFragment = new ForgotPasswordFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("restorePassword", restorePassword);
			passwordFragment.setArguments(bundle);
		}
		passwordFragment.getArguments().putBoolean("restorePassword", restorePassword);
		showFragment(passwordFragment);
	}

	@Override
	public void onLicenseApplicationError(int errorCode) {
		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The code is put into the resource text by String.format; for example, code 3 fills the
		// format specifier with 3.
		String errorText = String.format(getString(R.string.license_application_error), errorCode);
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(errorText)
				.setOnCancelListener(new LicenseApplicationCancelListener(this))
				.setPositiveButton("Okay", new LicenseApplicationOkListener(this)).create();
    	
		alertDialog.setOnDismissListener(new LicenseApplicationDismissListener(this));
		alertDialog.show();
	}

	public void showTitledHeader(String title) {
		headerContainer.removeAllViews();
		View header = getLayoutInflater().inflate(R.layout.header, null);
		headerContainer.addView(header);
		UiHelper.setupHeader(this, header, title, new LoginHeaderBackListener(this), null, false, null, "", -1);
	}
	
    public void showLoginFragment() {
        // Created once and reused each time the screen returns to login.
        if (loginFragment == null) {
            this.loginFragment = new LoginFragment();
        }
        showFragment(loginFragment);
    }

	/**
	 * This shows an InstructionsFragment, kept in instructionsFragment and created once.
	 */
	public void showInstructionsFragment() {
		if (instructionsFragment == null) {
			this.instructionsFragment = new InstructionsFragment();
		}
		showFragment(instructionsFragment);
	}
	
	@Override
	public void onBackPressed() {
		// On the login screen back leaves as usual; from instructions or the password screen it
		// returns to login.
		if (currentFragment instanceof LoginFragment) {
			super.onBackPressed();
		} else
			showLoginFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// On a fresh start the login screen is shown; after recreation the fragment manager
		// restores the content area.
		if (savedInstanceState == null) {
			showLoginFragment();
		}
	
		// Must be set before showLoginHeader or showTitledHeader runs, since both clear it first.
		headerContainer = (FrameLayout) findViewById(R.id.header_container);
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		// A failure to build the checker is only printed, which leaves licenseChecker null and the
		// screen usable.
		try {
			licenseChecker = new LicenseChecker(this, 
				new LicensePolicy(this, new LicenseObfuscator(licenseKeyBytes, getPackageName(), androidId)),
				getString(R.string.public_key));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
