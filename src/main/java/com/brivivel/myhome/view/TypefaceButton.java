/*
 * Button that, when inflated from XML with its typeface attribute equal to 3, draws text in the
 * font loaded from the asset font/fzltxhjw.ttf; any other value keeps the default typeface.
 */
package com.brivivel.myhome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.Constants;

/**
 * 修改所有的Button类型
 */
public class TypefaceButton extends Button {

    /**
     * Taken from index 0 of the styled attributes; stays 0 when the attribute is absent.
     */
    private int tf;

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArrays = context.obtainStyledAttributes(attrs, R.styleable.TextView_Typefaces);
            tf = typedArrays.getInt(0, tf);
            typedArrays.recycle();
            // Created once and cached in Constants.FONT_FZLT, shared with the other typeface
            // views, and loaded even when tf is not 3.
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
