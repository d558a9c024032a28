package com.dorvovik;

import android.content.Intent;

/**
 * A view controller that wants the result of an activity it started. Re4ctorActivity hands each
 * result to the visible view controller when it implements this.
 */
public interface ActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
