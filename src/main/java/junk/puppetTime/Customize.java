/*
 * Lets the user dress a puppet, one body part at a time, and hands the chosen parts to the play
 * screen. Tapping the select button opens a quick action popup whose four items set bodyPart. A
 * horizontal swipe then flips that part's ViewFlipper and steps its slot in count, wrapping within
 * the part's max. The start show button passes ip, name, isMain and count to PlayScreen. A
 * screen-dim wake lock is held while the activity is in the foreground.
 */
package junk.puppetTime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

/**
 * Implements View.OnClickListener, but its onClick is empty; each button gets its own anonymous
 * listener instead.
 */
public class Customize extends Activity implements View.OnClickListener {
	UDPClient client;

	private ViewFlipper bodyVF; // viewflipper for clothing colors
	private ViewFlipper headVF;
	private ViewFlipper armsrVF;
	private ViewFlipper armslVF;
	private ViewFlipper legsVF;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private String[] popup;
	QuickAction qa;
	ActionItem first;
	ActionItem second;
	ActionItem third;
	ActionItem fourth;
	Button select;
	/**
	 * Holds the title of the last chosen popup item. It starts as null, so swipes change nothing
	 * until a part has been chosen.
	 */
	private String bodyPart;

	Button showBtn;
	Button helpBtn;
	
	/**
	 * Drawable lists for each part, in red and blue order; they are filled in onCreate.
	 */
	int[] bodyList;
	int[] headList;
	int[] armList;
	int[] legList;
	
	ImageView head;
	ImageView body;
	ImageView arml;
	ImageView armr;
	ImageView legs;
	String ip;
	String isMain;
	String name;
	
