/*
 * Exercises the parent PIN, the recovery code, biometric unlock, the temporary pass and manual
 * unlock through ChannelHarness, each test starting from a fresh store. The signing check reads
 * AppIntegrityGuard.signatureSource, which is static and is reset to null after every test.
 * Release broadcasts are counted with SettingsMethodsTest.releases, a running total over the whole
 * test.
 */
package com.galvatra.kids;

import static com.galvatra.kids.ControlMethodsTest.args;
import static com.galvatra.kids.SettingsMethodsTest.releases;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;

import unnamed.AppIntegrityGuard;
import unnamed.ControlStore;

/** Jobs 7 and 8: PIN, recovery code and biometrics; temporary pass and unlock. */
@RunWith(RobolectricTestRunner.class)
public class ParentLockTest {
    @Before
    public void setUp() {
        ControlMethodsTest.freshStore();
    }

    @After
    public void tearDown() {
        // Resets signatureSource, so a signing setup made in one test cannot carry over into
        // another.
        AppIntegrityGuard.signatureSource = null;
    }

    @Test
    public void pinAndRecoveryCode() throws Exception {
        ChannelHarness h = new ChannelHarness();
        assertEquals("", h.ok("createRecoveryCode", null)); // no PIN, no code
        // With no PIN set, even an empty PIN does not verify.
        assertEquals(false, h.ok("verifyPin", args("pin", "")));
        assertEquals(true, h.<Map<String, Object>>ok("setPin", args("pin", "1234")).get("hasPin"));
        assertEquals(true, h.ok("verifyPin", args("pin", "1234")));
        assertEquals(false, h.ok("verifyPin", args("pin", "4321")));

        String code = h.ok("createRecoveryCode", null);
        // The code is three dash-joined groups of four, drawn from capitals and digits without I,
        // L, O, 0 and 1.
        assertTrue(code, code.matches("[A-HJKMNP-Z2-9]{4}-[A-HJKMNP-Z2-9]{4}-[A-HJKMNP-Z2-9]{4}"));
        // A wrong code, a PIN containing a letter and a five-digit PIN are each refused, and the
        // old PIN keeps working.
        assertEquals(false, h.ok("resetPinWithRecovery", args("code", "AAAA-AAAA-AAAA", "pin", "5678")));
        assertEquals(false, h.ok("resetPinWithRecovery", args("code", code, "pin", "12a4")));
        assertEquals(false, h.ok("resetPinWithRecovery", args("code", code, "pin", "56789")));
        assertEquals(true, h.ok("verifyPin", args("pin", "1234")));
        // Dashes and spaces are dropped and case is ignored.
        String typed = " " + code.toLowerCase().replace("-", " ") + " ";
        assertEquals(true, h.ok("resetPinWithRecovery", args("code", typed, "pin", "5678")));
        assertEquals(true, h.ok("verifyPin", args("pin", "5678")));
        assertEquals(false, h.ok("verifyPin", args("pin", "1234")));
        // The new PIN voids the code.
        assertEquals(false, h.ok("resetPinWithRecovery", args("code", code, "pin", "0000")));
        List<?> events = (List<?>) h.<Map<String, Object>>ok("getState", null).get("events");
        // The reset is logged as the newest event, which sits first in the list.
        assertTrue(events.toString(), events.get(0).toString().endsWith("PIN 用恢复码重设了家长密码"));
        // setPin with no pin clears the PIN: hasPin turns false and 5678 stops verifying.
        Map<String, Object> s = h.ok("setPin", null);
        assertEquals(false, s.get("hasPin"));
        assertEquals(false, h.ok("verifyPin", args("pin", "5678")));

        h.ok("setPin", args("pin", "5678"));
        h.ok("setBio", args("enabled", true));
        // A package signed with another certificate than the official one is refused even with the right PIN.
        AppIntegrityGuard.signatureSource = null;
        PackageInfo own = h.activity.getPackageManager().getPackageInfo(h.activity.getPackageName(), 0);
        own.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(own.signingInfo).setSignatures(new Signature[] {new Signature("308201")});
        // Reinstalls the app's own package info carrying an arbitrary certificate, so the signing
        // check fails. The right PIN, the biometric unlock and signingOfficial all report false.
        shadowOf(h.activity.getPackageManager()).installPackage(own);
        assertEquals(false, h.ok("verifyPin", args("pin", "5678")));
        assertEquals(false, h.ok("biometricUnlock", null));
        assertEquals(false, h.<Map<String, Object>>ok("getState", null).get("signingOfficial"));
    }

