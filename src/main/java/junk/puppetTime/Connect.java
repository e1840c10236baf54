package junk.puppetTime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Entry screen. The user types the host address and a username and picks the main or secondary
 * role. Then the app moves to the next screen.
 */
public class Connect extends Activity {

	private Button connectBtn; // connect button
	private EditText ipAdd; // IP address text field
	private EditText nameAdd; // Username text field
	private String ip;
	private String name;
	private UDPClient client; // client class
	private RadioButton mainRadio;
	private RadioButton secondaryRadio;
	/**
	 * The role is kept as the string "true" or "false". It starts as main and is sent to the
	 * server and passed on as an extra in this form.
	 */
	private String isMain = "true";
	private Button helpBtn;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen-dim wake lock is taken when this activity is created, so the screen stays on
		// while the user fills in the form. onPause releases it and onResume takes it again.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		mWakeLock.acquire();
		client = new UDPClient();
		
		//-----------------------------
		//		   Buttons
		//-----------------------------
		
		connectBtn = (Button) findViewById(R.id.connect); // create connect button
		connectBtn.setOnClickListener(new View.OnClickListener() { // connect button listener

			@Override
			public void onClick(View view) {
				// This must run before the intents are built, because it reads ip, name and isMain
				// from the fields that the extras then carry.
				connect(); // sends ip and username to server
				// A main phone goes on to customize the puppet. A secondary phone skips that and
				// goes straight to the play screen.
				if (isMain.equals("true")) {
					Intent i = new Intent(view.getContext(), Customize.class);
					i.putExtra("ip", ip);
					i.putExtra("name", name);
					i.putExtra("isMain", isMain);
					startActivity(i);
				} else if (isMain.equals("false")) {
					Intent i = new Intent(view.getContext(),
							PlayScreen.class);
					i.putExtra("ip", ip);
					i.putExtra("name", name);
					i.putExtra("isMain", isMain);
					startActivity(i);
				}

			}
		});

		helpBtn = (Button) findViewById(R.id.help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						Connect.this);
				alertbox.setMessage("Enter the IP address of the host computer, and a Username for your phone.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}

						});

				alertbox.show();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	/**
	 * Reads the fields again on every press, opens a socket to the given host on port 4444, and
	 * sends the username with the role.
	 */
	private void connect() { // input ip and connection state; connect
								// button will call.
		ipAdd = (EditText) findViewById(R.id.ipAdd);
		nameAdd = (EditText) findViewById(R.id.nameAdd);

		// =======================Get IP Adress===============================//

		ip = ipAdd.getText().toString();
		name = nameAdd.getText().toString();
		mainRadio = (RadioButton) findViewById(R.id.mainRadio);
		secondaryRadio = (RadioButton) findViewById(R.id.secondaryRadio);
		// If neither radio is checked, isMain keeps its previous value.
		if (mainRadio.isChecked()) {
			isMain = "true";
		} else if (secondaryRadio.isChecked()) {
			isMain = "false";
		}

		// ======================== socket connection============================//
		client.openSocket(ip, 4444);

		// =========================send username=======================================//
		client.sendUsername(name, isMain);

	}

}
