package junk.puppetTime;

import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import org.junit.rules.ExternalResource;

/** The host's side in the tests: a UDP receiver on 127.0.0.1:4444 while a test runs. */
public class HostListener extends ExternalResource {
	private DatagramSocket socket;

	@Override
	protected void before() throws Exception {
		socket = new DatagramSocket(4444, InetAddress.getByName("127.0.0.1"));
		// A 2 s timeout makes a missing datagram fail the test instead of hanging it.
		socket.setSoTimeout(2000);
	}

	byte[] next() throws Exception {
		byte[] buffer = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		// Only the packet's length is copied, so short messages compare exactly.
		return Arrays.copyOf(buffer, packet.getLength());
	}

	void assertSilent() throws Exception {
		// A shorter wait, where the timeout is the expected outcome; it stays 300 ms for the rest
		// of the test.
		socket.setSoTimeout(300);
		try {
			fail("unexpected datagram " + Arrays.toString(next()));
		} catch (SocketTimeoutException expected) {
		}
	}

	@Override
	protected void after() {
		socket.close();
	}
}
