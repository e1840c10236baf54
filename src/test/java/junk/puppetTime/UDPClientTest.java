/*
 * Checks that a UDPClient written to a Parcel and rebuilt through CREATOR keeps its server address
 * and port, and that close closes its socket.
 */
package junk.puppetTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UDPClientTest {

	@Test
	public void parcelKeepsServerAndCloseClosesSocket() {
		UDPClient client = new UDPClient();
		client.openSocket("127.0.0.1", 4444);
		Parcel parcel = Parcel.obtain();
		client.writeToParcel(parcel, 0);
		// Rewinds so reading starts where writing began.
		parcel.setDataPosition(0);
		UDPClient copy = UDPClient.CREATOR.createFromParcel(parcel);
		assertEquals(client.serverAddr, copy.serverAddr);
		assertEquals(4444, copy.serverPort);
		client.close();
		assertTrue(client.socket.isClosed());
	}
}
