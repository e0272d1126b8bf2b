/*
 * Robolectric tests that drive the lawyer app's message tab, chat screen, picture viewer,
 * free-question list and comment list against the test server held in `server` and `store()`.
 * Helpers sign in and pick a bottom tab, wait until a list has enough rows, find a row by its text
 * after laying the list out in full, and open a chat through the message list's result request.
 * Tables are seeded under a lock on the store, and some tests post as the client app over HTTP,
 * then wait for the lawyer screens to change. `main` and `started` keep the screen and intent from
 * `openChat`, so a test can later hand the chat's result back to that screen.
 */
package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Store;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.message.MessageActivity;
import com.dalrito.lawyer.home.message.MessageFragment;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.Protocol;
import com.dalrito.lawyerframe.modules.estimate.LawyerViewEstimateActivity;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.modules.message.ConversationActivity;
import com.dalrito.lawyerframe.modules.message.MessageDataManager;
import com.dalrito.lawyerframe.modules.message.entity.Conversation;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImageViewPager;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImageViewTouch;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue "Messages, chat and free questions". */
public class MessagesTest extends AppTest {
    /**
     * Holds every chat controller built by chat(); closeChats ends each one in the lifecycle order
     * pause, stop, destroy.
     */
    private final List<ActivityController<?>> chats = new ArrayList<>();

    /** A chat polls on its own timer thread until it is paused. */
    @After
    public void closeChats() {
        // Pause comes first in the chain, so polling halts before the activity is torn down.
        for (ActivityController<?> c : chats) {
            c.pause().stop().destroy();
        }
    }

    /** The main screen with the given tab (0..3) chosen. */
    private MainActivity tab(int index) {
        // Signs in with the verified account; the children of bottomLl are the tabs in order, and
        // index 1 is the message tab used below.
        MainActivity main = (MainActivity) signIn(VERIFIED, PASSWORD);
        ((ViewGroup) main.findViewById(R.id.bottomLl)).getChildAt(index).performClick();
        // Gives the tab switch and the fragment's first load time to start before callers look up
        // its views.
        idleFor(100);
        return main;
    }

    /** The list with at least n rows. */
    private static ListView list(Activity activity, int id, int n) {
        ListView list = (ListView) activity.findViewById(id);
        // Right after a tab switch the adapter can still be null, so both checks are needed;
        // rows() ignores headers and footers.
        waitUntil(() -> list.getAdapter() != null && rows(list) >= n);
        return list;
    }

    private static int rows(ListView list) {
        // getCount includes the pull header and the paging footer; subtracting them means five
        // chats read as 5.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, String text) {
        // The id argument is ignored whenever text is given.
        return child(list, text, 0);
    }

