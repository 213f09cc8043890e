/*
 * Obtains OAuth access tokens from the login endpoint with either a password grant or a
 * refresh-token grant. Each grant first builds an OAuthClientRequest carrying the client id and
 * the secret from assemble, and getOAuthResponse then posts it as a form-encoded body through a
 * shared URLConnectionClient. The Observable variants chain those two steps with flatMap, run them
 * on a background scheduler and deliver results on the Android main thread.
 * synchronousRefreshRequest makes the same refresh call inline and throws on failure.
 */
package com.brameno.android.api.auth;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.oltu.oauth2.client.HttpClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;

import com.brameno.android.BuildConfig;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginClient {
    private static final String TAG = "LoginClient";
    /**
     * These static byte, string and int pieces are read by assemble only for build types other
     * than debug and debugStaging.
     */
    private static byte[] secretKeyBytes = {};
    private static byte[] part1Bytes = {};
    private static byte[] part2Bytes = {};
    private static byte[] part3Bytes = {};
    private static byte[] part4Bytes = {};
    private static String[] stringParts = {"", "", "", ""};
    private static int[] integerParts = {};
    /**
     * One HTTP client instance serves every request this object makes.
     */
    private final HttpClient httpClient = new URLConnectionClient();

    // client secret: the build-type specific value if there is one, otherwise assembled from the parts
    private String assemble(byte[] sBytes) {
        final byte[] key = secretKeyBytes;
        final String secretKey = new String(key);
        // In debug and debugStaging builds the value from BuildConfig is returned directly, and
        // the parts below are never read.
        String stringParts = getStringSpecific();
        if (stringParts != null) {
            return stringParts;
        }
        // For other build types the secret is the concatenation, in this fixed order, of eight
        // pieces drawn from the static arrays; part7 is an int appended by string conversion.
        String part1 = new String(part1Bytes);
        String part2 = "0";
        String part3 = new String(Arrays.copyOfRange(part2Bytes, 4, 10));
        String part4 = LoginClient.stringParts[1];
        String part5 = "";
        String part6 = LoginClient.stringParts[3];
        int part7 = LoginClient.integerParts[3];
        String part8 = new String(part4Bytes);
        return part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8;
    }

    /**
     * Returns null for any other build type, which tells assemble to build the secret from its
     * parts.
     */
    private String getStringSpecific() {
        if (BuildConfig.BUILD_TYPE.equals("debug") ||
                BuildConfig.BUILD_TYPE.equals("debugStaging")) {
            return BuildConfig.OAUTH_CLIENT_SECRET;
        } else {
            return null;
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<String, String>();
        // The token endpoint receives the grant as a form-encoded body, matching buildBodyMessage
        // in the request builders.
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        return headerMap;
    }

    public Observable<OAuthJSONAccessTokenResponse> getOAuthResponse(final OAuthClientRequest request) {
        return Observable.create(new Observable.OnSubscribe<OAuthJSONAccessTokenResponse>() {
            @Override
            public void call(Subscriber<? super OAuthJSONAccessTokenResponse> subscriber) {
                try {
                    // This is a blocking HTTP POST whose JSON reply is parsed into the access
                    // token response; any OAuth system or problem exception is routed to onError.
                    subscriber.onNext(
                            httpClient.execute(
                                request,
                                getHeaders(),
                                "POST",
                                OAuthJSONAccessTokenResponse.class
                            )
                    );
                } catch (OAuthSystemException|OAuthProblemException exception) {
                    subscriber.onError(exception);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<OAuthClientRequest> buildPasswordOAuthClientRequest(final String username,
                                                                           final String password) {
        return Observable.create(subscriber -> {
            try {
                // For the password grant, the username and password travel in the body alongside
                // the client id and secret, and a failure to build the request is emitted through
                // onError.
                OAuthClientRequest request = OAuthClientRequest
                        .tokenLocation(BuildConfig.LOGIN_ENDPOINT)
                        .setGrantType(GrantType.PASSWORD)
                        .setClientId(BuildConfig.OAUTH_CLIENT_ID)
                        .setClientSecret(assemble(new byte[]{}))
                        .setUsername(username)
                        .setPassword(password)
                        .buildBodyMessage();
                subscriber.onNext(request);
            } catch (OAuthSystemException exception) {
                subscriber.onError(exception);
            } finally {
                subscriber.onCompleted();
            }
        });
    }

    private Observable<OAuthClientRequest> buildRefreshOAuthClientRequest(final String refreshToken) {
        return Observable.create(subscriber -> {
            try {
                // The refresh grant carries only the refresh token plus the client credentials.
                OAuthClientRequest request =
                        OAuthClientRequest
                                .tokenLocation(BuildConfig.LOGIN_ENDPOINT)
                                .setGrantType(GrantType.REFRESH_TOKEN)
                                .setClientId(BuildConfig.OAUTH_CLIENT_ID)
                                .setClientSecret(assemble(new byte[]{}))
                                .setRefreshToken(refreshToken)
                                .buildBodyMessage();
                subscriber.onNext(request);
            } catch (OAuthSystemException exception) {
                subscriber.onError(exception);
            } finally {
                subscriber.onCompleted();
            }
        });
    }

    /**
     * This builds the same refresh request and blocks on the network call, so it cannot run on the
     * Android main thread.
     */
    public OAuthJSONAccessTokenResponse synchronousRefreshRequest(String refreshToken)
            throws OAuthSystemException, OAuthProblemException {
        OAuthClientRequest request =
                OAuthClientRequest
                        .tokenLocation(BuildConfig.LOGIN_ENDPOINT)
                        .setGrantType(GrantType.REFRESH_TOKEN)
                        .setClientId(BuildConfig.OAUTH_CLIENT_ID)
                        .setClientSecret(assemble(new byte[]{}))
                        .setRefreshToken(refreshToken)
                        .buildBodyMessage();
        OAuthJSONAccessTokenResponse response = httpClient.execute(
            request, getHeaders(), "POST", OAuthJSONAccessTokenResponse.class
        );
        return response;
    }

    public Observable<OAuthJSONAccessTokenResponse> getLoginWithPassword(String username, String password) {
        // subscribeOn moves request building and the POST onto the io scheduler, and observeOn
        // returns emissions to the main thread.
        return buildPasswordOAuthClientRequest(username, password)
                .flatMap(request -> getOAuthResponse(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OAuthJSONAccessTokenResponse> getLoginWithRefresh(String refreshToken) {
        // This is the same chain as the password login, but each subscription runs on a fresh
        // thread from Schedulers.newThread.
        return buildRefreshOAuthClientRequest(refreshToken)
                .flatMap(request -> getOAuthResponse(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
