package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' sign-in (a sign-in service is not rebuilt): a com.google
 * account that the device's AccountManager holds gets a token, kept by the AccountManager until
 * it is invalidated; any other name is refused with the platform's account chooser as the way
 * out.
 */
public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getToken(Context context, String accountName, String scope)
			throws UserRecoverableAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = manager.peekAuthToken(account, scope);
				if (token == null) {
					// A random token is made and kept on the device, not fetched from Google's
					// servers as the real call does.
					token = UUID.randomUUID().toString();
					manager.setAuthToken(account, scope, token);
				}
				return token;
			}
		}
		throw new UserRecoverableAuthException("No such account: " + accountName,
				AccountManager.newChooseAccountIntent(null, null,
						new String[] { GOOGLE_ACCOUNT_TYPE }, false, null, null, null, null));
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
