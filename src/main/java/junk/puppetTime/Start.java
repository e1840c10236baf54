package junk.puppetTime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Launcher screen. Its start button opens the connect screen; the play screen's Exit comes back
 * here.
 */
public class Start extends Activity {

	private Button startBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startbutton);

		startBtn = (Button) findViewById(R.id.start);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Connect opens on top of this screen, so this one stays in the back stack for the
				// play screen's Exit to return to.
				startActivity(new Intent(view.getContext(), Connect.class));
			}
		});
	}

}
