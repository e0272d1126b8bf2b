/*
 * Robolectric tests for the splash screen, sign-in, registration, password reset and the shared
 * request callback, run against a test server whose data the base class exposes through store().
 * Each test drives a screen by typing into fields and clicking views, then checks the next started
 * activity, the latest toast or the server's records. Server replies arrive asynchronously, so
 * checks that depend on them go through waitUntil, while checks that run before any request are
 * asserted right after the click. A test that needs a stored session calls signIn before boot().
 * Edits to the store lock on it because it is shared with the server's threads.
 */
package com.dalrito.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dalrito.lawyer.boot.BootPageActivity;
import com.dalrito.lawyer.home.MainActivity;
import com.dalrito.lawyer.login.ForgetPwdActivity;
import com.dalrito.lawyer.login.LoginActivity;
import com.dalrito.lawyer.login.RegisterActivity;
import com.dalrito.lawyer.login.VerifyActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import org.junit.Test;

/**
 * Issue "Start and sign in": the splash's three ways, sign-in, the SMS code, register and reset.
 */
public class StartAndSignInTest extends AppTest {

    /**
     * Starts the splash screen and returns the activity it launches; which one depends on the
     * session an earlier signIn stored, if any.
     */
    private Activity boot() {
        start(BootPageActivity.class);
        return next();
    }

    @Test
    public void startWithoutSessionOpensSignIn() {
        assertTrue(boot() instanceof LoginActivity);
    }

    @Test
    public void startWithStoredVerifiedLawyerOpensMain() {
        assertTrue(signIn(VERIFIED, PASSWORD) instanceof MainActivity);
        assertTrue(boot() instanceof MainActivity);
    }

