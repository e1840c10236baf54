/*
 * Stand-in for the host computer's puppet-show program, which is not part of this project.
 * It only listens: each UDP datagram that the phone's UDPClient sends is decoded by its type
 * byte and printed on one line. Run: java stubs/PuppetHost.java [port]   (default 4444)
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PuppetHost {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		try (DatagramSocket socket = new DatagramSocket(port)) {
			System.out.println("listening on UDP port " + port);
			byte[] buffer = new byte[1024];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				System.out.println(packet.getAddress().getHostAddress() + " "
						+ decode(ByteBuffer.wrap(buffer, 0, packet.getLength())));
			}
		}
	}

	static String decode(ByteBuffer m) {
		if (!m.hasRemaining()) {
			return "empty datagram";
		}
		int type = m.get();
		switch (type) {
		case 0:
		case 5:
			byte[] name = new byte[m.remaining()];
			m.get(name);
			return (type == 0 ? "main" : "secondary") + " username "
					+ new String(name, StandardCharsets.UTF_8);
		case 1:
			return "puppet body " + m.getInt() + " head " + m.getInt() + " arms " + m.getInt()
					+ " legs " + m.getInt();
		case 2:
		case 6:
			float[] v = new float[6];
			for (int i = 0; i < 6; i++) {
				v[i] = m.getInt() / 10000f;
			}
			return (type == 2 ? "main" : "secondary") + " motion accel " + v[0] + " " + v[1] + " "
					+ v[2] + " orientation " + v[3] + " " + v[4] + " " + v[5];
		case 3:
			return "hold " + (m.get() == 1 ? "on" : "off");
		case 4:
			return "exit";
		case 7:
			String[] parts = { "left arm", "right arm", "both arms", "head", "nothing" };
			int setting = m.get();
			return "setting " + (setting >= 0 && setting < parts.length ? parts[setting] : setting);
		default:
			return "unknown type " + type + ", " + (m.remaining() + 1) + " bytes";
		}
	}
}
