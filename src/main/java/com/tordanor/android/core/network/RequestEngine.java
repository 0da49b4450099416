/*
 * Holds the one OkHttp client and Retrofit Api that all server calls go through, and wraps each
 * Api call in a method that passes the reply to a RetrofitMigrationCallback. getInstance builds it
 * once, from the first AppTordanor given. The constructor sets up the cookie jar, the request-URL
 * header and TLS trust, and then returnBaseUrl builds the Api on that client. returnBaseUrl can be
 * run again later while the client, and so the session cookies, stay the same. Asynchronous
 * replies are posted to the main looper, syncRequest blocks the calling thread instead, and the
 * Announcement header is reported before success or failure.
 */
package com.tordanor.android.core.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one way to the middleware server. It builds the Api on the application's server URL, trusts
 * the application's certificate beside the system's, keeps the session cookie of the login, and
 * hands every reply to the caller on the main thread.
 */
public class RequestEngine {
    public static final String NETWORK_TAG = "Network";
    /**
     * Added to every reply: the URL that was asked for, so a caller can tell which request an
     * empty reply answers.
     */
    static final String HEADER_REQUEST_URL = "RequestUrl";
    /**
     * Sent by the server when announcements wait for the device.
     */
    static final String HEADER_ANNOUNCEMENT = "Announcement";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static RequestEngine instance;

    private final OkHttpClient client;
    /**
     * The server URL the Api was last built on; getWorkingUrl reads it back.
     */
    private String workingUrl;
    /**
     * Each returnBaseUrl replaces it, and the wrapper methods read it at every call, so they
     * always use the latest build.
     */
    Api api;

    /**
     * The lock keeps two first callers from building two engines; any app passed after the first
     * call is not used.
     */
    public static synchronized RequestEngine getInstance(AppTordanor app) {
        if (instance == null) {
            instance = new RequestEngine(app);
        }
        return instance;
    }

