package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrito.lawyer.business.lawhelp.LawHelpActivity;
import com.dalrito.lawyer.business.orderInfo.ServiceCountActivity;
import com.dalrito.lawyer.business.service.ServiceDataManager;
import com.dalrito.lawyer.business.service.contractExperService.ContractExpertActivity;
import com.dalrito.lawyer.business.service.contractExperService.ContractInfoDataManager;
import com.dalrito.lawyer.business.service.imageTextService.ImageTextServiceActivity;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalAgentActivity;
import com.dalrito.lawyer.business.service.privateLawyerService.PrivateLawyerActivity;
import com.dalrito.lawyer.business.service.sideLawyerService.SideLawyerActivity;
import com.dalrito.lawyer.business.service.telephoneService.TelephoneActivity;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.PersonalCenter.PersonalCenterFragment;
import com.dalrito.lawyer.home.main.MainFragment;
import com.dalrito.lawyer.home.message.MessageFragment;
import com.dalrito.lawyer.home.question.QuestionFragment;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyerframe.modules.estimate.LawyerEstimateDetailListActivity;
import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.push.MyPushIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * Issue "Main screen": the four tabs, the home dashboard, the badges and the ways in from the home.
 */
public class MainScreenTest extends AppTest {

    /**
     * The service is created lazily by push and reused for every push within one test; JUnit gives
     * each test a new instance, so the next test starts without one.
     */
    private MyPushIntentService pushService;

    /** Signs in as the verified lawyer and opens the main screen the app starts, keeping its controller. */
    private ActivityController<MainActivity> signInMain() {
        // The sign-in screen is filled in and submitted as a user would, and the main screen is
        // built from the intent the app actually started, so any extras it carries arrive.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEt, VERIFIED);
        type(login, R.id.pwdEt, PASSWORD);
        click(login, R.id.loginBtn);
        Intent intent = nextIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the badges come with /l/getRed
        waitUntil(() -> !MessageSubject.getInstance().getOrderInfoList().isEmpty());
        return main;
    }

    private static AbstractBottomItem tab(Activity main, int index) {
        // The bottom bar's children are the tabs in display order: index 0 is the home tab and
        // index 3 the last one.
        return (AbstractBottomItem) ((ViewGroup) main.findViewById(R.id.bottomLl)).getChildAt(index);
    }

    /** The badge text a tab shows, null when it shows none. */
    private static String badge(Activity main, int index) {
        AbstractBottomItem tab = tab(main, index);
        // The red_point tag on bg_ll is treated as the marker that a badge is drawn; showRedText
        // is read only when the tag is set.
        return tab.findViewById(R.id.bg_ll).getTag(R.id.red_point) == null ? null : tab.showRedText();
    }

