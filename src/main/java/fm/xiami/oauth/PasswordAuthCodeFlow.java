/*
 * Adapts the Google OAuth2 AuthorizationCodeFlow to a token endpoint with no browser step. Every
 * request built here is a PasswordTokenRequest posted to the token server URL. Each carries the
 * flow's client authentication and request initializer. Callers pick the grant through one of the
 * three factory methods and execute the returned request. The Builder fills the superclass's
 * required authorization URL with the token URL and returns this subclass from build.
 */
package fm.xiami.oauth;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * The token flow of the API: no authorization page, but password, refresh_token and access_token
 * grants posted to the token URL with the client id (added by the client authentication).
 */
public class PasswordAuthCodeFlow extends AuthorizationCodeFlow {

    protected PasswordAuthCodeFlow(Builder builder) {
        super(builder);
    }

    private PasswordTokenRequest newRequest() {
        // All three grants start from this one base, so the transport, JSON factory, token URL,
        // client authentication and initializer of the flow apply to each of them alike.
        return new PasswordTokenRequest(getTransport(), getJsonFactory(),
                new GenericUrl(getTokenServerEncodedUrl()))
                .setClientAuthentication(getClientAuthentication())
                .setRequestInitializer(getRequestInitializer());
    }

    /**
     * The password grant; md5pwd is the md5 hex of the password.
     */
    public PasswordTokenRequest newTokenRequest(String user, String md5pwd, String userAgent) {
        // Only the password grant sets a User-Agent; the refresh and access token requests go
        // without one here.
        return newRequest().setUsernamePwd(user, md5pwd).setUserAgent(userAgent);
    }

    public PasswordTokenRequest refreshTokenRequest(String refreshToken) {
        return newRequest().setRefreshToken(refreshToken);
    }

    public PasswordTokenRequest accessTokenRequest(String accessToken) {
        return newRequest().setAccessToken(accessToken);
    }

    public static class Builder extends AuthorizationCodeFlow.Builder {

        /**
         * There is no authorization page, so the token URL stands in for its address.
         */
        public Builder(Credential.AccessMethod method, HttpTransport transport,
                JsonFactory jsonFactory, GenericUrl tokenServerUrl,
                HttpExecuteInterceptor clientAuthentication, String clientId) {
            super(method, transport, jsonFactory, tokenServerUrl, clientAuthentication, clientId,
                    tokenServerUrl.build());
        }

        @Override
        public Builder setCredentialStore(CredentialStore credentialStore) {
            // Overridden to narrow the return type to Builder, so a chain that sets the store can
            // still reach this class's build().
            super.setCredentialStore(credentialStore);
            return this;
        }

        @Override
        public PasswordAuthCodeFlow build() {
            return new PasswordAuthCodeFlow(this);
        }
    }
}
