/*
 * The SurfaceHolder callbacks own the camera: it is opened and previewing once the surface exists,
 * and released when the surface goes away. A click on the preview asks for a JPEG through this
 * activity's PictureCallback. onPictureTaken writes the JPEG and finishes, so the caller learns
 * only success or failure through the result code, never the image data.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the camera: the preview fills the screen and a tap on it takes the picture,
 * which is written as a JPEG to the path given as the "url" extra. The activity then ends with
 * RESULT_OK, or RESULT_CANCELED when the camera or the file fails.
 */
public class ImageCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback, View.OnClickListener {

	private Camera camera;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set. Here they are set even
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Despite its key, the extra is used as a file path, not a web address.
		path = getIntent().getExtras().getString("url");

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		preview.setOnClickListener(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// A camera that cannot be opened or attached to the preview ends the activity as
			// cancelled.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing camera makes later taps do nothing, because onClick checks it.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (camera != null) {
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		try {
			File file = new File(path);
			// Missing parent folders are created, and an existing file at the path is overwritten.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		// finish runs after both success and failure, so the activity always ends after one
		// picture.
		finish();
	}
}