    /** Lays the list out in full; the row showing the text, or (text null) the first shown view id. */
    private static View child(ListView list, String text, int id) {
        // A height of 8000 lets every row become a child view; only children are searched, not
        // adapter positions.
        laidOut(list, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // In text mode a row matches if any view inside it shows the text; in id mode the view
            // with that id is looked up inside the row.
            View v = text != null ? withText(list.getChildAt(i), text) : list.getChildAt(i).findViewById(id);
            // A row can contain the id yet hide that view, so only a visible match counts.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                // Text mode returns the whole row, id mode the matched view itself.
                return text != null ? list.getChildAt(i) : v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Scrolls to the list's end, which loads the next page. */
    private static void scrollToEnd(ListView list) {
        // The first layout creates children so the selection can be applied; the second lets the
        // list move to that position.
        laidOut(list, 400);
        // getCount includes the footer, so this selects the very last position.
        list.setSelection(list.getCount() - 1);
        laidOut(list, 400);
    }

    private MainActivity main;
    private Intent started;

    /** From the message tab (opened once), taps the row showing the text and opens its chat. */
    private ConversationActivity openChat(String text) {
        // Reusing the screen lets one test open several chats from the same signed-in session.
        if (main == null) {
            main = tab(1);
        }
        // The seeded account has five chats, so waiting for 5 rows means the list is complete.
        row(list(main, R.id.list_message, 5), text).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        // A request sent from a fragment carries extra bits above the low 16, so only the low 16
        // bits are compared with the fragment's code.
        assertEquals(MessageFragment.TO_CONVERSATION, forResult.requestCode & 0xffff);
        // Kept so a test can deliver the chat's result back to main with receiveResult.
        started = forResult.intent;
        return chat(started);
    }

    private ConversationActivity chat(Intent intent) {
        // Built from the intent the list sent, so the chat gets the same extras as in the app.
        ActivityController<ConversationActivity> c = Robolectric.buildActivity(ConversationActivity.class, intent);
        // Added before setup, so the controller is still ended in closeChats if setup fails.
        chats.add(c);
        return c.setup().get();
    }

    private static boolean played(ConversationActivity chat, int sound) {
        // Reads the chat's private SoundPool field "sp"; Robolectric's shadow records which
        // resource ids were played.
        SoundPool sp = ReflectionHelpers.getField(chat, "sp");
        return shadowOf(sp).wasResourcePlayed(sound);
    }

    /** A form post of the client app, as the client's phone sends it; the server must accept it. */
    private static void client(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST with the form as its body.
        HttpURLConnection con = (HttpURLConnection) new URL(Protocol.CLIENT_HOST_URL + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply sends the request; an error status makes getInputStream throw, and a
        // reply without "code":0 fails the assertion.
        assertTrue(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }

    /** Adds n rows to a table of the server; %d in the JSON counts from 10. */
    private long add(String table, String idKey, int n, String json) {
        // Returns the id of the last row inserted, or 0 when n is 0.
        long id = 0;
        // Locked because the server's threads read and write the same store.
        synchronized (store()) {
            for (int i = 0; i < n; i++) {
                // Gson reads the single-quoted JSON. String.format puts 10 + i in place of %d, so
                // n = 3 gives 10, 11 and 12, and %<d repeats that number. JSON with no %d is left
                // unchanged.
                id = store().insert(table, idKey, new Gson().fromJson(String.format(json, 10 + i), JsonObject.class));
            }
        }
        return id;
    }

    @Test
    public void messageTabShowsCachedThenServerChatsWithUnreadPointsAndOrderCopy() {
        MainActivity main = tab(1);
        ListView list = list(main, R.id.list_message, 5);
        String shown = texts(list);
        assertTrue(shown, shown.contains("王先生\n") && shown.contains("有劳动合同。\n进行中")
                && shown.contains("好的，谢谢律师。\n待评价") && shown.contains("您可以要求赔偿。\n已评价"));
        // The red_point tag on headFl marks an unread chat; one chat has it and another does not.
        assertNotNull(row(list, "王先生").findViewById(R.id.headFl).getTag(R.id.red_point));
        assertNull(row(list, "赵先生").findViewById(R.id.headFl).getTag(R.id.red_point));
        // the pull-to-refresh header takes no room at rest
        assertEquals(0, list.getChildAt(0).getHeight());

        // the app again: the cached rows show before the server's reply
        synchronized (store()) {
            // Removing chat 3 on the server makes the next load return 4 chats while the cache
            // still holds 5.
            store().remove("chats", store().find("chats", "chatId", 3));
        }
        // A fresh main screen, whose message tab starts from the rows cached by the first one.
        MainActivity again = start(MainActivity.class);
        ((ViewGroup) again.findViewById(R.id.bottomLl)).getChildAt(1).performClick();
        // Runs the tab's fragment transaction at once, so the cached rows can be counted before
        // any server reply arrives.
        again.getSupportFragmentManager().executePendingTransactions();
        ListView cached = (ListView) again.findViewById(R.id.list_message);
        // 5 rows come from the cache straight away, then the server's reply brings the count down
        // to 4.
        assertEquals(5, rows(cached));
        waitUntil(() -> rows(cached) == 4);

        // With isOrder set, only 2 of the chats are listed.
        Activity orders = start(MessageActivity.class, new Intent().putExtra("isOrder", true));
        ListView orderList = list(orders, R.id.list_message, 2);
        assertEquals(2, rows(orderList));
        assertFalse(texts(orderList).contains("陈女士"));
    }

    @Test
    public void emptyRefreshWithoutErrEmptiesTheList() {
        MainActivity main = tab(1);
        PullListView list = (PullListView) list(main, R.id.list_message, 5);
        // The one-time reply has no "err" field, yet the refresh must still empty the list and
        // show the empty layout.
        server.answerOnce("/l/conversation/chatList", 200, "{\"chatList\":[],\"hasMore\":false}");
        list.refresh();
        waitUntil(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
    }

    @Test
    public void cachedChatWithoutLawyerShowsOnTheNextStart() {
        // One-time reply with a single chat, so the first start caches exactly that row.
        server.answerOnce("/l/conversation/chatList", 200, "{\"err\":{\"code\":0,\"msg\":\"正常\"},\"chatList\":["
                + "{\"chatId\":1,\"orderId\":4,\"status\":1,\"lastWord\":\"有劳动合同。\",\"type\":1,"
                + "\"user\":{\"userId\":1,\"name\":\"王先生\"}}],\"hasMore\":false}");
        // The one-time reply is used here, so the list shows only that chat.
        ListView first = list(tab(1), R.id.list_message, 1);
        assertEquals(1, rows(first));

        MainActivity again = start(MainActivity.class);
        ((ViewGroup) again.findViewById(R.id.bottomLl)).getChildAt(1).performClick();
        again.getSupportFragmentManager().executePendingTransactions();
        ListView cached = (ListView) again.findViewById(R.id.list_message);
        // On the next start the cached single chat shows first, and the row can be found; later
        // loads bring the usual 5.
        assertEquals(1, rows(cached));
        row(cached, "王先生");
        waitUntil(() -> rows(cached) == 5);
    }

    @Test
    public void refreshAfterAnotherLawyerSignedInLoadsTheirChats() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEt, VERIFIED);
        type(login, R.id.pwdEt, PASSWORD);
        click(login, R.id.loginBtn);
        // Builds the main screen from the login's next intent and keeps its controller, so the
        // test can pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.bottomLl)).getChildAt(1).performClick();
        idleFor(100);
        PullListView list = (PullListView) list(main, R.id.list_message, 5);

        // While the screen is paused another account signs in; the refresh after resume must ask
        // for lawyer 2's chats.
        controller.pause();
        signIn(UNVERIFIED, PASSWORD);
        controller.resume();
        list.refresh();
        waitUntil(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(server.lastQuery("/l/conversation/chatList").contains("lawyerId=2"));
    }

    @Test
    public void chatListPagesOnAndCachesAllRows() {
        // 22 orders with a chat each; the seconds of createTime run from 10 to 31, so every order
        // has its own time.
        for (int i = 0; i < 22; i++) {
            long orderId = add("orders", "orderId", 1, "{'orderNo':'X','serviceType':2,'status':1,'lawyerId':1,"
                    + "'userId':3,'createTime':'2020-01-01 10:00:" + (10 + i) + "'}");
            add("chats", "chatId", 1, "{'lawyerId':1,'userId':3,'orderId':" + orderId + ",'type':1}");
        }
        MainActivity main = tab(1);
        // 22 added chats plus the 5 seeded ones make 27; the first page stops at 20.
        PullListView list = (PullListView) list(main, R.id.list_message, 20);
        assertEquals(20, rows(list));
        scrollToEnd(list);

        // Scrolling to the end loads the remaining 7 rows.
        waitUntil(() -> rows(list) == 27);
        // Splitting on "chatId" gives one more piece than there are occurrences, so 28 pieces
        // means all 27 rows were cached.
        assertEquals(28, MessageDataManager.getInstance().getLaywerMessageListData(app()).split("chatId").length);
    }

    @Test
    public void openChatClearsPointLoadsOlderAndReceivesClientReply() throws Exception {
        // 25 messages for chat 1 stamped with the current time, their content numbered 10 to 34.
        add("conversations", "conversationId", 25, "{'chatId':1,'from':1,'content':'第%d条','time':'" + Store.now() + "'}");
        ConversationActivity chat = openChat("王先生");
        // Opening chat 1 removes it from the unread list and stores its id and status as the
        // current chat.
        assertFalse(MessageSubject.getInstance().getChatIdList().contains(1L));
        assertEquals("1", Mysharedperferences.getIinstance().getChatId(app()));
        assertEquals("1", Mysharedperferences.getIinstance().getChatStatus(app()));
        // The first load shows 20 messages; pulling loads the older ones, 25 added plus 4 seeded
        // makes 29, and the oldest seeded message ends on top.
        PullListView msgs = (PullListView) list(chat, R.id.list, 20);
        assertEquals(20, rows(msgs));
        msgs.refresh();
        waitUntil(() -> rows(msgs) == 29);
        assertEquals("张律师您好，我被公司辞退了，没有任何补偿。", ((Conversation)
                msgs.getItemAtPosition(msgs.getHeaderViewsCount())).getContent());

        // A reply from the client side must reach the open chat as row 30 and play the received
        // sound.
        client("/c/conversation/send", "userId=1&chatId=1&content=好的，我明天带材料过来。");
        waitUntil(() -> rows(msgs) == 30);
        row(msgs, "好的，我明天带材料过来。");
        assertTrue(played(chat, R.raw.messagereceived));
    }

    /**
     * The chat loads older and newer messages from this one path and tells them apart by the
     * direction parameter.
     */
    private static final String CHAT_LIST = "/l/conversation/getList";

    /** Waits, the app's main thread standing still (no reply is read), until the server has seen the query. */
    private void serverSaw(String path, String query) throws InterruptedException {
        // Uses wall-clock time with a 15 second limit, since the main looper is not run while
        // waiting.
        long end = System.currentTimeMillis() + 15000;
        // lastQuery holds only the most recent query for the path, so the loop exits as soon as
        // the latest one matches.
        while (server.lastQuery(path) == null || !server.lastQuery(path).contains(query)) {
            assertTrue("no request " + query, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void olderMessagesGoOnTopWhenThePollIsSentBeforeTheirReplyIsRead() throws Exception {
        add("conversations", "conversationId", 25, "{'chatId':1,'from':1,'content':'第%d条','time':'" + Store.now() + "'}");
        ConversationActivity chat = openChat("王先生");
        PullListView msgs = (PullListView) list(chat, R.id.list, 20);
        long top = ((Conversation) msgs.getItemAtPosition(msgs.getHeaderViewsCount())).getConversationId();
        msgs.refresh();
        // The older-page request (direction 0, starting from the top message's id) is seen first,
        // then a poll (direction 1) goes out before either reply is handled.
        serverSaw(CHAT_LIST, "conversationId=" + top + "&direction=0");
        serverSaw(CHAT_LIST, "direction=1");
        // Even with that order, the older messages must end up above the rest, with the oldest
        // seeded one first.
        waitUntil(() -> rows(msgs) == 29);
        assertEquals("张律师您好，我被公司辞退了，没有任何补偿。", ((Conversation)
                msgs.getItemAtPosition(msgs.getHeaderViewsCount())).getContent());
    }

    @Test
    public void chatWhoseFirstLoadFailsShowsWhatThePullBrings() {
        // The first load gets a 500; the pull afterwards must still show the chat's 4 seeded
        // messages.
        server.answerOnce(CHAT_LIST, 500, "");
        ConversationActivity chat = openChat("王先生");
        waitUntil(() -> server.lastQuery(CHAT_LIST) != null);
        ((PullListView) chat.findViewById(R.id.list)).refresh();
        ListView msgs = list(chat, R.id.list, 4);
        assertEquals(4, rows(msgs));
    }

    @Test
    public void sendTextAndPictureAppearWithSentSound() throws Exception {
        ConversationActivity chat = openChat("王先生");
        ListView msgs = list(chat, R.id.list, 4);
        // Input made only of spaces counts as empty and is refused with a toast.
        type(chat, R.id.input, "  ");
        click(chat, R.id.send);
        assertEquals("说点什么吧!", toast());

        type(chat, R.id.input, "请把劳动合同拍照发给我。");
        click(chat, R.id.send);
        // The text shows as row 5, the input is cleared and the sent sound plays.
        waitUntil(() -> rows(msgs) == 5);
        assertEquals("", text(chat, R.id.input));
        assertTrue(played(chat, R.raw.messagesent));

        click(chat, R.id.image);
        // Sending a picture adds row 6.
        pickImageFromAlbum(chat);
        waitUntil(() -> rows(msgs) == 6);
        // The last two server rows must be the text and then the picture, in the order they were
        // sent.
        synchronized (store()) {
            List<JsonObject> all = store().rows("conversations");
            assertEquals("请把劳动合同拍照发给我。", all.get(all.size() - 2).get("content").getAsString());
            assertTrue(all.get(all.size() - 1).get("isPicture").getAsBoolean());
        }
        // Position count minus 2 is read as the picture just sent; it must be a picture sent by
        // the lawyer (from 1).
        Conversation sent = (Conversation) msgs.getItemAtPosition(msgs.getCount() - 2);
        assertTrue(sent.isPicture() && sent.getFrom() == 1);
        // A visible own-picture view must be in the list.
        child(msgs, null, R.id.my_img_content);
        // The picture's content is a URL that must answer 200 with an image content type.
        HttpURLConnection con = (HttpURLConnection) new URL(sent.getContent()).openConnection();
        assertEquals(200, con.getResponseCode());
        assertTrue(con.getContentType().startsWith("image/"));
    }

    @Test
    public void finishShowsClosedFooterThenClientEvaluationOpensAndListReloads() throws Exception {
        ConversationActivity chat = openChat("王先生");
        list(chat, R.id.list, 4);
        // Tapping finish and confirming in the dialog closes order 4. The chat then shows the
        // waiting-for-evaluation state, hides the input and the finish button, and the server sets
        // the order's status to 2.
        withText(chat.getWindow().getDecorView(), "咨询完成").performClick();
        clickInDialog(R.id.okBtn);
        waitUntil(() -> chat.findViewById(R.id.estimate_layout).getVisibility() == View.VISIBLE);
        assertEquals("您的问题已关闭,请等待评价", text(chat, R.id.id_info_text));
        assertEquals(View.GONE, chat.findViewById(R.id.comment_submit_layout).getVisibility());
        assertNull(withText(chat.getWindow().getDecorView(), "咨询完成"));
        assertEquals("订单已关闭！", toast());
        synchronized (store()) {
            assertEquals(2, store().order(4).get("status").getAsInt());
        }

        // The client posts an evaluation of order 4 with two scores; the chat must switch to the
        // evaluated state.
        client("/c/commentLawyer", "orderId=4&userId=1&commentStr=很耐心，谢谢！&commentList="
                + "[{\"commentType\":1,\"score\":5},{\"commentType\":2,\"score\":4}]");
        waitUntil(() -> chat.findViewById(R.id.id_estimate_view).getVisibility() == View.VISIBLE);
        assertEquals("您的问题已关闭", text(chat, R.id.id_info_text));
        // Tapping the evaluation opens LawyerViewEstimateActivity with the client's comment and
        // name.
        click(chat, R.id.id_estimate_view);
        Activity view = next();
        assertTrue(view instanceof LawyerViewEstimateActivity);
        waitUntil(() -> "很耐心，谢谢！".equals(text(view, R.id.estimate_content)));
        assertEquals("王先生", text(view, R.id.name));

        // Back finishes the chat; its result is handed to main with the saved intent, and the
        // message list reloads with the evaluated label.
        withText(chat.getWindow().getDecorView(), "< 返回").performClick();
        assertTrue(chat.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(chat).getResultCode(), null);
        waitUntil(() -> texts(main.findViewById(R.id.list_message)).contains("有劳动合同。\n已评价"));
    }

    @Test
    public void refundedOrOtherChatShowsGreyLabelInsteadOfInput() {
        // Gives orders 28 and 5 statuses 10 and 11; each chat in cases must show the paired label,
        // which cannot be clicked, with no input and no finish button.
        synchronized (store()) {
            store().order(28).addProperty("status", 10);
            store().order(5).addProperty("status", 11);
        }
        String[][] cases = {{"需要准备什么材料？", "已退款"}, {"好的，谢谢律师。", "其他"}};
        for (String[] c : cases) {
            ConversationActivity chat = openChat(c[0]);
            list(chat, R.id.list, 3);
            assertEquals(c[1], text(chat, R.id.id_estimate_view));
            assertFalse(chat.findViewById(R.id.id_estimate_view).isClickable());
            assertEquals(View.GONE, chat.findViewById(R.id.comment_submit_layout).getVisibility());
            assertNull(withText(chat.getWindow().getDecorView(), "咨询完成"));
        }
    }

    private static void touch(View v, int action, float x, long downTime, long time) {
        // Arguments are down time, event time, action, x, y fixed at 200 and meta state 0; the
        // event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 200, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void chatPictureOpensFullSizeSwipesAndTapCloses() {
        // Adds one picture message to chat 3, so the viewer gets 2 picture URLs and opens at
        // position 0.
        add("conversations", "conversationId", 1, "{'chatId':3,'from':1,'content':'img/space1.png','isPicture':true,'time':'" + Store.now() + "'}");
        ConversationActivity chat = openChat("赵先生");
        ListView msgs = list(chat, R.id.list, 5);
        child(msgs, null, R.id.other_img_content).performClick();
        Activity big = next();
        assertEquals(2, big.getIntent().getStringArrayListExtra("picUrls").size());
        assertEquals(0, big.getIntent().getIntExtra("position", -1));
        ImageViewPager pager = (ImageViewPager) big.findViewById(R.id.imageViewPager);
        assertEquals(0, pager.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // A drag from x 280 to 40 in eight 30-pixel moves over 90 ms flips to page 1 without
        // closing.
        touch(pager, MotionEvent.ACTION_DOWN, 280, t, t);
        for (int i = 1; i <= 8; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, 280 - 30 * i, t, t + 10 * i);
        }
        touch(pager, MotionEvent.ACTION_UP, 40, t, t + 90);
        idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(big.isFinishing());

        t = SystemClock.uptimeMillis();
        // A 50 ms tap that does not move closes the viewer.
        touch(pager, MotionEvent.ACTION_DOWN, 160, t, t);
        touch(pager, MotionEvent.ACTION_UP, 160, t, t + 50);
        idleFor(1000);
        assertTrue(big.isFinishing());
    }

    /** Drags a finger across the pager from x0 to x1. */
    private static void swipe(View pager, int x0, int x1) {
        long t = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, x0, t, t);
        for (int i = 1; i <= 8; i++) {
            // Each move covers an eighth of the distance; for 280 to 40 that is -30 pixels every
            // 10 ms.
            touch(pager, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, t, t + 10 * i);
        }
        touch(pager, MotionEvent.ACTION_UP, x1, t, t + 90);
        idleFor(1000);
    }

    private static boolean shown(ImageViewTouch page) {
        // A page counts as shown only when it holds a bitmap exactly 120 pixels wide.
        return page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 120;
    }

    @Test
    public void fourthOfSixPicturesStaysShownAfterSwipingOnAndBack() {
        // Five pictures, pic10 to pic14, added to chat 3; with the 4 seeded messages the chat
        // lists 9 rows.
        add("conversations", "conversationId", 5, "{'chatId':3,'from':0,'content':'img/pic%d.png','isPicture':true,'time':'" + Store.now() + "'}");
        ConversationActivity chat = openChat("赵先生");
        ListView msgs = laidOut(list(chat, R.id.list, 9), 8000);
        View row = null;
        for (int p = 0; p < msgs.getCount(); p++) {
            if (msgs.getItemAtPosition(p) instanceof Conversation
                    && ((Conversation) msgs.getItemAtPosition(p)).getContent().endsWith("img/pic12.png")) {
                // Turns the adapter position into a child index by subtracting the first visible
                // position.
                row = msgs.getChildAt(p - msgs.getFirstVisiblePosition());
            }
        }
        row.findViewById(R.id.other_img_content).performClick();
        Activity big = next();
        ImageViewPager pager = (ImageViewPager) big.findViewById(R.id.imageViewPager);
        // The picture tapped opens at pager position 3.
        assertEquals(3, pager.getCurrentItem());
        // Reads the pager adapter's private map "views", keyed by page position.
        Map<Integer, ImageViewTouch> pages = ReflectionHelpers.getField(pager.getAdapter(), "views");
        waitUntil(() -> shown(pages.get(3)));
        // After swiping forward to 4 and back to 3, page 3 must still hold its bitmap.
        swipe(pager, 280, 40);
        assertEquals(4, pager.getCurrentItem());
        swipe(pager, 40, 280);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shown(pages.get(3)));
    }

    @Test
    public void takingFreeQuestionMakesChatWithBannerOpeningSameQuestion() {
        MainActivity main = tab(2);
        ListView list = list(main, R.id.questionLv, 3);
        View q = row(list, "朋友借钱不还，只有微信聊天记录，能起诉吗？");
        // Clicks through the list with the row's own position, as a tap would.
        list.performItemClick(q, list.getPositionForView(q), 0);
        Activity detail = next();
        // The detail screen receives lawyer "1" and question 3.
        assertEquals("1", detail.getIntent().getStringExtra("lawyerId"));
        assertEquals(3L, detail.getIntent().getLongExtra("freeaskId", 0));
        waitUntil(() -> detail.findViewById(R.id.btn_order).getVisibility() == View.VISIBLE);
        assertEquals("朋友借钱不还，只有微信聊天记录，能起诉吗？", text(detail, R.id.tv_content));
        assertEquals("抢单", text(detail, R.id.btn_order));
        // Taking the question opens a chat showing a banner with the question, and the server
        // records lawyer 1 on it.
        click(detail, R.id.btn_order);

        ConversationActivity chat = chat(nextIntent());
        list(chat, R.id.list, 1);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.go_to_freeask_layout).getVisibility());
        assertEquals("朋友借钱不还，只有微信聊天记录，能起诉吗？", text(chat, R.id.tv_free_content));
        synchronized (store()) {
            assertEquals(1, store().find("freeasks", "freeaskId", 3).get("lawyerId").getAsInt());
        }
        // The banner reopens the same question flagged isFreeAsk, now showing as taken with the
        // button disabled.
        click(chat, R.id.tv_check_qustion);
        Activity taken = next();
        assertEquals(3L, taken.getIntent().getLongExtra("freeaskId", 0));
        assertTrue(taken.getIntent().getBooleanExtra("isFreeAsk", false));
        waitUntil(() -> "已抢单".equals(text(taken, R.id.btn_order)));
        assertFalse(taken.findViewById(R.id.btn_order).isEnabled());

        ((ViewGroup) main.findViewById(R.id.bottomLl)).getChildAt(1).performClick();
        // The new chat then shows in the message tab.
        waitUntil(() -> texts(main.findViewById(R.id.list_message)).contains("朋友借钱不还"));
    }

    @Test
    public void questionListPagesAndQuestionTakenMeanwhileIsRefused() {
        // 22 questions numbered 10 to 31, with the same number as the seconds of createTime; with
        // the 3 seeded questions the list reaches 25 after paging.
        add("freeasks", "freeaskId", 22, "{'userId':1,'content':'问题%d','createTime':'2020-01-01 10:00:%<d','status':0}");
        MainActivity main = tab(2);
        ListView list = list(main, R.id.questionLv, 20);
        assertEquals(20, rows(list));
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 25);

        View q = row(list, "离婚时婚前房产如何分割？");
        list.performItemClick(q, list.getPositionForView(q), 0);
        Activity detail = next();
        waitUntil(() -> detail.findViewById(R.id.btn_order).isEnabled());
        // Question 4 is marked taken by lawyer 2 while its detail is open, so the tap must be
        // refused with a toast and must start no activity.
        synchronized (store()) {
            JsonObject f = store().find("freeasks", "freeaskId", 4);
            f.addProperty("status", 1);
            f.addProperty("lawyerId", 2);
        }
        click(detail, R.id.btn_order);
        waitUntil(() -> "已抢单".equals(text(detail, R.id.btn_order)));
        assertEquals("该问题已被抢", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void commentsFromHomeCardPageAndOpenTheirDetail() {
        // 25 comments on order 3; with the seeded ones, paging takes the list from 20 to 33.
        add("comments", "commentId", 25, "{'orderId':3,'content':'评价%d','scores':[4,4,4],'createTime':'2020-01-01 10:00:%<d'}");
        MainActivity home = tab(0);
        waitUntil(() -> text(home, R.id.scoreTv).startsWith("服务评分"));
        click(home, R.id.scoreTv);
        Activity comments = next();
        ListView list = list(comments, R.id.list, 20);
        assertEquals(20, rows(list));
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 33);

        // One comment opens a detail screen that shows the order's 4 messages and the comment's
        // notes.
        row(list, "解答清楚，谢谢。").performClick();
        Activity detail = next();
        waitUntil(() -> rows((ListView) detail.findViewById(R.id.conversation_list)) == 4);
        assertEquals("解答清楚，谢谢。", text(detail, R.id.tv_notes));

        // Another comment opens UserEstimateViewActivity, which shows that comment.
        row(list, "电话沟通很耐心。").performClick();
        Activity view = next();
        assertTrue(view instanceof UserEstimateViewActivity);
        assertEquals("电话沟通很耐心。", text(view, R.id.estimate_content));
    }
}
