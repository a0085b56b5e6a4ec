/*
 * Exposes an account authenticator to the system account manager through a bound service. onBind
 * hands out the binder of one authenticator kept in a static field, which is created on first use
 * and shared by later service instances. Of the authenticator's operations, only addAccount does
 * work: it replies with an intent for RootActivity that carries the action "LOGIN" and the
 * caller's response object. Every other operation returns null.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

public class AccountAuthenticatorService extends Service {

	/**
	 * Set lazily by getAuthenticator and kept for the rest of the process, so it holds the context
	 * of the service instance that created it.
	 */
	private static AccountAuthenticator authenticator;

	@Override
	public IBinder onBind(final Intent intent) {
		IBinder ret = null;
		// A bind with any other action gets a null binder.
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
			ret = getAuthenticator().getIBinder();
		}
		return ret;
	}

	private AccountAuthenticator getAuthenticator() {
		if (authenticator == null)
			authenticator = new AccountAuthenticator(this);
		return authenticator;
	}

	private static final class AccountAuthenticator extends AbstractAccountAuthenticator {
		private Context context;

		public AccountAuthenticator(final Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public final Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType,
		                               final String[] requiredFeatures, final Bundle options) throws NetworkErrorException {
			final Bundle reply = new Bundle();

			// Returning KEY_INTENT instead of an account makes the account manager start this
			// activity. The response extra lets that activity answer the account manager through
			// it.
			final Intent i = new Intent(context, RootActivity.class);
			i.setAction("LOGIN");
			i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, i);

			return reply;
		}

		@Override
		public final Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
			return null;
		}

		@Override
		public final Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
			return null;
		}

		@Override
		public final Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
		                                 final Bundle options) throws NetworkErrorException {
			return null;
		}

		@Override
		public final String getAuthTokenLabel(final String authTokenType) {
			return null;
		}

		@Override
		public final Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) throws NetworkErrorException {
			return null;
		}

		@Override
		public final Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
		                                      final Bundle options) {
			return null;
		}

	}
}
