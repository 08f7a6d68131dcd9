/*
 * An EditText whose text can still be set and shown from code, while it tells the input system it
 * is not a text editor.
 */
package com.belteza.keypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EdT extends EditText {



    public  EdT(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public  EdT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    // Keeps the soft keyboard from opening for this field
    @Override
    public boolean onCheckIsTextEditor() {
        return false;

    }

}
