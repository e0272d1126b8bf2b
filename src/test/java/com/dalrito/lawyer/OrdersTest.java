/*
 * Robolectric UI tests that sign in, walk from the home screen into each service's order list, and
 * drive rows, dialogs and follow-up screens. They check both what the screens show and the order
 * records in the store the server answers from. openList keeps the signed-in home in a field, so
 * one test can open several lists from it. loaded and laidOut wait until rows exist, and row and
 * tapItem find and tap them. Many tests change an order in the store before a tap, so the app
 * meets a state it did not load. Every store read or write is wrapped in a lock on the store
 * object.
 */
package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCommentActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCommonActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCompleteActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentPriceActivity;
import com.dalrito.lawyer.business.service.sideLawyerService.SideLawyerIngActivity;
import com.dalrito.lawyer.business.service.telephoneService.TelephoneListActivity;
import com.dalrito.lawyerframe.modules.estimate.LawyerViewEstimateActivity;
import com.dalrito.lawyerframe.modules.estimate.UserEstimateViewActivity;
import com.dalrito.lawyerframe.modules.estimate.view.FiveStarsView;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Issue "Orders": the five order lists, finish and cancel, the lawsuit flow, the on-site map,
 * evaluations and the client's head, each reached from the home.
 */
public class OrdersTest extends AppTest {

    /**
     * Signed-in home screen shared by the calls to openList within a test; tests that need the
     * home before any list set it themselves.
     */
    private Activity main;

    /** Opens a service's order list (1, 3, 4, 5, 6) from the home's order info, loaded. */
    private Activity openList(int serviceType) {
        // Only the first call signs in; later calls reuse the same home, so a test can open a
        // second list without another login.
        if (main == null) {
            main = signIn(VERIFIED, PASSWORD);
        }
        waitUntil(() -> main.findViewById(R.id.orderInfoFl) != null);
        click(main, R.id.orderInfoFl);
        Activity counts = next();
        ListView types = (ListView) counts.findViewById(R.id.pull_list_view);
        // The list's count includes one header and one footer (tests subtract 2), so more than 2
        // means at least one service row has arrived.
        waitUntil(() -> types.getAdapter().getCount() > 2);
        // one header row, then the services in type order
        types.performItemClick(null, serviceType, serviceType - 1);
        return loaded(next());
    }

