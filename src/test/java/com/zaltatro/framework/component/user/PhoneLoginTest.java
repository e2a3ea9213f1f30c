/*
 * Calls the phone-account requesters directly against StandIn's server, with no activity involved.
 * The first test signs in with an MD5 password, fetches the user info with the returned id and
 * session, and checks the error code for a wrong password and for a stopped server. The second
 * test follows the registration order: request a code, verify it, register, then sign in with the
 * new account.
 */
package com.zaltatro.framework.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fm.preference.provider.PreferenceCache;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginTest {

    /**
     * LoginActivity's phone login: the MD5 password gives a session whose user info names the
     * user; a wrong password is the server's own code (shown as "bad password"), a dead server 1.
     */
    @Test
    public void phoneLoginThenUserInfo() throws Exception {
        // PreferenceCache is initialised with the application before any requester is built.
        PreferenceCache.init(RuntimeEnvironment.getApplication());
        RadioApiServer server = StandIn.start();
        try {
            // The password goes out only as its MD5 digest, the same form the second test
            // registers with.
            Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
            assertTrue(session.isSuccess());
            // Uses the user id and session id that the login returned.
            UserInfoFetcher.UserInfo info = new UserInfoFetcher().fetchUserInfo(session.getUserId(), session.getSessionId());
            assertTrue(info.isSuccess());
            assertEquals("听友一号", info.getNickname());
            assertEquals("90001", info.getKugouId());

            Session wrong = new LoginRequester().login("13800000001", new Md5Digest().digest("secret2"));
            assertFalse(wrong.isSuccess());
            assertEquals(3, wrong.getErrorCode());
        } finally {
            server.stop();
        }
        // The server has been stopped, so the same credentials now get error code 1.
        Session offline = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        assertEquals(1, offline.getErrorCode());
    }

    /** RegisterFragment's steps: a code for a new phone, the code checked, register, then login. */
    @Test
    public void registerByPhoneThenLogin() throws Exception {
        PreferenceCache.init(RuntimeEnvironment.getApplication());
        RadioApiServer server = StandIn.start();
        try {
            // 13800000001 already has an account, so a code request of type "1" for it is refused
            // with 252, while the new number is accepted.
            assertEquals(252, new ResetRequester().requestReset("13800000001", "1").getErrorCode());
            assertTrue(new ResetRequester().requestReset("13900000002", "1").isSuccess());
            String code = server.getCheckCode("13900000002");
            // a wrong code fails with a code other than the network (1) and server (2) errors
            VerifyResult wrong = new CodeVerifier().verifyCode("13900000002", "1", "00000".equals(code) ? "11111" : "00000");
            assertFalse(wrong.isSuccess());
            assertTrue(wrong.getErrorCode() > 2);
            assertTrue(new CodeVerifier().verifyCode("13900000002", "1", code).isSuccess());
            String md5 = new Md5Digest().digest("newpass1");
            // Registers with the verified code and the password digest; the new phone can then
            // sign in with that digest.
            RegisterResponse registered = new UserRegister().register("13900000002", code, md5, "新听友", "2", "device");
            assertTrue(registered.isSuccess());
            assertTrue(new LoginRequester().login("13900000002", md5).isSuccess());
        } finally {
            server.stop();
        }
    }
}
