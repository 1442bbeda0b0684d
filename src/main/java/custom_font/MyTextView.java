package custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows its text in the app's font from assets.
 */
public class MyTextView extends TextView {

    /**
     * Path inside assets. createFromAsset throws if the file is missing, so every view using it
     * fails to build.
     */
    public static final String FONT = "fonts/ArgonPERSONAL-Regular.otf";

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }
}
