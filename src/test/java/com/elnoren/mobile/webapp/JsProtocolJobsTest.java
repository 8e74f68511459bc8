/*
 * Robolectric tests that drive the web viewer's JavaScript protocols end to end. Each test opens
 * WebAppCommonViewer with client tools on and calls the bridge as a page would. It then checks the
 * scripts sent back, started activities, toasts, dialogs and popups. A local server answers the
 * HTTP calls, and await pumps the main looper so results posted from worker threads arrive.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsProtocolJobsTest {
    private static final String ADD_PERSON = "CLIENT_IM_ADD_PERSON_TO_GROUP";
    private StandInServer server;
    private ActivityController<WebAppCommonViewer> controller;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The third argument decides where each account's login leads in the tests below: 1
        // reaches the main screen, 2 a web page and 3 the bind dialog.
        server = new StandInServer(0);
        server.addAccount("alice", "pw", 1);
        server.addAccount("bob", "pw", 2);
        server.addAccount("carol", "pw", 3);
        // Set before any request, since ApiUrls reads the property on every call.
        System.setProperty("api.host", server.getAddress());
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://localhost/page");
        // Needed so the fragment registers its protocols and adds AndroidBridge; otherwise
        // getJavascriptInterface finds nothing.
        params.setUseClientTool(1);
        controller = Robolectric.buildActivity(WebAppCommonViewer.class, new Intent(RuntimeEnvironment.getApplication(),
                WebAppCommonViewer.class).putExtra("webViewerParams", params)).setup();
        webView = (WebView) controller.get().findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /**
     * Tests run on the main thread, so runOnUiThread inside postMessage runs inline. A protocol
     * that answers synchronously has therefore answered by the time this returns.
     */
    private void call(String bridgeName, String params) {
        ((WebAppViewerFragment) shadowOf(webView).getJavascriptInterface("AndroidBridge")).postMessage(bridgeName, params);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so work
        // posted by worker threads runs. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String awaitAnswer(Runnable action) throws InterruptedException {
        // An answer is detected by a change in the last script, so the awaited reply must differ
        // textually from the script before it.
        String before = lastScript();
        action.run();
        await(() -> !Objects.equals(before, lastScript()));
        return lastScript();
    }

    private Intent awaitStarted() throws InterruptedException {
        // peek leaves the intent queued; the get below removes it, so the next wait sees only
        // newer starts.
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private Intent login(String name, String password) throws InterruptedException {
        // Credentials are pasted into the JSON unescaped, so names and passwords must not contain
        // quotes.
        call("CLIENT_IPHONE_LOGIN", "{\"userName\":\"" + name + "\",\"userPwsd\":\"" + password + "\"}");
        // Only the pw password leads to a started activity; other logins return null, and the
        // caller waits for a toast instead.
        return password.equals("pw") ? awaitStarted() : null;
    }

    private static String trigger(String bridgeName, String result) {
        return "jsBridge.trigger(\"" + bridgeName + "\", " + result + ")";
    }

    private void assertLeftButtons(int iconVisibility, int backVisibility) {
        assertEquals(iconVisibility, controller.get().findViewById(R.id.ivLeftOper).getVisibility());
        assertEquals(backVisibility, controller.get().findViewById(R.id.btnBack).getVisibility());
    }

    private String openedUrl(Intent intent) {
        return ((WebViewerParams) intent.getSerializableExtra("webViewerParams")).getUrl();
    }

    @Test
    public void startRoutesPageCallsByName() throws Exception {
        assertEquals("http://localhost/page", shadowOf(webView).getLastLoadedUrl());
        call("NO_SUCH_PROTOCOL", "{}");
        // An unknown name gets no reply at all.
        assertNull(lastScript());
        // A whitespace-only groupId, with nobody logged in, is answered at once with result 0.
        call(ADD_PERSON, "{\"groupId\":\" \"}");
        assertEquals(trigger(ADD_PERSON, "{\"result\":0}"), lastScript());
    }

    @Test
    public void customLeftButton() throws Exception {
        File png = File.createTempFile("icon", ".png");
        // A real 2x2 PNG in a temp file lets the icon load through a file URI.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageView icon = (ImageView) controller.get().findViewById(R.id.ivLeftOper);
        call("CLIENT_CUSTOM_LEFTBTN", "{\"show\":1,\"option\":\"tapped()\",\"icon\":{\"android\":{\"icon\":\""
                + png.toURI() + "\",\"iconHd\":\"missing\"}}}");
        await(() -> icon.getDrawable() != null);
        // A shown custom icon hides the back button, and clicking the icon evaluates the option
        // script.
        assertLeftButtons(View.VISIBLE, View.GONE);
        icon.performClick();
        assertEquals("tapped()", lastScript());
        call("CLIENT_CUSTOM_LEFTBTN", "{\"show\":1,\"icon\":{}}");
        call("CLIENT_CUSTOM_LEFTBTN", "{\"show\":1}");
        // Without a usable icon both buttons are hidden; show 0 then brings back the back button
        // and hides the icon.
        assertLeftButtons(View.GONE, View.GONE);
        call("CLIENT_CUSTOM_LEFTBTN", "{\"show\":0}");
        assertLeftButtons(View.GONE, View.VISIBLE);
    }

    @Test
    public void joinMeetingOnceWithinFastClickInterval() throws Exception {
        call("CLIENT_JOIN_AV_MEETING", "");
        // Sleeps past a 1000 ms fast-click interval so the m1 call is accepted. The m2 call comes
        // within the interval and shows no toast.
        Thread.sleep(1100);
        call("CLIENT_JOIN_AV_MEETING", "{\"meetingId\":\"m1\"}");
        call("CLIENT_JOIN_AV_MEETING", "{\"meetingId\":\"m2\"}");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已加入会议 m1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensMainScreen() throws Exception {
        assertEquals(MainTabActivity.class.getName(), login("alice", "pw").getComponent().getClassName());
        // The login's progress dialog is the latest dialog, and it is already dismissed once the
        // main screen has started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginOpensWebUrlOrBindDialog() throws Exception {
        assertEquals(server.getAddress() + "/web/index", openedUrl(login("bob", "pw")));
        assertTrue(controller.get().isFinishing());
        BinderUnitDialogActivity dialog = Robolectric.buildActivity(BinderUnitDialogActivity.class,
                login("carol", "pw")).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 is the message, so children 1 and 2 are the bind and ignore buttons.
        buttons.getChildAt(1).performClick();
        assertEquals(server.getAddress() + "/web/bind", openedUrl(shadowOf(dialog).getNextStartedActivity()));
        buttons.getChildAt(2).performClick();
        assertEquals(server.getAddress() + "/web/ignore", openedUrl(shadowOf(dialog).getNextStartedActivity()));
    }

    @Test
    public void loginFailuresAreToasted() throws Exception {
        login("alice", "wrong");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the request fails and the fixed failure text is toasted instead
        // of the server's text.
        server.stop();
        login("alice", "down");
        await(() -> "登录失败(0xE000)".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void joinInPopup(String groupInfo) {
        // groupInfo is JSON text nested as a quoted string, and child 2 of the popup layout is the
        // join button.
        call("CLIENT_ADDTO_GROUP", "{\"groupInfo\":" + org.json.JSONObject.quote(groupInfo) + "}");
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(2).performClick();
    }

    @Test
    public void joinGroupThroughPopup() throws Exception {
        login("alice", "pw");
        String group = "{\"id\":\"g1\",\"name\":\"小组\"}";
        assertEquals(trigger("CLIENT_ADDTO_GROUP", "{\"result\":1,\"resultMsg\":\"已加入小组\",\"groupId\":\"g1\"}"),
                awaitAnswer(() -> {
                    joinInPopup(group);
                    // The progress dialog is showing while the join request is still pending.
                    assertTrue(ShadowDialog.getLatestDialog().isShowing());
                }));
        // Joining the same group again is answered with result 0 and the already-member message.
        assertEquals(trigger("CLIENT_ADDTO_GROUP", "{\"result\":0,\"resultMsg\":\"你已是小组成员\"}"),
                awaitAnswer(() -> joinInPopup(group)));
    }

    @Test
    public void noJoinPopupForJoinedGroupOrMissingGroup() {
        // A group with status_join 1, or no groupInfo at all, opens no popup and sends no reply.
        call("CLIENT_ADDTO_GROUP", "{\"groupInfo\":\"{\\\"id\\\":\\\"g1\\\",\\\"status_join\\\":1}\"}");
        call("CLIENT_ADDTO_GROUP", "{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertNull(lastScript());
    }

    @Test
    public void addToChatGroupOpensChat() throws Exception {
        login("alice", "pw");
        assertEquals(trigger(ADD_PERSON, "{\"result\":1}"),
                awaitAnswer(() -> call(ADD_PERSON, "{\"groupId\":\"c1\"}")));
        // A successful add opens ChattingActivity with the group id passed as imGroupName.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c1", chat.getStringExtra("imGroupName"));
        // A repeated add is answered with an error and starts no activity.
        assertEquals(trigger(ADD_PERSON, "{\"result\":0,\"errorMsg\":\"已在群聊中\"}"),
                awaitAnswer(() -> call(ADD_PERSON, "{\"groupId\":\"c1\"}")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