    private static boolean isSelected(Activity main, int index) {
        TextView name = (TextView) tab(main, index).findViewById(R.id.textView);
        // A tab counts as selected when its label uses the c_47a8ef colour.
        return name.getCurrentTextColor() == main.getResources().getColor(R.color.c_47a8ef);
    }

    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        // Fragments of tabs not yet opened are not in the manager, so hidden state decides which
        // one is on screen; more than one visible fragment fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static View home(MainActivity main) {
        // The first fragment in the manager is taken as the home, the one shown at start.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The service entry of the home whose name is given. */
    private static View serviceEntry(MainActivity main, String name) {
        ViewGroup rows = (ViewGroup) home(main).findViewById(R.id.servicesLl);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // The entry's texts begin with its name and a line break, so matching the name
                // plus newline avoids hitting an entry whose name only starts the same way.
                if (texts(row.getChildAt(c)).startsWith(name + "\n")) {
                    return row.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no service " + name);
    }

    @Test
    public void tabsShowTheirFragmentAndPositionPicksOne() {
        MainActivity main = signInMain().get();
        assertEquals("首页\n消息\n问答\n我的\n", texts(main.findViewById(R.id.bottomLl)));
        assertTrue(shown(main) instanceof MainFragment);
        assertTrue(isSelected(main, 0));
        Class<?>[] fragments = {MainFragment.class, MessageFragment.class, QuestionFragment.class, PersonalCenterFragment.class};
        // Tab 0 comes last, so the home is also checked after coming back from a hidden state;
        // after each click, only the clicked tab may show the selected colour.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(main, i).performClick();
            idleFor(100);
            assertTrue(fragments[i].isInstance(shown(main)));
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, isSelected(main, j));
            }
        }
        // The position extra counts from 1, so position 1 opens fragments[0], the home, and
        // position 4 the last tab.
        for (int position = 1; position <= 4; position++) {
            MainActivity opened = start(MainActivity.class, new Intent().putExtra("position", position));
            assertTrue(fragments[position - 1].isInstance(shown(opened)));
            assertTrue(isSelected(opened, position - 1));
        }
    }

    @Test
    public void homeShowsLawyerServicesAndAdsAndRefreshesOnResume() {
        ActivityController<MainActivity> controller = signInMain();
        MainActivity main = controller.get();
        String home = texts(home(main));
        assertTrue(home, home.contains("张明\n执业十年，专注婚姻家庭与合同纠纷。\n服务评分 4.8 >\n收藏 12\n"));
        assertTrue(home, home.contains("私人律师\n已开启\n"));
        assertTrue(home, home.contains("现场支持\n未开启\n"));
        assertTrue(home, home.contains("合同专家\n已开启\n"));
        assertTrue(home, home.contains(main.getString(R.string.order_info)));
        assertTrue(home, home.contains("律师入驻享首月免服务费"));
        // The store is shared with the server's threads, so it is changed under its lock; service
        // key "4" is the on-site support entry, the fourth in the order checked in
        // serviceEntryLoadsItsSettingsAndOpensItsScreen.
        synchronized (store()) {
            store().lawyer(1).addProperty("favoriteNum", 13);
            store().lawyer(1).getAsJsonObject("services").getAsJsonObject("4").addProperty("isOn", true);
        }
        // Taking the activity through stop and back to resume is what makes the home ask the
        // server again; the test then waits for the new favourite count.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> texts(home(main)).contains("收藏 13"));
        assertTrue(texts(home(main)).contains("现场支持\n已开启\n"));
    }

    @Test
    public void homeReplyWithoutErrKeepsTheShownHome() {
        ActivityController<MainActivity> controller = signInMain();
        MainActivity main = controller.get();
        // The one-off reply has no err field, and the home must keep what it already shows instead
        // of showing the partial lawyer.
        server.answerOnce("/l/homepage", 200, "{\"lawyer\":{\"name\":\"李四\"}}");
        controller.pause().resume();
        // the app has the reply once its request queue is empty
        Set<?> requests = ReflectionHelpers.getField(main.getRequestQueue().getQueue(), "mCurrentRequests");
        waitUntil(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
        assertTrue(texts(home(main)).contains("张明\n"));
    }

    @Test
    public void badgesFollowGetRedPushAndSignOut() {
        ActivityController<MainActivity> controller = signInMain();
        MainActivity main = controller.get();
        // seed: 4 new orders and 2 chats with unread messages, 2 unread private messages
        assertEquals("6", badge(main, 0));
        assertEquals("2", badge(main, 3));
        assertNull(badge(main, 2));
        // the home draws its order point when it refreshes
        controller.pause().resume();
        waitUntil(() -> home(main).findViewById(R.id.orderInfoFl).getTag(R.id.red_point) != null);

        // a chat already counted counts once
        push("{\"type\":\"chat\",\"chatId\":4}");
        // Chat 4 is already counted, so only chat 3 raises the home badge from 6 to 7; the order
        // push then makes 8, and the private-message push moves the last tab from 2 to 3.
        push("{\"type\":\"chat\",\"chatId\":3}");
        waitUntil(() -> "7".equals(badge(main, 0)));
        push("{\"type\":\"order\",\"orderId\":16,\"serviceType\":5}");
        waitUntil(() -> "8".equals(badge(main, 0)));
        push("{\"type\":\"insideLetter\",\"messageId\":2}");
        waitUntil(() -> "3".equals(badge(main, 3)));

        // The sign-out button is on the last tab, so that tab is opened first and the confirm
        // dialog's second entry is clicked.
        tab(main, 3).performClick();
        idleFor(100);
        click(main, R.id.logoutBtn);
        clickInDialog(R.id.secondMenu);
        assertTrue(nextIntent().getComponent().getClassName().endsWith("LoginActivity"));
        assertNull(badge(main, 0));
        assertNull(badge(main, 3));
        assertTrue(MessageSubject.getInstance().getChatIdList().isEmpty());
        // nothing comes back from the stored ids on the next start
        MainActivity again = start(MainActivity.class);
        assertNull(badge(again, 0));
        assertNull(badge(again, 3));
    }

    /** Hands a push message to the app's push service as the push stand-in does; it runs on the service's worker thread. */
    private void push(String body) {
        if (pushService == null) {
            // buildIntentService(...).create() gives a created service without starting it; each
            // push then calls onStartCommand directly with a start id of 1.
            pushService = Robolectric.buildIntentService(MyPushIntentService.class).create().get();
        }
        Intent intent = new Intent(app(), MyPushIntentService.class).putExtra(MyPushIntentService.KEY_BODY, body);
        pushService.onStartCommand(intent, 0, 1);
    }

    @Test
    public void serviceEntryLoadsItsSettingsAndOpensItsScreen() {
        MainActivity main = signInMain().get();
        // names and screens run in parallel, and the entry at index i must leave service type i +
        // 1 in ServiceDataManager.
        String[] names = {"私人律师", "图文咨询", "电话咨询", "现场支持", "委托代理", "合同专家"};
        Class<?>[] screens = {PrivateLawyerActivity.class, ImageTextServiceActivity.class, TelephoneActivity.class,
                SideLawyerActivity.class, PrincipalAgentActivity.class, ContractExpertActivity.class};
        for (int i = 0; i < names.length; i++) {
            serviceEntry(main, names[i]).performClick();
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
            assertEquals(i + 1, ServiceDataManager.getInstance().getServiceEntity(main).getServiceType());
        }
        // the contract types the lawyer takes came with the contract screen's data: 1, 2 and 4 of the seed
        int selected = 0;
        for (ContractInfoDataManager.ContractType type : ContractInfoDataManager.getInstance().getContractList(main)) {
            // Summing the selected type numbers gives 1 + 2 + 4 = 7 for the seed; an extra or
            // missing type would change the sum.
            selected += type.isSelected() ? type.getContractType() : 0;
        }
        assertEquals(7, selected);
        // the screen shows what the server holds
        serviceEntry(main, "电话咨询").performClick();
        // next() is used here rather than nextIntent(), because the started screen is needed as a
        // live activity to read the price 80 it shows.
        Activity telephone = next();
        assertTrue(texts(telephone.getWindow().getDecorView()).contains("80"));
    }

    @Test
    public void refusedSettingsOpenNothing() {
        MainActivity main = signInMain().get();
        synchronized (store()) {
            // Removing lawyer 1 makes the server refuse the settings request, which the app shows
            // as a toast.
            store().remove("lawyers", store().lawyer(1));
        }
        serviceEntry(main, "电话咨询").performClick();
        waitUntil(() -> toast() != null);
        assertEquals("律师不存在", toast());
        // The wait dialog must be closed, and after another 500 ms no screen may have been
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleFor(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void homeEntriesOpenOrdersLegalAidHeadAndComments() {
        MainActivity main = signInMain().get();
        View home = home(main);
        home.findViewById(R.id.orderInfoFl).performClick();
        assertEquals(ServiceCountActivity.class.getName(), nextIntent().getComponent().getClassName());
        ((ViewGroup) home.findViewById(R.id.legalAidFl)).getChildAt(0).performClick();
        assertEquals(LawHelpActivity.class.getName(), nextIntent().getComponent().getClassName());
        home.findViewById(R.id.headIv).performClick();
        Intent big = nextIntent();
        assertEquals(BigImageViewActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringArrayListExtra("picUrls").get(0).endsWith("img/lawyer1.png"));
        home.findViewById(R.id.scoreTv).performClick();
        Activity comments = next();
        assertTrue(comments instanceof LawyerEstimateDetailListActivity);
        // The comments load after the screen opens, so the test waits for the seed comment rather
        // than checking right away.
        waitUntil(() -> texts(comments.getWindow().getDecorView()).contains("张律师很专业，回复及时。"));
    }
}
