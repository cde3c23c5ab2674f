/*
 * Account authenticator screen that only shows the auth_error layout when created, and offers no
 * sign-in form or result.
 */
package com.renrivex.antianxiety.accounts;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

import com.renrivex.antianxiety.R;

public class AuthActivity extends AccountAuthenticatorActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_error);
	}
}
