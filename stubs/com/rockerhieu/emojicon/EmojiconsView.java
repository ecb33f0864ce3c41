/*
 * Stand-in for the emojicon library's emoji panel (its EmojiconsFragment, with the static input and
 * backspace helpers), which is not on Maven Central. The library's panel is a support-library
 * Fragment with paged categories of emoji images; this stand-in is a plain View: a grid of a few
 * dozen common emoji, drawn as text by the system's font, and a backspace key. The host puts it into
 * its emoji container and listens for clicks.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmojiconsView extends LinearLayout {

	/** Called with the emoji's characters when one is picked. */
	public interface OnEmojiconClickedListener {
		/**
		 * The library hands its listener an Emojicon object, while this stub passes the emoji's
		 * characters as a String.
		 */
		void onEmojiconClicked(String emojicon);
	}

	/** Called when the backspace key is pressed. */
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	private static final int[] CODE_POINTS = {
			0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
			0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F61A,
			0x1F642, 0x1F917, 0x1F914, 0x1F610, 0x1F644, 0x1F60F, 0x1F623,
			0x1F625, 0x1F62E, 0x1F62A, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C,
			0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F632, 0x1F61E, 0x1F624,
			0x1F622, 0x1F62D, 0x1F628, 0x1F631, 0x1F633, 0x1F621, 0x1F637,
			0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764,
			0x1F494, 0x1F339, 0x1F389, 0x1F382, 0x2600, 0x1F319, 0x2B50 };

	private final String[] emojicons;

	private OnEmojiconClickedListener onEmojiconClickedListener;

	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

	public EmojiconsView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		emojicons = new String[CODE_POINTS.length];
		for (int i = 0; i < CODE_POINTS.length; i++) {
			emojicons[i] = new String(Character.toChars(CODE_POINTS[i]));
		}

		float density = context.getResources().getDisplayMetrics().density;

		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(24);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onEmojiconClickedListener != null) {
					onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (180 * density)));

		Button backspace = new Button(context);
		backspace.setText("\u232B");
		backspace.setContentDescription("删除");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEmojiconBackspaceClickedListener != null) {
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		addView(backspace, lp);
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
		onEmojiconClickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		onEmojiconBackspaceClickedListener = listener;
	}

	/** Puts the emoji in place of the selection (or at the cursor) of editText. */
	public static void input(EditText editText, String emojicon) {
		// The library's input takes an Emojicon and inserts its emoji text, while this one takes
		// the text itself. The placement is the same: it appends when there is no selection and
		// otherwise replaces the selected range.
		if (editText == null || emojicon == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			text.append(emojicon);
		} else {
			text.replace(Math.min(start, end), Math.max(start, end), emojicon, 0, emojicon.length());
		}
	}

	/** Deletes the character (or emoji) before the cursor of editText, one code point at a time. */
	public static void backspace(EditText editText) {
		// The library's backspace dispatches a KEYCODE_DEL key event to editText, so the field's
		// own key handling does the delete. This one edits the Editable directly, so key listeners
		// set on the field are not called.
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			// one code point, so an emoji made of two chars goes at once
			text.delete(text.toString().offsetByCodePoints(start, -1), start);
		}
	}
}
