/*
 * Stand-in for the maker's searchable spinner (com.searchSpinnerKimerasoft), which is not
 * published: a plain Spinner that layouts can hold.
 */
package com.searchSpinnerKimerasoft;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
