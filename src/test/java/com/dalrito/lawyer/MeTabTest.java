package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.PersonalCenter.*;
import com.dalrito.lawyer.home.PersonalCenter.Invite.*;
import com.dalrito.lawyer.home.PersonalCenter.MessageSetting.MessageSettingActivity;
import com.dalrito.lawyer.home.PersonalCenter.MyWallet.*;
import com.dalrito.lawyer.login.*;
import com.dalrito.lawyer.login.lawyermorinfo.*;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsActivity;
import com.dalrito.lawyerframe.modules.PrivateMessage.*;
import com.dalrito.lawyerframe.modules.complaints.ComplaintsSuggestionsActivity;
import com.dalrito.lawyerframe.modules.helpabout.HelpAboutActivity;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.editheaderimg.EditHeadImageActivity;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.google.gson.JsonObject;
import com.umeng.message.UmengRegistrar;

import backend.Json;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/**
 * Issue "Me tab": profile, personal info, wallet and withdrawal, invites, notifications, private
 * messages, complaints, help, customer service and sign-out.
 */
public class MeTabTest extends AppTest {

    /** Signs in as the verified lawyer and opens the fourth tab. */
    private MainActivity me() {
        // The cast holds only if signing in lands on the main screen; any other screen makes the
        // test fail here.
        MainActivity main = (MainActivity) signIn(VERIFIED, PASSWORD);
        ((ViewGroup) main.findViewById(R.id.bottomLl)).getChildAt(3).performClick();
        idleFor(200);
        return main;
    }

    /** Taps an entry of the me tab and returns the screen it opens. */
    private Activity open(int id) {
        // Each call signs in again, so every test that uses open starts from a fresh main screen.
        click(me(), id);
        return next();
    }

