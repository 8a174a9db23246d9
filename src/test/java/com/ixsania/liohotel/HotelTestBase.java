/*
 * Gives every test a fresh backend stub and routes the app's own OkHttpUtils requests to it
 * through a client that records each request's URL scheme. Tests open real activities through
 * open, which keeps each controller for teardown. Every interaction helper ends with settle, which
 * waits until no request is queued or running and the main looper has handled the answers.
 * Teardown settles, destroys the activities, stops the stub and then fails the test if any request
 * used plain http.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsania.liohotel.activity.LoginActivity;
import com.ixsania.liohotel.activity.MainActivity;
import com.ixsania.liohotel.stub.HotelStub;
import com.zhy.http.okhttp.OkHttpUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsania.liohotel.uitls.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each test gets a fresh backend stub and drives the app's real activities against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HotelTestBase {
    protected HotelStub stub;
    private OkHttpClient client;
    /**
     * Filled by open, so stopAll can pause, stop and destroy every activity the test created.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The interceptor appends on OkHttp's worker threads while stopAll reads on the test thread,
     * so this needs a thread-safe list.
     */
    private final List<String> schemes = new CopyOnWriteArrayList<>();

    @Before
    public void startStub() throws Exception {
        stub = HotelStub.start();
        // Starting from the stub's client keeps whatever wiring it uses to reach the stub; only
        // the recording interceptor is added in front.
        OkHttpClient.Builder builder = stub.client().newBuilder();
        //the scheme each request leaves with, before the stub's client sends it to the loopback port
        builder.interceptors().add(0, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                schemes.add(chain.request().url().scheme());
                return chain.proceed(chain.request());
            }
        });
        client = builder.build();
        // From here on, the activities' OkHttpUtils calls use this client. It has to be installed
        // before any activity is opened.
        OkHttpUtils.initClient(client);
    }

    @After
    public void stopAll() throws Exception {
        // Pending answers are handled first, so no callback runs against a destroyed activity or a
        // stopped stub.
        settle();
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        stub.stop();
        // The check comes after the stub is stopped, so a failure here does not leave the stub
        // running.
        assertFalse("a request went out over plain http", schemes.contains("http"));
    }

    protected <T extends Activity> T open(Class<T> activityClass, Intent intent) throws Exception {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // Requests fired during creation, such as list loads, finish before the caller looks at
        // the screen.
        settle();
        return controller.get();
    }

    /** Recreates activity as a rotation does (its state saved and restored); returns the new one. */
    protected Activity recreate(Activity activity) throws Exception {
        // Returns null when the activity was not opened through open.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                settle();
                return controller.get();
            }
        }
        return null;
    }

    /** Runs the main looper until no request is in flight and every answer has been handled. */
    protected void settle() throws InterruptedException {
        // Up to 300 rounds with 20 ms sleeps gives about six seconds before the test fails.
        for (int i = 0; i < 300; i++) {
            // The main looper is drained only once the dispatcher is empty. The count is checked
            // again because handling an answer can send a new request, in which case the loop
            // keeps waiting.
            if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("the app's requests did not finish");
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(View view) throws InterruptedException {
        // Settling after the click lets any request it triggers, and the UI update from its
        // answer, finish before the caller asserts.
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    protected View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The row of a list whose text view viewId shows text. */
    protected View row(View root, int listId, int viewId, String text) {
        RecyclerView list = root.findViewById(listId);
        // Only attached children are searched, so a row scrolled off screen is not found and null
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(viewId);
            if (view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected View row(Activity activity, int listId, int viewId, String text) {
        return row(activity.getWindow().getDecorView(), listId, viewId, text);
    }

    /** Picks value in the latest pop-up list (year, month or day), scrolling to it. */
    protected void pick(String value) throws Exception {
        View popup = latestPopup();
        RecyclerView list = popup.findViewById(R.id.rvSp);
        // Only laid-out rows can be matched, so each position is scrolled into view in turn and
        // searched until the value appears; if it never does, the test fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            View item = row(popup, R.id.rvSp, R.id.tvRvSp, value);
            if (item != null) {
                click(item);
                return;
            }
        }
        fail(value + " is not in the list");
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls the stub as the signed-in app would (a POST when form fields are given); returns status and body. */
    protected String api(String path, String... form) throws Exception {
        // The token saved by the last sign-in is sent, so admin-only paths work only after signIn.
        Request.Builder request = new Request.Builder().url("https://api.example/hotel_xy/" + path)
                .header("Authorization", PreferenceUtils.getString("user_token"));
        // With no form fields the request stays a GET; otherwise it becomes a form POST.
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            // form holds name/value pairs, so its length must be even; an odd length would read
            // past the end of the array.
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        // The call runs synchronously on the test thread, bypassing the app. A result looks like
        // 200 followed by a space and the body.
        try (Response response = client.newCall(request.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /** Signs in on the login screen; returns the activity it starts (null when it stays). */
    protected Activity signIn(String name, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.etLoginName, name);
        type(login, R.id.etLoginPsw, password);
        click(login, R.id.btnLogin);
        // A successful login starts MainActivity. That intent is opened here as a real activity so
        // the test can drive it.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : open(MainActivity.class, next);
    }
}
