// Stand-in for Dropbox's sign-in page (www.dropbox.com/1/connect), a sign-in service that is not
// rebuilt. Given the page's intent, which the Dropbox SDK's AuthActivity starts, it answers as the
// page does once the account's owner has signed in and allowed the app: a redirect to the app's
// "db-<app key>" scheme that carries the state the activity sent and a token that DropboxServer
// issued for the account.
package com.apps.ips.teacheraidepro3.cloud;

import android.content.Intent;
import android.net.Uri;

public final class DropboxSignIn {

    private DropboxSignIn() {
    }

    public static Intent answer(Intent page, String email) {
        Uri asked = page.getData();
        // Any email is signed in and allowed at once, with no password or consent step as on
        // Dropbox's page.
        String token = CloudServers.dropbox.signIn(email);
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("db-" + asked.getQueryParameter("k"))
                .authority("1").path("connect").appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", token)
                .appendQueryParameter("uid", CloudServers.dropbox.accountIds.get(email))
                .appendQueryParameter("state", asked.getQueryParameter("state")).build());
    }
}
