/*
 * Robolectric tests of PicturePrevActivity, the editor that shows MainActivity.originalImage. Each
 * test puts a two-colour picture into that static before the activity starts, since the activity
 * reads it on creation. Effects and adjustments run on a work thread; awaitWork polls the
 * suckerText view, visible while work runs, and pumps the main looper so results land in the
 * ImageViews. Checks read pixels from the shown bitmaps and, for save and share, the single file
 * written under Pictures/CartoonCamera.
 */
package com.org.gy.cartooncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.org.gy.cartooncamera.adapter.EffectContainer;
import com.org.gy.cartooncamera.widget.HorizontialListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturePrevActivityTest {

	/**
	 * A fresh activity for each test, built in start().
	 */
	private PicturePrevActivity activity;

	/** A 40x30 picture: red on the left half, blue on the right. */
	@Before
	public void start() {
		// Pixel (5, 5) lies in the red half, which most checks read.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		for (int y = 0; y < 30; y++) {
			for (int x = 20; x < 40; x++) {
				picture.setPixel(x, y, Color.rgb(40, 40, 200));
			}
		}
		// Must be set before the activity is built, as the activity reads it on creation.
		MainActivity.originalImage = picture;
		activity = Robolectric.buildActivity(PicturePrevActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the work thread finish and its result land on the UI thread. */
	private void awaitWork() throws InterruptedException {
		View spinner = activity.findViewById(R.id.suckerText);
		// Up to 1000 rounds of 10 ms, idling the looper each round so the result posted back can
		// run.
		for (int i = 0; i < 1000 && spinner.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if work is still running after the last round.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	private Bitmap shown(int id) {
		// Assumes the ImageView holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private HorizontialListView list(int id) {
		return activity.findViewById(id);
	}

	private void pick(HorizontialListView list, int position) {
		// Calls the click listener directly with the item's view, position and adapter id, with no
		// touch or scroll.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void effectsShowThePictureWithTheChosenEffect() throws Exception {
		assertSame(MainActivity.originalImage, shown(R.id.imgTest));
		HorizontialListView effects = list(R.id.listViewImgEffects);
		// Nine entries; entries 1 to 8 carry 220-pixel-wide previews.
		assertEquals(9, effects.getChildCount());
		for (int i = 1; i < 9; i++) {
			assertEquals(220, ((EffectContainer) effects.getItemAtPosition(i)).getPreview().getWidth());
		}
		// gray
		pick(effects, 4);
		// The spinner shows as soon as an effect is picked, before the work finishes.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.suckerText).getVisibility());
		awaitWork();
		int pixel = shown(R.id.imgTest).getPixel(5, 5);
		// Gray makes red, green and blue equal.
		assertEquals(Color.red(pixel), Color.green(pixel));
		assertEquals(Color.red(pixel), Color.blue(pixel));
		for (int i = 0; i < 9; i++) {
			assertEquals(i == 4, ((EffectContainer) effects.getItemAtPosition(i)).isSelected());
		}
		// invert
		pick(effects, 6);
		awaitWork();
		// Invert turns (200, 40, 40) into (55, 215, 215).
		assertEquals(Color.rgb(55, 215, 215), shown(R.id.imgTest).getPixel(5, 5));
	}

	@Test
	public void frameLiesOverThePictureUntilNoFrame() {
		HorizontialListView frames = list(R.id.listViewFrames);
		ImageView overlay = activity.findViewById(R.id.imgTestFrame);
		// black frame
		pick(frames, 9);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		Bitmap frame = shown(R.id.imgTestFrame);
		// The frame is scaled to the picture's 40-pixel width, opaque at the edge and transparent
		// at the centre (20, 15).
		assertEquals(40, frame.getWidth());
		assertEquals(Color.BLACK, frame.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, frame.getPixel(20, 15));
		// Entry 0 means no frame and hides the overlay.
		pick(frames, 0);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void adjustAppliesContrastAndBrightnessUntilReset() throws Exception {
		SeekBar contrast = activity.findViewById(R.id.seekContrast);
		// setProgress only fires onProgressChanged; work starts on stop-tracking, so the listener
		// is called directly.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(contrast).getOnSeekBarChangeListener();
		contrast.setProgress(50);
		listener.onStopTrackingTouch(contrast);
		awaitWork();
		// contrast 3: 200 -> 255 and 40 -> 0
		assertEquals(Color.rgb(255, 0, 0), shown(R.id.imgTest).getPixel(5, 5));

		SeekBar bright = activity.findViewById(R.id.seekBright);
		bright.setProgress(15);
		shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
		awaitWork();
		// brightness 0.5 before contrast 3: 200 -> 100 -> 0.5 * 255 + 3 * (100 - 127.5)
		assertEquals(Color.rgb(45, 0, 0), shown(R.id.imgTest).getPixel(5, 5));

		activity.findViewById(R.id.btnResetVals).performClick();
		awaitWork();
		// Reset puts both seekbars back to 30 and the picture back to its original red of 200.
		assertEquals(30, contrast.getProgress());
		assertEquals(30, bright.getProgress());
		assertEquals(200, Color.red(shown(R.id.imgTest).getPixel(5, 5)));
	}

	@Test
	public void toolbarButtonsShowTheirOwnPanel() {
		View effects = activity.findViewById(R.id.listViewImgEffects);
		View frames = activity.findViewById(R.id.listViewFrames);
		View adjust = activity.findViewById(R.id.extra);
		activity.findViewById(R.id.imFrames).performClick();
		assertEquals(View.VISIBLE, frames.getVisibility());
		// Panels are exclusive: showing one hides the others.
		assertEquals(View.INVISIBLE, effects.getVisibility());
		activity.findViewById(R.id.imAdjust).performClick();
		assertEquals(View.VISIBLE, adjust.getVisibility());
		activity.findViewById(R.id.imEffects).performClick();
		assertEquals(View.VISIBLE, effects.getVisibility());
		assertEquals(View.INVISIBLE, frames.getVisibility());
		assertEquals(View.INVISIBLE, adjust.getVisibility());
	}

	private static File saved() {
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CartoonCamera").listFiles();
		// Exactly one file is expected, so each test may save only once.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		return files[0];
	}

	@Test
	public void saveWritesTheEditedPictureWithItsFrame() throws Exception {
		// Invert first, then the black frame over it.
		pick(list(R.id.listViewImgEffects), 6);
		awaitWork();
		pick(list(R.id.listViewFrames), 9);
		activity.findViewById(R.id.btnSavaA).performClick();

		File file = saved();
		Bitmap written = BitmapFactory.decodeFile(file.getPath());
		// Saved at the picture's own 40 by 30, not at screen size.
		assertEquals(40, written.getWidth());
		assertEquals(30, written.getHeight());
		// the black frame at the edge, the inverted picture inside it
		assertTrue(Color.red(written.getPixel(0, 15)) < 40);
		// The inverted red half has blue 215; the margin allows for JPEG loss.
		assertTrue(Color.blue(written.getPixel(10, 15)) > 170);
		assertEquals(activity.getString(R.string.img_saved), ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast carries the saved file's URI.
		assertEquals(Uri.fromFile(file), broadcasts.get(broadcasts.size() - 1).getData());
	}

	@Test
	public void shareSavesAndOffersTheFile() {
		activity.findViewById(R.id.btnShareA).performClick();
		// Share saves the picture first, then offers it through a chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// saved() also checks that share wrote exactly one file.
		assertEquals(Uri.fromFile(saved()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNotNull(share.getType());
	}

	@Test
	public void shareOffersNothingWhenTheSaveFails() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// a file where the app's folder should be
		new File(pictures, "CartoonCamera").createNewFile();
		activity.findViewById(R.id.btnShareA).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
