/*
 * Robolectric UI tests of the service setting screens, the order info counts, the income details
 * and the legal aid list. home signs in and waits for the service entries, and openService taps
 * one and returns its setting screen. tap, rows, loadMore and pick drive screens through their
 * listeners and adapters. Store checks go through service and price, which take deep copies under
 * the store lock, so an assertion reads one snapshot. Tests change the store or queue one-off
 * server replies with answerOnce to make saves fail or replies come back empty, then check that
 * screens and the store agree.
 */
package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.lawyer.business.incomeDetail.IncomeDetailActivity;
import com.dalrito.lawyer.business.lawhelp.LawHelpActivity;
import com.dalrito.lawyer.business.lawhelp.LawHelpDetailActivity;
import com.dalrito.lawyer.business.lawhelp.LawHelpInfoManager;
import com.dalrito.lawyer.business.orderInfo.ServiceCountActivity;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;
import com.dalrito.lawyer.business.service.telephoneService.TelephoneListActivity;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.message.MessageActivity;
import com.android.volley.RequestQueue;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Issue "Services": the service setting screens (switch, prices, contract types), order info,
 * income details and legal aid, each reached from the home or the wallet.
 */
public class ServicesTest extends AppTest {

    /**
     * Returns the home only after the telephone entry appears, so the service list has loaded
     * before any tap.
     */
    private MainActivity home() {
        MainActivity main = (MainActivity) signIn(VERIFIED, PASSWORD);
        waitUntil(() -> withText(main.findViewById(R.id.servicesLl), "电话咨询") != null);
        return main;
    }

    /** Taps a service entry of the home and returns the setting screen it opens. */
    private AbstractServiceActivity openService(Activity main, String name) {
        tap(main.findViewById(R.id.servicesLl), name);
        // Every service entry used here opens an AbstractServiceActivity, so the cast holds for
        // these tests.
        return (AbstractServiceActivity) next();
    }

    /** Taps the text shown under root, that is the nearest view around it that takes taps. */
    private static void tap(View root, String text) {
        View view = withText(root, text);
        // Climbs to the first view that has a click listener, since performClick on a view without
        // one runs no app code.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The data rows of a pull list (without its header and footer), as fresh views. */
    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<View>();
        // Starts after the header views and stops before the footer views; getView with no
        // recycled view builds each row fresh, so rows that are not on screen are included too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    /** Taps the "load more" footer of a pull list. */
    private static void loadMore(ListView list) {
        // The last adapter position is the footer, and its load-more entry is the part that is
        // tapped.
        tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "上拉加载更多");
    }

    /** The lawyer's service of this type in the store (lock the store around changes). */
    private JsonObject stored(int type) {
        // Keys under services are the type as a string, e.g. type 3 is read as "3"; callers hold
        // the store lock, as the comment above asks.
        return store().lawyer(1).getAsJsonObject("services").getAsJsonObject("" + type);
    }

    private JsonObject service(int type) {
        synchronized (store()) {
            // Copies under the lock, so later reads of the result do not race with the server's
            // writes.
            return stored(type).deepCopy();
        }
    }

    private JsonObject price(int type, int index) {
        // Prices are in the order shown, e.g. price(1, 1) is the half-year price of the private
        // lawyer service.
        return service(type).getAsJsonArray("prices").get(index).getAsJsonObject();
    }

    private static boolean switchOn(Activity screen) {
        return ((CheckBox) screen.findViewById(R.id.switchCb)).isChecked();
    }

    private static String pricesShown(Activity screen) {
        // The prices area reads like "30分钟\n80元\n订单列表\n": each cycle, its price or 关闭, then the
        // order list entry.
        return texts(screen.findViewById(R.id.pricesLl));
    }

