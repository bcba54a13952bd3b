/*
 * Creates and shows a progress dialog that Back can cancel but an outside touch cannot, swaps in a
 * custom layout, starts a loading animation on its image, and returns it.
 */
package com.dalvebex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.traffic906.R;

public class Dialog_Go {

	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// The progress dialog builds its own layout when first shown, so the custom layout is set
		// after show() to replace it.
		pd.show();
		pd.setContentView(R.layout.dialog_cell);
		ImageView imageView = (ImageView) pd.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		imageView.startAnimation(hyperspaceJumpAnimation);
		return pd;

	}
}
