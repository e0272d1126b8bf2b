/*
 * Robolectric tests for lawyer verification, the four profile steps, and editing specialities,
 * contract types, service areas and the phone number from the personal-info screen. For a screen
 * started for a result, a helper takes the intent with nextIntent, starts the target activity by
 * hand with a copy of it, acts on that screen, and then returnResult hands the finished screen's
 * result to the caller; the result must be delivered only after the target has finished. Server
 * records are read through lawyer(), which copies them under the store's lock, so an assertion
 * sees a snapshot. The tests use accounts 1, 2 and 4, reached by signing in with VERIFIED,
 * UNVERIFIED and REFUSED respectively.
 */
package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Json;

import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.home.PersonalCenter.UserInfoActivity;
import com.dalrito.lawyer.home.PersonalCenter.goodarea.ModifyGoodAreaStep1;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyer.login.VerifyActivity;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepFour;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepOne;
import com.dalrito.lawyer.login.lawyermorinfo.FillInfoStepThree;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.modules.CityList.LawyerAuth.LawyerAuthCityActivity;
import com.dalrito.lawyerframe.view.MyLinearLayout.MyLinearLayoutItem;
import com.dalrito.lawyerframe.view.editheaderimg.EditHeadImageActivity;
import com.dalrito.lawyerframe.view.editheaderimg.HeaderImgStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue "Verification and profile set-up": verification, the four profile steps, phone change. */
public class VerifyTest extends AppTest {
    /**
     * Phone number of the account whose earlier verification was refused; signing in with it shows
     * apply_failed and a filled form.
     */
    private static final String REFUSED = "13800000004";

    /**
     * Copies the record while holding the lock, so server threads cannot change it in the middle
     * of an assertion, and the test cannot change the live record by accident.
     */
    private JsonObject lawyer(long id) {
        synchronized (store()) {
            return store().lawyer(id).deepCopy();
        }
    }

    /**
     * The array under key as compact JSON text, for example "[2,5]", so it can be compared as a
     * string.
     */
    private String list(long id, String key) {
        return Json.arr(lawyer(id), key).toString();
    }

    /** The id (true) or text (false) of the image code the server made last. */
    private String imageCode(boolean id) {
        synchronized (store()) {
            // lastOtpId is the id of the image code the server made last; otpCode turns that id
            // into the text the user would type.
            return id ? store().lastOtpId() : store().otpCode(store().lastOtpId());
        }
    }

