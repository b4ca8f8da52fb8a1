/*
 * Keeps OAuth tokens in an XiamiOAuth.AccessData object under three fixed keys, so every user id
 * reads and writes the same values. load first moves any tokens left in an older per-user
 * SharedPreferences file into AccessData and clears them there, then fills the Credential from
 * AccessData. store and delete write the same three keys, with null and 0 standing for absent
 * values.
 */
package fm.xiami.oauth;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

import java.io.IOException;

public class SharedPreferencesCredentialStore implements CredentialStore {

    public static final String USER_ID_NONE = "NONE";
    
    private Context mContext;
    private XiamiOAuth.AccessData mAccessData;

    /**
     * Construct an instance of this class with a given context and {@link XiamiOAuth.AccessData} object.
     * 
     * @param context The context for this app.
     * @param accessData A {@link XiamiOAuth.AccessData} object used for storing the tokens.
     */
    public SharedPreferencesCredentialStore(Context context, XiamiOAuth.AccessData accessData) {
        mContext = context;
        mAccessData = accessData;
    }
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOEKN = "refresh_token";
    private static final String KEY_EXPIRATION_MILL = "expiration_mill";
    /**
     * Names the older per-user preferences file, for example userId "42" gives
     * "boas:user_auth:42".
     */
    private static String getName(String userId){
    	return "boas:user_auth:" + userId;
    }
    @Override
    public boolean load(String userId, Credential credential) throws IOException {
    	final String name = getName(userId);
        final SharedPreferences sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        String resString;
        //upgrade from old
        resString = sp.getString(KEY_ACCESS_TOKEN, null);
        // Each old value is copied over and then cleared in the old file; without the clearing,
        // every later load would copy the stale value back over whatever store has written since.
        if(resString != null){
            mAccessData.putString((ContextWrapper) mContext, KEY_ACCESS_TOKEN, resString);
            editor.putString(KEY_ACCESS_TOKEN, null);
        }
        resString = sp.getString(KEY_REFRESH_TOEKN, null);
        if(resString != null){
            mAccessData.putString((ContextWrapper) mContext, KEY_REFRESH_TOEKN, resString);
            editor.putString(KEY_REFRESH_TOEKN, null);
        }
        // An expiration of 0 means no value, matching the default used by getLong and the value
        // delete writes.
        long resLong = sp.getLong(KEY_EXPIRATION_MILL, 0);
        if(resLong != 0){
            mAccessData.putLong((ContextWrapper) mContext, KEY_EXPIRATION_MILL, resLong);
            editor.putLong(KEY_EXPIRATION_MILL, 0);
        }
        // Nothing removed from the old file stays removed unless the editor is committed; with no
        // old values the commit writes no changes.
        editor.commit();
        
        credential.setAccessToken(mAccessData.getString((ContextWrapper) mContext, KEY_ACCESS_TOKEN));
        credential.setExpirationTimeMilliseconds(mAccessData.getLong((ContextWrapper) mContext, KEY_EXPIRATION_MILL));
        credential.setRefreshToken(mAccessData.getString((ContextWrapper) mContext, KEY_REFRESH_TOEKN));
        // Reports a usable credential only when all three parts are present; a missing token or a
        // zero expiration gives false.
        return credential.getAccessToken() != null && credential.getRefreshToken() != null
                && credential.getExpirationTimeMilliseconds() != 0;
    }

    @Override
    public void store(String userId, Credential credential) throws IOException {

        mAccessData.putString((ContextWrapper) mContext, KEY_ACCESS_TOKEN, credential.getAccessToken());
        mAccessData.putString((ContextWrapper) mContext, KEY_REFRESH_TOEKN, credential.getRefreshToken());
        mAccessData.putLong((ContextWrapper) mContext, KEY_EXPIRATION_MILL, credential.getExpirationTimeMilliseconds());
    }
    public void store(String userId, String accessToken, String refreshToken, long expiresIn){
        mAccessData.putString((ContextWrapper) mContext, KEY_ACCESS_TOKEN, accessToken);
        mAccessData.putString((ContextWrapper) mContext, KEY_REFRESH_TOEKN, refreshToken);
        // expiresIn is in seconds and becomes an absolute time in milliseconds, for example 3600
        // gives the current time plus 3,600,000.
        mAccessData.putLong((ContextWrapper) mContext, KEY_EXPIRATION_MILL, System.currentTimeMillis() + 1000 * expiresIn);
    }
    @Override
    public void delete(String userId, Credential credential) throws IOException {
        // Writes the same null and 0 markers that load treats as missing.
        mAccessData.putString((ContextWrapper) mContext, KEY_ACCESS_TOKEN, null);
        mAccessData.putString((ContextWrapper) mContext, KEY_REFRESH_TOEKN, null);
        mAccessData.putLong((ContextWrapper) mContext, KEY_EXPIRATION_MILL, 0);
    }

}
