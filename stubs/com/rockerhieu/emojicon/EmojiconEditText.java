/*
 * Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconEditText (the library is not
 * on Maven Central). The library draws emoji with its own images; this stand-in is a plain EditText
 * and leaves emoji to the system's font. Constructors only, so that layouts can inflate it.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	/**
	 * Attributes in attrs such as emojiconSize are only passed to EditText here. The library reads
	 * them to size its emoji images.
	 */
	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
