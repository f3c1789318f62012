/*
 * Shows a live camera preview in one of two zoomable camera views, chosen by display rotation, and
 * applies the selected effect to each frame. It hands a bitmap to PicturePrevActivity through the
 * static originalImage field, either from the capture button or from a gallery pick. onCreate
 * builds the effect list, the adapter and the buttons; onResume enables the view that fits the
 * rotation and wires its list, whose item clicks go to attachEvents. attachEvents sets either the
 * static viewMode that onCameraFrame reads or a camera hardware effect. onCameraFrame keeps the
 * latest frame in finalM for the capture button, and onCameraViewStarted must run before frames
 * arrive because it creates the Mat that Canny writes into.
 */
package com.org.gy.cartooncamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.org.gy.cartooncamera.adapter.EffectContainer;
import com.org.gy.cartooncamera.adapter.EffectsListAdapterCamera;
import com.org.gy.cartooncamera.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Both camera views report to this one listener, so a single set of Mats serves whichever view
 * onResume has enabled.
 */
public class MainActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

	/**
	 * Log tag.
	 */
	private static final String TAG = "OCVSample::Activity";

	/**
	 * View modes.
	 */
	public static final int VIEW_MODE_RGBA = 0;

	/**
	 * Only RGBA, CANNY and POSTERIZE have branches in onCameraFrame; the other modes reach its
	 * default branch and show the frame unchanged.
	 */
	public static final int VIEW_MODE_HIST = 1;

	public static final int VIEW_MODE_CANNY = 2;

	public static final int VIEW_MODE_SEPIA = 3;

	public static final int VIEW_MODE_SOBEL = 4;

	public static final int VIEW_MODE_ZOOM = 5;
	
	public static final int VIEW_MODE_PIXELIZE = 6;
	
	public static final int VIEW_MODE_POSTERIZE = 7;

	/**
	 * Current view mode.
	 */
	public static int viewMode = VIEW_MODE_RGBA;

	/**
	 * Landscape camera.
	 */
	private ZoomCameraCv zoomCameraView;

	/**
	 * Portrait camera.
	 */
	private ZoomPortrairCamera zoomPortraitCameraView;

	/**
	 * Original bitmap.
	 */
	public static Bitmap originalImage;

	/**
	 * Sepia kernel.
	 */
	private Mat mSepiaKernel;

	/**
	 * Intermediate mat.
	 */
	private Mat mIntermediateMat;

	/**
	 * Last processed frame.
	 */
	private Mat finalM;

	/**
	 * Listview.
	 */
	private ListView lista;

	/**
	 * Listview.
	 */
	private HorizontialListView horizontalListViewCrop;

	/**
	 * Lista de efectos.
	 */
	private List<EffectContainer> listaEffectos;

	/**
	 * Listadapter.
	 */
	private EffectsListAdapterCamera adapter;

	/**
	 * Media Player.
	 */
	private MediaPlayer mp;

	/**
	 * Flag for play sound.
	 */
	private boolean playSound;

	/**
	 * Load libs.
	 */
	static {
		// Loads the OpenCV native libraries once when the class loads, before any Mat is created
		// in the camera callbacks.
		OpenCVLoader.initDebug();
	}

	/**
	 * Default constructor.
	 */
	public MainActivity() {
		Log.i(TAG, "Instantiated new " + this.getClass());
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android requires window features to be requested before setContentView adds the content,
		// so this call must stay above that line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// The shutter sound is prepared here, but captures stay silent until the sound button sets
		// playSound.
		mp = MediaPlayer.create(this, R.raw.camera_shutter_click);
		playSound = false;

		List<EffectContainer> listaEffectosCrop = generarListaCrop();
		// The OpenCV mode starts at posterize, which matches the "comic" entry marked as selected in
		// the new list. A camera restart keeps the mode chosen since.
		viewMode = VIEW_MODE_POSTERIZE;
		// The adapter holds the same list that generarListaCrop stored in listaEffectos, so
		// selection flags changed in attachEvents show once notifyDataSetChanged runs.
		adapter = new EffectsListAdapterCamera(listaEffectosCrop,
				getApplicationContext());

		zoomCameraView = (ZoomCameraCv) findViewById(R.id.image_manipulations_activity_surface_view);
		zoomCameraView.setCvCameraViewListener(this);
		// Both views share one zoom seek bar; onResume enables only one of them at a time.
		zoomCameraView.setZoomControl((SeekBar) findViewById(R.id.CameraZoomControls));

		zoomPortraitCameraView = (ZoomPortrairCamera) findViewById(R.id.image_manipulations_activity_surface_view2);
		zoomPortraitCameraView.setCvCameraViewListener(this);
		zoomPortraitCameraView
				.setZoomControl((SeekBar) findViewById(R.id.CameraZoomControls));

		final ImageButton buttonClick = (ImageButton) findViewById(R.id.btnCapture);
		buttonClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is captured until the open camera has shown a frame.
				if (finalM == null) {
					return;
				}
				if (playSound) {
					mp.start();
				}
				try {
					// The bitmap is sized from the Mat's columns and rows because
					// Utils.matToBitmap needs equal dimensions, and ARGB_8888 matches the
					// four-channel RGBA frame.
					Bitmap bmp = Bitmap.createBitmap(finalM.cols(),
							finalM.rows(), Bitmap.Config.ARGB_8888);
					Utils.matToBitmap(finalM, bmp);
					// The bitmap is passed to the next screen through this static field, set
					// before the activity starts.
					originalImage = bmp;
					Intent i = new Intent(MainActivity.this,
							PicturePrevActivity.class);
					startActivity(i);
				} catch (CvException e) {
					// If the conversion throws, the error is logged and no preview activity is
					// started.
					Log.d("Exception", e.getMessage());
				}
			}
		});

		final ImageButton btnSoundOnOff = (ImageButton) findViewById(R.id.btnSound);
		btnSoundOnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press flips the flag and swaps the icon, so the icon always shows the
				// current sound state.
				if (playSound == false) {
					playSound = true;
					btnSoundOnOff.setImageResource(R.drawable.sound_on);
				} else {
					playSound = false;
					btnSoundOnOff.setImageResource(R.drawable.sound_off);
				}
			}
		});

		final ImageView openGallery = (ImageView) findViewById(R.id.btnOpenGallery);
		openGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1234 is what onActivityResult matches to handle the picked image.
				startActivityForResult(i, 1234);
			}
		});
	}

	/**
	 * Atacha lo eventos de los items.
	 * 
	 * @param actual
	 *            Effect.
	 * @param portrait
	 *            true for the portrait camera, false for the landscape one.
	 */
	private void attachEvents(final EffectContainer actual, boolean portrait) {
		// Clears every flag first and then marks only the first entry with the same id, so at most
		// one entry is highlighted; an id not in the list leaves none selected.
		for (EffectContainer element : listaEffectos) {
			element.setSelected(false);
		}
		for (EffectContainer element : listaEffectos) {
			if (element.getEffectId() == actual.getEffectId()) {
				element.setSelected(true);
				break;
			}
		}
		// The hardware effect is reset before the switch, so going from sepia (5) to comic (2)
		// does not leave the camera's sepia under the OpenCV posterize.
		if (portrait) {
			zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_NONE);
		} else {
			zoomCameraView.setEffect(Camera.Parameters.EFFECT_NONE);
		}
		// Ids 1 to 3 select OpenCV processing in onCameraFrame; ids 4 to 8 set viewMode to RGBA so
		// frames pass through untouched and the camera applies the effect itself. An unknown id
		// keeps the old viewMode, with the hardware effect already cleared.
		switch (actual.getEffectId()) {
		case 1:
			viewMode = VIEW_MODE_RGBA;
			break;
		case 2:
			viewMode = VIEW_MODE_POSTERIZE;
			break;
		case 3:
			viewMode = VIEW_MODE_CANNY;
			break;
		case 4:
			viewMode = VIEW_MODE_RGBA;
			if (portrait) {
				zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_SOLARIZE);
			} else {
				zoomCameraView.setEffect(Camera.Parameters.EFFECT_SOLARIZE);
			}
			break;
		case 5:
			viewMode = VIEW_MODE_RGBA;
			if (portrait) {
				zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_SEPIA);
			} else {
				zoomCameraView.setEffect(Camera.Parameters.EFFECT_SEPIA);
			}
			break;
		case 6:
			viewMode = VIEW_MODE_RGBA;
			if (portrait) {
				zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_MONO);
			} else {
				zoomCameraView.setEffect(Camera.Parameters.EFFECT_MONO);
			}
			break;
		case 7:
			viewMode = VIEW_MODE_RGBA;
			if (portrait) {
				zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_POSTERIZE);
			} else {
				zoomCameraView.setEffect(Camera.Parameters.EFFECT_POSTERIZE);
			}
			break;
		case 8:
			viewMode = VIEW_MODE_RGBA;
			if (portrait) {
				zoomPortraitCameraView.setEffect(Camera.Parameters.EFFECT_AQUA);
			} else {
				zoomCameraView.setEffect(Camera.Parameters.EFFECT_AQUA);
			}
			break;
		default:
			break;
		}
		
		// Redraws the list so the highlight moves to the chosen entry.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Genera una lista de efectos.
	 * 
	 * @return lista de efectos.
	 */
	private List<EffectContainer> generarListaCrop() {
		// The field is replaced here, so attachEvents walks the same list the adapter shows; ids 1
		// to 8 must match the cases in attachEvents.
		listaEffectos = new ArrayList<EffectContainer>();
		EffectContainer nofilter = new EffectContainer(1, R.string.nofilter);
		nofilter.setThumbnail(R.drawable.no_filter);

		EffectContainer cartoon = new EffectContainer(2, R.string.comic);
		cartoon.setThumbnail(R.drawable.logo_small);
		// The comic entry starts out selected, to match the VIEW_MODE_POSTERIZE that is set in
		// onCreate.
		cartoon.setSelected(true);

		EffectContainer canny = new EffectContainer(3, R.string.canny);
		canny.setThumbnail(R.drawable.logo_canny);

		EffectContainer solar = new EffectContainer(4, R.string.solar);
		solar.setThumbnail(R.drawable.logo_solar);

		EffectContainer sepia = new EffectContainer(5, R.string.sepia);
		sepia.setThumbnail(R.drawable.logo_sepia);

		EffectContainer mono = new EffectContainer(6, R.string.mono);
		mono.setThumbnail(R.drawable.logo_mono);

		EffectContainer poster = new EffectContainer(7, R.string.poster);
		poster.setThumbnail(R.drawable.logo_poster);

		EffectContainer aqua = new EffectContainer(8, R.string.aqua);
		aqua.setThumbnail(R.drawable.logo_aqua);

		listaEffectos.add(nofilter);
		listaEffectos.add(cartoon);
		listaEffectos.add(canny);
		listaEffectos.add(solar);
		listaEffectos.add(sepia);
		listaEffectos.add(mono);
		listaEffectos.add(poster);
		listaEffectos.add(aqua);

		return listaEffectos;
	}

	/**
	 * On pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Disabling the views while paused stops their camera use until onResume enables one
		// again.
		if (zoomCameraView != null) {
			zoomCameraView.disableView();
		}
		if (zoomCameraView != null) {
			zoomPortraitCameraView.disableView();
		}
	}

	/**
	 * On resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getRotation();
		// Rotation 0 is the display's natural orientation: it uses the portrait view and the
		// horizontal effect list, while any other rotation uses the landscape view and the
		// vertical list. Each branch attaches the same adapter, so the selection carries over
		// between them.
		if (rotation == 0) {
			zoomPortraitCameraView.setVisibility(View.VISIBLE);
			zoomPortraitCameraView.enableView();
			zoomCameraView.setVisibility(View.GONE);
			zoomCameraView.disableView();
			horizontalListViewCrop = (HorizontialListView) findViewById(R.id.listViewEffects);
			horizontalListViewCrop.setAdapter(adapter);

			// click event
			horizontalListViewCrop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int pos, final long id) {
					EffectContainer actual = (EffectContainer) parent
							.getItemAtPosition(pos);
					// Passing true makes attachEvents set hardware effects on the portrait view,
					// the one enabled in this branch.
					attachEvents(actual, true);
				}
			});
		} else {
			zoomPortraitCameraView.setVisibility(View.GONE);
			zoomPortraitCameraView.disableView();
			zoomCameraView.enableView();
			zoomCameraView.setVisibility(View.VISIBLE);

			lista = (ListView) findViewById(R.id.listview);
			lista.setAdapter(adapter);

			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int pos, final long id) {
					EffectContainer actual = (EffectContainer) parent
							.getItemAtPosition(pos);
					attachEvents(actual, false);
				}
			});
		}
	}

	/**
	 * On destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (zoomCameraView != null) {
			zoomCameraView.disableView();
		}
		if (zoomPortraitCameraView != null) {
			zoomPortraitCameraView.disableView();
		}
		if (mp != null) {
			// Frees the shutter sound player, which onCreate created for this activity.
			mp.release();
		}
	}

	/**
	 * On camera view started.
	 */
	public void onCameraViewStarted(final int width, final int height) {
		// Canny writes its edge map into this Mat, so it must exist before onCameraFrame runs a
		// CANNY or POSTERIZE frame.
		mIntermediateMat = new Mat();
		mSepiaKernel = new Mat(4, 4, CvType.CV_32F);
		mSepiaKernel.put(0, 0, /* R */0.189f, 0.769f, 0.393f, 0f);
		mSepiaKernel.put(1, 0, /* G */0.168f, 0.686f, 0.349f, 0f);
		mSepiaKernel.put(2, 0, /* B */0.131f, 0.534f, 0.272f, 0f);
		mSepiaKernel.put(3, 0, /* A */0.000f, 0.000f, 0.000f, 1f);
	}

	/**
	 * On camera view stopped.
	 */
	public void onCameraViewStopped() {
		if (mIntermediateMat != null) {
			// Frees the Mat's native memory; nulling it marks that a new one is needed when the
			// camera starts again.
			mIntermediateMat.release();
		}
		mIntermediateMat = null;
		// The camera releases its frames when it stops, the one finalM points at included.
		finalM = null;
	}

	/**
	 * Viewmodes.
	 */
	public Mat onCameraFrame(final CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		final Mat rgba = inputFrame.rgba();
		Size sizeRgba = rgba.size();

		int rows = (int) sizeRgba.height;
		int cols = (int) sizeRgba.width;

		switch (MainActivity.viewMode) {
		case MainActivity.VIEW_MODE_RGBA:
			break;
		case MainActivity.VIEW_MODE_CANNY:
			Mat rgbaInnerWindow;
			// The submat spans the whole frame and shares its pixels, so writing into it changes
			// rgba directly.
			rgbaInnerWindow = rgba.submat(0, rows, 0, cols);
			// Canny uses 80 and 90 as its low and high hysteresis thresholds and writes a
			// one-channel map with edge pixels set to 255.
			Imgproc.Canny(rgbaInnerWindow, mIntermediateMat, 80, 90);
			// Converts the edge map back to four channels inside the frame, giving white edges on
			// black.
			Imgproc.cvtColor(mIntermediateMat, rgbaInnerWindow,
					Imgproc.COLOR_GRAY2RGBA, 4);
			// Releases only the submat header; the frame data itself stays with the camera view.
			rgbaInnerWindow.release();
			break;
		case MainActivity.VIEW_MODE_POSTERIZE:
			rgbaInnerWindow = rgba.submat(0, rows, 0, cols);
			Imgproc.Canny(rgbaInnerWindow, mIntermediateMat, 80, 90);
			// The edge map acts as a mask, painting opaque black outlines wherever Canny found an
			// edge.
			rgbaInnerWindow.setTo(new Scalar(0, 0, 0, 255), mIntermediateMat);
			// Scaling by 1/6 and then by 6, each rounded to 8 bits, snaps every channel to a
			// multiple of 6: a value of 200 becomes 33 and then 198, giving flat colour bands.
			Core.convertScaleAbs(rgbaInnerWindow, mIntermediateMat, 1. / 6, 0);
			Core.convertScaleAbs(mIntermediateMat, rgbaInnerWindow, 6, 0);
			rgbaInnerWindow.release();
			break;
		default:
			break;
		}

		// Keeps a reference to the frame the camera view shows, so the capture button saves
		// exactly what is on screen. It is null until the first frame arrives after the camera starts.
		finalM = rgba;
		// The view displays the returned Mat, which is the same object kept in finalM.
		return rgba;
	}

	/**
	 * On activity result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The previous bitmap is recycled for every result, including a cancelled pick.
		recycleShit();

		switch (requestCode) {
		case 1234:
			if (resultCode == RESULT_OK) {

				// Looks up the file path of the chosen image through the media store's DATA column
				// and reads it from the first cursor row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				originalImage = scalePicIfNeeded(filePath);
				// The decoded bitmap is stored in originalImage before the next activity starts.
				openFilterIntent(originalImage);
			}
			break;
		}
	}

	/**
	 * Controla si una imagen necesita redimensionarse o no.
	 * 
	 * @param theFilePath
	 *            Path image.
	 * @return Bitmap
	 */
	private Bitmap scalePicIfNeeded(final String theFilePath) {
		final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this first decode reads only the image size and allocates
		// no pixels.
		BitmapFactory.decodeFile(theFilePath, bmOptions);

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = 1;
		bmOptions.inPurgeable = true;

		// If either side is over 2800, a sample size of 2 halves both dimensions: 4000 by 3000
		// decodes to 2000 by 1500, while 2800 by 2800 stays at full size.
		if (photoH > 2800 || photoW > 2800) {
			bmOptions.inSampleSize = 2;
		}

		return BitmapFactory.decodeFile(theFilePath, bmOptions);
	}

	/**
	 * Llama al activity para aplicar los filtros.
	 * 
	 * @param image
	 *            A editar.
	 */
	private void openFilterIntent(Bitmap image) {
		// The intent carries no data; the image reaches the next screen only through the static
		// originalImage field.
		Intent i = new Intent(MainActivity.this, PicturePrevActivity.class);
		startActivity(i);
	}

	/**
	 * Libera recursos.
	 */
	private static void recycleShit() {
		if (originalImage != null) {
			// Recycling frees the pixel memory, and nulling the field stops later code from using
			// a recycled bitmap.
			originalImage.recycle();
			originalImage = null;
		}
	}
}
