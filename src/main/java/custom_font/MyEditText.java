package custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows its text in the app's font from assets.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses MyTextView's path, so edit fields and labels always share one font.
        setTypeface(Typeface.createFromAsset(context.getAssets(), MyTextView.FONT));
    }
}
