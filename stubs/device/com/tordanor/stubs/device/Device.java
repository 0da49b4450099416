package com.tordanor.stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordanor.android.core.utils.UtilsCore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device the app runs on: Robolectric hosts the app (screen, keys, touch) and
 * this class plays the parts of the system around it. It starts the stand-in middleware server,
 * gives the device its serial and network, registers a video decoder that "plays" every stream for
 * STREAM_DURATION_MS, launches the launcher activity of the device's kind, keeps the activity back
 * stack (starts, finishes, CLEAR_TOP, SINGLE_TOP, noHistory), and runs typed commands one a line: key NAME, tap
 * ID-or-TEXT, type ID TEXT (then the keyboard's action key), wait MS, power, screen, shot FILE.png, quit.
 * It prints the screen after each command.
 * <p>
 * Run it with stubs/run mobile|stb|stb16 [--unknown | --serial SERIAL] [COMMANDS_FILE].
 */
public class Device {
    /** The serial the stand-in server's data knows. */
    public static final String KNOWN_SERIAL = "TDN-STB-0001";
    static final int STREAM_DURATION_MS = 30 * 60 * 1000;
    static final int STREAM_PREPARATION_MS = 200;
    private static final long STEP_MS = 50;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the server, gives the device its serial and decoder, and opens the launcher activity
     * of the category (Intent.CATEGORY_LAUNCHER or CATEGORY_LEANBACK_LAUNCHER), or the given one.
     */
    public Device(String serial, String launcherCategory, Class<? extends Activity> activity) throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("com.tordanor.stubs.server.MiddlewareServer").getMethod("start").invoke(null);
        ShadowBuild.setSerial(serial);
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", serial);
        // The application was created before the serial was set: forget any identity it made.
        UtilsCore.trySerialAlgorithm(app, true);
        // Every data source reports the same 30-minute duration (30 × 60 × 1000 ms) and 200 ms
        // preparation, whatever the stream; a real decoder reads both from the media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(STREAM_DURATION_MS, STREAM_PREPARATION_MS));
        // The network, with the type name Android gives it: a box's is wired, a phone's wireless.
        boolean box = app.getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                box ? ConnectivityManager.TYPE_ETHERNET : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName", box ? "ETHERNET" : "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        Intent intent;
        if (activity != null) {
            intent = new Intent(app, activity);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(launcherCategory).setPackage(app.getPackageName());
            // Takes only the first matching activity, where Android's launcher would offer every
            // one with the category.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setComponent(new ComponentName(app, launcher.activityInfo.name));
        }
        open(intent);
        waitFor(2000);
    }

    /**
     * Opens an activity as a launcher shortcut would.
     */
    public void start(Class<? extends Activity> activity) throws Exception {
        open(new Intent(app, activity));
        waitFor(2000);
    }

    public Activity current() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException, PackageManager.NameNotFoundException {
        // Manifest launch modes (singleTop, singleTask, singleInstance) are never read; only
        // intent flags and noHistory shape this one stack, unlike Android.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean found = false;
        for (ActivityController<? extends Activity> controller : stack) {
            found |= controller.get().getClass() == type;
        }
        // SINGLE_TOP counts only together with CLEAR_TOP. With SINGLE_TOP alone, an intent for the
        // activity already on top builds a second instance, where Android calls onNewIntent.
        if (found && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The activities above the started one close, and it opens again with the new intent;
            // with SINGLE_TOP it stays and is handed the intent.
            while (stack.peek().get().getClass() != type) {
                closeTop();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.peek().newIntent(intent);
                return;
            }
            closeTop();
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (app.getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD) {
            // A box has no touch screen, so its windows are never in touch mode.
            leaveTouchMode(controller.get().getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            stack.peek().stop();
            if ((stack.peek().get().getPackageManager().getActivityInfo(stack.peek().get().getComponentName(), 0).flags
                    & ActivityInfo.FLAG_NO_HISTORY) != 0) {
                stack.pop().destroy();
            }
        }
        stack.push(controller);
    }

    /**
     * Closes the top activity and resumes the one below it.
     */
    private void closeTop() {
        // The top is destroyed before the one below restarts and resumes. Android resumes the
        // lower activity first and stops and destroys the top afterwards.
        stack.pop().pause().stop().destroy();
        if (!stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /**
     * Plays the system: opens what was started and closes what finished, until nothing changes.
     */
    private void settle() throws ClassNotFoundException, PackageManager.NameNotFoundException {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent started = shadowOf(app).getNextStartedActivity();
            // Intents without a component are taken from the queue and dropped, where Android
            // would resolve them to an activity. Task flags are ignored: every start joins this
            // single stack.
            if (started != null && started.getComponent() != null) {
                open(started);
                changed = true;
            } else if (!stack.isEmpty() && current().isFinishing()) {
                // Finishing only closes the activity. No result reaches the one below, where
                // Android would call onActivityResult.
                closeTop();
                changed = true;
            } else {
                for (Iterator<ActivityController<? extends Activity>> below = stack.iterator(); below.hasNext(); ) {
                    ActivityController<? extends Activity> controller = below.next();
                    if (controller != stack.peek() && controller.get().isFinishing()) {
                        below.remove();
                        controller.destroy();
                        changed = true;
                    }
                }
            }
        }
    }

    /**
     * Lets the time pass, with the network threads running meanwhile.
     */
    public void waitFor(long ms) throws Exception {
        for (long waited = 0; waited < ms; waited += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Only 10 ms of real time pass for each 50 ms of looper time, so background threads
            // get a fifth of the time the app's clock shows.
            Thread.sleep(10);
            settle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    public void key(String name) throws Exception {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("No key " + name);
        }
        Dialog dialog = shownDialog();
        PopupWindow popup = shownPopup();
        View root = popup != null ? popup.getContentView().getRootView()
                : dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        leaveTouchMode(root);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            boolean handled = popup != null ? root.dispatchKeyEvent(event)
                    : dialog != null ? dialog.dispatchKeyEvent(event) : current().dispatchKeyEvent(event);
            int direction = focusDirection(code);
            if (!handled && action == KeyEvent.ACTION_DOWN && direction != 0) {
                // What the window does with an arrow nobody took: the focus moves.
                View focused = root.findFocus();
                View next = focused != null ? focused.focusSearch(direction) : null;
                if (next != null) {
                    next.requestFocus(direction);
                } else if (focused == null) {
                    root.requestFocus(direction);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(200);
    }

    private static int focusDirection(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }

    /**
     * A remote control's key takes the window out of touch mode, so that views can take focus.
     */
    private static void leaveTouchMode(View root) {
        try {
            java.lang.reflect.Method ensureTouchMode = root.getViewRootImpl().getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
            ensureTouchMode.setAccessible(true);
            ensureTouchMode.invoke(root.getViewRootImpl(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void tap(String idOrText) throws Exception {
        View view = find(idOrText, true);
        if (view == null) {
            throw new IllegalArgumentException("Nothing shown is " + idOrText);
        }
        PopupWindow popup = shownPopup();
        // Any tap outside dismisses the pop-up, whatever its focusable and outside-touchable
        // settings, which decide this on Android.
        if (popup != null && view.getRootView() != popup.getContentView().getRootView()) {
            // A touch outside a pop-up only closes it.
            popup.dismiss();
            waitFor(200);
            return;
        }
        // The touch reaches the innermost clickable view under the finger, or the list holding it.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // The click comes from performClick or performItemClick, so no touch events are
        // dispatched. OnTouchListeners and onTouchEvent never see a tap here, unlike on a device.
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        waitFor(200);
    }

    /**
     * Types the text into the field, then presses the keyboard's action key.
     */
    public void type(String id, String text) throws Exception {
        EditText field = (EditText) find(id, false);
        if (field == null) {
            throw new IllegalArgumentException("No field " + id);
        }
        field.requestFocus();
        // The whole text replaces the field's content in one step, with no key events or input
        // method. The editor action is sent even when the field sets none.
        field.setText(text);
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        waitFor(200);
    }

    private Dialog shownDialog() {
        // Only the latest dialog counts; a dialog shown beneath another is invisible to keys, taps
        // and screen().
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(current().getWindow().getDecorView());
        Dialog dialog = shownDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            roots.add(popup.getContentView().getRootView());
        }
        return roots;
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /**
     * A shown view with that id name or text, or a line of its text, and for a tap one that takes
     * the touch; the pop-up's first, then the dialog's.
     */
    public View find(String idOrText, boolean tappable) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText, tappable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String idOrText, boolean tappable) {
        if (!view.isShown()) {
            return null;
        }
        if ((idOrText.equals(idName(view)) || (view instanceof TextView
                && Arrays.asList(((TextView) view).getText().toString().split("\n")).contains(idOrText)))
                && (!tappable || takesTouch(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether a touch on the view reaches a clickable view or a list item.
     */
    private static boolean takesTouch(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    private String idName(View view) {
        try {
            return view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The current activity, then each shown text with its view's id name; focus marked with *.
     */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(current().getClass().getName()).append('\n');
        describe(current().getWindow().getDecorView(), out);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            out.append("== pop-up\n");
            describe(popup.getContentView().getRootView(), out);
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = idName(view);
            out.append(view.isFocused() ? "* " : "  ").append(id != null ? id + ": " : "")
                    .append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The screen goes off, then on, and the user unlocks it.
     */
    public void power() throws Exception {
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            // Only broadcasts are sent; the activities are not paused or stopped, as Android does
            // when the screen turns off.
            app.sendBroadcast(new Intent(action));
            waitFor(200);
        }
    }

    public void shot(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        // Only the activity's window is drawn; a shown dialog or pop-up is left out of the
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs one command; false for quit, or when the app has closed.
     */
    public boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "":
            case "#":
                return true;
            case "key":
                key(words[1]);
                break;
            case "tap":
                tap(line.trim().substring("tap".length()).trim());
                break;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "shot":
                shot(words[1]);
                break;
            case "power":
                power();
                break;
            case "screen":
                break;
            case "quit":
                return false;
            default:
                System.out.println("? " + line);
                return true;
        }
        if (stack.isEmpty()) {
            System.out.println("== the app has closed");
            return false;
        }
        System.out.print(screen());
        return true;
    }

    /**
     * Boots the kind of device the system properties name and reads commands until quit.
     */
    static void runFromProperties(String launcherCategory, Class<? extends Activity> activity) throws Exception {
        Device device = new Device(System.getProperty("device.serial", KNOWN_SERIAL), launcherCategory, activity);
        System.out.print(device.screen());
        String commands = System.getProperty("device.commands");
        try (BufferedReader in = new BufferedReader(commands != null ? new FileReader(commands) : new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("> " + line);
                try {
                    if (!device.command(line)) {
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    System.out.println("! " + e.getMessage());
                }
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void run() throws Exception {
            runFromProperties(Intent.CATEGORY_LAUNCHER, null);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-dpad")
    public static class TvBox {
        @Test
        public void run() throws Exception {
            runFromProperties(Intent.CATEGORY_LEANBACK_LAUNCHER, null);
        }
    }

    /**
     * A box that reports API 16, so that the app picks its API 16 screens; Robolectric itself runs
     * a newer SDK, so the splash is opened by intent.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-dpad")
    public static class TvBox16 {
        @Test
        public void run() throws Exception {
            reportSdk16();
            runFromProperties(null, com.tordanor.android.stb16.ui.InitStb16Activity.class);
        }
    }

    public static void reportSdk16() {
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 16);
    }

    /**
     * stubs/run's entry: mobile|stb|stb16 [--unknown | --serial SERIAL] [COMMANDS_FILE].
     */
    public static void main(String[] args) {
        Class<?> kind = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "mobile":
                    kind = Phone.class;
                    break;
                case "stb":
                    kind = TvBox.class;
                    break;
                case "stb16":
                    kind = TvBox16.class;
                    break;
                case "--unknown":
                    System.setProperty("device.serial", "TDN-UNKNOWN-" + System.currentTimeMillis());
                    break;
                case "--serial":
                    System.setProperty("device.serial", args[++i]);
                    break;
                default:
                    System.setProperty("device.commands", args[i]);
            }
        }
        if (kind == null) {
            System.err.println("usage: stubs/run mobile|stb|stb16 [--unknown | --serial SERIAL] [COMMANDS_FILE]");
            System.exit(2);
        }
        Result result = JUnitCore.runClasses(kind);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
