/*
 * Switch that recolours itself by state: a white thumb, one track colour when on and a grey track
 * when off. setChecked repaints before it applies a state. The listener installed by
 * setOnCheckedChangeListener repaints again on each change and then forwards the event to the
 * listener the app supplied.
 */
package com.solmevio.launcher.ui.view_utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.solmevio.launcher.R;

public class CustomSwitch extends SwitchCompat {
    /**
     * Listener supplied by the app; the internal listener reads this field on every change, so
     * replacing it takes effect at once.
     */
    OnCheckedChangeListener current_app_listener;
    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        setThumbTintList(ColorStateList.valueOf(getContext().getColor(R.color.white)));
        if (checked)
            setTrackTintList(ColorStateList.valueOf(getContext().getColor(R.color.color_l_tra)));
        else
            setTrackTintList(ColorStateList.valueOf(getContext().getColor(R.color.gray_switch_off)));
        // Tints are set before the state changes, so a listener fired from super.setChecked
        // already sees the new colours.
        super.setChecked(checked);
    }


    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    /**
     * Wraps the caller's listener so the recolouring runs on user toggles too. Passing null clears
     * the caller's listener; the recolouring goes on.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        current_app_listener = listener;

        OnCheckedChangeListener local_listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setThumbTintList(ColorStateList.valueOf(getContext().getColor(R.color.white)));
                if (checked)
                    setTrackTintList(ColorStateList.valueOf(getContext().getColor(R.color.color_l_tra)));
                else
                    setTrackTintList(ColorStateList.valueOf(getContext().getColor(R.color.gray_switch_off)));
                if (current_app_listener != null)
                    current_app_listener.onCheckedChanged(compoundButton, checked);
            }
        };
        super.setOnCheckedChangeListener(local_listener);
    }
}
