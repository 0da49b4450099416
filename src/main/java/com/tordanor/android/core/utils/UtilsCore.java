/*
 * Groups stateless helpers for the device's input configuration and screen, a stable device
 * identity (MAC, quasi-serial, MD5), settings and JSON objects kept in one private preference
 * file, choosing programmes and catch-ups by time, filling announcement templates, and small
 * network probes. The only lasting state is that preference file. It is written with apply, so
 * saves return at once and reach disk later. The M3U8 download is the only method that starts its
 * own thread and reports back on the main looper.
 */
package com.tordanor.android.core.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.media.OnFixedM3U8Listener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Static helpers shared by the three UIs: device identity, saved settings, time and text. Settings
 * live in LogInUtil's preference file "Shared_Pref".
 */
public final class UtilsCore {
    private static final String PREFS = "Shared_Pref";
    private static final String PREFS_MAC = "Device_Gen_MacAddress";
    private static final String PREFS_SERIAL = "Device_Gen_Serial";
    private static final String PREFS_MAC_TYPE = "PREFS_DEVICE_MAC_ADDRESS_TYPE";
    private static final String PREFS_SERIAL_TYPE = "PREFS_SERIAL_NUMBER_TYPE";
    private static final String PREFS_VERSION_SERIAL_TYPE = "PREFS_VERSION_SERIAL_NUMBER_TYPE";
    private static final String PREFS_SERIAL_ALGORITHM = "PREFS_IS_NEW_SERIAL_ALGORITHM";
    private static final String PREFS_USER_DATA = "PREFS_USER_DATA";
    private static final String PREFS_ACCOUNT = "PREFS_USER_ACCOUNT";
    private static final String PREFS_VOD_SEARCH = "PREFS_CURRENT_VOD_SEARCH";
    private static final String PREFS_VOD_CATEGORY = "PREFS_CURRENT_VOD_CATEGORY";
    private static final String PREFS_TV_CATEGORY = "PREFS_CURRENT_TV_CATEGORY";
    private static final String PREFS_CHANNEL_ID = "PREFS_CURRENT_CHANNEL_ID";
    private static final String PREFS_CHANNEL_NAME = "PREFS_CURRENT_CHANNEL_NAME";
    private static final String PREFS_CHANNEL_LOCKED = "PREFS_CURRENT_CHANNEL_LOCKED";
    private static final String PREFS_PLAYED_CATCHUP = "PREFS_PLAYED_CATCHUP_ID";
    private static final String PREFS_PLAYED_CATCHUP_DATE = "PREFS_PLAYED_CATCHUP_DATE";
    private static final String PREFS_PLAYER_OPT = "PREFS_PLAYER_OPT";
    private static final String NOT_AVAILABLE_NAME = "N/A";
    private static final String UNKNOWN = "unknown";
    private static final String CATCHUP_PLAYLIST = "catchup.m3u8";
    /**
     * Used for connect timeouts, the read timeout and the ping wait alike.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Unknown JSON fields are ignored, so saved objects whose class gained or lost fields still
     * load.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private UtilsCore() {
    }

    /**
     * Going through the application context gives the same file whichever context is passed,
     * activity or service.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // region device and configuration

    public static boolean isDPadMethodNavigationConfiguration(Context context) {
        // Only a D-pad counts; trackball, wheel or no navigation return false.
        return context.getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;
    }

    public static boolean isTouchScreenConfiguration(Context context) {
        return context.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_FINGER;
    }

    public static String getTouchScreenConfiguration(Context context) {
        // Stylus and undefined screens both map to "undefined".
        switch (context.getResources().getConfiguration().touchscreen) {
            case Configuration.TOUCHSCREEN_FINGER:
                return "finger";
            case Configuration.TOUCHSCREEN_NOTOUCH:
                return "notouch";
            default:
                return "undefined";
        }
    }

    public static String getNavigationMethodConfiguration(Context context) {
        switch (context.getResources().getConfiguration().navigation) {
            case Configuration.NAVIGATION_DPAD:
                return "dpad";
            case Configuration.NAVIGATION_TRACKBALL:
                return "trackball";
            case Configuration.NAVIGATION_WHEEL:
                return "wheel";
            case Configuration.NAVIGATION_NONAV:
                return "nonav";
            default:
                return "undefined";
        }
    }

    /**
     * The stb UI runs above API 16; the stb16 UI on 16 and below.
     */
    public static boolean isSdkMoreThan16() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getDensityName(Context context) {
        // For example, 320 gives "320dpi".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi) + "dpi";
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Measured in the current orientation, for example "1920x1080".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // False when the keyguard service is unavailable.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Needs an active network that is connected, not just connecting.
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isOKButtonKeyUp(int keyCode, KeyEvent event) {
        // Only the release counts, so one press fires once; centre, Enter and numpad Enter are
        // treated alike.
        return event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }

    /**
     * The issue names of this device model. They are kept with the model's Build fields and looked
     * up again when the table's version or the fields change.
     */
    public static Set<String> getDevicesIssues(Context context) {
        SharedPreferences prefs = prefs(context);
        // keys and fields are matched by index, so the two arrays must keep the same order.
        String[] keys = {MagicDevicesUtils.PREFS_KEY_BUILD_BOARD, MagicDevicesUtils.PREFS_KEY_BUILD_BRAND,
                MagicDevicesUtils.PREFS_KEY_BUILD_DEVICE, MagicDevicesUtils.PREFS_KEY_BUILD_HARDWARE,
                MagicDevicesUtils.PREFS_KEY_BUILD_MANUFACTURER, MagicDevicesUtils.PREFS_KEY_BUILD_MODEL,
                MagicDevicesUtils.PREFS_KEY_BUILD_PRODUCT};
        String[] fields = {Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT};
        // The cached set counts only when the stored table version matches and every Build field
        // equals its saved copy; the loop stops at the first mismatch. A null Build field never
        // matches, so such a device looks the issues up on every call.
        boolean stored = prefs.getInt(MagicDevicesUtils.PREFS_KEY_BUILD_ISSUES + "_VERSION",
                MagicDevicesUtils.VERSION_NUMBER_IS_ABSENT) == MagicDevicesUtils.VERSION_NUMBER;
        for (int i = 0; i < keys.length && stored; i++) {
            stored = fields[i] != null && fields[i].equals(prefs.getString(keys[i], null));
        }
        if (stored) {
            return prefs.getStringSet(MagicDevicesUtils.PREFS_KEY_BUILD_ISSUES, new HashSet<String>());
        }
        DeviceModelInFo model = new DeviceModelInFo(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]);
        // After loadIssues, model.issuesSet is saved with the fields and the current version, so
        // the next call with the same device hits the cache.
        MagicDevicesUtils.loadIssues(model);
        SharedPreferences.Editor editor = prefs.edit();
        // All seven fields, the issue set and the version are written in one apply.
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], fields[i]);
        }
        editor.putStringSet(MagicDevicesUtils.PREFS_KEY_BUILD_ISSUES, model.issuesSet)
                .putInt(MagicDevicesUtils.PREFS_KEY_BUILD_ISSUES + "_VERSION", MagicDevicesUtils.VERSION_NUMBER)
                .apply();
        return model.issuesSet;
    }

    // endregion

    // region device identity

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The hardware serial, model and ids in one line, for crash reports.
     */
    public static String getHardwareInfo(@Nullable String androidId, @Nullable String macAddress) {
        // Null ids appear as "null" in the line.
        return "serial=" + getHardwareSerial() + " manufacturer=" + Build.MANUFACTURER + " model=" + Build.MODEL
                + " hardware=" + Build.HARDWARE + " androidId=" + androidId + " mac=" + macAddress;
    }

    /**
     * The MAC of eth0 with the new serial algorithm (1), of wlan0 with the old one (0), as
     * "AA:BB:CC:DD:EE:FF"; null when the interface has none.
     */
    @Nullable
    public static String getMacAddress(int algorithm) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(algorithm != 0 ? LogInUtil.HARDWARE_NETWORK_MAC_ADDRESS_TYPE : "wlan0");
            byte[] mac = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            // No address, or one that is not six bytes long, yields null.
            return mac != null && mac.length == 6 ? formatMac(mac) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A locally administered MAC that the same seed always gives again.
     */
    public static String generateMacAddress(int seed) {
        byte[] mac = new byte[6];
        // Random seeded with the same int returns the same bytes, so a given seed gives the same
        // MAC on every run.
        new Random(seed).nextBytes(mac);
        // Clears the multicast bit and sets the locally administered bit of the first byte: 0xFF
        // becomes 0xFE, and 0x00 becomes 0x02.
        mac[0] = (byte) ((mac[0] & 0xFC) | 0x02);
        return formatMac(mac);
    }

    private static String formatMac(byte[] mac) {
        StringBuilder result = new StringBuilder();
        for (byte b : mac) {
            // Each byte becomes two upper-case hex digits, negatives as their unsigned value: {0,
            // 26, -1} gives "00:1A:FF".
            result.append(result.length() > 0 ? ":" : "").append(String.format(Locale.ROOT, "%02X", b));
        }
        return result.toString();
    }

    /**
     * The MD5 of the first hardware id there is: the serial, else the Android id, else the MAC.
     * Null when the device has none of them.
     */
    @Nullable
    public static String getQuasiSerialFromHardware(@Nullable String androidId, @Nullable String macAddress) {
        for (String id : new String[]{getHardwareSerial(), androidId, macAddress}) {
            // Null, empty and "unknown" in any case are skipped, so a serial reported as "UNKNOWN"
            // falls through to the Android id.
            if (id != null && !id.isEmpty() && !UNKNOWN.equalsIgnoreCase(id)) {
                return md5(id);
            }
        }
        return null;
    }

    /**
     * Build.getSerial() where the app may read it, else Build.SERIAL.
     */
    private static String getHardwareSerial() {
        // Build.getSerial exists from API 26 and throws without the phone-state permission; in
        // both cases Build.SERIAL is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // no permission to read the serial
            }
        }
        return Build.SERIAL;
    }

    /**
     * A random UUID hashed to 32 hex characters; each call gives a new value, so it stays the same
     * only if it is stored.
     */
    public static String generateQuasiSerialNumber() {
        return md5(UUID.randomUUID().toString());
    }

    /**
     * Lower-case hex of the UTF-8 bytes, always 32 characters; an unavailable MD5 becomes an
     * IllegalStateException.
     */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveLoginCredentials(Context context, LoginData loginData) {
        // All five values are written in one apply, so they change together.
        prefs(context).edit()
                .putString(PREFS_MAC, loginData.getMacAddress())
                .putString(PREFS_SERIAL, loginData.getSerialNumber())
                .putString(PREFS_MAC_TYPE, loginData.getMacAddressType())
                .putString(PREFS_SERIAL_TYPE, loginData.getSerialNumberType())
                .putString(PREFS_VERSION_SERIAL_TYPE, loginData.getVersionSerialNumberType())
                .apply();
    }

    public static int getUsedSerialAlgorithm(Context context) {
        // Defaults to the new algorithm (1) when none has been tried yet.
        return prefs(context).getInt(PREFS_SERIAL_ALGORITHM, 1);
    }

    /**
     * Switches to the new (1) or the old (0) serial algorithm and forgets the stored identity, so
     * the next login builds it again.
     */
    public static void trySerialAlgorithm(Context context, boolean isNewAlgorithm) {
        // The MAC and serial types stay stored; only the values are dropped.
        prefs(context).edit()
                .putInt(PREFS_SERIAL_ALGORITHM, isNewAlgorithm ? 1 : 0)
                .remove(PREFS_MAC)
                .remove(PREFS_SERIAL)
                .apply();
    }

    /**
     * Stores the identity again as it is built now, once the server confirmed the session.
     */
    public static void encodeCredentials(Context context, AppTordanor appTordanor) {
        // Whatever getLoginData builds now overwrites all five saved identity values.
        saveLoginCredentials(context, LogInUtil.getLoginData(context));
    }

    // endregion

    // region saved data

    private static void putJson(Context context, String key, Object value) {
        try {
            // A null value stores null, which removes the key, so a later read gives null.
            prefs(context).edit().putString(key, value != null ? MAPPER.writeValueAsString(value) : null).apply();
        } catch (IOException e) {
            // A serialization failure reaches the caller as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    private static <T> T getJson(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        try {
            // A missing key and unreadable JSON both give null, so callers can't tell the two
            // apart.
            return json != null ? MAPPER.readValue(json, type) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveUserData(Context context, UserData userData) {
        putJson(context, PREFS_USER_DATA, userData);
    }

    @Nullable
    public static UserData getUserData(Context context) {
        // Null before the first save, in which case PinCodeUtils refuses every PIN.
        return getJson(context, PREFS_USER_DATA, UserData.class);
    }

    public static void saveAccount(Context context, UserAccount userAccount) {
        putJson(context, PREFS_ACCOUNT, userAccount);
    }

    @Nullable
    public static UserAccount getUserAccout(Context context) {
        return getJson(context, PREFS_ACCOUNT, UserAccount.class);
    }

    @Nullable
    public static String getCurrentVodSearch(Context context) {
        return prefs(context).getString(PREFS_VOD_SEARCH, null);
    }

    public static void saveCurrentVodSearch(Context context, @Nullable String search) {
        // A null search removes the stored one.
        prefs(context).edit().putString(PREFS_VOD_SEARCH, search).apply();
    }

    public static long getCurrentVodCategory(Context context) {
        // 0 when no category has been saved yet.
        return prefs(context).getLong(PREFS_VOD_CATEGORY, 0);
    }

    public static void saveCurrentVodCategory(Context context, long categoryId) {
        prefs(context).edit().putLong(PREFS_VOD_CATEGORY, categoryId).apply();
    }

    public static long getCurrentTVCategoryID(Context context) {
        return prefs(context).getLong(PREFS_TV_CATEGORY, 0);
    }

    public static void saveCurrentTVCategoryID(Context context, long categoryId) {
        prefs(context).edit().putLong(PREFS_TV_CATEGORY, categoryId).apply();
    }

    public static void saveCurrentChannelSimpleModel(Context context, MediaObject channel) {
        prefs(context).edit()
                .putLong(PREFS_CHANNEL_ID, channel.getMediaId())
                .putString(PREFS_CHANNEL_NAME, channel.getName())
                .putBoolean(PREFS_CHANNEL_LOCKED, channel.isLocked())
                .apply();
    }

    /**
     * The channel watched last; its id is -1 when none was.
     */
    public static Channel.SimpleChannelModel getCurrentChannelSimpleModel(Context context) {
        SharedPreferences prefs = prefs(context);
        // Nothing saved gives a locked model with a null name.
        return new Channel.SimpleChannelModel(prefs.getBoolean(PREFS_CHANNEL_LOCKED, true),
                prefs.getLong(PREFS_CHANNEL_ID, -1), prefs.getString(PREFS_CHANNEL_NAME, null));
    }

    public static void savePlayedCatchUpVideo(Context context, CatchupHelper catchupHelper) {
        prefs(context).edit().putLong(PREFS_PLAYED_CATCHUP, catchupHelper.getId()).apply();
    }

    public static void savePlayedCatchUpDate(Context context, Date date) {
        // The date is kept as epoch milliseconds.
        prefs(context).edit().putLong(PREFS_PLAYED_CATCHUP_DATE, date.getTime()).apply();
    }

    public static boolean getPlayerOpt(Context context) {
        return prefs(context).getBoolean(PREFS_PLAYER_OPT, false);
    }

    public static void savePlayerOpt(Context context, boolean value) {
        prefs(context).edit().putBoolean(PREFS_PLAYER_OPT, value).apply();
    }

    // endregion

    // region text and time

    /**
     * An empty string becomes null; anything else is returned as it is.
     */
    @Nullable
    public static String setNullInsteadEmpty(@Nullable String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    public static boolean isCatchUpNameNotEmptyOrNA(CatchupHelper catchupHelper) {
        String name = catchupHelper.getName();
        // Null, empty and the literal "N/A" all count as no name; the match with "N/A" is
        // case-sensitive.
        return name != null && !name.isEmpty() && !NOT_AVAILABLE_NAME.equals(name);
    }

    /**
     * Groups catch-ups by the local day they start on; the key is that day's midnight.
     */
    public static HashMap<Date, ArrayList<CatchupHelper>> formCatchUpMapFormList(List<CatchupHelper> catchUps) {
        HashMap<Date, ArrayList<CatchupHelper>> result = new HashMap<>();
        for (CatchupHelper catchUp : catchUps) {
            Date day = DateFormatUtils.getDatePartAsDate(catchUp.getStartDate().getTime());
            ArrayList<CatchupHelper> list = result.get(day);
            if (list == null) {
                list = new ArrayList<>();
                result.put(day, list);
            }
            list.add(catchUp);
        }
        for (ArrayList<CatchupHelper> list : result.values()) {
            // Each day's list is sorted by CatchupHelper's natural order once all are added; the
            // map itself keeps no order of days.
            Collections.sort(list);
        }
        return result;
    }

    @Nullable
    public static Programme getCurrentProgramme(@Nullable List<Programme> programmes) {
        return getCurrentProgrammeForTime(programmes, System.currentTimeMillis());
    }

    /**
     * The programme running at the given time, null when none is.
     */
    @Nullable
    public static Programme getCurrentProgrammeForTime(@Nullable List<Programme> programmes, long time) {
        if (programmes != null) {
            for (Programme programme : programmes) {
                // The interval is half-open: a programme from 10:00 to 11:00 covers 10:00 but not
                // 11:00, when the next one starts. The first match in list order wins.
                if (programme.getBegin() <= time && time < programme.getEnd()) {
                    return programme;
                }
            }
        }
        return null;
    }

    /**
     * Puts each token's value in place of its "{{name}}" in the message, dates shown in the
     * readable form, and reads the result as HTML.
     */
    public static Spanned formAnnouncementMessage(String message, @Nullable Map<String, String> tokens) {
        // A null message is treated as empty.
        String text = message != null ? message : "";
        if (tokens != null) {
            for (Map.Entry<String, String> token : tokens.entrySet()) {
                // String.replace changes every occurrence, so a token used twice is filled twice,
                // and a token with no placeholder changes nothing. For example, "Ends {{end}}"
                // with key "end" receives that value after it is reformatted.
                text = text.replace("{{" + token.getKey() + "}}", DateFormatUtils.reformatAnnouncementDateToken(token.getValue()));
            }
        }
        // From API 24 the flag form replaces the deprecated call, and the legacy mode keeps the
        // older parsing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    public static void reportNotFullScreenActivityStart(NotFullScreenActivityStartListener listener) {
        listener.onNotFullScreenActivityStart();
    }

    // endregion

    // region network

    /**
     * The first non-loopback address of this device, "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    String host = address.getHostAddress();
                    // An address with a colon is IPv6; the first non-loopback address of the
                    // requested family wins, in interface order.
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (!address.isLoopbackAddress() && isIPv4 == useIPv4) {
                        int zone = host.indexOf('%');
                        // IPv6 host strings can carry a scope after '%', which is cut off:
                        // "fe80::1%wlan0" gives "fe80::1".
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (IOException e) {
            // no interfaces
        }
        // Also "" when listing the interfaces throws.
        return "";
    }

    public static boolean isSuccessfulServerPing(String host) {
        try {
            // Both the name lookup and the reachability test go through InetAddress; an unknown
            // host throws and gives false.
            return InetAddress.getByName(host).isReachable(CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the server answers at all, whatever its status code.
     */
    public static boolean isServerConnection(URL url) {
        try {
            // openConnection doesn't connect yet, so the timeouts set next apply to the connect
            // made by getResponseCode.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            try {
                // Any status counts, even 500; getResponseCode returns -1 when the reply isn't
                // valid HTTP, which gives false.
                return connection.getResponseCode() > 0;
            } finally {
                // Disconnect runs even when reading the status throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a catch-up playlist on a background thread and writes it to a local file with
     * every segment URL made absolute against catchUpRequestUrl. The listener is called on the
     * main thread.
     */
    public static void loadM3U8ToFileAndFixUrls(final Context context, final String url, final String catchUpRequestUrl,
                                                final OnFixedM3U8Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The download runs off the main thread, where Android forbids network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Relative segment paths are resolved against the request URL when one is
                    // given, otherwise against the playlist's own URL.
                    URL base = new URL(catchUpRequestUrl != null ? catchUpRequestUrl : url);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    // The download always goes to the same cache file, so each one overwrites the
                    // previous playlist.
                    final File file = new File(context.getCacheDir(), CATCHUP_PLAYLIST);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                         Writer writer = new FileWriter(file)) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            String trimmed = line.trim();
                            writer.write(trimmed.isEmpty() || trimmed.startsWith("#") ? line : new URL(base, trimmed).toString());
                            writer.write("\n");
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Success is posted only after both streams are closed, so the file is
                    // complete when the listener reads it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFixed(file);
                        }
                    });
                } catch (IOException e) {
                    // Any IO failure, a malformed segment URL included, reaches the listener as
                    // onError, and a partly written file may remain.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    // endregion
}
