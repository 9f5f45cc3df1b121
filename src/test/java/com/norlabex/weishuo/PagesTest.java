/*
 * Exercises the web page, help, assistant, announcement and favourites screens against the stub
 * server. Each test reaches a screen from the Me tab or from an intent, then checks the URL it
 * loads, the rows it lists or what its taps start. open builds an activity from the intent the app
 * last started for that class, so it has to follow the click that starts the screen. list waits
 * for an exact row count and then lays the RecyclerView out, so that row views exist for reading
 * text and clicking. settle is used where the expected outcome is that nothing changes, which
 * leaves no visible state to wait for.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.event.SendCollectEvent;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewsActivity;
import com.norlabex.weishuo.ui.SettingActivity;
import com.norlabex.weishuo.ui.activity.AnnouncementActivity;
import com.norlabex.weishuo.ui.activity.HelpActivity;
import com.norlabex.weishuo.ui.activity.HelperActivity;
import com.norlabex.weishuo.ui.activity.MyCollectActivity;
import com.norlabex.weishuo.ui.activity.OrderActivity;
import com.norlabex.weishuo.ui.activity.WebViewActivity;
import com.norlabex.weishuo.utils.API;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.PagesApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1-I4: web pages, help and assistant notices, announcements, favourites. */
public class PagesTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> screen) {
        // Building from the intent awaitStarted returns gives the new screen the same extras the
        // app passed to it.
        return Robolectric.buildActivity(screen, awaitStarted(screen)).setup().get();
    }

    private static <T extends Activity> T fromMe(MainActivity main, int row, Class<T> screen) {
        // Row ids live on the Me tab, so that tab is selected before the row is clicked.
        click(main, R.id.btn_me);
        click(main, row);
        return open(screen);
    }

    private static MainActivity newUser(String phone) throws Exception {
        // Registers and logs in with one fixed password.
        registerAccount(phone, "secret1");
        return logIn(phone, "secret1");
    }

    private static String loaded(Activity screen, int webView) {
        // Reads the URL the shadow WebView was last asked to load; nothing is rendered.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    private static RecyclerView list(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The count must match exactly, so a screen that lists more or fewer rows than expected
        // never satisfies the wait.
        await(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Works only on rows that list has laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Lets answers that leave the screen unchanged arrive: no call left running, and the main thread idle. */
    private static void settle() throws InterruptedException {
        // The first sleep lets a just-sent request get queued before the running calls are
        // counted. The later sleep and the final await let the response's main-thread work run
        // before the test reads the screen.
        Thread.sleep(100);
        await("the calls done", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(50);
        await("idle", () -> true);
    }

    @Test
    public void i1_aboutPageAndOrdersLoadTheirUrlsAndBackStepsThroughThePage() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        // The order screen is expected to load this per-user URL from the stub server.
        server.user(phone).orderUrl = "https://shop.example/orders/" + phone;
        MainActivity main = logIn(phone, "secret1");
        click(fromMe(main, R.id.setting, SettingActivity.class), R.id.about_pp);
        NewsActivity news = open(NewsActivity.class);
        assertEquals("关于之说", ((EaseTitleBar) news.findViewById(R.id.titleBar)).getTitle());
        assertEquals(API.ABOUT_US, loaded(news, R.id.webView));
        WebView web = news.findViewById(R.id.webView);
        shadowOf(web).pushEntryToHistory(API.ABOUT_US); // the page, then a link followed inside it
        shadowOf(web).pushEntryToHistory(API.ABOUT_US + "&page=2");
        news.onBackPressed();
        // Two history entries give the page one step back: the first back press goes back inside
        // the WebView and leaves the screen open, and the second finishes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(news.isFinishing());
        news.onBackPressed();
        assertTrue(news.isFinishing());

        OrderActivity orders = fromMe(main, R.id.me_order, OrderActivity.class);
        assertEquals("订单管理", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://shop.example/orders/" + phone, loaded(orders, R.id.web_detail));
    }

    @Test
    public void i1_newsTakesTheFirstUrlExtraAndOrdersFallBackToThePhonesList() throws Exception {
        String[][] extras = {{"url", "server"}, {"server", "aboutus"}, {"aboutus", "userhelp"}, {"userhelp"}};
        for (String[] keys : extras) {
            Intent page = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
            for (String key : keys) page.putExtra(key, "https://pages.example/" + key);
            NewsActivity news = Robolectric.buildActivity(NewsActivity.class, page).setup().get();
            assertEquals("https://pages.example/" + keys[0], loaded(news, R.id.webView));
        }
        String phone = newPhone();
        OrderActivity orders = fromMe(newUser(phone), R.id.me_order, OrderActivity.class);
        // With no orderUrl set for this user, the order screen builds its URL from the phone
        // number.
        assertEquals("http://www.app-host.example/Mobile/Order/order_list/from/app/username/" + phone + ".html", loaded(orders, R.id.web_detail));
    }

    @Test
    public void i2_helpRowsOpenTheirPagesAndTheAssistantListsItsNotices() throws Exception {
        String phone = newPhone();
        MainActivity main = newUser(phone);
        click(fromMe(main, R.id.setting, SettingActivity.class), R.id.help_feedback);
        HelpActivity help = open(HelpActivity.class);
        // rows and pages are parallel arrays: the i-th row's URL must end with "htmlTpe=" and the
        // i-th name, so tv_shock gives "htmlTpe=shock".
        int[] rows = {R.id.tv_add_friend, R.id.tv_add_group, R.id.tv_shock, R.id.tv_in, R.id.tv_out};
        String[] pages = {"addFriends", "addGroup", "shock", "recharge", "extract"};
        Intent page = null;
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            page = awaitStarted(WebViewActivity.class);
            // The title extra passed to the web screen is the clicked row's own text.
            assertEquals(((TextView) help.findViewById(rows[i])).getText().toString(), page.getStringExtra(WebViewActivity.TITLE));
            assertTrue(page.getStringExtra(WebViewActivity.LOAD_URL).endsWith("htmlTpe=" + pages[i]));
        }
        // page still holds the intent from the last row, tv_out, so this screen shows the
        // withdrawal title.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("提现方法与规则", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.getStringExtra(WebViewActivity.LOAD_URL), loaded(web, R.id.web_detail));
        // the back key steps back inside the page first, then closes the screen
        WebView webView = web.findViewById(R.id.web_detail);
        shadowOf(webView).pushEntryToHistory("https://api.app-host.example/a");
        shadowOf(webView).pushEntryToHistory("https://api.app-host.example/b");
        // a device's WebView engine hands keys back to the view's key listener; Robolectric's has no engine
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // The down event is not consumed and the up event is, so the pair makes exactly one goBack
        // call.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            assertEquals(action == KeyEvent.ACTION_UP, keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // After that one step there is no history left to go back through, so the listener lets
        // the key pass and the activity's back press closes the screen.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // Seeds one assistant entry for this user; its status, amount and last field are checked
        // on the only row.
        PagesApi.of(server).addAssistant(phone, "1", "5.00", "红包超过24小时未被领取", "退还方式", "余额");
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();
        RecyclerView list = list(helper, 1);
        assertEquals("红包退还通知", text(list, 0, R.id.tv_status));
        assertEquals("5.00", text(list, 0, R.id.tv_money));
        assertEquals("余额", text(list, 0, R.id.tv_type0));
        // The help link on the assistant screen starts HelpActivity.
        click(helper, R.id.help_layout);
        awaitStarted(HelpActivity.class);
    }

    @Test
    public void i3_announcementsListAndTapOpensThePage() throws Exception {
        // Two notices are added, and the row checked first is the later one, so the list shows
        // newer notices first.
        PagesApi.of(server).addNotice("春节红包活动", "https://news.example/1");
        PagesApi.of(server).addNotice("系统升级通知", "https://news.example/2");
        AnnouncementActivity notices = fromMe(newUser(newPhone()), R.id.tv_placard, AnnouncementActivity.class);
        assertEquals("系统公告", ((TextView) notices.findViewById(R.id.tv_title)).getText().toString());
        // noticeCount counts the notices on the stub server, which may hold more than these two,
        // so the expected row count is capped at one page of 20.
        RecyclerView list = list(notices, Math.min(20, PagesApi.of(server).noticeCount()));
        assertEquals("系统升级通知", text(list, 0, R.id.txt_announcement_title));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row opens the web screen with that notice's title and URL.
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals("系统升级通知", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://news.example/2", loaded(page, R.id.web_detail));
    }

    @Test
    public void i3_listLoadsPagesOf20OnScrollUntilAllLoaded() throws Exception {
        PagesApi pages = PagesApi.of(server);
        // Worked example with 45 notices and none before: the first page gives 20 rows, a scroll
        // gives 40, the next gives min(60, 45) = 45, and the loop stops when rows reaches 80,
        // since 80 is not below 45 + 20.
        for (int i = 0; i < 45; i++) pages.addNotice("公告" + i, "https://news.example/n" + i);
        int all = pages.noticeCount();
        AnnouncementActivity notices = fromMe(newUser(newPhone()), R.id.tv_placard, AnnouncementActivity.class);
        RecyclerView list = list(notices, 20);
        for (int rows = 40; rows < all + 20; rows += 20) {
            list.scrollBy(0, 1000000);
            list = list(notices, Math.min(rows, all));
        }
        // all loaded: a scroll past the last row gets an empty page; later scrolls ask for nothing more
        int before = pages.asked;
        list.scrollBy(0, 1000000);
        await("the empty page", () -> pages.asked > before);
        settle();
        int asked = pages.asked;
        // A notice added after the empty page must not appear: scrolling up and down again sends
        // no request, and the row count stays at all.
        pages.addNotice("新公告", "https://news.example/new");
        list.scrollBy(0, -1000000);
        list.scrollBy(0, 1000000);
        settle();
        assertEquals(asked, pages.asked);
        assertEquals(all, list.getAdapter().getItemCount());
    }

    @Test
    public void i4_favouritesListAndDeleteAfterConfirming() throws Exception {
        String phone = newPhone();
        MainActivity main = newUser(phone);
        // One entry holds a file URL and one holds text; addCollect returns the text entry's id,
        // which is kept to check its removal.
        PagesApi.of(server).addCollect(phone, "2", server.baseUrl() + "files/cat.png");
        String text = PagesApi.of(server).addCollect(phone, "1", "晚上一起吃饭");
        MyCollectActivity collect = fromMe(main, R.id.tv_collect, MyCollectActivity.class);
        assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = list(collect, 2);
        // The text entry, added last, is row 0; the picture entry is row 1, and its image view is
        // shown.
        assertEquals("晚上一起吃饭", text(list, 0, R.id.tv_content));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // browse mode: a tap sends nothing
        // A long press opens the delete confirmation, and relaSure confirms it.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.relaSure).performClick();
        list = list(collect, 1);
        // After the delete, the stub still holds the picture entry and no longer has the text
        // entry's id.
        assertEquals(server.baseUrl() + "files/cat.png", PagesApi.of(server).collects(phone).get(0).get("content"));
        assertFalse(PagesApi.of(server).collects(phone).stream().anyMatch(c -> text.equals(c.get("id"))));
    }

    @Test
    public void i4_failedDeleteKeepsTheRow() throws Exception {
        String phone = newPhone();
        MainActivity main = newUser(phone);
        String id = PagesApi.of(server).addCollect(phone, "1", "已在别处删除");
        RecyclerView list = list(fromMe(main, R.id.tv_collect, MyCollectActivity.class), 1);
        // The entry is deleted on the server first, so the app's own delete fails and the row must
        // stay in the list.
        PagesApi.of(server).removeCollect(id);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Taps the chat's extend-menu item of that name. */
    private static boolean clickMenuItem(View view, String name) {
        // Searches the view tree depth first and stops at the first match. A GridView item matches
        // when it is an Object array whose first element equals the name, and that position is
        // clicked with the position as its id. Returns false when nothing matched.
        if (view instanceof GridView) {
            GridView menu = (GridView) view;
            for (int i = 0; i < menu.getAdapter().getCount(); i++)
                if (menu.getAdapter().getItem(i) instanceof Object[] && name.equals(((Object[]) menu.getAdapter().getItem(i))[0]))
                    return menu.performItemClick(null, i, i);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (clickMenuItem(((ViewGroup) view).getChildAt(i), name)) return true;
        return false;
    }

    /**
     * EventBus subscriber that records every SendCollectEvent posted while it is registered; the
     * subscribing method has to be public for EventBus to find it.
     */
    public static class Sent {
        final List<SendCollectEvent> events = new ArrayList<>();

        @Subscribe
        public void on(SendCollectEvent event) {
            events.add(event);
        }
    }

    @Test
    public void i4_sendModeTapSendsTheItemToTheChat() throws Exception {
        String phone = newPhone(), friend = newPhone();
        registerAccount(friend, "secret1");
        MainActivity main = newUser(phone);
        PagesApi.of(server).addCollect(phone, "1", "收藏的一句话");
        // Opens a chat with the friend; the 收藏 item in its extend menu then starts the favourites
        // screen in send mode.
        Intent chat = new Intent(main, ChatActivity.class).putExtra("userId", friend);
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(clickMenuItem(chatScreen.getWindow().getDecorView(), "收藏"));
        MyCollectActivity collect = open(MyCollectActivity.class);
        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        try {
            RecyclerView list = list(collect, 1);
            // a long press asks to delete, and letting go does not also ask to send
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            // The touch goes down, the main looper advances past the long-press timeout plus 100
            // ms so the long press fires, and then the touch lifts with the same down time.
            long t = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog is the delete question, not a send prompt.
            assertEquals("是否要删除该收藏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView60)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            // A plain tap opens the send confirmation, and confirming it posts the event and shows
            // the toast.
            row.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
            awaitToast("已发送");
        } finally {
            // Unregistering in finally keeps this subscriber from collecting events posted by
            // later tests.
            EventBus.getDefault().unregister(sent);
        }
        // Exactly one event must be posted, carrying the text content and the friend's id as the
        // chat.
        assertEquals(1, sent.events.size());
        assertTrue(sent.events.get(0).isText);
        assertEquals("收藏的一句话", sent.events.get(0).content);
        assertEquals(friend, sent.events.get(0).chatId);
    }
}
