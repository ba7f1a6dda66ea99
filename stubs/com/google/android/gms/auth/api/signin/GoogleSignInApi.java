// Stand-in for Google Play services auth (play-services-auth): GoogleSignInApi, with the
// implementation Auth.GoogleSignInApi hands out. It signs in the device's Google account from
// android.accounts.AccountManager (type "com.google"; a run can add one); with none it fails with
// SIGN_IN_REQUIRED as on a device without an account. Sign-out is remembered in the app's own
// preferences, as Play services remembers it for the app.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);

    /** The stand-in implementation behind Auth.GoogleSignInApi. */
    final class DeviceAccountSignIn implements GoogleSignInApi {
        /** Action of the sign-in Intent; the host answers it with the Intent's own extras. */
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        private static final String PREFS = "com.google.android.gms.signin";
        private static final String KEY_SIGNED_OUT = "signed_out";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private static GoogleSignInResult deviceAccount(Context context) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length == 0) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account on the device"));
            }
            String email = accounts[0].name;
            int at = email.indexOf('@');
            String displayName = at > 0 ? email.substring(0, at) : email;
            String id = Long.toString(email.hashCode() & 0xffffffffL);
            return new GoogleSignInResult(new GoogleSignInAccount(id, email, displayName, null), Status.RESULT_SUCCESS);
        }

        /**
         * The account picker answers at once: the Intent already carries its result (the
         * device account, or the failure) in the extras an onActivityResult reads.
         */
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Context context = client.getContext();
            GoogleSignInResult result = deviceAccount(context);
            Intent intent = new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
            intent.putExtra("googleSignInStatus", result.getStatus());
            if (result.getSignInAccount() != null) {
                intent.putExtra("googleSignInAccount", result.getSignInAccount());
                prefs(context).edit().putBoolean(KEY_SIGNED_OUT, false).apply();
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
            Status status = data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
            if (account == null) {
                return new GoogleSignInResult(null, status != null ? status : Status.RESULT_INTERNAL_ERROR);
            }
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            Context context = client.getContext();
            if (prefs(context).getBoolean(KEY_SIGNED_OUT, false)) {
                return OptionalPendingResult.completed(new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return OptionalPendingResult.completed(deviceAccount(context));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            prefs(client.getContext()).edit().putBoolean(KEY_SIGNED_OUT, true).apply();
            return OptionalPendingResult.completed(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            prefs(client.getContext()).edit().putBoolean(KEY_SIGNED_OUT, true).apply();
            return OptionalPendingResult.completed(Status.RESULT_SUCCESS);
        }
    }
}
