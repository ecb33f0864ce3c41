/*
 * EditText that uses the font from the asset font/fzltxhjw.ttf when its XML typeface attribute is
 * 3, and otherwise keeps the default typeface.
 */
package com.brivivel.myhome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.Constants;

/**
 * 修改所有的EditText类型
 */
public class TypefaceEditText extends EditText {

    private int tf;

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        // With null attributes nothing is read, no font is loaded and the default typeface stays.
        if (attrs != null) {
            TypedArray typedArrays = context.obtainStyledAttributes(attrs, R.styleable.TextView_Typefaces);
            tf = typedArrays.getInt(0, tf);
            typedArrays.recycle();
            // The font is loaded only while Constants.FONT_FZLT is null, so all typeface views
            // reuse a single instance.
            if (Constants.FONT_FZLT == null)
                Constants.FONT_FZLT = Typeface.createFromAsset(context.getAssets(), "font/fzltxhjw.ttf");
            switch (tf) {
                case 3:
                    super.setTypeface(Constants.FONT_FZLT);
                    break;
            }
        }
    }
}
