package com.zaltatro.framework.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * Crops the image at the intent's data URI: the largest centred area of aspect aspectX:aspectY,
 * scaled to outputX x outputY when "scale" is set. The preview shows that area; OK returns it as
 * a bitmap under the "data" extra with the action "inline-data", back cancels.
 * An image that cannot be read ends the screen with RESULT_CANCELED.
 */
public class CropImage extends Activity {
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bitmap source = read(intent.getData());
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropped = crop(source, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(cropped);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value of MediaStore.ACTION_INLINE_DATA, which the SDK no longer exposes.
				Intent result = new Intent("inline-data");
				result.putExtra("data", cropped);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	private Bitmap read(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return android.graphics.BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			return source;
		}
		if ((long) width * aspectY > (long) height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height);
	}
}
