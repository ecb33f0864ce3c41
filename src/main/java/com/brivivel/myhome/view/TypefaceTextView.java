/*
 * TextView that switches to the font from the asset font/fzltxhjw.ttf when its XML typeface
 * attribute is 3, and otherwise keeps the default typeface.
 */
package com.brivivel.myhome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.Constants;

/**
 * 修改所有的TextView类型
 */
public class TypefaceTextView extends TextView {

    private int tf;

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArrays = context.obtainStyledAttributes(attrs, R.styleable.TextView_Typefaces);
            // Defaults to the current value of tf, which is 0 when the attribute is not set.
            tf = typedArrays.getInt(0, tf);
            typedArrays.recycle();
            if (Constants.FONT_FZLT == null)
                Constants.FONT_FZLT = Typeface.createFromAsset(context.getAssets(), "font/fzltxhjw.ttf");
            // Only 3 selects the cached font; 0 or any other value leaves setTypeface uncalled.
            switch (tf) {
                case 3:
                    super.setTypeface(Constants.FONT_FZLT);
                    break;
            }
        }
    }
}
