package junk.puppetTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Rule
	public HostListener host = new HostListener();

	/** Start's button opens Connect, types the fields, picks the role and presses Connect. */
	static Intent connect(int roleId) {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.start).performClick();
		Intent i = shadowOf(start).getNextStartedActivity();
		// Checks that Start really launched Connect before building Connect from that same intent.
		assertEquals(Connect.class.getName(), i.getComponent().getClassName());
		Connect connect = Robolectric.buildActivity(Connect.class, i).setup().get();
		((EditText) connect.findViewById(R.id.ipAdd)).setText("127.0.0.1");
		((EditText) connect.findViewById(R.id.nameAdd)).setText("ann");
		connect.findViewById(roleId).performClick();
		connect.findViewById(R.id.connect).performClick();
		// The intent Connect started, so callers can check the next screen and its extras.
		return shadowOf(connect).getNextStartedActivity();
	}

	@Test
	public void connectAsMainSendsNameAndOpensCustomize() throws Exception {
		Intent i = connect(R.id.mainRadio);
		// A role byte then the username's bytes: 0 marks a main phone, and "ann" becomes 'a', 'n',
		// 'n'.
		assertArrayEquals(new byte[] { 0, 'a', 'n', 'n' }, host.next());
		assertEquals(Customize.class.getName(), i.getComponent().getClassName());
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals("ann", i.getStringExtra("name"));
		// The role travels as the string "true" or "false", not as a boolean extra.
		assertEquals("true", i.getStringExtra("isMain"));
	}

	@Test
	public void connectAsSecondarySendsNameAndOpensPlayScreen() throws Exception {
		Intent i = connect(R.id.secondaryRadio);
		// Same layout as for a main phone, but the role byte is 5.
		assertArrayEquals(new byte[] { 5, 'a', 'n', 'n' }, host.next());
		assertEquals(PlayScreen.class.getName(), i.getComponent().getClassName());
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals("false", i.getStringExtra("isMain"));
	}

	@Test
	public void helpShowsDialogUntilOk() {
		Connect connect = Robolectric.buildActivity(Connect.class).setup().get();
		connect.findViewById(R.id.help).performClick();
		assertHelpClosesOnOk("Enter the IP address of the host computer, and a Username for your phone.");
	}

	@Test
	public void wakeLockIsHeldOnlyWhileShown() {
		assertWakeLockOnlyWhileShown(Robolectric.buildActivity(Connect.class).setup());
	}

	/** The wake lock of the screen opened last is held while it is in front: released at pause, taken again at resume. */
	static void assertWakeLockOnlyWhileShown(ActivityController<?> shown) {
		// The latest wake lock Robolectric recorded, which is the one the screen just set up by
		// the caller created.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		shown.pause();
		assertFalse(lock.isHeld());
		shown.resume();
		assertTrue(lock.isHeld());
	}

	static void assertHelpClosesOnOk(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The dialog's dismiss after a button click goes through the main looper, so it must be
		// idled before isShowing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
