package cyrivan.itdivision.binusmobile.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator for the calendar account type. The app adds its account itself and keeps no
 * credentials, so every request answers nothing.
 */
public class AuthenticatorService extends Service {

	private AbstractAccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		// Created once per service, so every bind gets the same binder.
		authenticator = new AbstractAccountAuthenticator(this) {
			@Override
			public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
				// Each method returns null: no account properties, no account creation, no
				// credential check and no token.
				return null;
			}

			@Override
			public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
					String[] requiredFeatures, Bundle options) {
				return null;
			}

			@Override
			public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
				return null;
			}

			@Override
			public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
					Bundle options) {
				return null;
			}

			@Override
			public String getAuthTokenLabel(String authTokenType) {
				// No token types exist, so there is no label.
				return null;
			}

			@Override
			public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
					Bundle options) {
				return null;
			}

			@Override
			public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
				// Feature queries get no answer either.
				return null;
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		// onCreate has always run before the system binds.
		return authenticator.getIBinder();
	}
}
