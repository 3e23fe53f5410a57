/* Stand-in for App Indexing's AppIndex (play-services-appindexing is not served): API is a real
   GoogleApiClient Api whose client binds to no service and reports itself connected; start and
   end index nothing and return a successful result. */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
            new Api.AbstractClientBuilder<IdleClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IdleClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return new IdleClient(looper, callbacks);
                }
            }, new Api.ClientKey<IdleClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    static final class IdleClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        IdleClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        // GoogleApiClient calls connect and getRemoteService off its looper and takes the
        // answers only on it.
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks report) {
            connected = true;
            handler.post(new Runnable() {
                public void run() {
                    report.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        public void disconnect() {
            connected = false;
        }

        public void disconnect(String reason) {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnecting() {
            return false;
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public String getEndpointPackageName() {
            return "";
        }

        public String getLastDisconnectMessage() {
            return null;
        }

        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        public boolean providesSignIn() {
            return false;
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean requiresSignIn() {
            return false;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
