package com.renrivex.antianxiety.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticator;

/**
 * Hands AccountAuthenticator to the system for accounts of type "org.renrivex.android"
 * (declared with res/xml/authenticator).
 */
public class AuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new AccountAuthenticator(this).getIBinder();
	}
}
