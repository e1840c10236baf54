/*
 * Builds a dropdown popup from the popup layout and fills its tracks container with one inflated
 * row per ActionItem, each row showing the item's icon and title and running the item's own click
 * listener. show places the window below the anchor view and dismiss closes it; rows can be added
 * at any time.
 */
package junk.puppetTime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup window shown by an anchor view, with one row per ActionItem.
 */
public class QuickAction {
	private final View anchor;
	private final LayoutInflater inflater;
	private final ViewGroup tracks;
	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// The fourth argument makes the window focusable, so it takes touches and keys while
		// shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(ActionItem action) {
		// Inflating against tracks without attaching gives the row tracks' layout params; addView
		// below attaches it.
		View item = inflater.inflate(R.layout.action_item, tracks, false);
		((ImageView) item.findViewById(R.id.icon)).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(R.id.title)).setText(action.getTitle());
		item.setOnClickListener(action.getListener());
		tracks.addView(item);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
