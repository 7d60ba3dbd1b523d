/*
 * Checks single rules outside any screen flow: how the one-time code manager hands out and retires
 * codes, that an unparseable reply gives null, how a zone caps the parking cost, and when the
 * password strength bar accepts a password. Each test builds its input directly and asserts on the
 * values returned.
 */
package com.calrotor.android;

import com.calrotor.android.models.WbLoginItem;
import com.calrotor.android.models.WbZoneItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorOTPManager;
import com.calrotor.android.widgets.PasswordStrengthBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules the jobs rest on: the one-time codes that sign every payment, replies that don't parse,
 * the password strength that registration and the password change ask for, a zone's parking cost.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void oneTimeCodeStaysReservedUntilMarkedUsed() {
		CalroTorOTPManager otps = CalroTorOTPManager.getInstance();
		// Three stored codes, none used yet, so the manager does not ask for more.
		CalroTorDataSaver.saveOTPData(Arrays.asList("A1", "B2", "C3"));
		assertFalse(otps.needNewOTPs());
		String first = otps.getReservedOTP().getOtp();
		// Asking twice without marking gives the same reserved code, so a retried request is
		// signed with an unchanged code.
		assertEquals(first, otps.getReservedOTP().getOtp());
		otps.markReservedOTPAsUsed();
		assertEquals(2, otps.getUnusedOTPNumber());
		assertNotEquals(first, otps.getReservedOTP().getOtp());
		otps.markReservedOTPAsUsed();
		// With one code still unused, the manager already asks for new codes, before running out.
		assertTrue(otps.needNewOTPs());
		otps.getReservedOTP();
		otps.markReservedOTPAsUsed();
		// Once all three are used, no code is reserved and null comes back.
		assertNull(otps.getReservedOTP());
	}

	@Test
	public void replyThatDoesNotParseGivesNull() {
		// An HTML error page and an empty reply both yield null instead of an exception.
		assertNull(CalroTorModelsHelper.getObjectFromJSON("<html>502</html>", WbLoginItem.class));
		assertNull(CalroTorModelsHelper.getObjectFromJSON("", WbLoginItem.class));
	}

	@Test
	public void parkingCostStopsAtTheZoneMaximum() {
		WbZoneItem zone = CalroTorModelsHelper.getObjectFromJSON("{\"Payrate\":100,\"Mintimebuy\":1800,\"Maxtimebuy\":7200}", WbZoneItem.class);
		// One hour costs 200. At that rate three hours would cost 600, so the asserted 400 is what
		// the 7200-second Maxtimebuy allows.
		assertEquals(200, zone.getCost(3600));
		assertEquals(400, zone.getCost(10800));
	}

	@Test
	public void passwordStrengthRequirement() {
		PasswordStrengthBarView bar = new PasswordStrengthBarView(RuntimeEnvironment.getApplication(), null);
		// Requirement level 1: a short lowercase password fails and a mixed-case one with a digit
		// passes.
		bar.setStrengthRequirement(1);
		bar.setPassword("abc");
		assertFalse(bar.isStrengthRequirementMet());
		bar.setPassword("Password1");
		assertTrue(bar.isStrengthRequirementMet());
	}
}
