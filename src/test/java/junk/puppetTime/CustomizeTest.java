/*
 * Robolectric tests of the customize screen as a main phone's Connect opens it, with ip, name and
 * isMain extras. A body part is picked through the Select popup, then horizontal flings step that
 * part's look; customize.count and the count extra passed to PlayScreen record the looks, index 2
 * for arms and 3 for legs in these tests. open, choose and fling are reused by PlayScreenTest.
 */
package junk.puppetTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
	private Customize customize;

	/** Customize as a main phone's Connect starts it. */
	static Customize open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Customize.class);
		i.putExtra("ip", "127.0.0.1");
		i.putExtra("name", "ann");
		i.putExtra("isMain", "true");
		return Robolectric.buildActivity(Customize.class, i).setup().get();
	}

	@Before
	public void setUp() {
		customize = open();
	}

	/** Presses Select; returns the popup that it shows. */
	static PopupWindow select(Customize customize) {
		customize.findViewById(R.id.select).performClick();
		// The popup is found through the application's shadow, as QuickAction keeps its window
		// private.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks the popup's row at index. */
	static void choose(Customize customize, int index) {
		((ViewGroup) select(customize).getContentView().findViewById(R.id.tracks)).getChildAt(index).performClick();
	}

	/** A horizontal fling across the screen, from fromX to toX. */
	static void fling(Customize customize, float fromX, float toX) {
		// All three events share downTime t, so they form one gesture: 250 px of horizontal travel
		// in 100 ms at a fixed y of 400, with a move halfway between.
		long t = SystemClock.uptimeMillis();
		customize.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		customize.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		customize.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void selectShowsFourPartsWithIconsAndClosesOnChoice() {
		PopupWindow popup = select(customize);
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertTrue(popup.isShowing());
		String[] titles = { "Head", "Body", "Arms", "Legs" };
		// Four rows in the order Head, Body, Arms, Legs; the loop checks each row's title and that
		// its icon was set.
		assertEquals(4, tracks.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tracks.getChildAt(i).findViewById(R.id.title)).getText().toString());
			assertNotNull(((ImageView) tracks.getChildAt(i).findViewById(R.id.icon)).getDrawable());
		}
		tracks.getChildAt(0).performClick();
		// Pressing a row closes the popup as well as choosing the part.
		assertFalse(popup.isShowing());
	}

	@Test
	public void armsFlingMovesBothArmsAndWraps() {
		choose(customize, 2);
		// A fling from 300 to 50 moves both arm flippers to look 1 together, and only count[2]
		// changes.
		fling(customize, 300, 50);
		ViewFlipper left = (ViewFlipper) customize.findViewById(R.id.vfArmsL);
		ViewFlipper right = (ViewFlipper) customize.findViewById(R.id.vfArmsR);
		assertEquals(1, left.getDisplayedChild());
		assertEquals(1, right.getDisplayedChild());
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, customize.count);
		// Two flings the other way leave both flippers and count[2] at 3, still in step.
		fling(customize, 50, 300);
		fling(customize, 50, 300);
		assertEquals(3, left.getDisplayedChild());
		assertEquals(3, right.getDisplayedChild());
		assertArrayEquals(new int[] { 0, 0, 3, 0 }, customize.count);
		// The body flipper stays at 0, so a fling moves only the chosen part.
		assertEquals(0, ((ViewFlipper) customize.findViewById(R.id.vfBody)).getDisplayedChild());
	}

	@Test
	public void startShowCarriesTheChosenLook() {
		choose(customize, 3);
		// Legs at look 1, so the count extra below is 0, 0, 0, 1.
		fling(customize, 300, 50);
		customize.findViewById(R.id.startShow).performClick();
		Intent i = shadowOf(customize).getNextStartedActivity();
		assertEquals(PlayScreen.class.getName(), i.getComponent().getClassName());
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals("ann", i.getStringExtra("name"));
		assertEquals("true", i.getStringExtra("isMain"));
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, i.getIntArrayExtra("count"));
	}

	@Test
	public void helpShowsDialogUntilOk() {
		customize.findViewById(R.id.help).performClick();
		ConnectTest.assertHelpClosesOnOk("Select a body part with the button on the left.\n\n "
				+ "Then swipe right or left to switch parts!");
	}

	@Test
	public void wakeLockIsHeldOnlyWhileShown() {
		// A fresh Customize from the same intent, because the helper needs a controller and setUp
		// kept only the activity.
		ConnectTest.assertWakeLockOnlyWhileShown(Robolectric.buildActivity(Customize.class, customize.getIntent()).setup());
	}
}
