/*
 * Serves as the account authenticator that the platform account manager calls. Adding, confirming
 * and updating credentials do no work here: each answers with a Bundle holding, under "intent", an
 * Intent for AuthActivity. Each such Intent carries the caller's AccountAuthenticatorResponse so
 * AuthActivity can report the outcome back. Editing properties, fetching tokens and fetching token
 * labels throw UnsupportedOperationException, and feature queries always answer false.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivex.antianxiety.accounts.AuthActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator
{
	/**
	 * Context used only to build the Intents aimed at AuthActivity.
	 */
	private final Context context;
	
	public AccountAuthenticator(Context context)
	{
		super(context);
		
		this.context = context;
	}
	
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
	{
		// Only the token type goes in, under "authTokenLabelKey"; no account name is passed when
		// adding.
		final Intent intent = new Intent(context, AuthActivity.class);
		intent.putExtra("authTokenLabelKey", authTokenType);
		intent.putExtra("accountAuthenticatorResponse", response);
		
		final Bundle result = new Bundle();
		result.putParcelable("intent", intent);
		
		return result;
	}
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
	{
		final Intent intent = new Intent(context, AuthActivity.class);
		// account must not be null, since its name is read directly.
		intent.putExtra("authAccount", account.name);
		intent.putExtra("accountAuthenticatorResponse", response);
		
		final Bundle result = new Bundle();
		result.putParcelable("intent", intent);
		
		return result;
	}
	
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
	{
		// Reports that none of the requested features are present, whatever features holds, even
		// an empty array.
		final Bundle bundle = new Bundle();
		bundle.putBoolean("booleanResult", false);
		return bundle;
	}
	
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		final Intent intent = new Intent(context, AuthActivity.class);
		// Passes the account name, the token type and the response on to AuthActivity.
		intent.putExtra("authAccount", account.name);
		intent.putExtra("authTokenLabelKey", authTokenType);
		intent.putExtra("accountAuthenticatorResponse", response);
		
		final Bundle result = new Bundle();
		result.putParcelable("intent", intent);
		
		return result;
	}
	
}