    private static void clickTitleRight(Activity activity) {
        View title = activity.findViewById(R.id.title);
        ((ViewGroup) (title != null ? title : activity.findViewById(R.id.titleView))).getChildAt(2).performClick();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private JsonObject lawyer() {
        return store().lawyer(1);
    }

    /** The rows of the table that belong to the signed-in lawyer. */
    private int rows(String table) {
        synchronized (store()) {
            // The count covers only rows whose lawyerId is 1, so rows seeded for other lawyers do
            // not change it.
            return (int) store().rows(table).stream().filter(r -> Json.num(r, "lawyerId") == 1).count();
        }
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity caller, Activity done) {
        // The caller's pending request intent and the finished screen's code and data are handed
        // to the caller's onActivityResult, because the result does not travel between Robolectric
        // activities by itself.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The list laid out tall enough to show every row. */
    private static ListView laidOut(Activity activity) {
        // A ListView creates child views only for rows that fit, so a height of 20000 makes every
        // row a child that can be found and tapped.
        return laidOut((ListView) activity.findViewById(R.id.pull_list_view), 20000);
    }

    private static void clickText(View view, String text) {
        // The search goes depth first and keeps going after a match, so every TextView with that
        // exact text gets clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void meTabShowsProfileUnreadPointAndHeadFullSize() {
        MainActivity main = me();
        String shown = texts(main.findViewById(R.id.nameTv).getRootView());
        // The tab shows the name, sex and district as consecutive lines.
        assertTrue(shown, shown.contains("张明\n男\n南山区"));
        // the point comes with /l/getRed
        waitUntil(() -> main.findViewById(R.id.privateMessage).getTag(R.id.red_point) != null);

        click(main, R.id.lawyerImg);
        assertTrue(nextIntent().getStringArrayListExtra("picUrls").get(0).endsWith("img/lawyer1.png"));
    }

    @Test
    public void changeHeadPhotoUploadsAndShowsNewHead() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        click(info, R.id.myHeadLl);
        pickImageFromAlbum(info);
        Activity editor = next();
        assertTrue(editor instanceof EditHeadImageActivity);
        // The editor fits the photo when the window gains focus. The matrix is copied so the
        // comparison is against a snapshot rather than the view's own object.
        editor.onWindowFocusChanged(true);
        ImageView photo = (ImageView) editor.findViewById(R.id.editImage);
        Matrix fit = new Matrix(photo.getImageMatrix());
        // the notification shade pulled down and up again: the photo is fitted once
        editor.onWindowFocusChanged(false);
        editor.onWindowFocusChanged(true);
        assertEquals(fit, photo.getImageMatrix());
        clickTitleRight(editor);
        returnResult(info, editor);
        // The success toast comes only after the upload reply, so the test waits for it before
        // reading the store.
        waitUntil(() -> info.getString(R.string.uploadHeadeSuccessed).equals(toast()));
        String path = Json.str(lawyer(), "headURL");
        // The seed head path must have been replaced, and the app's saved head URL must end with
        // the new path.
        assertFalse(path.equals("img/lawyer1.png"));
        assertTrue(LawyerDataManager.getInstance().getHeadURL(info).endsWith(path));
    }

    @Test
    public void headEditorWithoutAPhotoCloses() {
        Activity empty = start(EditHeadImageActivity.class);
        // Started with no photo, the editor shows its toast at once and closes as soon as its
        // window gains focus.
        assertEquals("无图编辑", toast());
        empty.onWindowFocusChanged(true);
        assertTrue(empty.isFinishing());
    }

    private RecyclerView grid(UserInfoActivity info) {
        // A height of 400 is what the cell checks rely on to find view holders for the positions
        // they tap.
        return laidOut((RecyclerView) info.findViewById(R.id.my_recycler_view), 400);
    }

    private void tapCell(UserInfoActivity info, int position) {
        // findViewHolderForAdapterPosition returns null for a cell with no bound view, so a cell
        // outside the laid-out area would fail the test here.
        grid(info).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void spacePhotosAddUpToEightViewAndDeleteDownToNoneThenAddAgain() {
        synchronized (store()) {
            for (int i = 0; i < 5; i++) {
                // Five more photos, each under its own generated personalSpaceId.
                store().insert("spaces", "personalSpaceId", Json.obj("lawyerId", 1, "pic", "img/space1.png"));
            }
        }
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        // Eight cells with seven photos means the last cell is the add cell; tapping cell 1 opens
        // the viewer at position 1.
        assertEquals(8, grid(info).getAdapter().getItemCount());
        tapCell(info, 1);
        assertEquals(1, nextIntent().getIntExtra("position", -1));

        // the eighth photo takes the add cell's place
        tapCell(info, 7);
        pickImageFromAlbum(info);
        // the app has the reply once its wait dialog closes
        waitUntil(() -> rows("spaces") == 8 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, grid(info).getAdapter().getItemCount());

        for (int left = 8; left > 0; left--) {
            // The edit button is clicked only when it doesn't already show 取消, so the grid enters
            // edit mode and is not toggled back out.
            if (!"取消".equals(text(info, R.id.tv_editPic))) {
                click(info, R.id.tv_editPic);
            }
            // Cell 0 is deleted on every pass, so the loop ends with no photos and n + 1 cells,
            // the extra one being the add cell.
            tapCell(info, 0);
            final int n = left - 1;
            // the wait dialog closes once the app has the reply
            waitUntil(() -> rows("spaces") == n && !ShadowDialog.getLatestDialog().isShowing()
                    && grid(info).getAdapter().getItemCount() == n + 1);
            // the grid lays its cells out again after the removal
            idleFor(500);
        }
        // With no photos left, the edit button is gone and cell 0 is the add cell, which starts a
        // new pick.
        assertEquals(View.GONE, info.findViewById(R.id.tv_editPic).getVisibility());
        tapCell(info, 0);
        pickImageFromAlbum(info);
        waitUntil(() -> rows("spaces") == 1 && grid(info).getAdapter().getItemCount() == 2);
    }

    @Test
    public void changeSexSavesAndShowsOnReturn() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        click(info, R.id.layout_sex);
        ModifySexActivity sex = (ModifySexActivity) next();
        click(sex, R.id.layout_girl);
        waitUntil(() -> sex.findViewById(R.id.img_girl_status).getVisibility() == View.VISIBLE);
        // 2 is how the store records the second choice; a fresh UserInfoActivity must show the
        // same choice.
        assertEquals(2, Json.num(lawyer(), "sex"));
        assertEquals("女", text(start(UserInfoActivity.class), R.id.tv_sex));
    }

    @Test
    public void changePasswordChecksFormThenNewOneSignsIn() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        click(info, R.id.layout_password);
        ModifyPwdActivity pwd = (ModifyPwdActivity) next();
        // Each click checks one rule in order: no old password, a five-digit new one, a
        // confirmation that differs, then a wrong old password refused by the server while the
        // form stays open.
        click(pwd, R.id.okBtn);
        assertEquals("请输入原密码", toast());
        type(pwd, R.id.oldPwdEt, "111111");
        type(pwd, R.id.newPwdEt, "65432");
        click(pwd, R.id.okBtn);
        assertEquals(pwd.getString(R.string.pwd_err_1), toast());
        type(pwd, R.id.newPwdEt, "654321");
        type(pwd, R.id.newPwdAffirmEt, "654320");
        click(pwd, R.id.okBtn);
        assertEquals(pwd.getString(R.string.pwd_err_2), toast());
        type(pwd, R.id.newPwdAffirmEt, "654321");
        click(pwd, R.id.okBtn);
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(pwd.isFinishing());

        type(pwd, R.id.oldPwdEt, PASSWORD);
        click(pwd, R.id.okBtn);
        waitUntil(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.repwd_success), toast());
        // Signing in again with the new password must reach the main screen.
        assertTrue(signIn(VERIFIED, "654321") instanceof MainActivity);
    }

    @Test
    public void editIntroductionRefusesEmptyThenSaves() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        click(info, R.id.layout_introduction);
        NickNameActivity intro = (NickNameActivity) next();
        // An empty introduction is refused locally; the filled one is sent and stored as typed.
        clickTitleRight(intro);
        assertEquals("请填写个人简介", toast());
        type(intro, R.id.nickNameEt, "专注劳动争议十五年。");
        clickTitleRight(intro);
        waitUntil(intro::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("专注劳动争议十五年。", Json.str(lawyer(), "introduce"));
    }

    @Test
    public void personalInfoRowsOpenTheirEditors() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        // rows and screens run in parallel: the row at index i must start the screen at index i.
        int[] rows = {R.id.layout_phone, R.id.layout_contract, R.id.layout_lawyer_special,
                R.id.layout_lawyer_good_area, R.id.layout_modify_vertify_info};
        Class<?>[] screens = {ModifyPhoneNumActivity.class, FillInfoStepThree.class, LawyerSkillsActivity.class,
                FillInfoStepFour.class, VerifyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(info, rows[i]);
            assertEquals(screens[i].getName(), screen(nextIntent()));
        }
    }

    @Test
    public void skillsReplyWithoutErrStillOpensTheSkillsScreen() {
        UserInfoActivity info = (UserInfoActivity) open(R.id.more_info);
        // The one-off reply has no err field; the skills screen must still open and the wait
        // dialog must be closed.
        server.answerOnce("/l/service/getSpecialInfoList", 200, "{\"specialInfoList\":[]}");
        click(info, R.id.layout_lawyer_special);
        assertEquals(LawyerSkillsActivity.class.getName(), screen(nextIntent()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void walletShowsBalanceAndIncomeDetails() {
        MyWalleyActivity wallet = (MyWalleyActivity) open(R.id.myWalletLl);
        // The seed balance is 1280.5; the title's right button opens the income details.
        assertEquals("￥1280.5", text(wallet, R.id.tv_myMoney));
        clickTitleRight(wallet);
        assertTrue(screen(nextIntent()).endsWith("IncomeDetailActivity"));
    }

    private GetCashActivity cashForm(MyWalleyActivity wallet) {
        click(wallet, R.id.btn_apply_cash);
        return (GetCashActivity) next();
    }

    @Test
    public void withdrawCashLowersTheBalance() {
        // Under the German locale the decimal separator is a comma, so this checks that amounts
        // typed, sent and saved under such a locale still read back with a dot. The finally block
        // restores the locale for the tests that follow.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MyWalleyActivity wallet = (MyWalleyActivity) open(R.id.myWalletLl);
            GetCashActivity cash = cashForm(wallet);
            assertTrue(text(cash, R.id.attention).contains("不低于100元"));
            // The hint offers the whole balance as the most that can be withdrawn.
            assertEquals("本次最多转出1280.5元", ((TextView) cash.findViewById(R.id.tv_cash_count)).getHint().toString());

            type(cash, R.id.tv_bank_num, "6222021234567890123");
            // The 19 digits are shown grouped as 4+4+4+4+3.
            assertEquals("6222 0212 3456 7890 123", text(cash, R.id.tv_bank_num));
            View card = cash.findViewById(R.id.tv_bank_num);
            // Losing focus on the card field is what triggers the bank lookup, so the listener is
            // called directly.
            card.getOnFocusChangeListener().onFocusChange(card, false);
            waitUntil(() -> text(cash, R.id.tv_hint).contains("中国工商银行"));
            click(cash, R.id.tv_refresh_vertify_coode);
            waitUntil(() -> ((ImageView) cash.findViewById(R.id.img_vertify_code)).getDrawable() != null);

            // The ampersand in the name must reach the wallet record intact.
            type(cash, R.id.tv_name, "张明&李华");
            click(cash, R.id.getVerifyCodeTv);
            waitUntil(() -> text(cash, R.id.getVerifyCodeTv).contains("60"));
            synchronized (store()) {
                // The SMS code is read from the store, which holds the code the server sent for
                // that phone.
                type(cash, R.id.tv_identifying_code, store().smsCode(VERIFIED));
            }
            type(cash, R.id.tv_cash_count, "200");
            click(cash, R.id.btn_cash);
            waitUntil(cash::isFinishing);
            assertEquals(cash.getString(R.string.cash_commit), toast());
            // 1280.5 − 200 = 1080.5, which the store must hold and the wallet must show once it
            // gets the form's result.
            assertEquals(1080.5, Json.dbl(lawyer(), "money"), 0.001);
            synchronized (store()) {
                List<JsonObject> records = store().rows("walletRecords");
                assertEquals("张明&李华", Json.str(records.get(records.size() - 1), "applyName"));
            }
            returnResult(wallet, cash);
            waitUntil(() -> "￥1080.5".equals(text(wallet, R.id.tv_myMoney)));
            // the balance kept under a comma locale reads back
            assertEquals("￥1080.5", text(start(MyWalleyActivity.class), R.id.tv_myMoney));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withdrawalRules() {
        synchronized (store()) {
            // 99.5 is under the 100 minimum, so the wallet refuses to open the form and no screen
            // is started.
            lawyer().addProperty("money", 99.5);
        }
        MyWalleyActivity poor = (MyWalleyActivity) open(R.id.myWalletLl);
        click(poor, R.id.btn_apply_cash);
        assertEquals(poor.getString(R.string.error_money), toast());
        idleFor(500);
        assertNull(shadowOf(app()).getNextStartedActivity());

        synchronized (store()) {
            lawyer().addProperty("money", 150);
        }
        GetCashActivity cash = cashForm((MyWalleyActivity) open(R.id.myWalletLl));
        // With an empty form, both the code request and the submit are refused with the same
        // message.
        click(cash, R.id.getVerifyCodeTv);
        assertEquals(cash.getString(R.string.wrong_msg), toast());
        type(cash, R.id.tv_name, "张明");
        type(cash, R.id.tv_bank_num, "6222021234567890123");
        type(cash, R.id.tv_identifying_code, "123456");
        click(cash, R.id.btn_cash);
        assertEquals(cash.getString(R.string.wrong_msg), toast());
        // amounts and says run in parallel: zero, a sum under the minimum, more than the 150
        // balance, then a valid amount that fails on the wrong SMS code 123456.
        String[] amounts = {"0", "99", "200", "120"};
        String[] says = {cash.getString(R.string.wrong_money), cash.getString(R.string.wrong_money_small),
                "余额不足", "短信验证码错误"};
        for (int i = 0; i < amounts.length; i++) {
            type(cash, R.id.tv_cash_count, amounts[i]);
            click(cash, R.id.btn_cash);
            String want = says[i];
            waitUntil(() -> want.equals(toast()));
        }
        assertFalse(cash.isFinishing());
        // No attempt may have taken money: the balance is still 150.
        assertEquals(150, Json.dbl(lawyer(), "money"), 0.001);
    }

    /** 25 more lawyers invited by lawyer 1. */
    private void addInvites() {
        synchronized (store()) {
            for (int i = 0; i < 25; i++) {
                // Invitee ids 100 to 124, each worth 10.
                store().insert("invites", "inviteId", Json.obj("lawyerId", 1, "inviteeId", 100 + i,
                        "name", "律师" + i, "date", "2024-01-10", "type", 1, "money", 10));
            }
        }
    }

    @Test
    public void invitesShowCodeListAndBindOnce() {
        addInvites();
        InviteActivity invite = (InviteActivity) open(R.id.shareLayout);
        assertEquals("ZM8001", text(invite, R.id.tv_inviteCode));
        // 27 is the 25 added invites plus 2 from the seed; 350.0 is 25 × 10 = 250 plus 100 from
        // the seed.
        assertEquals("27", text(invite, R.id.tv_friend_count));
        assertEquals("350.0", text(invite, R.id.tv_money_count));

        click(invite, R.id.btn_friend);
        Activity list = next();
        assertTrue(list instanceof InviteListActivtity);
        // The 2 extra entries are in the count even with no rows, as the empty-list check in
        // inviteListRetriesFailedLoadMoreAndShowsEmptyViewWhenNoRowsAreLeft shows; page 1 adds 20
        // rows and the load more brings the other 7.
        assertEquals(2 + 20, laidOut(list).getAdapter().getCount());
        clickText(laidOut(list), "上拉加载更多");
        waitUntil(() -> laidOut(list).getAdapter().getCount() == 2 + 27);

        click(invite, R.id.btn_bind);
        ReInviteActivity bind = (ReInviteActivity) next();
        click(bind, R.id.btn_commit);
        // An empty code is refused locally, an unknown one by the server, and a valid one binds
        // and closes the form.
        assertEquals(bind.getString(R.string.error_invite_empt), toast());
        type(bind, R.id.et_inviteCode, "NOPE01");
        click(bind, R.id.btn_commit);
        waitUntil(() -> "邀请码不存在".equals(toast()));
        type(bind, R.id.et_inviteCode, "LW8002");
        click(bind, R.id.btn_commit);
        waitUntil(bind::isFinishing);
        assertEquals(bind.getString(R.string.invite_success), toast());
        assertTrue(Json.bool(lawyer(), "isUseInviteCode"));
        returnResult(invite, bind);
        // Once the bind's result is back, the invite screen hides its bind button.
        waitUntil(() -> invite.findViewById(R.id.btn_bind).getVisibility() == View.GONE);

        ReInviteActivity again = start(ReInviteActivity.class);
        // A second bind is refused by the server and leaves the form open.
        type(again, R.id.et_inviteCode, "WF8003");
        click(again, R.id.btn_commit);
        waitUntil(() -> "您已使用过邀请码".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void inviteListRetriesFailedLoadMoreAndShowsEmptyViewWhenNoRowsAreLeft() {
        addInvites();
        InviteActivity invite = (InviteActivity) open(R.id.shareLayout);
        click(invite, R.id.btn_friend);
        Activity list = next();
        // no network for the first load more: the footer offers it again, and it brings page 2
        server.answerOnce("/l/myInviteList", 500, "");
        clickText(laidOut(list), "上拉加载更多");
        waitUntil(() -> withText(laidOut(list), "上拉加载更多") != null);
        clickText(laidOut(list), "上拉加载更多");
        waitUntil(() -> laidOut(list).getAdapter().getCount() == 2 + 27);
        assertTrue(server.lastQuery("/l/myInviteList").contains("page=2"));

        // the invitees leave the server: a refresh brings no rows
        synchronized (store()) {
            for (JsonObject row : store().rows("invites")) {
                store().remove("invites", row);
            }
        }
        ((PullListView) list.findViewById(R.id.pull_list_view)).refresh();
        // With every invite gone, a refresh shows the empty view and leaves only the 2 extra
        // entries.
        waitUntil(() -> list.findViewById(R.id.emptyFl).getVisibility() == View.VISIBLE);
        assertEquals(2, laidOut(list).getAdapter().getCount());
    }

    @Test
    public void notificationSwitchSavesWithDeviceToken() {
        MessageSettingActivity setting = (MessageSettingActivity) open(R.id.messageReminderLl);
        View button = setting.findViewById(R.id.my_btn);
        // The switch shows as selected once the current setting has loaded.
        waitUntil(button::isSelected);
        assertTrue(texts(button).contains("新消息通知"));
        button.performClick();
        String token = UmengRegistrar.getRegistrationId(app());
        // The setting is stored under the device's push token, and turning it off stores false
        // there.
        waitUntil(() -> Json.sub(lawyer(), "messageSwitch").has(token));
        assertFalse(Json.bool(Json.sub(lawyer(), "messageSwitch"), token));

        MessageSettingActivity again = start(MessageSettingActivity.class);
        // A new settings screen gets a second to load and must show the switch off.
        idleFor(1000);
        assertFalse(again.findViewById(R.id.my_btn).isSelected());
    }

    /** The shown row of the n-th letter (the list's header takes position 0). */
    private static View letter(Activity pm, int n) {
        ListView list = laidOut(pm);
        // ListView children hold only the rows on screen, so list position n + 1 is converted to a
        // child index by subtracting the first visible position.
        return list.getChildAt(n + 1 - list.getFirstVisiblePosition());
    }

    private static void openLetter(Activity pm, int n) {
        // The position and the id passed are both n + 1, the list position of the letter below the
        // header.
        laidOut(pm).performItemClick(letter(pm, n), n + 1, n + 1);
    }

    /** The letters screen with its first page, after twenty read letters older than the seed's. */
    private Activity letters() {
        synchronized (store()) {
            for (int i = 0; i < 20; i++) {
                // The times run from 10:00:10 to 10:00:29 in 2023, older than the seed's letters,
                // and status 1 marks each one read.
                store().insert("privateMessages", "messageId", Json.obj("lawyerId", 1, "content", "旧通知" + i,
                        "createTime", "2023-01-01 10:00:" + (10 + i), "status", 1));
            }
        }
        Activity pm = open(R.id.privateMessage);
        // the rows of an earlier visit show until the reply closes the wait dialog
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && laidOut(pm).getAdapter().getCount() == 2 + 20);
        return pm;
    }

    @Test
    public void privateMessagesPageOpenAndClearRedPoint() {
        Activity pm = letters();
        clickText(laidOut(pm), "上拉加载更多");
        // 25 − 20 = 5 seed letters come with the second page; letter 0 is unread and its id 5 is
        // in the unread list, while letter 2 is read.
        waitUntil(() -> laidOut(pm).getAdapter().getCount() == 2 + 25);
        assertTrue(texts(letter(pm, 0)).contains("用户王先生"));
        assertEquals(View.VISIBLE, letter(pm, 0).findViewById(R.id.img_point).getVisibility());
        assertEquals(View.INVISIBLE, letter(pm, 2).findViewById(R.id.img_point).getVisibility());
        assertTrue(MessageSubject.getInstance().getInsideLetterIdList().contains(5L));

        openLetter(pm, 0);
        Activity detail = next();
        waitUntil(() -> text(detail, R.id.tv_content).contains("用户王先生"));
        // Opening the letter marks it read on the server and drops id 5 from the unread list.
        assertEquals(1, Json.num(store().find("privateMessages", "messageId", 5), "status"));
        assertFalse(MessageSubject.getInstance().getInsideLetterIdList().contains(5L));
        detail.onBackPressed();
        // Back on the list, the returned result makes it reload page 1, where the point of letter
        // 0 is now hidden.
        returnResult(pm, detail);
        waitUntil(() -> letter(pm, 0).findViewById(R.id.img_point).getVisibility() == View.INVISIBLE);
        assertEquals(2 + 20, laidOut(pm).getAdapter().getCount());
    }

    @Test
    public void privateMessagesLoadMoreEndsWhenItFails() {
        Activity pm = letters();
        server.answerOnce("/l/message/list", 500, "");
        clickText(laidOut(pm), "上拉加载更多");
        // The failed page 2 puts the load-more text back and leaves the first page's 22 entries as
        // they were.
        waitUntil(() -> server.lastQuery("/l/message/list").contains("page=2") && withText(laidOut(pm), "上拉加载更多") != null);
        assertEquals(2 + 20, laidOut(pm).getAdapter().getCount());
    }

    @Test
    public void privateMessagesSwipeDeleteAndDeleteSelected() {
        Activity pm = letters();
        // after a load more, a delete shows page 1 again as the server holds it
        clickText(laidOut(pm), "上拉加载更多");
        waitUntil(() -> laidOut(pm).getAdapter().getCount() == 2 + 25);
        View row = letter(pm, 1);
        float y = row.getTop() + row.getHeight() / 2f;
        ListView list = laidOut(pm);
        // A press at x = 250 that moves to x = 100 at the row's vertical middle is a 150 px swipe
        // to the left, which reveals that row's delete button.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, y, 0));
        View delete = row.findViewById(R.id.delete_action);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting letter 4 leaves 24 rows on the server, and the list goes back to page 1,
        // showing 20.
        waitUntil(() -> rows("privateMessages") == 24 && laidOut(pm).getAdapter().getCount() == 2 + 20);
        assertNull(store().find("privateMessages", "messageId", 4));

        clickText(laidOut(pm), "上拉加载更多");
        waitUntil(() -> laidOut(pm).getAdapter().getCount() == 2 + 24);
        // The title's right button enters select mode, and letters 0 and 2 (ids 5 and 2) are
        // ticked before the delete.
        clickTitleRight(pm);
        openLetter(pm, 0);
        openLetter(pm, 2);
        click(pm, R.id.btn_delete);
        // Id 5 leaves the unread list at the click, before the server replies; the server then
        // holds 24 − 2 = 22 rows.
        assertFalse(MessageSubject.getInstance().getInsideLetterIdList().contains(5L));
        waitUntil(() -> rows("privateMessages") == 22 && laidOut(pm).getAdapter().getCount() == 2 + 20);
        assertNull(store().find("privateMessages", "messageId", 5));
        assertNull(store().find("privateMessages", "messageId", 2));
    }

    @Test
    public void complaintIsSentAndEmptyOneRefused() {
        Activity form = open(R.id.complaintsSuggestionsLl);
        assertTrue(form instanceof ComplaintsSuggestionsActivity);
        click(form, R.id.submitBtn);
        // An empty complaint is refused locally; the filled one is stored as one row for lawyer 1.
        assertEquals("请输入您的投诉或建议", toast());
        type(form, R.id.contentEt, "希望增加夜间客服。");
        click(form, R.id.submitBtn);
        waitUntil(form::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(1, rows("advices"));
    }

    @Test
    public void helpShowsVersionAndHelpText() {
        Activity help = open(R.id.helpAboutLl);
        assertTrue(help instanceof HelpAboutActivity);
        String shown = texts(help.getWindow().getDecorView());
        // The help screen must show the version 2.3.0 and help text that mentions withdrawals.
        assertTrue(shown, shown.contains("2.3.0") && shown.contains("提现"));
    }

    @Test
    public void customerServiceCallsTheNumberShown() {
        MainActivity main = me();
        click(main, R.id.customerServicePhoneLl);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to exactly the number the tab shows.
        assertEquals("tel:" + text(main, R.id.tel_num), call.getData().toString());
    }

    @Test
    public void signOutClearsSessionAndOpensSignIn() {
        MainActivity main = me();
        click(main, R.id.logoutBtn);
        clickInDialog(R.id.secondMenu);
        assertTrue(next() instanceof LoginActivity);
        assertEquals(main.getString(R.string.logout), toast());
        // Signing out empties the stored lawyer id and the server token, clears the unread letter
        // ids and finishes the main screen.
        assertEquals("", LawyerDataManager.getInstance().getLawyerId(main));
        assertEquals("", Json.str(lawyer(), "token"));
        assertTrue(MessageSubject.getInstance().getInsideLetterIdList().isEmpty());
        assertTrue(main.isFinishing());
    }
}
