package fm.xiami.oauth;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;

import fm.xiami.util.HttpUtil;
import fm.xiami.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * com.google.api.client.auth.oauth2.TokenRequest的新版本,新增username,password字段的支持
 */
public class PasswordTokenRequest extends GenericData{
    /**
     * Every field marked with Key is sent as a form field of the token request, because
     * executeUnparsed encodes this object itself.
     */
    @Key("username")
    private String username;
    @Key("password")
    private String password;
    @Key("refresh_token")
    private String refreshToken;
    @Key("access_token")
    private String accessToken;
    @Key("grant_type")
    private String grantType = null;
    /** The Token server URL. */
    private GenericUrl tokenServerUrl;
    private String mUserAgent = HttpUtil.USER_AGENT;

    /** HTTP transport. */
    private final HttpTransport transport;

    /** JSON factory. */
    private final JsonFactory jsonFactory;

    /** The request initializer. */
    HttpRequestInitializer requestInitializer;

    /** Add client authentication to the HTTP request. */
    HttpExecuteInterceptor clientAuthentication;

    /** Constructor. */
    public PasswordTokenRequest(HttpTransport transport, JsonFactory jsonFactory,
            GenericUrl tokenServerUrl) {
        // A null transport or JSON factory fails here, at construction, and not later when the
        // request is sent.
        this.transport = Preconditions.checkNotNull(transport);
        this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
        setTokenServerUrl(tokenServerUrl);
        // Password is the default grant. setRefreshToken and setAccessToken overwrite it, and
        // whichever setter runs last decides the grant type.
        setGrantType("password");
    }

	public PasswordTokenRequest setUserAgent(final String ua){
		this.mUserAgent = ua;
		return this;
	}
    public String getUsername() {
        return username;
    }
    /**
     * Sets the username.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * Returns the password.
     */
    public String getPassword() {
        return password;
    }
    /**
     * Sets the password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Returns the HTTP transport. */
    public final HttpTransport getTransport() {
        return transport;
    }

    /** Returns the JSON factory. */
    public final JsonFactory getJsonFactory() {
        return jsonFactory;
    }

    /** Returns the request initializer. */
    public final HttpRequestInitializer getRequestInitializer() {
        return requestInitializer;
    }

    /**
     * Sets the request initializer or {@code null} for none.
     */
    public PasswordTokenRequest setRequestInitializer(HttpRequestInitializer requestInitializer) {
        this.requestInitializer = requestInitializer;
        return this;
    }

    /** Returns the ways to add client authentication to the HTTP request or {@code null} for none. */
    public final HttpExecuteInterceptor getClientAuthentication() {
        return clientAuthentication;
    }
    
    /**
     * Unlike setUsername and setPassword, this chains, so it can be combined with the other fluent
     * setters.
     */
    public PasswordTokenRequest setUsernamePwd(String username, String password){
        this.username = username;
        this.password = password;
        return this;
    }
    
    public PasswordTokenRequest setRefreshToken(String refreshToken){
        this.refreshToken = refreshToken;
        // Any username and password already set stay in the form and are sent with the refresh
        // grant.
        this.grantType = "refresh_token";
        return this;
    }
    public PasswordTokenRequest setAccessToken(String accessToken){
        this.accessToken = accessToken;
        this.grantType = "access_token";
        return this;
    }
    /**
     * Sets the ways to add client authentication to the HTTP request or {@code null} for none.
     */
    public PasswordTokenRequest setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
        return this;
    }

    /** Returns the Token server URL. */
    public final GenericUrl getTokenServerUrl() {
        return tokenServerUrl;
    }

    /**
     * Sets the Token server URL.
     *
     * <p>
     * The fragment component must be unspecified.
     * </p>
     */
    public PasswordTokenRequest setTokenServerUrl(GenericUrl tokenServerUrl) {
        this.tokenServerUrl = tokenServerUrl;
        // The field is assigned before the check, so a rejected URL is still stored when the
        // exception is thrown. A null URL fails here with a NullPointerException.
        Preconditions.checkArgument(tokenServerUrl.getFragment() == null);
        return this;
    }

    /** Returns the grant type. */
    public final String getGrantType() {
        return grantType;
    }

    /**
     * Sets the grant type.
     */
    public PasswordTokenRequest setGrantType(String grantType) {
        this.grantType = Preconditions.checkNotNull(grantType);
        return this;
    }

    /**
     * Executes an HTTP request for an access token and returns an unparsed HTTP response.
     *
     * <p>
     * A socket timeout is retried once; a non-success status code raises a
     * {@link TokenResponseException}.
     * </p>
     */
    public final HttpResponse executeUnparsed() throws IOException, TokenResponseException {
        // The request initializer runs first. Client authentication is chained after any
        // interceptor that initializer installed, so it sees the request as the initializer left
        // it.
        HttpRequestFactory requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {

            public void initialize(HttpRequest request) throws IOException {
                if (requestInitializer != null) {
                    requestInitializer.initialize(request);
                }
                final HttpExecuteInterceptor interceptor = request.getInterceptor();
                request.setInterceptor(new HttpExecuteInterceptor() {

                    public void intercept(HttpRequest request) throws IOException {
                        if (interceptor != null) {
                            interceptor.intercept(request);
                        }
                        if (clientAuthentication != null) {
                            clientAuthentication.intercept(request);
                        }
                    }
                });
            }
        });
        Log.d(tokenServerUrl.build());
        // The form body is built from this object, so extra keys added through the GenericData set
        // methods are posted as well.
        UrlEncodedContent content = new UrlEncodedContent(this);
        HttpRequest request = requestFactory.buildPostRequest(tokenServerUrl, content);
        request.setParser(new JsonObjectParser(jsonFactory));
        // Without this, the library appends its own suffix and the header would not be exactly
        // mUserAgent.
        request.setSuppressUserAgentSuffix(true);
        HttpHeaders headers = request.getHeaders();
        headers.setUserAgent(mUserAgent);
        // Error statuses come back as a response instead of an exception, so the check below can
        // turn the JSON error body into a TokenResponseException.
        request.setThrowExceptionOnExecuteError(false);
        HttpResponse response;
        // Only one timeout is retried. A second timeout, or any other IOException, propagates to
        // the caller.
        try{
        	response = request.execute();
        }catch(SocketTimeoutException e){
        	Log.v(tokenServerUrl.build() + "\nsocket time out,try again");
        	response = request.execute();
        }
        if (!response.isSuccessStatusCode()) {
            throw TokenResponseException.from(jsonFactory, response);
        }
        return response;
    }

    /**
     * Executes an HTTP request for an access token and parses a successful token response.
     *
     * <p>
     * Please use {@link #executeUnparsed()} directly for more advanced cases in which the response
     * is not in standard format.
     * </p>
     */
    public TokenResponse execute() throws IOException, TokenResponseException, IllegalArgumentException, EOFException {
    	// The response is parsed only after executeUnparsed has rejected non-success statuses.
    	return executeUnparsed().parseAs(TokenResponse.class);
    }
}