	PowerManager.WakeLock mWakeLock;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Swipe limits in pixels and pixels per second. A fling that drifts more than 250 vertically
	 * is ignored, and a horizontal one must cover over 120 at a speed above 200.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Number of positions each part's counter cycles through before it wraps back to zero.
	 */
	int headMax;
	int bodyMax;
	int armMax;
	int legMax;
	/**
	 * Selected position per part: index 0 is body, 1 head, 2 arms, 3 legs. This order is shared by
	 * sendParts and by the array handed to PlayScreen.
	 */
	int[] count;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize2);
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		client = new UDPClient();
		
		// get ip address
		ip = (String) getIntent().getSerializableExtra("ip");
		// get username
		name = (String) getIntent().getSerializableExtra("name");
		// The three extras arrive as strings from the previous screen; isMain holds "true" or
		// "false".
		isMain = (String) getIntent().getSerializableExtra("isMain");

		
		// set body parts as images
		body = (ImageView) findViewById(R.id.bodyView);
		head = (ImageView) findViewById(R.id.headView);
		arml = (ImageView) findViewById(R.id.armleftView);
		armr = (ImageView) findViewById(R.id.armrightView);
		legs = (ImageView) findViewById(R.id.legsView);
		
		
		popup = new String[4];
		popup[0] = "Body";
		popup[1] = "Head";
		popup[2] = "Arms";
		popup[3] = "Legs";
		
		// ==================================================================================
		//							set body parts
		// ==================================================================================
		
		bodyList =  new int[]{
			    R.drawable.redb, R.drawable.blueb };
		bodyMax = 4;
	
		headList =  new int[]{
			    R.drawable.redh, R.drawable.blueh };
		headMax = 4;
	
		armList =  new int[]{
				R.drawable.redlefta, R.drawable.bluelefta };
		armMax = 4;
	
		legList =  new int[]{
			    R.drawable.redl, R.drawable.bluel }; 
		legMax = 4;
		// A new int array already holds zeros, so the loop below only makes that start state
		// explicit.
		count = new int[4];
		for(int i = 0; i < count.length; i++) {
			count[i] = 0;
		}
		
		// =====================================================================================
		
		
		

		bodyVF = (ViewFlipper) findViewById(R.id.vfBody);
		headVF = (ViewFlipper) findViewById(R.id.vfHead);
		armslVF = (ViewFlipper) findViewById(R.id.vfArmsL);
		armsrVF = (ViewFlipper) findViewById(R.id.vfArmsR);
		legsVF = (ViewFlipper) findViewById(R.id.vfLegs);

		
		// With this off, each flipper is sized by its visible child only, not by its largest
		// child.
		bodyVF.setMeasureAllChildren(false);
        headVF.setMeasureAllChildren(false);
        armslVF.setMeasureAllChildren(false);
        armsrVF.setMeasureAllChildren(false);
        legsVF.setMeasureAllChildren(false);
        


		// set up animation
		slideLeftIn = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		
		// ==================================================================================
		//							swipe gestures
		// ==================================================================================
		// gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Forwards touches on a view to the same detector that onTouchEvent uses.
		gestureListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};
		
		// ==================================================================================
		
		
		// ==================================================================================
		//							quick action bar
		// ==================================================================================
		
		first = new ActionItem();
		first.setTitle("Head");
		first.setIcon(getResources().getDrawable(R.drawable.pophead));
		first.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Each item stores its own title as the selected part and then closes the popup.
				// qa is set by the select button before any item can be tapped.
				bodyPart =first.getTitle();
				
				qa.dismiss();
			}
		});

		second = new ActionItem();
		second.setTitle("Body");
		second.setIcon(getResources().getDrawable(R.drawable.popbody));
		second.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bodyPart = second.getTitle();
				qa.dismiss();
			}
		});

		third = new ActionItem();
		third.setTitle("Arms");
		third.setIcon(getResources().getDrawable(R.drawable.poparms));
		third.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				bodyPart = third.getTitle();
				qa.dismiss();
			}
		});

		fourth = new ActionItem();
		fourth.setTitle("Legs");
		fourth.setIcon(getResources().getDrawable(R.drawable.poplegs));
		fourth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bodyPart = fourth.getTitle();
				qa.dismiss();
			}
		});

		select = (Button) findViewById(R.id.select);
		select.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and anchored to the button, then the four items
				// are added in order.
				qa = new QuickAction(v);
				qa.addActionItem(first);
				qa.addActionItem(second);
				qa.addActionItem(third);
				qa.addActionItem(fourth);
				qa.show();
				
			}
			
		});
		// ==================================================================================

		showBtn = (Button) findViewById(R.id.startShow);
		// count is sent as an int array, so PlayScreen gets each part's position in the same index
		// order.
		showBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// set intent to change activites
				Intent i = new Intent(view.getContext(), PlayScreen.class);
				// pass ip address
				i.putExtra("ip", ip);
				// pass parts of puppet to play screen
				i.putExtra("count", count);
				// pass username
				i.putExtra("name", name);
				i.putExtra("isMain", isMain);
				// start new activity
				startActivity(i);

			}
		});
		
		
		helpBtn = (Button) findViewById(R.id.help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				AlertDialog.Builder alertbox = new AlertDialog.Builder(Customize.this);
				alertbox.setMessage("Select a body part with the button on the left.\n\n " +
									"Then swipe right or left to switch parts!");
				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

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
		// onCreate takes the wake lock; after a pause it is taken again here.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}
	
	/**
	 * Releases the lock taken in onCreate or onResume; onResume takes it again only if it is not
	 * held.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	/**
	 * Opens a socket to the stored ip on port 4444, then sends the four counters in index order:
	 * body, head, arms, legs.
	 */
	public void sendParts() {
		
		client.openSocket(ip, 4444);
		client.sendPuppet(count[0], count[1], count[2], count[3]);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity go to the gesture detector, which calls onFling in
		// MyGestureDetector for swipes.
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Turns horizontal flings into part changes. Only the branch for the current bodyPart runs.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		    @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that moves more than SWIPE_MAX_OFF_PATH vertically falls into the first,
			// empty branch, so a steep diagonal flick changes nothing.
			try {
				
			// swipe up or down
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

			}
			// right to left swipe
			else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// the following if loops determine which body part to update
				if(bodyPart == "Body"){
					// Right to left moves forward. Example: a fling from x=400 to x=250 covers
					// 150, which is more than 120, so it counts if the speed is also high enough.
					// If count[0] is 3, it becomes 4, which is more than bodyMax-1, so it resets
					// to 0.
					bodyVF.setInAnimation(slideLeftIn);
					bodyVF.setOutAnimation(slideLeftOut);
					bodyVF.showNext();
					count[0]++;
					if(count[0] > bodyMax-1) {
						count[0] = 0;
					}
				}
				if(bodyPart == "Head"){
					headVF.setInAnimation(slideLeftIn);
			    	headVF.setOutAnimation(slideLeftOut);
			    	headVF.showNext();
					count[1]++;
					if(count[1] > headMax-1) {
						count[1] = 0;
					}
				}
				// The left and right arm flippers are always moved together and share count[2], so
				// both arms show the same choice.
				if(bodyPart == "Arms"){
					armslVF.setInAnimation(slideLeftIn);
			    	armslVF.setOutAnimation(slideLeftOut);
			    	armslVF.showNext();
			    	armsrVF.setInAnimation(slideLeftIn);
			    	armsrVF.setOutAnimation(slideLeftOut);
			    	armsrVF.showNext();
					count[2]++;
					if(count[2] > armMax-1) {
						count[2] = 0;
					}
				}
				if(bodyPart == "Legs"){
					legsVF.setInAnimation(slideLeftIn);
					legsVF.setOutAnimation(slideLeftOut);
					legsVF.showNext();
					count[3]++;
					if(count[3] > legMax-1) {
						count[3] = 0;
					}
				}
			}
			// left to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// the following if loops determine which body part to update
				if(bodyPart == "Body"){
					// Left to right moves back. Example: count[0] at 0 drops to -1 and wraps to
					// bodyMax-1, which is 3.
					bodyVF.setInAnimation(slideRightIn);
					bodyVF.setOutAnimation(slideRightOut);
					bodyVF.showPrevious();
					count[0]--;
					if(count[0] < 0) {
						count[0] = bodyMax-1;
					}
				}
				if(bodyPart == "Head"){
					headVF.setInAnimation(slideRightIn);
			    	headVF.setOutAnimation(slideRightOut);
			    	headVF.showPrevious();
					count[1]--;
					if(count[1] < 0) {
						count[1] = headMax-1;
					}
				}
				if(bodyPart == "Arms"){
					armslVF.setInAnimation(slideRightIn);
			    	armslVF.setOutAnimation(slideRightOut);
			    	armslVF.showPrevious();
			    	armsrVF.setInAnimation(slideRightIn);
			    	armsrVF.setOutAnimation(slideRightOut);
			    	armsrVF.showPrevious();
					count[2]--;
					if(count[2] < 0) {
						count[2] = armMax-1;
					}
				}
				if(bodyPart == "Legs"){
					legsVF.setInAnimation(slideRightIn);
					legsVF.setOutAnimation(slideRightOut);
					legsVF.showPrevious();
					count[3]--;
					if(count[3] < 0) {
						count[3] = legMax-1;
					}
				}
			}
			} 
			catch (Exception e) {
				
			}
			// Always returns false, whether or not a part was changed.
			return false;
		}


	}


	/**
	 * Unused callback from the implemented interface; the buttons in onCreate use their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		
	}



}