    /** Taps the price row of this cycle, chooses the entry in the picker and taps complete. */
    private static void pick(Activity screen, String cycle, String entry) {
        // Tapping the cycle opens the picker list; any entry equal to the given text is clicked,
        // then complete saves the choice.
        tap(screen.findViewById(R.id.pricesLl), cycle);
        ListView list = (ListView) screen.findViewById(R.id.priceList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        click(screen, R.id.completeTv);
    }

    @Test
    public void serviceScreenShowsStoredSettings() {
        MainActivity main = home();
        AbstractServiceActivity tel = openService(main, "电话咨询");
        assertTrue(texts(tel.findViewById(R.id.title)).contains("电话咨询"));
        assertEquals("开启电话咨询", text(tel, R.id.nameTv));
        assertEquals(tel.getString(R.string.service_phone_tip), text(tel, R.id.tipTv));
        assertTrue(switchOn(tel));
        // The telephone service has one cycle, 30 minutes at 80 yuan.
        assertEquals("30分钟\n80元\n订单列表\n", pricesShown(tel));
        tap(tel.findViewById(R.id.pricesLl), "订单列表");
        assertEquals(TelephoneListActivity.class.getName(), nextIntent().getComponent().getClassName());

        AbstractServiceActivity personal = openService(main, "私人律师");
        // The private lawyer service has three cycles, and the yearly one is closed.
        assertEquals("月\n500元\n半年\n3000元\n年\n关闭\n订单列表\n", pricesShown(personal));
    }

    @Test
    public void switchRulesOfPrivateLawyerAndHomeFollows() {
        MainActivity main = home();
        AbstractServiceActivity imageText = openService(main, "图文咨询");
        // Image-text consultation cannot be turned off while the private lawyer service is on, so
        // the switch and the store both stay on.
        click(imageText, R.id.switchCb);
        assertEquals(imageText.getString(R.string.need_private_close), toast());
        assertTrue(switchOn(imageText));
        assertTrue(Json.bool(service(2), "isOn"));

        AbstractServiceActivity personal = openService(main, "私人律师");
        click(personal, R.id.switchCb);
        // Turning the private lawyer service off waits for the store change and for the wait
        // dialog to close.
        waitUntil(() -> !Json.bool(service(1), "isOn") && !ShadowDialog.getLatestDialog().isShowing());
        imageText = openService(main, "图文咨询");
        click(imageText, R.id.switchCb);
        waitUntil(() -> !Json.bool(service(2), "isOn") && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(switchOn(imageText));

        // With image-text now off, the private lawyer service cannot be turned back on.
        personal = openService(main, "私人律师");
        click(personal, R.id.switchCb);
        assertEquals(personal.getString(R.string.private_lawyer_need_img_text), toast());
        assertFalse(switchOn(personal));

        // A fresh home reads the current settings; the status text is a sibling of the entry's
        // label.
        TextView entry = withText(start(MainActivity.class).findViewById(R.id.servicesLl), "图文咨询");
        assertEquals("未开启", ((TextView) ((View) entry.getParent()).findViewById(R.id.statusTv)).getText());
    }

    @Test
    public void onSiteSwitchSendsPositionFirstAndOpensAPrice() {
        synchronized (store()) {
            // Closes the only on-site price before the screen opens, so the screen shows 关闭.
            stored(4).getAsJsonArray("prices").get(0).getAsJsonObject().addProperty("isOpen", false);
        }
        AbstractServiceActivity side = openService(home(), "现场支持");
        assertFalse(switchOn(side));
        assertEquals("次\n关闭\n订单列表\n", pricesShown(side));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The last known fix is the position the switch sends.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // the position is not saved: the switch stays off
        server.answerOnce("/l/service/savePosition", 500, "");
        click(side, R.id.switchCb);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(switchOn(side));
        // The second try saves 22.54, 114.05 and turns the service on.
        click(side, R.id.switchCb);
        waitUntil(() -> Json.bool(service(4), "isOn"));
        synchronized (store()) {
            JsonObject pos = store().lawyer(1).getAsJsonObject("position");
            assertEquals(22.54, Json.dbl(pos, "latitude"), 1e-9);
            assertEquals(114.05, Json.dbl(pos, "longitude"), 1e-9);
        }
        // every price was closed: the first opens at the table's lowest
        waitUntil(() -> pricesShown(side).startsWith("次\n500元"));
        assertTrue(switchOn(side) && Json.bool(price(4, 0), "isOpen"));
    }

    @Test
    public void pickPricesAndCloseTheLastOneSwitchesOff() {
        MainActivity main = home();
        AbstractServiceActivity tel = openService(main, "电话咨询");
        pick(tel, "30分钟", "60");
        // Picking 60 saves it as the new price, and the picker panel is hidden afterwards.
        waitUntil(() -> pricesShown(tel).startsWith("30分钟\n60元"));
        assertEquals(60, Json.dbl(price(3, 0), "price"), 0);
        assertEquals(View.GONE, tel.findViewById(R.id.dialogRl).getVisibility());

        // one of several open prices closed: only that price
        AbstractServiceActivity personal = openService(main, "私人律师");
        pick(personal, "半年", "关闭");
        waitUntil(() -> !Json.bool(price(1, 1), "isOpen") && pricesShown(personal).contains("半年\n关闭"));
        assertTrue(Json.bool(service(1), "isOn") && Json.bool(price(1, 0), "isOpen"));
        // Turns the private lawyer service off before the telephone service's only price is
        // closed.
        click(personal, R.id.switchCb);
        // the wait dialog closes once the app has the reply
        waitUntil(() -> !Json.bool(service(1), "isOn") && !ShadowDialog.getLatestDialog().isShowing());

        // the only open price closed: the service goes off and its price closes
        AbstractServiceActivity tel2 = openService(main, "电话咨询");
        pick(tel2, "30分钟", "关闭");
        waitUntil(() -> !Json.bool(price(3, 0), "isOpen"));
        assertFalse(Json.bool(service(3), "isOn"));
        waitUntil(() -> pricesShown(tel2).startsWith("30分钟\n关闭"));
        assertFalse(switchOn(tel2));

        AbstractServiceActivity personal2 = openService(main, "私人律师");
        click(personal2, R.id.switchCb);
        // The private lawyer service cannot be turned on while the telephone service is off.
        assertEquals(personal2.getString(R.string.private_lawyer_need_phone), toast());
    }

    @Test
    public void typedPriceForLawsuitAndItsChecks() {
        AbstractServiceActivity lawsuit = openService(home(), "委托代理");
        // The 起 row opens a typed input whose hint is the stored starting price, 3000.
        tap(lawsuit.findViewById(R.id.pricesLl), "起");
        TextView input = (TextView) lawsuit.findViewById(R.id.inputEt);
        assertEquals("3000", input.getHint().toString());
        // only a price can be typed; nothing and zero are refused
        input.setText("12a");
        // A text with a letter is rejected whole, leaving the field empty.
        assertEquals("", input.getText().toString());
        for (String refused : new String[] {"", "0"}) {
            input.setText(refused);
            click(lawsuit, R.id.okTv);
            assertEquals("请输入费用起始价格", toast());
        }
        // Neither refused input reached the store.
        assertEquals(3000, Json.dbl(price(5, 0), "price"), 0);

        input.setText("4500.5");
        click(lawsuit, R.id.okTv);
        waitUntil(() -> pricesShown(lawsuit).startsWith("起\n4500.5元"));
        assertEquals(4500.5, Json.dbl(price(5, 0), "price"), 0);
    }

    @Test
    public void refusedPriceSaveKeepsTheShownPrice() {
        AbstractServiceActivity tel = openService(home(), "电话咨询");
        synchronized (store()) {
            // the price was replaced on the server meanwhile
            stored(3).getAsJsonArray("prices").get(0).getAsJsonObject().addProperty("priceId", 999);
        }
        pick(tel, "30分钟", "60");
        waitUntil(() -> "价格不存在".equals(toast()));
        // The screen keeps 80, the wait dialog is closed, and the stored price is unchanged.
        assertEquals("30分钟\n80元\n订单列表\n", pricesShown(tel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(80, Json.dbl(price(3, 0), "price"), 0);
    }

    @Test
    public void contractTypeChipsToggle() {
        AbstractServiceActivity contract = openService(home(), "合同专家");
        ViewGroup chips = (ViewGroup) contract.findViewById(R.id.expertiseMll);
        // Six contract type chips, of which 劳动合同 starts selected.
        assertEquals(6, chips.getChildCount());
        assertTrue(chip(chips, "劳动合同").getMyLinearLayoutItemEntity().isSelected());
        MyLinearLayoutItem sale = chip(chips, "买卖合同");
        assertFalse(sale.getMyLinearLayoutItemEntity().isSelected());
        tap(chips, "买卖合同");
        // A tap rebuilds the chips, so the test waits until the chip is a new view before reading
        // its state.
        waitUntil(() -> chip(chips, "买卖合同") != sale);
        assertTrue(chip(chips, "买卖合同").getMyLinearLayoutItemEntity().isSelected());
        synchronized (store()) {
            // The stored types are compared as exact JSON, so their order matters as well as their
            // set.
            assertEquals("[1,2,4,3]", Json.arr(store().lawyer(1), "contractTypes").toString());
        }
    }

    /**
     * Returns null when no chip has that name.
     */
    private static MyLinearLayoutItem chip(ViewGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            MyLinearLayoutItem item = (MyLinearLayoutItem) chips.getChildAt(i);
            if (name.equals(item.getMyLinearLayoutItemEntity().getName())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void orderInfoShowsCountsRedPointsAndOpensLists() {
        MainActivity main = home();
        // The pushed order info must have arrived before the counts screen opens.
        waitUntil(() -> MessageSubject.getInstance().getOrderInfoList().size() > 0);
        click(main, R.id.orderInfoFl);
        ServiceCountActivity counts = (ServiceCountActivity) next();
        ListView list = (ListView) counts.findViewById(R.id.pull_list_view);
        // One row for each of the six services.
        waitUntil(() -> rows(list).size() == 6);
        // the seed's telephone orders: one in progress, one finished, one reviewed, one cancelled
        assertEquals("电话咨询\n订单数：4\n已完成：2\n", texts(rows(list).get(2)));
        // new orders of types 3, 4, 5 and unread image-text chats
        String points = "";
        for (View row : rows(list)) {
            // Builds one digit per row, 1 where the head has a red point, e.g. "011110" marks rows
            // 2 to 5.
            points += row.findViewById(R.id.headImg).getTag(R.id.red_point) != null ? "1" : "0";
        }
        assertEquals("011110", points);

        // Position 2 is the image-text row, right after the header, and opens its chat list.
        list.performItemClick(null, 2, 1);
        Activity chats = next();
        assertTrue(chats instanceof MessageActivity && texts(chats.findViewById(R.id.title)).contains("图文咨询订单"));
        // Position 3 is the telephone row, which opens its order list.
        list.performItemClick(null, 3, 2);
        assertEquals(TelephoneListActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** 21 orders finished this month and, if given, order 20 finished in the month before. */
    private void incomeOrders(String before) {
        Calendar now = Calendar.getInstance();
        // Formats the current month as year-month with a 1-based month, e.g. March gives "-03".
        String month = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        synchronized (store()) {
            for (JsonObject o : store().rows("orders")) {
                // Clears every finish time first, so only the orders set here count as income.
                o.addProperty("finishTime", "");
            }
            if (before != null) {
                // Order 20 is dated the 5th of the month before.
                store().order(20).addProperty("finishTime", before + "-05 10:00:00");
            }
            for (int i = 0; i < 21; i++) {
                // Prices run from 100 to 120 and finish seconds from 10 to 30, so the total is 21
                // × 110 = 2310 and the latest order, DL200030 at 120, is listed first.
                store().insert("orders", "orderId", Json.obj("orderNo", "DL2000" + (10 + i), "serviceType", 3,
                        "status", 2, "lawyerId", 1, "userId", 1, "price", 100 + i,
                        "createTime", month + "-01 09:00:00", "finishTime", month + "-01 10:00:" + (10 + i)));
            }
        }
    }

    /** Opens the income details from the wallet of the me tab. */
    private IncomeDetailActivity openIncome() {
        MainActivity main = home();
        // Switches the home to the me tab, where the wallet entry is.
        main.item4click();
        waitUntil(() -> main.findViewById(R.id.myWalletLl) != null);
        click(main, R.id.myWalletLl);
        Activity wallet = next();
        tap(wallet.findViewById(R.id.title), wallet.getString(R.string.income_detail));
        return (IncomeDetailActivity) next();
    }

    /** The text of a pull list's footer. */
    private static String footer(ListView list) {
        // Built fresh from the last adapter position, like loadMore.
        return texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    @Test
    public void orderInfoReplyWithoutServicesShowsEmptyAndIsReadAgain() {
        MainActivity main = home();
        // One serviceCount reply with no services, for the first opening only.
        server.answerOnce("/l/order/serviceCount", 200, "{\"err\":{\"code\":0,\"msg\":\"正常\"}}");
        click(main, R.id.orderInfoFl);
        Activity counts = next();
        // The loading view goes away before the empty view is checked.
        waitUntil(() -> counts.findViewById(R.id.loadRl).getVisibility() == View.GONE);
        assertTrue(counts.findViewById(R.id.emptyFl).isShown());
        // opened again, the reply saved last is read before the services come
        click(main, R.id.orderInfoFl);
        ListView list = (ListView) next().findViewById(R.id.pull_list_view);
        waitUntil(() -> rows(list).size() == 6);
    }

    @Test
    public void incomePerMonthWithPaging() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, -1);
        String before = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // The shown date has spaces around the dash and no zero padding, e.g. "2024 - 3".
        String beforeShown = now.get(Calendar.YEAR) + " - " + (now.get(Calendar.MONTH) + 1);
        incomeOrders(before);
        IncomeDetailActivity income = openIncome();
        ListView list = (ListView) income.findViewById(R.id.pull_list_view);
        // The first page holds 20 of this month's 21 orders, and the total covers all 21.
        waitUntil(() -> rows(list).size() == 20);
        assertEquals("￥ 2310.00", text(income, R.id.total_money));
        // The current month has no next month to go to.
        assertEquals(View.INVISIBLE, income.findViewById(R.id.next_layout).getVisibility());
        assertEquals("电话咨询\n订单号 : DL200030\n+￥120.0\n", texts(rows(list).get(0)));
        loadMore(list);
        waitUntil(() -> rows(list).size() == 21);

        click(income, R.id.back_page_layout);
        // The month before holds only order 20, at 15000.
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(beforeShown, text(income, R.id.date));
        assertEquals("￥ 15000.00", text(income, R.id.total_money));
        assertEquals("委托代理\n订单号 : DL100020\n+￥15000.0\n", texts(rows(list).get(0)));
        assertEquals(View.VISIBLE, income.findViewById(R.id.next_layout).getVisibility());
        click(income, R.id.next_layout);
        waitUntil(() -> rows(list).size() == 20);
        assertEquals("￥ 2310.00", text(income, R.id.total_money));
    }

    @Test
    public void incomeReplyWithoutTotalAndAFailedLoadMore() {
        incomeOrders(null);
        // a reply that has no total and no rows: the screen stays, with nothing to show
        server.answerOnce("/l/order/orderCheck", 200, "{\"err\":{\"code\":0,\"msg\":\"正常\"}}");
        IncomeDetailActivity income = openIncome();
        PullListView list = (PullListView) income.findViewById(R.id.pull_list_view);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, income.findViewById(R.id.layout_empt).getVisibility());
        // A refresh asks again and now gets the 21 orders.
        list.refresh();
        waitUntil(() -> rows(list).size() == 20);
        assertEquals("￥ 2310.00", text(income, R.id.total_money));

        // a load-more that fails can be tried again, and asks for the same page
        server.answerOnce("/l/order/orderCheck", 500, "");
        loadMore(list);
        // After the failed load-more the footer offers loading more again and the wait dialog is
        // closed.
        waitUntil(() -> "上拉加载更多\n".equals(footer(list)) && !ShadowDialog.getLatestDialog().isShowing());
        loadMore(list);
        waitUntil(() -> rows(list).size() == 21);
        // The retried request asks for page 2 again, so the failed page did not move the page
        // forward.
        assertTrue(server.lastQuery("/l/order/orderCheck").contains("&page=2&"));
    }

    /** With 22 more cases in the store, opens the legal aid list from the home, its first page loaded. */
    private ActivityController<LawHelpActivity> openLegalAid() {
        synchronized (store()) {
            for (int i = 0; i < 22; i++) {
                // 22 new cases with no applicants, created one second apart.
                store().insert("legalaids", "legalaidId", Json.obj("title", "案件" + i, "content", "内容" + i,
                        "createTime", "2020-01-01 10:00:" + (10 + i), "applicants", new JsonArray()));
            }
        }
        MainActivity main = home();
        // opening, the list asks for page 1 on resume, and on create too when no list is kept
        // from an earlier visit: those replies come first
        int opening = LawHelpInfoManager.getInstance().getMyData().isEmpty() ? 2 : 1;
        // A one-element array, because the listener lambda can only change a captured value
        // through a reference.
        int[] lists = {0};
        // Counts finished requests to the legal aid list path and ignores all others.
        RequestQueue.RequestFinishedListener<Object> done = r -> lists[0] += r.getUrl().contains("legalaid/list") ? 1 : 0;
        main.getRequestQueue().getQueue().addRequestFinishedListener(done);
        tap(main.findViewById(R.id.legalAidFl), main.getString(R.string.title_law_help));
        // Built through a controller from the started intent, so tests can later pause and resume
        // the screen.
        ActivityController<LawHelpActivity> controller = Robolectric.buildActivity(LawHelpActivity.class, nextIntent()).setup();
        waitUntil(() -> lists[0] == opening);
        // The listener is removed once the opening requests are counted, so later page loads are
        // not counted.
        main.getRequestQueue().getQueue().removeRequestFinishedListener(done);
        return controller;
    }

    @Test
    public void legalAidListDetailApplyAndPaging() {
        ActivityController<LawHelpActivity> controller = openLegalAid();
        ListView list = (ListView) controller.get().findViewById(R.id.pull_list_view);
        // The first page shows 20 cases.
        assertEquals(20, rows(list).size());
        assertEquals("残疾人工伤赔偿援助\n一名残疾职工在工作中受伤，单位拒绝赔偿。\n", texts(rows(list).get(2)));
        loadMore(list);
        // The second page brings the list to 26 cases.
        waitUntil(() -> rows(list).size() == 26);

        // applied meanwhile from elsewhere: refused
        list.performItemClick(null, 1, 0);
        LawHelpDetailActivity detail = (LawHelpDetailActivity) next();
        assertEquals("未成年人权益保护援助", text(detail, R.id.proxy_title));
        synchronized (store()) {
            // Adds applicant 1 to case 4 in the store, so the server sees an earlier application.
            Json.arr(store().find("legalaids", "legalaidId", 4), "applicants").add(1);
        }
        click(detail, R.id.applyBtn);
        waitUntil(() -> "您已申请过该援助".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Position 3 is legal aid 2, which has no application yet.
        list.performItemClick(null, 3, 2);
        detail = (LawHelpDetailActivity) next();
        click(detail, R.id.applyBtn);
        waitUntil(() -> "申请成功".equals(toast()));
        assertEquals(detail.getString(R.string.applyed), text(detail, R.id.applyBtn));
        synchronized (store()) {
            assertTrue(Json.hasNum(Json.arr(store().find("legalaids", "legalaidId", 2), "applicants"), 1));
        }

        // back on the list: each case once, the case applied
        controller.pause().resume();
        waitUntil(() -> ((LawHelpActivity.LawHelpInfo) list.getAdapter().getItem(3)).getStatus() == 1);
        HashSet<String> titles = new HashSet<String>();
        for (View row : rows(list)) {
            assertTrue(titles.add(texts(row)));
        }
        list.performItemClick(null, 3, 2);
        detail = (LawHelpDetailActivity) next();
        assertEquals(detail.getString(R.string.applyed), text(detail, R.id.applyBtn));
        // An applied case can no longer be tapped to apply again.
        assertFalse(detail.findViewById(R.id.applyBtn).isClickable());
    }

    @Test
    public void legalAidFailedPageIsAskedAgain() {
        ListView list = (ListView) openLegalAid().get().findViewById(R.id.pull_list_view);
        // Only the next list request fails, so the retry below gets a normal reply.
        server.answerOnce("/l/legalaid/list", 500, "");
        loadMore(list);
        waitUntil(() -> "上拉加载更多\n".equals(footer(list)) && !ShadowDialog.getLatestDialog().isShowing());
        loadMore(list);
        waitUntil(() -> rows(list).size() == 26);
        // The retried request asks for page 2 again after the failure.
        assertTrue(server.lastQuery("/l/legalaid/list").contains("&page=2&"));
    }
}
