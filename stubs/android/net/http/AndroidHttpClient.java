// Stand-in for android.net.http.AndroidHttpClient, which android-all 15 no longer holds (it lives
// in the platform's org.apache.http.legacy library): an HttpClient over the served Apache
// HttpClient that sends the given User-Agent.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(HttpParams params) {
        super(params);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        // Sets only the User-Agent; the platform's newInstance also sets timeouts and disables
        // redirects.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new AndroidHttpClient(params);
    }
}
