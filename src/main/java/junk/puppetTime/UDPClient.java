/*
 * Builds small UDP datagrams and sends them to one server address and port. Each datagram starts
 * with a one-byte type code and is followed by a fixed-layout payload: 1 for puppet, 2 or 6 for
 * motion, 3 for hold, 0 or 5 for username, 7 for setting and 4 for exit. openSocket must run
 * before any send, because until then the socket is null and every send fails with an exception
 * that is only logged. The parcel carries the address, port and DECIMALS but not the socket, so a
 * restored instance must call openSocket again before sending.
 */
package junk.puppetTime;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPClient implements Parcelable {
	public InetAddress serverAddr;
	public int serverPort;
	DatagramSocket socket;
	/**
	 * Static, so it is shared by every instance, and building one from a parcel overwrites it for
	 * all of them. The cast truncates toward zero: 1.23456f gives 12345 and -0.5f gives -5000.
	 */
	public static int DECIMALS = 10000; //To turn a float into an int while preserving the first 4 decimal places
	
	//Parcelable stuff
	public static final Parcelable.Creator<UDPClient> CREATOR = new Parcelable.Creator<UDPClient>() {

		@Override
		public UDPClient createFromParcel(Parcel source) {
			return new UDPClient(source);
		}

		@Override
		public UDPClient[] newArray(int size) {
			return new UDPClient[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.d("writeToParcel...","NOW:");
		dest.writeValue(serverAddr);
		dest.writeInt(serverPort);
		dest.writeInt(DECIMALS);
	}
	
	public UDPClient(Parcel source){
		serverAddr = (InetAddress) source.readValue(InetAddress.class.getClassLoader());
		serverPort = source.readInt();
		// This assigns the shared static field, not a per-instance copy.
		DECIMALS = source.readInt();
	}
	//End parcelable stuff

    //Constructor
    public UDPClient() {
    	serverAddr = null;
    	serverPort = 0;
    	socket = null;
    }
 
    public void openSocket(String ipAdr,int port){
    	try{
    		serverAddr = InetAddress.getByName(ipAdr);
    		serverPort = port;
    		// Any earlier socket is closed before a new one replaces it. If the address lookup
    		// throws, nothing changes; if socket creation throws, the new address and port are
    		// kept but the field still holds the closed socket.
    		close();
    		socket = new DatagramSocket();
    		Log.d("UDP", "C: Socket open.");
    	}catch (Exception e) {
    		Log.d("UDP", "C: Error: ", e);
    	}
    }

    public void sendMotion(float[] adata, float[] odata, String isMain){

    	try {
    		Log.d("UDP", "C: Sending: '" + adata[0] + adata[1] + adata[2] + odata[0] + odata[1] + odata[2] + "'");
    		// 25 bytes are one type byte plus six 4-byte big-endian ints.
    		byte[] message = new byte[25];//Pack the data into a byte array to be sent to the server
    		byte[] ax = intToBytes((int) (adata[0] * DECIMALS)); //The data is convert from float to int to be converted to bytes
	    	byte[] ay = intToBytes((int) (adata[1] * DECIMALS));
	    	byte[] az = intToBytes((int) (adata[2] * DECIMALS));
	    	byte[] ox = intToBytes((int) (odata[0] * DECIMALS));
	    	byte[] oy = intToBytes((int) (odata[1] * DECIMALS));
	    	byte[] oz = intToBytes((int) (odata[2] * DECIMALS));
	    	// The payload ints start at offsets 1, 5, 9, 13, 17 and 21, and offset 0 is left for
	    	// the type byte.
	    	for (int i = 0; i < 4; i++) {
	    		message[i + 1] = ax[i]; // The data is stored in the order Ax, Ay, Az, Ox, Oy, Oz
	    		message[i + 5] = ay[i];
	    		message[i + 9] = az[i];
	    		message[i + 13] = ox[i];
	    		message[i + 17] = oy[i];
	    		message[i + 21] = oz[i];
				
			}
	    	// The type byte is 2 for "true" and 6 for "false"; any other string leaves it at 0,
	    	// and a null string throws inside the try.
	    	if(isMain.equals("true")){
	    		message[0]=2;
	    	}else if(isMain.equals("false")){
	    		message[0]=6;
	    	}
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
    	    socket.send(packet);
	        Log.d("UDP","C: Sent.");
	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
    }
   
    public void sendPuppet(int body, int head, int arms, int legs) {
	    try {
	        Log.d("UDP", "C: Sending: '" + body + head + arms + legs + "'");
	        //Pack the data into a byte array to be sent to the server
	        byte[] message = new byte[17];
	        byte[] b = intToBytes(body);
	        byte[] h = intToBytes(head);
	        byte[] a = intToBytes(arms);
	        byte[] l = intToBytes(legs);
	        for (int i = 0; i < 4; i++) {
	        	message[i + 1] = b[i];
				message[i + 5] = h[i];
				message[i + 9] = a[i];
				message[i + 13] = l[i];
			}
	        message[0] = 1; //First byte is used in the server to know which message type this is
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
	        socket.send(packet);
	        Log.d("UDP","C: Sent.");

	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
	  }
   
    public void sendHold(boolean hold) {
	    try {
	        Log.d("UDP", "C: Sending: '" + hold + "'");
	        // The type byte is 3 and the payload is one byte, 1 for hold and 0 otherwise.
	        byte[] message = new byte[2];
	        if(hold){
	        	message[1] = 1;
	        }else{
	        	message[1] = 0;
	        }
	        message[0] = 3;
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
	        socket.send(packet);
	        Log.d("UDP","C: Sent.");

	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
	  }
   
    public void sendUsername(String username, String isMain) {
	    try {
	        Log.d("UDP", "C: Sending: '" + username + "'");
	        // getBytes uses the platform default charset, and the bytes are sent without a length
	        // or terminator. An empty name sends only the type byte.
	        byte[] cbuffer = username.getBytes();
	        byte[] message = new byte[cbuffer.length + 1];
	        for(int i = 0;i < cbuffer.length;i++){
	        	message[i+1] = cbuffer[i];
	        }
	        // The type byte is 0 for "true" and 5 for "false", and left at 0 otherwise.
	        if(isMain.equals("true")){
	    		message[0]=0;
	    	}else if(isMain.equals("false")){
	    		message[0]=5;
	    	}
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
	        socket.send(packet);
	        Log.d("UDP","C: Sent.");

	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
	  }
    
    public void sendSetting(int setting) {
	    try {
	        Log.d("UDP", "C: Sending: '" + setting + "'");
	        //Pack the data into a byte array to be sent to the server
	        byte[] message = new byte[2];
	        // Only the low 8 bits survive the cast, so 300 is sent as 44.
	        message[1] = (byte) setting;
	        message[0] = 7;
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
	        socket.send(packet);
	        Log.d("UDP","C: Sent.");

	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
	  }
    
    public void sendExit() {
	    try {
	        Log.d("UDP", "C: Sending: 'Exit");
	        // The exit message is just the type byte 4 with no payload.
	        byte[] message = new byte[1];
	        message[0] = 4;
	        DatagramPacket packet = new DatagramPacket(message, message.length,serverAddr, serverPort);
	        socket.send(packet);
	        Log.d("UDP","C: Sent.");

	    } catch (Exception e) {
	        Log.d("UDP", "C: Error: ", e);
	    }
	  }
   
    public void close() {
        // The field is not cleared after closing, so later sends go to a closed socket and throw.
        if (socket != null){
            try {
                socket.close();
                Log.d("UDP","C: Closed.");
            } catch (Exception e) {
                Log.d("UDP","C: Error: ",e);
            }
        }
	  }
 
    //Big-endian: most significant byte first
    private byte[] intToBytes(int i){
    	// 0x01020304 becomes {1, 2, 3, 4}, and -1 becomes four 0xFF bytes, because the unsigned
    	// shift and the mask keep each byte independent of the sign.
    	byte[] result = new byte[4];
    	for (int j = 0; j < result.length; j++) {
    		   result[j] = (byte) (i >>> (8 * (result.length - 1 - j)) & 0xFF);
    		}
    	return result;
    }
   
}
