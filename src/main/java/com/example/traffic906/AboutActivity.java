/*
 * Shows the about screen with the shared system bar setup and closes when the car_del image is
 * tapped. It displays the app version name with a "v" prefix, so "2.1" appears as "v2.1".
 */
package com.example.traffic906;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

public class AboutActivity extends Activity {
	    TextView txt_ver ;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		DvAppUtil.initSystemBar(this);
		ImageView car_del=(ImageView) this.findViewById(R.id.car_del);
		car_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		txt_ver=(TextView) this.findViewById(R.id.txt_ver);
    	String version=DensityUtil.getAppVersionName(this);
    	txt_ver.setText("v"+version);
		
	}
}
