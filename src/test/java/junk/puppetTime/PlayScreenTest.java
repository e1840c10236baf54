/*
 * Robolectric tests of the play screen for main and secondary phones, read through HostListener as
 * datagrams of a type byte and a payload. A main phone arrives through Customize and announces its
 * puppet with type 1; a secondary arrives through Connect. After Play, accelerometer events
 * injected through the shadow sensor manager yield 25-byte motion datagrams, type 2 for main and 6
 * for secondary. Hold sends type 3, a main phone's Exit sends 4, and a secondary's part buttons
 * send 7.
 */
package junk.puppetTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.nio.ByteBuffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	@Rule
	public HostListener host = new HostListener();
	private ActivityController<PlayScreen> controller;
	private PlayScreen play;
	private SensorManager sensors;

	/** Opens PlayScreen from intent on a phone that has an accelerometer and a compass. */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(PlayScreen.class, intent).create();
		play = controller.get();
		sensors = (SensorManager) play.getSystemService(PlayScreen.SENSOR_SERVICE);
		// Both sensors are added between create and start, so they exist for the later lifecycle
		// steps and for getDefaultSensor in sense.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		controller.start().resume().visible();
	}

	/** A main phone: Customize, its legs at look 1, starts the show. */
	private void openMain() throws Exception {
		Customize customize = CustomizeTest.open();
		CustomizeTest.choose(customize, 3);
		CustomizeTest.fling(customize, 300, 50);
		customize.findViewById(R.id.startShow).performClick();
		open(shadowOf(customize).getNextStartedActivity());
		// Type 1 then four 4-byte ints, 17 bytes; the last int is 1 from the legs fling.
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 }, host.next());
	}

	private void openSecondary() throws Exception {
		Intent intent = ConnectTest.connect(R.id.secondaryRadio);
		// Drops the type-5 name datagram Connect sent, so the next read is PlayScreen's own.
		host.next();
		open(intent);
	}

	private void sense(int type, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
	}

	private void touch(int id, int action) {
		long t = SystemClock.uptimeMillis();
		// A touch at (1, 1), inside the view, sent straight to that view's touch dispatch.
		play.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static int[] motion(byte[] datagram, int type) {
		// 25 bytes are the type byte plus six 4-byte ints, read big-endian, ByteBuffer's default.
		assertEquals(25, datagram.length);
		assertEquals(type, datagram[0]);
		ByteBuffer b = ByteBuffer.wrap(datagram, 1, 24);
		int[] values = new int[6];
		for (int i = 0; i < 6; i++) {
			values[i] = b.getInt();
		}
		return values;
	}

	@Test
	public void mainAnnouncesPuppetAndShowsHelp() throws Exception {
		openMain();
		String help = "Make sure you hold the phone upright before pressing 'Play' \n "
				+ "\n Press and hold the 'Hold' button to stop your puppet from moving.";
		// Help is shown once on opening, and again when its button is pressed.
		ConnectTest.assertHelpClosesOnOk(help);
		play.findViewById(R.id.help).performClick();
		ConnectTest.assertHelpClosesOnOk(help);
		// On a main phone the part buttons stay hidden.
		assertEquals(View.INVISIBLE, play.findViewById(R.id.leftArm).getVisibility());
		assertEquals(View.INVISIBLE, play.findViewById(R.id.legs).getVisibility());
	}

	@Test
	public void mainSendsSmoothedMotionOnlyAfterPlay() throws Exception {
		openMain();
		// Upright, screen towards the user, who faces east; the field points north and down.
		sense(Sensor.TYPE_MAGNETIC_FIELD, -20, -30, 0);
		play.findViewById(R.id.perform).performClick();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 8, 0);
		// Each int is a value times 10000, as the stub host divides by 10000: a y reading of 8
		// over the 8-sample mean gives 8 / 8 = 1, so 10000, and 90 degrees gives 900000.
		assertArrayEquals(new int[] { 0, 10000, 0, 900000, 0, 0 }, motion(host.next(), 2));
		// 0.1 is noise to the mean of the last 8 samples, but the raw reading tilts the roll by
		// -atan(0.1 / 8) degrees.
		sense(Sensor.TYPE_ACCELEROMETER, 0.1f, 8, 0);
		// The y mean is now (8 + 8) / 8 = 2, so 20000; atan(0.1 / 8) is about 0.7162 degrees,
		// which times 10000 and truncated gives -7161.
		assertArrayEquals(new int[] { 0, 20000, 0, 900000, 0, -7161 }, motion(host.next(), 2));
	}

	@Test
	public void mainHoldSendsPressAndRelease() throws Exception {
		openMain();
		touch(R.id.rotate, MotionEvent.ACTION_DOWN);
		// Type 3 then 1 while pressed and 0 on release.
		assertArrayEquals(new byte[] { 3, 1 }, host.next());
		touch(R.id.rotate, MotionEvent.ACTION_UP);
		assertArrayEquals(new byte[] { 3, 0 }, host.next());
	}

	@Test
	public void mainExitSendsExitAndReturnsToStart() throws Exception {
		openMain();
		play.findViewById(R.id.exit).performClick();
		assertArrayEquals(new byte[] { 4 }, host.next());
		Intent i = shadowOf(play).getNextStartedActivity();
		assertEquals(Start.class.getName(), i.getComponent().getClassName());
		// Masked, since other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void secondaryChoosesPartsAndSwitchesArt() throws Exception {
		openSecondary();
		play.findViewById(R.id.help).performClick();
		ConnectTest.assertHelpClosesOnOk("Make sure you hold the phone upright before pressing 'Play' \n"
				+ "\n Click on which bodypart you want to control.");
		assertEquals(View.INVISIBLE, play.findViewById(R.id.rotate).getVisibility());
		play.findViewById(R.id.leftArm).performClick();
		// Type 7 then a setting: left arm alone is 0, and with it still chosen right arm sends 2,
		// which the stub host decodes as both arms.
		assertArrayEquals(new byte[] { 7, 0 }, host.next());
		assertEquals(R.drawable.armrbuttonp, shadowOf(play.findViewById(R.id.leftArm).getBackground()).getCreatedFromResId());
		play.findViewById(R.id.rightArm).performClick();
		assertArrayEquals(new byte[] { 7, 2 }, host.next());
		play.findViewById(R.id.head).performClick();
		assertArrayEquals(new byte[] { 7, 3 }, host.next());
		// Choosing head returns the arm button to its plain art and gives head the pressed one.
		assertEquals(R.drawable.armrbutton, shadowOf(play.findViewById(R.id.leftArm).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.headbuttonp, shadowOf(play.findViewById(R.id.head).getBackground()).getCreatedFromResId());
		play.findViewById(R.id.head).performClick();
		// Pressing head again sends 4, which the stub host decodes as nothing.
		assertArrayEquals(new byte[] { 7, 4 }, host.next());
	}

	@Test
	public void secondarySendsMotionAndLeavesSilently() throws Exception {
		openSecondary();
		play.findViewById(R.id.perform).performClick();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 8, 0);
		// Only length and the secondary type 6 are checked here.
		motion(host.next(), 6);
		play.findViewById(R.id.exit).performClick();
		// A secondary's Exit sends nothing to the host, yet still returns to Start.
		host.assertSilent();
		assertEquals(Start.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wakeLockIsHeldOnlyWhileShown() throws Exception {
		openSecondary();
		// PlayScreen was built after Connect, so its wake lock is the latest one recorded.
		ConnectTest.assertWakeLockOnlyWhileShown(controller);
	}
}