    /** The result the finished screen set, handed to its caller. */
    private static void returnResult(Activity caller, Intent request, Activity done) {
        // A result is meaningful only once the screen has called finish, so the assertion makes
        // sure no result is handed over too early.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps the camera entry of the picture menu; the camera writes its photo to the uri it got. */
    private static void takePhoto(Activity activity) throws Exception {
        clickInDialog(R.id.secondMenu);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // A start for a result also appears in the plain started list, so that entry is removed
        // here; otherwise a later next() or nextIntent() would return the camera intent.
        shadowOf(activity).getNextStartedActivity();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // Writes an 80x60 JPEG to the EXTRA_OUTPUT uri, as a camera app would, and then
            // reports RESULT_OK with no data because the photo is already at that uri.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    private static void tapListRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with getView. Because texts ends every text with "\n",
            // matching name + "\n" matches the row's whole first text, so a longer name that
            // merely starts with the same characters does not match.
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(name + "\n")) {
                // A null view is passed, and the row index serves as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + name);
    }

    /** The city screen from the verification form: province, city and district tapped there. */
    private void pickCity(Activity verify, String... names) {
        click(verify, R.id.cityTv);
        // The request is copied into the started screen so that the original can later be matched
        // by receiveResult.
        Intent request = nextIntent();
        Activity city = start(LawyerAuthCityActivity.class, new Intent(request));
        for (String name : names) {
            tapListRow((ListView) city.findViewById(R.id.cityListView), name);
        }
        returnResult(verify, request, city);
    }

    /** Taps the first view under root with a click listener whose shown texts start with text. */
    private static void tap(View root, String text) {
        View view = clickable(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View clickable(View root, String text) {
        // Searches depth first, checking a view before its children and the children in order; a
        // view matches only if it has a click listener and its first text is exactly text.
        if (root.hasOnClickListeners() && texts(root).startsWith(text + "\n")) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The rows of expertiseMll by name, "*" after a highlighted chip. */
    private static String rows(Activity activity) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.expertiseMll);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Keeps each row's first text and adds "*" when an item row is selected, giving for
            // example "[婚姻家庭*, 劳动纠纷]"; rows that are not MyLinearLayoutItem never get a star.
            out.add(texts(row).split("\n")[0] + (row instanceof MyLinearLayoutItem && row.isSelected() ? "*" : ""));
        }
        return out.toString();
    }

    private static String shownSize(Activity activity, int id) {
        // Pixel size of the bitmap the ImageView shows, as "WxH"; this works only when the
        // drawable is a BitmapDrawable.
        Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    /** Step 1: an album photo, cropped and saved in the editor, then uploaded. */
    private void uploadHead(FillInfoStepOne step1) {
        click(step1, R.id.verifyUploadeIv);
        pickImageFromAlbum(step1);
        Intent request = nextIntent();
        EditHeadImageActivity editor = start(EditHeadImageActivity.class, new Intent(request));
        // Delivers the focus change a real window would receive before the save button is tapped.
        editor.onWindowFocusChanged(true);
        tap(editor, "保存");
        returnResult(step1, request, editor);
        // The upload is asynchronous; it has finished once account 4's stored headURL points under
        // files/.
        waitUntil(() -> Json.str(lawyer(4), "headURL").startsWith("files/"));
    }

    /** The refused lawyer sends the verification again with a new licence photo. */
    private Activity resubmit() {
        Activity verify = signIn(REFUSED, PASSWORD);
        click(verify, R.id.verifyUploadeIv);
        pickImageFromAlbum(verify);
        click(verify, R.id.verifySubmitBtn);
        return verify;
    }

    /** Step 1 after resubmitting, filled: step 2 opens. */
    private Activity stepTwo() {
        // Resubmitting opens step one; with a head picture and an introduction in place, "下一步"
        // opens step two.
        resubmit();
        FillInfoStepOne step1 = (FillInfoStepOne) next();
        uploadHead(step1);
        type(step1, R.id.et_desc, "执业五年，专注合同纠纷。");
        tap(step1, "下一步");
        return next();
    }

    private UserInfoActivity personalInfo() {
        signIn(VERIFIED, PASSWORD);
        return start(UserInfoActivity.class);
    }

    private void adListRedrawn() {
        // Waits until the ad list JSON is stored in preferences, then idles a little so the
        // screens that use it can redraw.
        waitUntil(() -> !Mysharedperferences.getIinstance().getString(app(), "adListJson").isEmpty());
        idleFor(200);
    }

    @Test
    public void verificationWithCameraPhotoLocksFormAndOpensStepOne() throws Exception {
        synchronized (store()) {
            // Gives account 2 an existing introduction, so step one is expected to show it already
            // filled in.
            store().lawyer(2).addProperty("introduce", "旧的简介");
        }
        VerifyActivity verify = (VerifyActivity) signIn(UNVERIFIED, PASSWORD);
        click(verify, R.id.verifyUploadeIv);
        takePhoto(verify);
        type(verify, R.id.officeNameEt, "广州正义律师事务所");
        type(verify, R.id.officePhoneEt, "020-88886666");
        type(verify, R.id.lawyerNameEt, "李四");
        click(verify, R.id.checkbox_girl);
        pickCity(verify, "广东", "广州", "天河区");
        // The field shows city and district; the province picked first is not shown.
        assertEquals("广州 - 天河区", text(verify, R.id.cityTv));
        click(verify, R.id.verifySubmitBtn);

        Activity step1 = next();
        assertEquals("旧的简介", text(step1, R.id.et_desc));
        assertEquals(verify.getString(R.string.apply_success), toast());
        JsonObject review = lawyer(2).getAsJsonObject("review");
        // After submission the account has status 3, and its review holds the entered name, sex 2
        // for the girl checkbox, the city and the district.
        assertEquals(3, Json.num(lawyer(2), "status"));
        assertEquals("李四 2 广州 天河区", Json.str(review, "name") + " " + Json.num(review, "sex") + " "
                + Json.str(review, "city") + " " + Json.str(review, "district"));
        assertTrue(Json.str(review, "lisencePicURL").startsWith("files/"));
        adListRedrawn();
        assertEquals(verify.getString(R.string.verify_submit_3), text(verify, R.id.verifySubmitBtn));
        assertFalse(verify.findViewById(R.id.officeNameEt).isEnabled());
    }

    private static void submitSays(Activity verify, int message) {
        click(verify, R.id.verifySubmitBtn);
        assertEquals(verify.getString(message), toast());
    }

    @Test
    public void verificationFormChecksEachFieldInOrder() {
        Activity verify = signIn(UNVERIFIED, PASSWORD);
        // Each submit is refused for the first field still missing, in this order: licence photo,
        // office name, sex, office phone, lawyer name, then city. A six-character name is refused
        // with name_no and a four-character one is accepted.
        submitSays(verify, R.string.please_uploade_lawyer_img);
        click(verify, R.id.verifyUploadeIv);
        pickImageFromAlbum(verify);
        submitSays(verify, R.string.please_input_office_name);
        type(verify, R.id.officeNameEt, "某某律师事务所");
        submitSays(verify, R.string.please_input_sex);
        click(verify, R.id.checkbox_boy);
        submitSays(verify, R.string.please_input_office_tel);
        type(verify, R.id.officePhoneEt, "0755-1234567");
        submitSays(verify, R.string.please_input_lawyer_name);
        type(verify, R.id.lawyerNameEt, "欧阳娜娜娜娜");
        submitSays(verify, R.string.name_no);
        type(verify, R.id.lawyerNameEt, "欧阳娜娜");
        submitSays(verify, R.string.please_input_city);
        // The idle gives a stray request time to land; no review stored means none was sent.
        idleFor(500);
        assertNull(lawyer(2).get("review"));
    }

    @Test
    public void changeVerificationFromPersonalInfo() {
        // the last change was refused: the form says so and can be sent again
        synchronized (store()) {
            // A review with status 3 makes the edit screen report the refusal and reopen the form
            // for editing, filled in from the server.
            store().lawyer(1).getAsJsonObject("review").addProperty("status", 3);
        }
        click(personalInfo(), R.id.layout_modify_vertify_info);
        Activity modify = next();
        assertEquals(modify.getString(R.string.apply_failed), toast());
        assertTrue(modify.findViewById(R.id.officeNameEt).isEnabled());
        assertEquals("深圳明德律师事务所", text(modify, R.id.officeNameEt));
        assertEquals("深圳市 - 南山区", text(modify, R.id.cityTv));
        // every change needs a new licence photo
        submitSays(modify, R.string.please_uploade_lawyer_img);
        click(modify, R.id.verifyUploadeIv);
        pickImageFromAlbum(modify);
        type(modify, R.id.officeNameEt, "深圳新明德律师事务所");
        click(modify, R.id.verifySubmitBtn);
        waitUntil(() -> modify.getString(R.string.apply_success).equals(toast()));
        assertEquals(modify.getString(R.string.verify_submit_3), text(modify, R.id.verifySubmitBtn));
        assertFalse(modify.findViewById(R.id.officeNameEt).isEnabled());
        JsonObject review = lawyer(1).getAsJsonObject("review");
        // The office name changes, the review's status becomes 2 and the city is kept.
        assertEquals("深圳新明德律师事务所 2 深圳市", Json.str(review, "lawyerOfficeName") + " "
                + Json.num(review, "status") + " " + Json.str(review, "city"));
        idleFor(500);
        // Unlike a first verification, a change opens no profile step afterwards.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void refusedLawyerResubmitsThenStepOneUploadsCroppedHeadAndIntroduction() {
        Activity verify = resubmit();
        assertEquals(verify.getString(R.string.apply_failed), toast());
        assertEquals("上海衡平律师事务所", text(verify, R.id.officeNameEt));
        assertEquals("上海市 - 徐汇区", text(verify, R.id.cityTv));
        FillInfoStepOne step1 = (FillInfoStepOne) next();
        adListRedrawn();
        assertEquals(verify.getString(R.string.verify_submit_3), text(verify, R.id.verifySubmitBtn));

        // Before any upload the head image is shown at 120x120, and "下一步" is refused until a head
        // picture has been uploaded.
        waitUntil(() -> "120x120".equals(shownSize(step1, R.id.verifyUploadeIv)));
        tap(step1, "下一步");
        assertEquals(step1.getString(R.string.please_uploade_lawyer_img), toast());
        // back on the cropper uploads nothing
        click(step1, R.id.verifyUploadeIv);
        pickImageFromAlbum(step1);
        Intent request = nextIntent();
        EditHeadImageActivity editor = start(EditHeadImageActivity.class, new Intent(request));
        tap(editor, "< 返回");
        returnResult(step1, request, editor);
        assertEquals("已取消头像上传", toast());

        uploadHead(step1);
        BitmapFactory.Options crop = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions, so the cropped file's size can be compared
        // with the bitmap that step one shows.
        crop.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(HeaderImgStore.getInstance().getPicPath(), crop);
        assertEquals(crop.outWidth + "x" + crop.outHeight, shownSize(step1, R.id.verifyUploadeIv));
        tap(step1, "下一步");
        assertEquals("请填写个人简介", toast());
        // The surrounding spaces are trimmed before the introduction is stored.
        type(step1, R.id.et_desc, " 执业五年，专注合同纠纷。 ");
        tap(step1, "下一步");
        Activity step2 = next();
        assertEquals("执业五年，专注合同纠纷。", Json.str(lawyer(4), "introduce"));
        // Step two lists nine specialities, none of them selected.
        assertEquals("[婚姻家庭, 劳动纠纷, 合同纠纷, 交通事故, 刑事辩护, 房产纠纷, 公司法务, 知识产权, 债权债务]", rows(step2));
    }

    @Test
    public void specialitiesToggleOnStepTwoThenNextOpensContractTypes() {
        Activity step2 = stepTwo();
        tap(step2, "劳动纠纷");
        // Each tap saves at once: the first two taps add 2 and then 5, and tapping the first one
        // again removes 2, leaving [5].
        waitUntil(() -> "[2]".equals(list(4, "specialIds")));
        tap(step2, "刑事辩护");
        waitUntil(() -> "[2,5]".equals(list(4, "specialIds")));
        tap(step2, "劳动纠纷");
        waitUntil(() -> "[5]".equals(list(4, "specialIds")));
        assertTrue(rows(step2).startsWith("[婚姻家庭, 劳动纠纷, 合同纠纷, 交通事故, 刑事辩护*, 房产纠纷"));
        tap(step2, "下一步");
        assertEquals("[劳动合同, 租赁合同, 买卖合同, 借款合同, 股权转让合同, 合伙协议]", rows(next()));
    }

    @Test
    public void skillsScreenFromPersonalInfoReloadsAfterRefusal() {
        click(personalInfo(), R.id.layout_lawyer_special);
        Activity skills = next();
        assertTrue(rows(skills).startsWith("[婚姻家庭*, 劳动纠纷, 合同纠纷*, 交通事故, 刑事辩护, "));
        tap(skills, "婚姻家庭");
        // Account 1 starts with 婚姻家庭 and 合同纠纷 among its selections; tapping 婚姻家庭 removes it,
        // leaving [3,9].
        waitUntil(() -> "[3,9]".equals(list(1, "specialIds")));
        // a speciality the server no longer has: refused, and the list is read again
        synchronized (store()) {
            // With speciality 4 deleted on the server, tapping 交通事故 is refused with the server's
            // message and the list is read again, so that row disappears.
            store().remove("specials", store().find("specials", "specialId", 4));
        }
        tap(skills, "交通事故");
        waitUntil(() -> "擅长领域不存在".equals(toast()));
        waitUntil(() -> rows(skills).startsWith("[婚姻家庭, 劳动纠纷, 合同纠纷*, 刑事辩护, "));
    }

    @Test
    public void contractTypesToggleOnStepThreeAndFromPersonalInfo() {
        tap(stepTwo(), "下一步");
        Activity step3 = next();
        tap(step3, "租赁合同");
        waitUntil(() -> "[2]".equals(list(4, "contractTypes")));
        tap(step3, "合伙协议");
        waitUntil(() -> "[2,6]".equals(list(4, "contractTypes")));
        // the list read again after the change is what the screen keeps
        waitUntil(() -> Mysharedperferences.getIinstance().getString(app(), "ContractInfoDataManager")
                .contains("合伙协议\",\"isSelected\":true"));
        // Expected rows once the choices have been reloaded into the cache in preferences.
        String chosen = "[劳动合同, 租赁合同*, 买卖合同, 借款合同, 股权转让合同, 合伙协议*]";
        assertEquals(chosen, rows(step3));

        // the same list on its own, as the personal-info row opens it
        click(start(UserInfoActivity.class), R.id.layout_contract);
        Activity alone = next();
        assertEquals("合同类型\n< 返回\n", texts(alone.findViewById(R.id.title)));
        // Opened on its own, the screen shows a contract-type title with a back link and hides the
        // step status bar.
        assertEquals(View.GONE, alone.findViewById(R.id.layout_status).getVisibility());
        waitUntil(() -> chosen.equals(rows(alone)));
        tap(alone, "租赁合同");
        waitUntil(() -> "[6]".equals(list(4, "contractTypes")));
        // another lawyer on this device gets that lawyer's own choices
        click(personalInfo(), R.id.layout_contract);
        Activity own = next();
        waitUntil(() -> "[劳动合同*, 租赁合同*, 买卖合同, 借款合同*, 股权转让合同, 合伙协议]".equals(rows(own)));
    }

    /** Add on the areas screen: a row of each level of the picker, then commit. */
    private void pickArea(Activity areas, String... names) {
        tap(areas.findViewById(R.id.expertiseMll), "+ 添加");
        Intent request = nextIntent();
        FragmentActivity picker = start(ModifyGoodAreaStep1.class, new Intent(request));
        // The first picker level lives in the activity's own window; the second and third are
        // fragments tagged "second" and "third", and each tap is followed by an idle so the next
        // fragment can attach.
        String[] levels = {null, "second", "third"};
        for (int i = 0; i < names.length; i++) {
            View level = i == 0 ? picker.getWindow().getDecorView()
                    : picker.getSupportFragmentManager().findFragmentByTag(levels[i]).getView();
            tapListRow((ListView) level.findViewById(R.id.listView), names[i]);
            idleFor(100);
        }
        click(picker, R.id.area_commit);
        waitUntil(picker::isFinishing);
        returnResult(areas, request, picker);
    }

    @Test
    public void areaAddedFromPickerOnStepFourThenDone() {
        signIn(UNVERIFIED, PASSWORD);
        tap(start(FillInfoStepThree.class), "下一步");
        Activity step4 = next();
        assertEquals("[+ 添加]", rows(step4));
        pickArea(step4, "广东", "深圳", "南山区");
        waitUntil(() -> rows(step4).equals("[南山区, + 添加]"));
        // The chosen district is stored in goodAtCity as its code string.
        assertEquals("[\"440305\"]", list(2, "goodAtCity"));
        tap(step4, "完成");
        // "完成" starts the sign-in screen and finishes step four.
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(step4.isFinishing());
    }

    @Test
    public void areasFromPersonalInfoStopAtFiveAndDeleteOnTap() {
        synchronized (store()) {
            // Account 1 gets two more areas, four in total, so one more pick reaches the limit of
            // five.
            Json.arr(store().lawyer(1), "goodAtCity").add("110105");
            Json.arr(store().lawyer(1), "goodAtCity").add("310104");
        }
        click(personalInfo(), R.id.layout_lawyer_good_area);
        FillInfoStepFour areas = (FillInfoStepFour) next();
        assertEquals("擅长地域\n< 返回\n", texts(areas.findViewById(R.id.title)));
        assertEquals("[南山区, 福田区, 朝阳区, 徐汇区, + 添加]", rows(areas));
        // "全部" under a province stands for the whole province
        pickArea(areas, "浙江", "全部");
        // At five areas the "+ 添加" row is gone; a whole-province pick is shown by the province's
        // name.
        waitUntil(() -> rows(areas).equals("[南山区, 福田区, 朝阳区, 徐汇区, 浙江]"));
        tap(areas.findViewById(R.id.expertiseMll), "福田区");
        // Tapping an area deletes it, and the add row comes back once the count drops below five.
        waitUntil(() -> rows(areas).equals("[南山区, 朝阳区, 徐汇区, 浙江, + 添加]"));
    }

    @Test
    public void smsCodeAfterImageCodeFailedToLoadIsRefusedThenRefreshWorks() {
        // The first image code request fails with status 500; the test waits for the loading
        // dialog to close before going on.
        server.answerOnce("/c/otpcode", 500, "");
        click(personalInfo(), R.id.layout_phone);
        Activity phone = next();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(phone, R.id.new_phome_num, "13900000011");
        type(phone, R.id.imgVervifyEt, "abcd");
        click(phone, R.id.getVerifyCodeTv);
        // With no image code loaded, any typed code is refused by the server.
        waitUntil(() -> "图片验证码错误".equals(toast()));
        click(phone, R.id.tv_refresh_vertify_coode);
        // A refresh loads a new code, which shows as a 108x44 picture.
        waitUntil(() -> imageCode(true) != null && "108x44".equals(shownSize(phone, R.id.img_vertify_code)));
        type(phone, R.id.imgVervifyEt, imageCode(false));
        click(phone, R.id.getVerifyCodeTv);
        waitUntil(() -> text(phone, R.id.getVerifyCodeTv).contains("60"));
    }

    @Test
    public void phoneChangeWithImageAndSmsCodes() {
        click(personalInfo(), R.id.layout_phone);
        Activity phone = next();
        waitUntil(() -> "108x44".equals(shownSize(phone, R.id.img_vertify_code)));
        String first = imageCode(true);
        Object shown = ((ImageView) phone.findViewById(R.id.img_vertify_code)).getDrawable();
        click(phone, R.id.tv_refresh_vertify_coode);
        // the app has the new code once it shows the new picture
        waitUntil(() -> !first.equals(imageCode(true))
                && ((ImageView) phone.findViewById(R.id.img_vertify_code)).getDrawable() != shown
                && "108x44".equals(shownSize(phone, R.id.img_vertify_code)));

        // A ten-digit number gives phone_number_err, and an empty image code gives
        // phone_img_vertify_err, both without a request; the wrong code "x" is refused by the
        // server.
        type(phone, R.id.new_phome_num, "1390000001");
        click(phone, R.id.getVerifyCodeTv);
        assertEquals(phone.getString(R.string.phone_number_err), toast());
        type(phone, R.id.new_phome_num, "13900000011");
        click(phone, R.id.getVerifyCodeTv);
        assertEquals(phone.getString(R.string.phone_img_vertify_err), toast());
        type(phone, R.id.imgVervifyEt, "x");
        click(phone, R.id.getVerifyCodeTv);
        waitUntil(() -> "图片验证码错误".equals(toast()));
        type(phone, R.id.password, PASSWORD);
        type(phone, R.id.verifyCodeEt, "123456");
        click(phone, R.id.changePhone);
        // Changing the phone before any SMS request has succeeded is refused locally, with no
        // wait.
        assertEquals("codeID为0", toast());

        type(phone, R.id.imgVervifyEt, imageCode(false));
        click(phone, R.id.getVerifyCodeTv);
        waitUntil(() -> text(phone, R.id.getVerifyCodeTv).contains("60"));
        type(phone, R.id.verifyCodeEt, "");
        click(phone, R.id.changePhone);
        // Clicking with the SMS code empty is refused locally as an incomplete form.
        assertEquals("信息填写不完整", toast());
        synchronized (store()) {
            type(phone, R.id.verifyCodeEt, store().smsCode("13900000011"));
        }
        type(phone, R.id.password, "654321");
        click(phone, R.id.changePhone);
        // A wrong password is refused by the server; the right one then succeeds.
        waitUntil(() -> "密码错误".equals(toast()));
        type(phone, R.id.password, PASSWORD);
        click(phone, R.id.changePhone);
        waitUntil(() -> "修改成功".equals(toast()));
        // the password goes in the posted form, not in the URL
        assertNull(server.lastQuery("/l/changePhoneNo"));
        // The server's record now holds the new number, and signing in with it opens main.
        assertEquals("13900000011", Json.str(lawyer(1), "phoneNo"));
        assertTrue(signIn("13900000011", PASSWORD) instanceof MainActivity);
    }
}