    @Test
    public void biometricUnlock() {
        ChannelHarness h = new ChannelHarness();
        assertEquals(false, h.ok("biometricUnlock", null)); // not opted in
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(true, h.<Map<String, Object>>ok("setBio", args("enabled", true)).get("bioEnabled"));

        // The reply stays pending while the prompt is open; a getState call is made after each
        // prompt event before the reply is checked.
        ChannelHarness.Reply r = h.send("biometricUnlock", null);
        assertNull(r.kind); // the prompt is open
        ShadowBiometricPrompt.failCurrentSessionOnce();
        h.call("getState", null);
        assertNull(r.kind); // a failed try keeps it open
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        h.call("getState", null);
        assertEquals(true, r.value);

        r = h.send("biometricUnlock", null);
        // A prompt error, unlike a failed try, ends the call, and it answers false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout");
        h.call("getState", null);
        assertEquals(false, r.value);

        assertEquals(false, h.<Map<String, Object>>ok("setBio", null).get("bioEnabled"));
    }

    @Test
    public void tempPassAndUnlock() {
        ChannelHarness h = new ChannelHarness();
        Map<String, Object> s = h.ok("grantTempPass", args("minutes", 10));
        long left = (Long) s.get("tempPassRemainingMs");
        // A 10-minute pass leaves at most 600,000 ms, and slightly less once the call has taken
        // some time.
        assertTrue("" + left, left > 590_000L && left <= 600_000L);
        assertEquals(1, releases());
        left = (Long) h.<Map<String, Object>>ok("grantTempPass", null).get("tempPassRemainingMs");
        // With no minutes the pass lasts 30 minutes; it replaces the running pass, since 10 plus
        // 30 would exceed 1,800,000 ms.
        assertTrue("" + left, left > 1_790_000L && left <= 1_800_000L);

        // Locked after wrong answers, the day used up: unlockNow lifts all of it.
        long until = System.currentTimeMillis() + 600_000L;
        // The lock is set both in the static field and in the stored lock_until; unlockNow must
        // clear the stored one to 0.
        ControlStore.lockUntil = until;
        ControlStore.prefs().edit().putLong("lock_until", until).putLong("daily_used_ms", 3_600_000L).apply();
        ControlStore.setDailyExhausted(true);
        assertEquals(true, h.<Map<String, Object>>ok("getState", null).get("locked"));
        s = h.ok("unlockNow", null);
        assertEquals(false, s.get("locked"));
        assertEquals(0L, s.get("lockRemainingMs"));
        assertEquals(0L, ControlStore.prefs().getLong("lock_until", -1L));
        assertEquals(false, s.get("dailyExhausted"));
        assertEquals(0L, s.get("todayUsedMs"));
        assertEquals(0L, s.get("tempPassRemainingMs"));
        // The running release count reaches 3 after the second grant and the unlock.
        assertEquals(3, releases());
        assertTrue(((List<?>) s.get("events")).get(0).toString().endsWith("UNLOCK 家长手动解锁"));

        // When the day is not used up, today's usage is kept.
        ControlStore.prefs().edit().putLong("daily_used_ms", 60_000L).apply();
        s = h.ok("unlockNow", null);
        // Only a used-up day resets todayUsedMs; here the 60,000 ms stays.
        assertEquals(60_000L, s.get("todayUsedMs"));
        assertFalse((Boolean) s.get("locked"));
    }
}
