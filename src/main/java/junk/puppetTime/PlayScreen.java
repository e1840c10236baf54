/*
 * Streams the phone's motion to a puppet server while the player holds the phone upright. onCreate
 * reads the server address, role flag and name from the launching intent and opens the client's
 * socket on port 4444. For the main player it then sends the puppet counts, and the Hold button
 * sends hold on and off. For a secondary player, the arm and head buttons choose which body part
 * to drive. Each accelerometer or magnetic event updates a smoothed acceleration and an
 * orientation in degrees, and sends both once Play has set the shared send flag.
 */
package junk.puppetTime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class PlayScreen extends Activity implements SensorEventListener {
	PowerManager.WakeLock mWakeLock;
	UDPClient client;
	Button move, rotate, exit, helpBtn, leftArm, rightArm, head; 
	String ip, isMain, name;
	SensorManager sensorManager = null;
	/**
	 * Only filled when isMain is "true"; sendPuppet reads its first four entries.
	 */
	int[] count;
	/**
	 * Toggle state for a secondary player, each 0 or 1: index 0 left arm, 1 right arm, 2 head.
	 */
	int[] setting = new int[3];
	/**
	 * Off until Play is clicked and off again after Exit; onSensorChanged sends motion only while
	 * it is on.
	 */
	boolean send = false;
	float[] smoothedAccel = new float[3];
	float[] orientation = new float[3];
	float[] accelValues = new float[3];
	float[] magneticValues = new float[3];
	/**
	 * Sliding window of the last eight acceleration samples, oldest at row 0 and newest at row 7.
	 */
	float[][] accelQueue = new float[8][3];
	/**
	 * SensorManager accepts 16-element (4x4) matrices as well as 9-element ones.
	 */
	float[] rotateMatrix = new float[16], iMatrix = new float[16], remappedMatrix = new float[16];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		setContentView(R.layout.playscreen);
    
		//Hold the screen
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A dim wake lock keeps the screen on during play; onPause releases it and onResume
		// takes it again.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		
		//Create client
		client = new UDPClient();
		
		//Remember name, IP, and puppet numbers
		ip = (String) getIntent().getSerializableExtra("ip");
		// The role arrives as the string "true" or "false" and must be present, since every branch
		// below calls equals on it.
		isMain = (String) getIntent().getSerializableExtra("isMain");
		name = (String) getIntent().getSerializableExtra("name");
		if (isMain.equals("true")) {
			count = (int[]) getIntent().getSerializableExtra("count");
		}
		
		//Show how to play
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);		
		if (isMain.equals("true")) {
			alertbox.setMessage("Make sure you hold the phone upright before pressing 'Play' \n "
						+"\n Press and hold the 'Hold' button to stop your puppet from moving.");
		} else {
			alertbox.setMessage("Make sure you hold the phone upright before pressing 'Play' \n" 
						+"\n Click on which bodypart you want to control.");
		}
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
		// The socket is opened before the first send, so sendPuppet just after it has a
		// destination.
		client.openSocket(ip,4444);
		if (isMain.equals("true")) {
			client.sendPuppet(count[0], count[1], count[2], count[3]);
		}
		
		//Button setup
		move = (Button)findViewById(R.id.perform);
		move.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				send = true;
			}
		});
		rotate = (Button)findViewById(R.id.rotate);
		if (isMain.equals("true")) {
			// A press sends hold on and a release or cancel sends hold off. Returning false lets
			// the button's own touch handling run as well.
			rotate.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean released = false;
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						released = true;	
					}
					boolean pressed = false;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						pressed = true;	
					}
					if(released) {
						client.sendHold(false);
					} else if (pressed) {
						client.sendHold(true);
					}
						return false;
				}
			});
		} else {
			rotate.setVisibility(View.INVISIBLE);
		}
		exit = (Button)findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clearing send first stops motion packets even while sensor events keep arriving.
				send = false;
				if (isMain.equals("true")) {
					client.sendExit();
				}
				Intent i = new Intent(view.getContext(), Start.class);
				// CLEAR_TOP returns to an existing Start activity and finishes the activities
				// above it, this one included.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);							
			}
		});
		
		helpBtn = (Button)findViewById(R.id.help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final AlertDialog.Builder alertbox = new AlertDialog.Builder(PlayScreen.this);		
				if (isMain.equals("true")) {
					alertbox.setMessage("Make sure you hold the phone upright before pressing 'Play' \n "
								+"\n Press and hold the 'Hold' button to stop your puppet from moving.");
				} else {
					alertbox.setMessage("Make sure you hold the phone upright before pressing 'Play' \n" 
								+"\n Click on which bodypart you want to control.");
				}
				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alertbox.show();
				}
		});

        //Button setup
		leftArm = (Button)findViewById(R.id.leftArm);
		rightArm = (Button)findViewById(R.id.rightArm);
		head = (Button)findViewById(R.id.head);
		
		// The arms can be combined, but head excludes them: an arm click clears head, and a head
		// click clears both arms.
		if (isMain.equals("false")) {
			leftArm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (setting[0] == 0) {
						setting[0] = 1;
					} else {
						setting[0] = 0;
					}
					setting[2] = 0;
					secondaryClick();
				}
			});
			rightArm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (setting[1] == 0) {
						setting[1] = 1;
					} else {
						setting[1] = 0;
					}
					setting[2] = 0;
					secondaryClick();
				}
			});
			head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (setting[2] == 0) {
						setting[2] = 1;
					} else {
						setting[2] = 0;
					}
					setting[0] = 0;
					setting[1] = 0;
					secondaryClick();
				}
			});
		} else {
			leftArm.setVisibility(View.INVISIBLE);
			rightArm.setVisibility(View.INVISIBLE);
			head.setVisibility(View.INVISIBLE);
			findViewById(R.id.body).setVisibility(View.INVISIBLE);
			findViewById(R.id.legs).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Redraws the three buttons from setting and reports the combination as one code. Left only is
	 * 0, right only is 1, both arms is 2, head is 3 and nothing is 4. Because head and arms
	 * exclude each other, exactly one of the sends below runs per call.
	 */
	private void secondaryClick() {
		if (setting[0] == 1) {
			leftArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.armrbuttonp));
		} else {
			leftArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.armrbutton));
		}
		if (setting[1] == 1) {
			rightArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.armlbuttonp));
		} else {
			rightArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.armlbutton));
		}
		if (setting[2] == 1) {
			head.setBackgroundDrawable(getResources().getDrawable(R.drawable.headbuttonp));
		} else {
			head.setBackgroundDrawable(getResources().getDrawable(R.drawable.headbutton));
		}
		
		if (setting[0] == 1 && setting[1] == 0) {
			client.sendSetting(0);
		}
		if (setting[1] == 1 && setting[0] == 0) {
			client.sendSetting(1);
		}
		if (setting[0] == 1 && setting[1] == 1) {
			client.sendSetting(2);
		}
		if (setting[2] == 1) {
			client.sendSetting(3);
		}
		if (setting[0] == 0 && setting[1] == 0 && setting[2] == 0) {
			client.sendSetting(4);
		}
	}
	
	//Registers sensors
    protected void onResume() {
    	super.onResume();
    	// onCreate already took the lock before the first onResume, so it is only taken again
    	// after onPause released it.
    	if (!mWakeLock.isHeld()) {
    		mWakeLock.acquire();
    	}
    	// The fastest sensor rate, so onSensorChanged and any sends run very often.
    	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
    }
    
    protected void onPause() {
    	super.onPause();
    	mWakeLock.release();
    }
    
    protected void onStop() {
    	super.onStop();
    	// Sensors are released in onStop rather than onPause, so events can still arrive, and be
    	// sent, while the activity is paused but visible.
    	sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    	sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }
	
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	public void onSensorChanged(SensorEvent event) {		
		switch(event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			
			//Update accelerometer queue, move old values down, insert new values into accelQueue[7]
			for (int i=0; i<7; i++) {
				// Shifts rows 1..7 down to 0..6. Row 7 still holds the previous sample until the
				// loop below overwrites it.
				System.arraycopy(accelQueue[i+1], 0, accelQueue[i], 0, 3);
			}
			
			//Store values in temporary array for later use
			for (int i=0; i<3; i++) {
				// An axis reading within ±0.2 is not stored; row 7 keeps the earlier value for
				// that axis. For example, a new x of 0.1 after an x of 1.5 leaves 1.5 in row 7,
				// counted twice in the window.
				if (Math.abs(event.values[i]) > 0.2) {
					accelQueue[7][i] = event.values[i];
				}
				// The raw, unfiltered reading is what feeds getRotationMatrix below; only
				// smoothedAccel uses the queue.
				accelValues[i] = event.values[i];
			}
			 
			smoothedAccel[0] = 0;
			smoothedAccel[1] = 0;
			smoothedAccel[2] = 0;
			
			//Smooth data
			for (int i=0; i<8; i++) {
				smoothedAccel[0]+=accelQueue[i][0];
				smoothedAccel[1]+=accelQueue[i][1];
				smoothedAccel[2]+=accelQueue[i][2];
			}
			// Plain mean of the last 8 queued samples, e.g. x values summing to 16.0 give
			// smoothedAccel[0] = 2.0.
			smoothedAccel[0] = (float) (smoothedAccel[0]/8.0);
			smoothedAccel[1] = (float) (smoothedAccel[1]/8.0);
			smoothedAccel[2] = (float) (smoothedAccel[2]/8.0);
			
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:  
			for (int i=0; i<3; i++) {
				magneticValues[i] = event.values[i];
			}   
			break;
		}
		 
		//Get rotation matrix (for orientation)
		SensorManager.getRotationMatrix(rotateMatrix, iMatrix, accelValues, magneticValues);
		//Remap coordinate system
		SensorManager.remapCoordinateSystem(rotateMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
		//Calculate Orientation
		SensorManager.getOrientation(remappedMatrix, orientation);
		
		for (int i=0; i<3; i++) {
			// getOrientation gives azimuth, pitch and roll in radians, so π/2 becomes 90.
			orientation[i] = (float) Math.toDegrees(orientation[i]);
		}
		
		if (send) {
			// Sends on every sensor event, so the packet rate follows the fastest sensor rate
			// registered in onResume.
			client.sendMotion(smoothedAccel, orientation, isMain);
		}
	}
}