    private RequestEngine(AppTordanor app) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new SessionCookieJar())
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request).newBuilder()
                            .header(HEADER_REQUEST_URL, request.url().toString())
                            .build();
                });
        // If the certificate cannot be loaded or trusted, the error is only logged and the client
        // keeps OkHttp's default system trust, so startup goes on.
        try {
            X509TrustManager trustManager = createTrustManager(app);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let the installed providers choose their
            // defaults.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(NETWORK_TAG, "The application certificate is not trusted: " + e);
        }
        // The client is built only here; returnBaseUrl reuses it rather than making another.
        client = builder.build();
        // Needs client to be set first, because the Api is built on it.
        returnBaseUrl(app);
    }

    /**
     * Trusts what the system trusts and, besides, the certificate the application ships.
     */
    private static X509TrustManager createTrustManager(AppTordanor app) throws GeneralSecurityException, IOException {
        // load(null, null) gives an empty store, which then holds only the shipped certificate,
        // under the alias app.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        // try-with-resources closes the stream even when parsing fails. Data that is not X.509
        // throws CertificateException, which the constructor catches.
        try (InputStream certificate = app.getCertificate()) {
            keyStore.setCertificateEntry("app", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
        }
        // A null store makes the factory use the platform's default trust store.
        final X509TrustManager system = trustManagerOf(null);
        final X509TrustManager own = trustManagerOf(keyStore);
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Client certificates are checked against the system store only.
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The shipped certificate is tried only after the system rejects the chain. If it
                // rejects the chain too, its CertificateException goes to the caller and the
                // handshake fails.
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    own.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] systemIssuers = system.getAcceptedIssuers();
                X509Certificate[] ownIssuers = own.getAcceptedIssuers();
                // Joins both lists, system issuers first; for example, 140 system issuers and 1
                // own issuer give 141.
                X509Certificate[] all = new X509Certificate[systemIssuers.length + ownIssuers.length];
                System.arraycopy(systemIssuers, 0, all, 0, systemIssuers.length);
                System.arraycopy(ownIssuers, 0, all, systemIssuers.length, ownIssuers.length);
                return all;
            }
        };
    }

    private static X509TrustManager trustManagerOf(@Nullable KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Takes the first X509TrustManager the factory returns; if there is none, trust setup
        // fails with GeneralSecurityException.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager");
    }

    /**
     * Builds the Api on the application's server URL again, e.g. after a guest screen.
     */
    public void returnBaseUrl(AppTordanor app) {
        // The URL is read again on each call, so a changed server URL takes effect here.
        workingUrl = app.getServerUrl();
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        // Retrofit runs callbacks through this executor, so every asynchronous success and failure
        // arrives on the main thread and may update views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL whose path does not end in a slash, so getServerUrl must
        // supply one.
        api = new Retrofit.Builder()
                .baseUrl(workingUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .build()
                .create(Api.class);
    }

    public URL getWorkingUrl() {
        try {
            // A malformed stored URL becomes an unchecked IllegalStateException, so callers need
            // no try block.
            return new URL(workingUrl);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getWorkingHost() {
        return getWorkingUrl().getHost();
    }

    static void notifyAnnouncement(@Nullable OnResponseListener listener, Response<?> response) {
        // Only the header's presence counts; its value is never read. A null listener skips the
        // check.
        if (listener != null && response.headers().get(HEADER_ANNOUNCEMENT) != null) {
            listener.onAnnouncement();
        }
    }

    public static <T> void asyncRequest(Call<T> call, RetrofitMigrationCallback<T> callback) {
        // Returns at once; the reply reaches the callback on the main thread through the Api's
        // executor.
        call.enqueue(callback);
    }

    /**
     * Runs the call on the calling thread and returns the body of a 2xx reply.
     */
    public static <T> T syncRequest(Call<T> call, @Nullable OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        // execute blocks, so this must run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        Response<T> response = call.execute();
        // Announcements are reported before the status check, so error replies report them too.
        notifyAnnouncement(onResponseListener, response);
        if (!response.isSuccessful()) {
            throw new TordanorServerException(response);
        }
        // The body may be null, for example for a 2xx reply with no content.
        return response.body();
    }

    /**
     * A reply whose status is not OK goes to failure with the LoginResponseData still as its body,
     * so the caller can read the error code.
     */
    public void doLogin(LoginData loginData, final RetrofitMigrationCallback<UserData> callback) throws TordanorLoginException {
        // Thrown at once, before any request is made, when the login data, serial number or MAC
        // address is missing.
        if (loginData == null || loginData.getSerialNumber() == null || loginData.getMacAddress() == null) {
            throw new TordanorLoginException("No login data!");
        }
        api.login(loginData).enqueue(new Callback<LoginResponseData>() {
            @Override
            public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                // The listener is told before success or failure, as in RetrofitMigrationCallback.
                notifyAnnouncement(callback.getOnResponseListener(), response);
                LoginResponseData body = response.body();
                // All four must hold: a 2xx status, a body, user data, and a status equal to OK's
                // value. Comparing from OK's side lets a null status fall through to failure.
                if (response.isSuccessful() && body != null && body.getUserData() != null
                        && LoginResponseData.ResponseStatus.OK.getStatusValue().equals(body.getStatus())) {
                    callback.success(body.getUserData(), response);
                } else {
                    callback.failure(null, response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponseData> call, Throwable t) {
                // A transport error gives failure(error, null), so the caller can tell it from a
                // rejected login by which argument is null.
                callback.failure(t, null);
            }
        });
    }

    public void postLinkCode(LoginData.LoginDataWithCode loginData, RetrofitMigrationCallback<LoginResponseData> callback) {
        asyncRequest(api.postLinkCode(loginData), callback);
    }

    public void postUsrPsw(LoginData.LoginDataWithUsrPsw loginData, RetrofitMigrationCallback<LoginResponseData> callback) {
        asyncRequest(api.postCode(loginData), callback);
    }

    public void getToAMessage(RetrofitMigrationCallback<AnnouncementList> callback) {
        asyncRequest(api.getToAMessage(), callback);
    }

    public void sendToAMessage(ToAAccept toAAccept, RetrofitMigrationCallback<ResponseBody> callback) {
        asyncRequest(api.sendToAMessage(toAAccept), callback);
    }

    public void getApiVersion(RetrofitMigrationCallback<ApiVersion> callback) {
        asyncRequest(api.getApiVersion(), callback);
    }

    public void getAccount(RetrofitMigrationCallback<UserAccount> callback) {
        asyncRequest(api.getAccount(), callback);
    }

    public void getAnnouncements(RetrofitMigrationCallback<AnnouncementList> callback) {
        asyncRequest(api.getAnnouncements(), callback);
    }

    public void getCatchUpChannels(RetrofitMigrationCallback<List<TVChannel>> callback) {
        asyncRequest(api.getCatchUpChannels(), callback);
    }

    public void getCatchUps(long channelId, RetrofitMigrationCallback<List<CatchupHelper>> callback) {
        asyncRequest(api.getCatchUps(channelId), callback);
    }

    public void getTVCategories(RetrofitMigrationCallback<List<Category>> callback) {
        asyncRequest(api.getTVCategories(), callback);
    }

    /**
     * Category 0 asks for every channel.
     */
    public void getTVChannelList(long categoryId, RetrofitMigrationCallback<List<TVChannel>> callback) {
        ChannelReq.getTVChannelList(api, categoryId, MediaStatisticsType.TV, callback);
    }

    public void getEpg(ForEpg forEpg, RetrofitMigrationCallback<Map<String, List<Programme>>> callback) {
        asyncRequest(api.getEpg(forEpg), callback);
    }

    public void getVodCategories(RetrofitMigrationCallback<List<Category>> callback) {
        asyncRequest(api.getVodCategories(), callback);
    }

    /**
     * A zero-based page of the movies of a category, 0 for all of them.
     */
    public void getVod(long categoryId, int page, int size, RetrofitMigrationCallback<Content<Vod>> callback) {
        Map<String, String> options = pageOptions(page, size);
        // For example, page 2, size 20 and category 5 give the options page=2, size=20 and
        // categoryId=5.
        options.put("categoryId", String.valueOf(categoryId));
        asyncRequest(api.getVod(options), callback);
    }

    /**
     * A zero-based page of the movies whose name holds the search text.
     */
    public void getVod(String search, int page, int size, RetrofitMigrationCallback<Content<Vod>> callback) {
        Map<String, String> options = pageOptions(page, size);
        // The search takes the place of categoryId; this method never sets both.
        options.put("search", search);
        asyncRequest(api.getVod(options), callback);
    }

    public void getMostWatchedVod(int size, RetrofitMigrationCallback<List<Vod>> callback) {
        // No page option is given, only the size of the list.
        Map<String, String> options = new HashMap<>();
        options.put("size", String.valueOf(size));
        asyncRequest(api.getMostWatchedVod(options), callback);
    }

    private static Map<String, String> pageOptions(int page, int size) {
        // A new mutable map on each call, so callers can add their own key.
        Map<String, String> options = new HashMap<>();
        options.put("page", String.valueOf(page));
        options.put("size", String.valueOf(size));
        return options;
    }

    public Request getChannelURL(long channelId, RetrofitMigrationCallback<String> callback) {
        Call<String> call = api.getChannelURL(channelId);
        // The call is queued first; request() then returns the Request it sends, so the caller can
        // match it, for example against a reply's RequestUrl header.
        asyncRequest(call, callback);
        return call.request();
    }

    public Request getVodURL(long vodId, RetrofitMigrationCallback<String> callback) {
        Call<String> call = api.getVodURL(vodId);
        asyncRequest(call, callback);
        return call.request();
    }

    public Request getVodTrailerURL(long vodId, RetrofitMigrationCallback<String> callback) {
        Call<String> call = api.getVodTrailerURL(vodId);
        asyncRequest(call, callback);
        return call.request();
    }

    /**
     * Keeps the cookies the server sets, e.g. the session of the login, for the life of the
     * process.
     */
    private static class SessionCookieJar implements CookieJar {
        /**
         * Keyed by name only: a later cookie with the same name replaces the earlier one, whatever
         * its domain or path.
         */
        private final Map<String, Cookie> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                cookies.put(cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : cookies.values()) {
                // matches checks the domain, the path and the secure flag against the request URL.
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