    @Test
    public void startWhenAdListFailsOpensMainOnly() {
        signIn(VERIFIED, PASSWORD);
        // answerOnce replaces only the next reply on this path, so the ad list request gets an
        // error body with code 5 while every other request is answered normally.
        server.answerOnce("/l/advertisementList", 200, "{\"err\":{\"code\":5,\"msg\":\"广告失败\"}}");
        assertTrue(boot() instanceof MainActivity);
        waitUntil(() -> "广告失败".equals(toast()));
        // Idling 3.5 seconds and then finding no further started activity shows that the failed ad
        // list leads only to main, with nothing opened later.
        idleFor(3500);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void startWhenServerHoldsLawyerUnverifiedOpensVerification() {
        signIn(VERIFIED, PASSWORD);
        synchronized (store()) {
            // Marking the signed-in lawyer's record with status 3 on the server makes the check at
            // boot send them to verification, even though the stored session came from a verified
            // sign-in.
            store().lawyer(1).addProperty("status", 3);
        }
        assertTrue(boot() instanceof VerifyActivity);
    }

    @Test
    public void signInKeepsPhoneAndOpensMainOrVerification() {
        assertTrue(signIn(VERIFIED, PASSWORD) instanceof MainActivity);
        assertEquals(VERIFIED, Mysharedperferences.getIinstance().getPhoneNo(app()));
        // This account lands on verification with its office name filled in from the server.
        assertEquals("北京正言律师事务所", text(signIn("13800000003", PASSWORD), R.id.officeNameEt));
        // the next lawyer's form is empty and open, not the one the last sign-in left
        Activity verify = signIn(UNVERIFIED, PASSWORD);
        assertTrue(verify instanceof VerifyActivity);
        assertEquals("", text(verify, R.id.officeNameEt));
        assertTrue(verify.findViewById(R.id.officeNameEt).isEnabled());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEt, VERIFIED);
        type(login, R.id.pwdEt, "654321");
        click(login, R.id.loginBtn);
        // The refusal comes back asynchronously, so the test waits for any toast and then checks
        // its text.
        waitUntil(() -> toast() != null);
        assertEquals("密码错误", toast());
        // The one-second idle gives a late navigation the chance to show up before the test
        // asserts that none happened.
        idleFor(1000);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInFormChecksPhoneThenPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Seven digits is not a full phone number, so the phone check fires even though the
        // password is valid; both checks are local, so the toast is asserted with no wait.
        type(login, R.id.phoneEt, "1380000");
        type(login, R.id.pwdEt, PASSWORD);
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.phone_number_err), toast());
        type(login, R.id.phoneEt, VERIFIED);
        // With a full phone number, the three-character password is rejected next, with pwd_err_1.
        type(login, R.id.pwdEt, "123");
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.pwd_err_1), toast());
    }

    @Test
    public void backOnSignInLeavesTheApp() {
        LoginActivity login = start(LoginActivity.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /**
     * Clicks the given link on a fresh sign-in screen and returns the screen it started.
     */
    private Activity openFromSignIn(int id) {
        LoginActivity login = start(LoginActivity.class);
        click(login, id);
        return next();
    }

    /** Asks for an SMS code on the register or reset form and returns the code the server printed. */
    private String requestSmsCode(Activity form, String phone) {
        type(form, R.id.phoneNumEt, phone);
        click(form, R.id.getVerifyCodeTv);
        // The label turns into a countdown from 60 only after the server accepts the request, so
        // waiting for it ensures that the store holds a code before it is read.
        waitUntil(() -> text(form, R.id.getVerifyCodeTv).contains("60"));
        synchronized (store()) {
            return store().smsCode(phone);
        }
    }

    @Test
    public void smsCodeNeedsAFullPhoneThenCountsDown() {
        Activity register = openFromSignIn(R.id.registerTv);
        assertTrue(register instanceof RegisterActivity);
        // Both an empty phone and a three-digit one are refused locally, and no code is requested.
        click(register, R.id.getVerifyCodeTv);
        assertEquals(register.getString(R.string.phone_number_err), toast());
        type(register, R.id.phoneNumEt, "139");
        click(register, R.id.getVerifyCodeTv);
        assertEquals(register.getString(R.string.phone_number_err), toast());

        assertEquals(6, requestSmsCode(register, "13700000009").length());
        // After one second the countdown shows 59; after 60 more seconds the label returns to the
        // get_verify_code text.
        idleFor(1000);
        assertTrue(text(register, R.id.getVerifyCodeTv).contains("59"));
        idleFor(60000);
        assertEquals(register.getString(R.string.get_verify_code), text(register, R.id.getVerifyCodeTv));
    }

    @Test
    public void registerChecksTheFormThenTheNewAccountSignsIn() {
        Activity register = openFromSignIn(R.id.registerTv);
        // the image-code row, which nothing fills, is not shown
        assertEquals(View.GONE, ((View) register.findViewById(R.id.imgVervifyEt).getParent()).getVisibility());
        String code = requestSmsCode(register, "13700000009");
        type(register, R.id.pwdEt, "abc123");
        // The mismatched confirmation (abc123 against abc124) gives pwd_err_2; once it matches,
        // the emptied code field gives sms_code_null.
        type(register, R.id.pwdVerifyEt, "abc124");
        type(register, R.id.verifyCodeEt, code);
        click(register, R.id.submitBtn);
        assertEquals(register.getString(R.string.pwd_err_2), toast());
        type(register, R.id.pwdVerifyEt, "abc123");
        type(register, R.id.verifyCodeEt, "");
        click(register, R.id.submitBtn);
        assertEquals(register.getString(R.string.sms_code_null), toast());

        type(register, R.id.verifyCodeEt, code);
        click(register, R.id.submitBtn);
        // Registration succeeding is seen as the form finishing; the new, unverified account then
        // signs in to verification.
        waitUntil(register::isFinishing);
        assertTrue(signIn("13700000009", "abc123") instanceof VerifyActivity);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        Activity reset = openFromSignIn(R.id.forgetPwdTv);
        assertTrue(reset instanceof ForgetPwdActivity);
        String code = requestSmsCode(reset, VERIFIED);
        type(reset, R.id.pwdEt, "newpass1");
        type(reset, R.id.pwdVerifyEt, "newpass1");
        type(reset, R.id.verifyCodeEt, code);
        click(reset, R.id.submitBtn);
        waitUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.repwd_success), toast());

        // The old password is now refused with the server's message, and only the new one opens
        // main.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneEt, VERIFIED);
        type(login, R.id.pwdEt, PASSWORD);
        click(login, R.id.loginBtn);
        waitUntil(() -> "密码错误".equals(toast()));
        assertTrue(signIn(VERIFIED, "newpass1") instanceof MainActivity);
    }

    /** What every screen rests on: a refused reply and a network error go to onErrResponse. */
    @Test
    public void refusedReplyAndNetworkErrorGoToOnErrResponse() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        // got[0] records which callback ran; got[1] holds the body passed to onErrResponse.
        String[] got = new String[2];
        BaseFunctionActivity.RequestResult result = new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String body) {
                got[0] = "response";
            }

            @Override
            public void onErrResponse(VolleyError error, String body) {
                got[0] = "error";
                got[1] = body;
            }
        };
        // The request names a lawyer id the server refuses, so the reply carries an err object;
        // the toast shown equals its msg field.
        activity.doRequestJson(Protocol.GOTOVERIFY + "?lawyerId=999", result);
        waitUntil(() -> got[0] != null);
        assertEquals("error", got[0]);
        assertTrue(got[1].contains("\"code\""));
        assertEquals(toast(), new org.json.JSONObject(got[1]).optJSONObject("err").optString("msg"));

        got[0] = null;
        // Nothing answers on port 1 of the loopback address, so the request fails at the
        // connection, and that network error also reaches onErrResponse.
        activity.doRequestJson("http://127.0.0.1:1/dalrito/l/homepage", result);
        waitUntil(() -> got[0] != null);
        assertEquals("error", got[0]);
    }
}
