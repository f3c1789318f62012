/*
 * Robolectric tests that drive MainActivity through its views. A camera view is opened by
 * reporting its surface as ready, frames are pushed through the shadow camera's preview callback,
 * and the drawn result is read from the view's cache bitmap by reflection, polling because frames
 * are handled off the main thread. Each test starts the activity with start(), and tearDown ends
 * that activity and clears the static originalImage so no test sees another's picture. Camera
 * parameters are set on the shadow camera through putParameters before the activity opens it.
 */
package com.org.gy.cartooncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.org.gy.cartooncamera.adapter.EffectContainer;
import com.org.gy.cartooncamera.widget.HorizontialListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Replaced by every start() call, so tearDown ends only the most recently started activity.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs work posted during setup so lists and views are ready before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// originalImage is static and would otherwise carry into the next test.
		MainActivity.originalImage = null;
	}

	/** Reports the surface as ready, as the system would, so the view opens its camera. */
	private static Camera openCamera(ZoomCameraCv view) throws Exception {
		// mCamera is protected in JavaCameraView, so it is read by reflection; it stays null if
		// the view did not open a camera.
		view.surfaceChanged(view.getHolder(), 0, 480, 640);
		return (Camera) field(org.opencv.android.JavaCameraView.class, "mCamera").get(view);
	}

	/** Feeds one grey NV21 frame and waits until the view draws the given red value. */
	private static void frameShows(ZoomCameraCv view, Camera camera, int luma, int expected)
			throws Exception {
		// NV21 holds width times height luma bytes followed by half as many interleaved chroma
		// bytes: 76800 plus 38400 for 320 by 240.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, 0, 320 * 240, (byte) luma);
		// Chroma of 128 is neutral, so the frame is a flat grey whose red, green and blue come out
		// equal.
		Arrays.fill(nv21, 320 * 240, nv21.length, (byte) 128);
		Field cache = field(org.opencv.android.CameraBridgeViewBase.class, "mCacheBitmap");
		int shown = -1;
		// Up to 1000 rounds of 10 ms; a fresh frame is fed every 20 rounds so a look chosen after
		// the previous frame still gets drawn.
		for (int i = 0; i < 1000 && shown != expected; i++) {
			if (i % 20 == 0) {
				shadowOf(camera).invokePreviewCallback(nv21);
			}
			Thread.sleep(10);
			Bitmap bitmap = (Bitmap) cache.get(view);
			// Red is bits 16 to 23 of the ARGB pixel, read at the bitmap's centre.
			shown = (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >> 16) & 0xff;
		}
		// shown starts at -1 so the loop always runs at least once.
		assertEquals(expected, shown);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void tap(HorizontialListView list, int position) {
		View item = list.getChildAt(position);
		// Converts the item's centre from content to view coordinates by subtracting the scroll
		// offset, so the tap hits it even when scrolled.
		float x = item.getLeft() - list.getScrollX() + item.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A down and up at the same spot 50 ms apart counts as a single tap for the list's
		// GestureDetector.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void putParameters(String key, String value) {
		// The tests rely on parameters set on this shadow camera being seen by the camera the
		// activity opens later.
		Camera camera = Camera.open(0);
		camera.getParameters().set(key, value);
		camera.release();
	}

	@Test
	public void livePreviewShowsTheChosenLookOnEachFrame() throws Exception {
		MainActivity activity = start();
		ZoomPortrairCamera view = activity.findViewById(R.id.image_manipulations_activity_surface_view2);
		Camera camera = openCamera(view);
		HorizontialListView list = activity.findViewById(R.id.listViewEffects);

		// comic: colours collapse into steps of 6 (a flat 214 becomes 216)
		frameShows(view, camera, 200, 216);
		// Entry 0 draws the frame without steps, so the converted grey of 214 shows as it is.
		tap(list, 0);
		frameShows(view, camera, 200, 214);
		// Canny finds no edge in a flat frame
		tap(list, 2);
		frameShows(view, camera, 200, 0);
	}

	@Test
	public void effectListsFollowTheRotationAndSetTheCameraEffect() throws Exception {
		// Six supported effects, so the camera accepts the ones chosen below; setEffect ignores
		// any not listed.
		putParameters("effect-values", "none,solarize,sepia,mono,posterize,aqua");
		MainActivity activity = start();
		ZoomPortrairCamera portrait = activity.findViewById(R.id.image_manipulations_activity_surface_view2);
		Camera camera = openCamera(portrait);
		HorizontialListView list = activity.findViewById(R.id.listViewEffects);
		assertEquals(View.VISIBLE, portrait.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.image_manipulations_activity_surface_view).getVisibility());
		// The horizontal list holds eight entries, all built as children at once.
		assertEquals(8, list.getChildCount());

		tap(list, 3);
		assertEquals("solarize", camera.getParameters().getColorEffect());
		// Selecting an entry clears the flag on every other one.
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 3, ((EffectContainer) list.getItemAtPosition(i)).isSelected());
		}
		// Ends the portrait activity before rotating; the next start() replaces controller so
		// tearDown ends only the landscape one.
		controller.pause().stop().destroy();

		shadowOf(((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay())
				.setRotation(Surface.ROTATION_90);
		activity = start();
		ZoomCameraCv landscape = activity.findViewById(R.id.image_manipulations_activity_surface_view);
		assertEquals(View.VISIBLE, landscape.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.image_manipulations_activity_surface_view2).getVisibility());
		camera = openCamera(landscape);
		ListView vertical = activity.findViewById(R.id.listview);
		// Clicks position 7 with id 8 and no view, which should select the sixth supported effect,
		// aqua.
		vertical.performItemClick(null, 7, 8);
		assertEquals("aqua", camera.getParameters().getColorEffect());
		assertTrue(((EffectContainer) vertical.getItemAtPosition(7)).isSelected());
	}

	@Test
	public void effectListScrollsSidewaysAndTapsHitTheItemUnderTheFinger() {
		HorizontialListView list = start().findViewById(R.id.listViewEffects);
		int width = list.getChildAt(0).getWidth();
		// Dragging from 2w+10 to 10 moves the scroll offset by exactly two item widths.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * width + 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(2 * width, list.getScrollX());

		// the first item on screen is now the third
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, 1, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 1, 10, 0));
		assertTrue(((EffectContainer) list.getItemAtPosition(2)).isSelected());
		assertEquals(MainActivity.VIEW_MODE_CANNY, MainActivity.viewMode);
	}

	@Test
	public void zoomControlZoomsTheOpenCamera() throws Exception {
		// Set before start so initializeCamera sees zoom as supported and copies the maximum of 30
		// to the seekbar.
		putParameters("zoom-supported", "true");
		putParameters("max-zoom", "30");
		MainActivity activity = start();
		Camera camera = openCamera((ZoomCameraCv) activity.findViewById(R.id.image_manipulations_activity_surface_view2));
		SeekBar zoom = activity.findViewById(R.id.CameraZoomControls);
		assertEquals(30, zoom.getMax());
		// setProgress fires onProgressChanged, which writes the zoom into the open camera's
		// parameters.
		zoom.setProgress(12);
		assertEquals(12, camera.getParameters().getZoom());
	}

	@Test
	public void soundButtonTogglesSoundAndIcon() {
		MainActivity activity = start();
		ImageButton sound = activity.findViewById(R.id.btnSound);
		sound.performClick();
		// Sound starts off, so the first click turns it on.
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void captureKeepsTheShownFrameAndOpensTheEditor() throws Exception {
		// Gives every media source a 100 ms duration and no preparation delay so the shadow
		// MediaPlayer can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MainActivity activity = start();
		ZoomPortrairCamera view = activity.findViewById(R.id.image_manipulations_activity_surface_view2);
		frameShows(view, openCamera(view), 200, 216);
		// Sound is turned on first so capture plays the player checked at the end.
		activity.findViewById(R.id.btnSound).performClick();
		activity.findViewById(R.id.btnCapture).performClick();

		// the portrait view hands on upright frames
		assertEquals(240, MainActivity.originalImage.getWidth());
		assertEquals(320, MainActivity.originalImage.getHeight());
		// The captured picture keeps the drawn look: the comic 216, not the plain 214.
		assertEquals(216, (MainActivity.originalImage.getPixel(100, 100) >> 16) & 0xff);
		assertEquals(PicturePrevActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// mp is private, so it is read by reflection.
		assertTrue(((android.media.MediaPlayer) field(MainActivity.class, "mp").get(activity)).isPlaying());
	}

	@Test
	public void captureBeforeAFrameOfTheOpenCameraOpensNothing() throws Exception {
		// Landscape start; the first capture happens before any frame has been drawn.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		MainActivity activity = start();
		View capture = activity.findViewById(R.id.btnCapture);
		capture.performClick();
		ZoomCameraCv view = activity.findViewById(R.id.image_manipulations_activity_surface_view);
		frameShows(view, openCamera(view), 200, 216);
		// the camera stops and opens again, as when coming back from the editor
		controller.pause().resume();
		capture.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The gallery's provider: answers the DATA column with the picked file's path. */
	public static class GalleryProvider extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One value per row, so this answers a single-column projection such as DATA alone.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryPickOpensTheLargePictureAtHalfSize() throws Exception {
		File file = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 3000 by 1000 JPEG, which the activity is expected to load at half size, 1500 by
			// 500.
			Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		GalleryProvider.path = file.getPath();
		// Registers under the media authority so MediaStore content URIs reach this provider.
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		MainActivity activity = start();
		activity.findViewById(R.id.btnOpenGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(1234, pick.requestCode);
		// The pick intent is also recorded as a plain start; reading it here keeps the later null
		// check for what the result opens.
		shadowOf(activity).getNextStartedActivity();

		// A cancelled pick must open nothing.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertEquals(1500, MainActivity.originalImage.getWidth());
		assertEquals(500, MainActivity.originalImage.getHeight());
		assertEquals(PicturePrevActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
