/*
 * Activity with no content of its own; onCreate only calls the superclass.
 */
package com.example.traffic906;

import android.app.Activity;
import android.os.Bundle;

public class DriverActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
