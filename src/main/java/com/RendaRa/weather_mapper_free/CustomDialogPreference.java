/*
 * A dialog preference that adds nothing to the platform DialogPreference and is built from XML
 * attributes.
 */
package com.RendaRa.weather_mapper_free;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class CustomDialogPreference extends DialogPreference {

    public CustomDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    }
}