    private static Activity loaded(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.pull_list_view);
        // Returns either once real rows are present or once the empty view shows, so empty lists
        // are also handed back loaded.
        waitUntil(() -> lv.getAdapter().getCount() > 2 || list.findViewById(R.id.emptyFl).isShown());
        return list;
    }

    private static ListView laidOut(Activity list) {
        return laidOut((ListView) list.findViewById(R.id.pull_list_view), 4000);
    }

    /** The shown row whose texts hold both words. */
    private static View row(Activity list, String name, String status) {
        // Only children that are laid out at the moment are searched, so a row scrolled out of
        // view is not found; the error then prints every shown text.
        ListView lv = laidOut(list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            String t = texts(lv.getChildAt(i));
            if (t.contains(name) && t.contains(status)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " " + status + " in\n" + texts(lv));
    }

    /** Taps a row of a list whose taps go through the list's item listener. */
    private static void tapItem(Activity list, View row) {
        ListView lv = laidOut(list);
        // indexOfChild counts from the first shown row, so it is shifted to an adapter position,
        // e.g. first visible 0 and child 3 give position 3, which is the header plus two rows.
        int position = lv.getFirstVisiblePosition() + lv.indexOfChild(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
    }

    private static int stars(Activity estimate, int rowId) {
        // Each star row's first child is the FiveStarsView whose star count is read.
        return ((FiveStarsView) ((ViewGroup) estimate.findViewById(rowId)).getChildAt(0)).getStarNum();
    }

    /** Taps the entry (the nearest clickable view) that shows this text. */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        // Climbs from the text view to the first clickable ancestor, since the row's listener
        // usually sits on a container and not on the text itself.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private int status(long orderId) {
        // The lock on the store keeps this read from overlapping changes made while the server
        // answers the app.
        synchronized (store()) {
            return store().order(orderId).get("status").getAsInt();
        }
    }

    private void setStatus(long orderId, int status) {
        synchronized (store()) {
            store().order(orderId).addProperty("status", status);
        }
    }

    @Test
    public void orderListFromSettingScreenShowsClientsAndClearsRedPointOnTap() {
        main = signIn(VERIFIED, PASSWORD);
        waitUntil(() -> main.findViewById(R.id.servicesLl) != null
                && withText(main.findViewById(R.id.servicesLl), "电话咨询") != null);
        tap(main.findViewById(R.id.servicesLl), "电话咨询");
        Activity setting = next();
        tap(setting.getWindow().getDecorView(), "订单列表");
        Activity list = loaded(next());
        assertTrue(list instanceof TelephoneListActivity);
        // Subtracting header and footer leaves the four telephone orders of the seed.
        assertEquals(4, ((ListView) list.findViewById(R.id.pull_list_view)).getAdapter().getCount() - 2);
        View row = row(list, "陈女士", "进行中");
        assertTrue(texts(row).contains("电话： 13900000004"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("已评论"));
        // order 7 has news for the lawyer: a red point on the head until the row is tapped
        assertNotNull(row.findViewById(R.id.headImg).getTag(R.id.red_point));
        // Tapping the row shows its status as a toast and clears the order's news.
        row.findViewById(R.id.outLl).performClick();
        assertEquals("进行中", toast());
        // The row is looked up again because the tap redraws the list, and the red point must be
        // gone from the new view.
        assertNull(row(list, "陈女士", "进行中").findViewById(R.id.headImg).getTag(R.id.red_point));
        // The order's news is also dropped from the shared push subject, not only from the row.
        assertFalse(MessageSubject.getInstance().getOrderInfoList().stream().anyMatch(o -> o.getOrderId() == 7));
    }

    @Test
    public void orderListPagesByTwentyAndShowsEmptyView() {
        synchronized (store()) {
            // Adds 25 copies of order 1, each with 2 days remaining and a create time from 10:10
            // to 10:34, inserted under new order ids.
            for (int i = 0; i < 25; i++) {
                JsonObject o = store().order(1).deepCopy();
                o.addProperty("remainingTime", 2);
                o.addProperty("createTime", "2001-01-01 10:" + (10 + i) + ":00");
                store().insert("orders", "orderId", o);
            }
            // Orders 11 to 14 are handed to lawyerId 3; the on-site list opened at the end of this
            // test is expected to be empty.
            for (long id = 11; id <= 14; id++) {
                store().order(id).addProperty("lawyerId", 3);
            }
        }
        Activity list = openList(1);
        ListView lv = laidOut(list);
        // The first page holds 20 orders, not counting header and footer.
        assertEquals(20, lv.getAdapter().getCount() - 2);
        assertTrue(texts(row(list, "王先生", "进行中")).contains("剩余16天"));
        // The last child is the footer; its first child is the load-more entry.
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        ((ViewGroup) footer).getChildAt(0).performClick();
        // The second page brings the total to 28 orders.
        waitUntil(() -> lv.getAdapter().getCount() - 2 == 28);
        assertTrue(texts(laidOut(list)).contains("剩余2天"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("已到期"));
        assertFalse(list.findViewById(R.id.emptyFl).isShown());

        // Opened from the same home as the first list, through the shared field.
        Activity side = openList(4);
        assertTrue(side.findViewById(R.id.emptyFl).isShown());
    }

    @Test
    public void contractOrderFinishAndCancelChangeRowAndServer() {
        // Puts order 27 in status 1, so its row offers finish and cancel like order 24.
        setStatus(27, 1);
        Activity list = openList(6);
        View row = row(list, "李女士", "完成服务");
        assertTrue(texts(row).contains("劳动合同\n10000字"));
        // statusTv2 is the finish action of a row and statusTv its cancel action.
        row.findViewById(R.id.statusTv2).performClick();
        clickInDialog(R.id.okBtn);
        // Confirming moves order 24 from status 1 to 2 in the store; the row is then looked up by
        // contract type, because its status text has changed.
        waitUntil(() -> status(24) == 2);
        waitUntil(() -> texts(row(list, "李女士", "劳动合同")).contains("完成待评论"));

        row(list, "王先生", "取消服务").findViewById(R.id.statusTv).performClick();
        clickInDialog(R.id.okBtn);
        // Cancelling sets status 4 and the row then reads 已取消.
        waitUntil(() -> status(27) == 4);
        waitUntil(() -> texts(row(list, "王先生", "劳动合同")).contains("已取消"));
    }

    @Test
    public void refusedFinishKeepsOrderInProgress() {
        Activity list = openList(6);
        row(list, "李女士", "完成服务").findViewById(R.id.statusTv2).performClick();
        // The cancel button of the dialog sends nothing, so after a pause the order is still in
        // status 1.
        clickInDialog(R.id.cancelBtn);
        idleFor(500);
        assertEquals(1, status(24));
        // the client cancelled meanwhile: the server refuses, the row stays as it was
        setStatus(24, 4);
        row(list, "李女士", "完成服务").findViewById(R.id.statusTv2).performClick();
        clickInDialog(R.id.okBtn);
        // The app keeps its status 1 row, but the store now holds 4, so the server refuses and its
        // message shows as a toast.
        waitUntil(() -> "当前订单状态不能完成".equals(toast()));
        assertEquals(4, status(24));
        assertTrue(texts(row(list, "李女士", "劳动合同")).contains("完成服务\n取消服务"));
    }

    @Test
    public void lawsuitOrderBidCompleteAndComment() {
        Activity list = openList(5);
        // The row awaiting a price opens the price screen for order 15, which is in status 5
        // before the bid.
        row(list, "王先生", "确定委托").findViewById(R.id.outLl).performClick();
        Activity price = next();
        assertEquals("王先生", text(price, R.id.nameTv));
        type(price, R.id.inputPriceEt, "8800.5");
        click(price, R.id.comfirmStartBtn);
        waitUntil(price::isFinishing);
        assertEquals("服务定价完成", toast());
        // A bid moves order 15 from status 5 to 6, and the price is kept exactly as typed, so the
        // delta is 0.
        assertEquals(6, status(15));
        synchronized (store()) {
            assertEquals(8800.5, store().order(15).get("price").getAsDouble(), 0);
        }

        // A paid order opens the complete screen; confirming there and in the dialog sets order 18
        // to status 2.
        row(list, "陈女士", "已付款").findViewById(R.id.outLl).performClick();
        Activity complete = next();
        assertEquals("确认完成", text(complete, R.id.okBtn));
        click(complete, R.id.okBtn);
        clickInDialog(R.id.okBtn);
        waitUntil(complete::isFinishing);
        assertEquals("已确认完成，请等待用户评论！", toast());
        assertEquals(2, status(18));

        // An order paid by the platform opens the comment screen, whose ok button leads to the
        // client's evaluation.
        row(list, "陈女士", "平台付费").findViewById(R.id.outLl).performClick();
        Activity comment = next();
        click(comment, R.id.okBtn);
        Activity estimate = next();
        assertTrue(estimate instanceof UserEstimateViewActivity);
        assertEquals("专业负责。", text(estimate, R.id.estimate_content));
    }

    @Test
    public void detailRepliesWithoutTheOrderOpenNothing() {
        // A reply with err code 0 and no order in it.
        String noOrder = "{\"err\":{\"code\":0,\"msg\":\"正常\"}}";
        Activity list = openList(5);
        // Only the next request to this path gets the empty reply, so the second tap below gets
        // the seeded detail and opens the complete screen.
        server.answerOnce("/l/order/lawsuitInOrderDetail", 200, noOrder);
        row(list, "陈女士", "已付款").findViewById(R.id.outLl).performClick();
        // Waits for the loading dialog to close before checking that no screen was started.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        row(list, "陈女士", "已付款").findViewById(R.id.outLl).performClick();
        assertTrue(next() instanceof PrincipalAgentCompleteActivity);

        Activity side = openList(4);
        server.answerOnce("/l/order/liveSupportInOrderDetail", 200, noOrder);
        // On-site rows react through the list's item listener, so they are tapped with tapItem
        // rather than performClick.
        tapItem(side, row(side, "王先生", "进行中"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void listReplyWithoutOrdersShowsEmpty() {
        // Sets the shared home first, so both openList calls below reuse it.
        main = signIn(VERIFIED, PASSWORD);
        server.answerOnce("/l/order/telOrderList", 200, "{\"err\":{\"code\":0,\"msg\":\"正常\"}}");
        // The first telephone list gets the empty reply and shows its empty view; the second
        // opening reads the seed's four orders again.
        assertTrue(openList(3).findViewById(R.id.emptyFl).isShown());
        assertEquals(4, ((ListView) openList(3).findViewById(R.id.pull_list_view)).getAdapter().getCount() - 2);
    }

    @Test
    public void lawsuitRowOpensScreenByStatus() {
        Activity list = openList(5);
        // Expected screen for each lawsuit status; status 4 has no screen and is handled apart.
        Map<Integer, Class<?>> screens = new HashMap<Integer, Class<?>>();
        screens.put(1, PrincipalAgentCompleteActivity.class);
        screens.put(7, PrincipalAgentCompleteActivity.class);
        screens.put(2, PrincipalAgentCommonActivity.class);
        screens.put(6, PrincipalAgentCommonActivity.class);
        screens.put(9, PrincipalAgentCommonActivity.class);
        screens.put(3, PrincipalAgentCommentActivity.class);
        screens.put(8, PrincipalAgentCommentActivity.class);
        screens.put(5, PrincipalAgentPriceActivity.class);
        ListView lv = laidOut(list);
        int seen = 0;
        // Positions 1 to 9 are the nine lawsuit rows after the header at position 0.
        for (int position = 1; position <= 9; position++) {
            // taps redraw the list (a red point goes), so it is laid out again each time
            View outLl = laidOut(list).getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.outLl);
            // The status is read from the Order kept as the view's tag, before the tap redraws the
            // row.
            int st = ((Order) outLl.getTag()).getStatus();
            outLl.performClick();
            if (st == 4) {
                assertEquals("已取消", toast());
                idleFor(500);
                assertNull(shadowOf(app()).getNextStartedActivity());
            } else {
                // nextIntent consumes the started intent, so the next row does not find an old
                // one; the message names the status that failed.
                assertEquals("status " + st, screens.get(st).getName(), nextIntent().getComponent().getClassName());
                seen++;
            }
        }
        // Eight of the nine rows open a screen, so exactly one row is cancelled.
        assertEquals(8, seen);
    }

    @Test
    public void lawsuitBidIsCheckedAndARefusedBidKeepsTheScreen() {
        Activity list = openList(5);
        row(list, "王先生", "确定委托").findViewById(R.id.outLl).performClick();
        Activity price = next();
        // An empty bid, 0 and 0.00 are all refused with the same toast, and none reaches the
        // server.
        for (String bid : new String[]{"", "0", "0.00"}) {
            type(price, R.id.inputPriceEt, bid);
            click(price, R.id.comfirmStartBtn);
            assertEquals(price.getString(R.string.input_service_price), toast());
        }
        idleFor(500);
        // Order 15 is still waiting for its price.
        assertEquals(5, status(15));
        // the client cancelled meanwhile
        setStatus(15, 4);
        type(price, R.id.inputPriceEt, "5000");
        click(price, R.id.comfirmStartBtn);
        // The server refuses the bid for the now cancelled order, and the price screen stays open.
        waitUntil(() -> "当前订单状态不能报价".equals(toast()));
        assertFalse(price.isFinishing());
        assertEquals(4, status(15));
    }

    @Test
    public void onSiteOrderShowsClientAndLawyerOnMapAndFinishes() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Location permissions and an enabled network provider let the map find the lawyer at
        // 22.5405.
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5405);
        here.setLongitude(113.9352);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        Activity list = openList(4);
        tapItem(list, row(list, "王先生", "进行中"));
        Activity onSite = next();
        assertTrue(onSite instanceof SideLawyerIngActivity);
        assertEquals("王先生", text(onSite, R.id.nameTv));
        assertEquals("电话：13900000001", text(onSite, R.id.phoneTv));
        AMap map = ((MapView) onSite.findViewById(R.id.map)).getMap();
        // Waits until the client's marker is placed and the map has the lawyer's own location.
        waitUntil(() -> clientMarker(map) != null && map.getMyLocation() != null);
        assertEquals("深圳市南山区", clientMarker(map).getSnippet());
        // The client's marker sits at user 1's stored position, while the lawyer's own location
        // comes from the simulated fix.
        assertEquals(22.5401, clientMarker(map).getPosition().latitude, 1e-9);
        assertEquals(22.5405, map.getMyLocation().getLatitude(), 1e-9);
        // the client moves: the marker follows at the next poll, 10 s on
        synchronized (store()) {
            store().user(1).getAsJsonObject("position").addProperty("latitude", 22.5403);
        }
        // Advances the scheduler by 10 s so that the next position poll runs.
        idleFor(10000);
        waitUntil(() -> clientMarker(map).getPosition().latitude == 22.5403);

        // Completing the on-site order moves order 11 to status 9.
        click(onSite, R.id.complateBtn);
        clickInDialog(R.id.okBtn);
        waitUntil(onSite::isFinishing);
        assertEquals(9, status(11));
    }

    /**
     * Looks up the marker by the client's name; it stays null until the map has placed it, which
     * the wait in the on-site test relies on.
     */
    private static Marker clientMarker(AMap map) {
        for (Marker m : map.getMapScreenMarkers()) {
            if ("王先生".equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void finishedOrdersShowClientEvaluation() {
        // on-site list: through the stored order id
        Activity side = openList(4);
        tapItem(side, row(side, "赵先生", "已评论"));
        Activity estimate = next();
        assertTrue(estimate instanceof LawyerViewEstimateActivity);
        // The evaluation text arrives after the screen opens, so the test waits for it.
        waitUntil(() -> text(estimate, R.id.estimate_content).length() > 0);
        assertEquals("到场很准时，帮了大忙。", text(estimate, R.id.estimate_content));
        assertEquals("赵先生", text(estimate, R.id.name));
        assertEquals("电话:13900000003", text(estimate, R.id.phone));
        // Total and service ratings are read from their star rows: 5 and 4.
        assertEquals(5, stars(estimate, R.id.id_total_estimate_star));
        assertEquals(4, stars(estimate, R.id.id_service_estimate_star));

        // telephone list: the evaluation fetched by the row, then shown
        Activity tel = openList(3);
        row(tel, "李女士", "已评论").findViewById(R.id.outLl).performClick();
        Activity view = next();
        assertTrue(view instanceof UserEstimateViewActivity);
        assertEquals("电话沟通很耐心。", text(view, R.id.estimate_content));
        assertEquals("13900000002", text(view, R.id.phone));
        assertEquals(4, stars(view, R.id.id_capability_estimate_star));
        assertEquals(5, stars(view, R.id.id_service_estimate_star));
    }

    @Test
    public void clientHeadOpensFullSize() {
        Activity list = openList(6);
        row(list, "赵先生", "租赁合同").findViewById(R.id.headImg).performClick();
        // Tapping the head starts the full-size viewer with the client's image address as the
        // first picUrls entry.
        Intent intent = nextIntent();
        assertEquals(BigImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringArrayListExtra("picUrls").get(0).endsWith("img/user3.png"));
        // The viewer is started with that same intent, and it shows the client's name.
        Activity big = start(BigImageViewActivity.class, intent);
        assertTrue(texts(big.getWindow().getDecorView()).contains("赵先生"));
    }
}
