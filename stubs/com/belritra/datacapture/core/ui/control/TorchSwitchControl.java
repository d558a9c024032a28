// Stand-in for the barcode SDK's public API: the button that turns the torch on and off.
package com.belritra.datacapture.core.ui.control;

import android.content.Context;
import android.widget.ToggleButton;

public class TorchSwitchControl extends ToggleButton {

    public TorchSwitchControl(Context context) {
        super(context);
        setTextOn("Torch on");
        setTextOff("Torch off");
        setChecked(false);
    }
}
