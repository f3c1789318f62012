/*
 * Builds the photo-editing screen for the image that MainActivity leaves in its static
 * originalImage field. The user picks a filter from one horizontal list, a frame from another, and
 * fine-tunes brightness and contrast with two seek bars. Filter and contrast work runs on
 * background threads that post results back to the main ImageView, while the chosen frame is drawn
 * on a second ImageView. Save and share flatten picture and frame into one JPEG under the public
 * Pictures folder and show an interstitial ad first.
 */
package com.org.gy.cartooncamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jabistudio.androidjhlabs.filter.ContrastFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.org.gy.cartooncamera.adapter.EffectContainer;
import com.org.gy.cartooncamera.adapter.EffectsListAdapter;
import com.org.gy.cartooncamera.widget.HorizontialListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PicturePrevActivity extends Activity {
	static final int REQUEST_IMAGE_CAPTURE = 1;
	private static String TAG = "CartoonCamera";
	private static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Tells generateFinalImage whether to export contrastFilter (true) or filteredBitmap (false);
	 * volatile because worker threads write it and the UI thread reads it on save.
	 */
	private volatile boolean lastStepContrast;
	private TextView theSpinner;
	
	/**
	 * Cached size of originalImage, used as the pixel-array dimensions when the contrast filter
	 * runs.
	 */
	private int mImageWidth;
	private int mImageHeight;
	
	/**
	 * Taken from MainActivity's static field in onCreate, so that activity must have set it before
	 * this one starts; every filter starts from this bitmap.
	 */
	private Bitmap originalImage;
	private ImageView imgPlaceholder;
	private ImageView imgPlaceholderFrame;
	
	/**
	 * Output of the last chosen filter; stays null until a filter is picked or contrast is
	 * applied.
	 */
	private Bitmap filteredBitmap;
	/**
	 * Slider offsets from the neutral position 30, so each ranges from -30 upward;
	 * adjustContrastValue turns them into filter factors.
	 */
	private int brightValue;
	private int contrastValue;
	
	private File mediaF;
	/**
	 * Latest brightness/contrast result, always computed from filteredBitmap rather than from an
	 * earlier contrast result, so adjustments never stack.
	 */
	private Bitmap contrastFilter;
	private Bitmap finalImage;
	
	/**
	 * Currently chosen frame, or null when the "no frame" entry (id 101) is active; read by
	 * applyFrame and generateFinalImage.
	 */
	private EffectContainer theFrame;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
       
        final List<EffectContainer> listaFrames= generarListaFrames();
        
        AdView mAdView = (AdView) findViewById(R.id.adViewMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestInterstitialAds();
        
        // The same bitmap object is shared with MainActivity and is used directly as the "no
        // filter" result, so nothing here should modify it in place.
        originalImage = MainActivity.originalImage;
        mImageHeight = originalImage.getHeight();
        mImageWidth = originalImage.getWidth();
        
        imgPlaceholder = (ImageView)findViewById(R.id.imgTest);
        imgPlaceholder.setImageBitmap(originalImage);
        imgPlaceholderFrame = (ImageView)findViewById(R.id.imgTestFrame);
        theFrame = null;
        
        theSpinner = (TextView)findViewById(R.id.suckerText);
        
        final HorizontialListView horizontalListViewFrames = (HorizontialListView) findViewById(R.id.listViewFrames);
        final EffectsListAdapter adapterFrame = new EffectsListAdapter(listaFrames, getApplicationContext());
        horizontalListViewFrames.setAdapter(adapterFrame);
        // Frame selection: marks the clicked entry selected, then either overlays it or, for id
        // 101, hides the overlay and clears theFrame so saving skips the frame.
        horizontalListViewFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				theFrame = (EffectContainer) parent.getItemAtPosition(position);
				// All entries are cleared first and then the first entry with the clicked id is
				// marked; ids in the frame list are distinct, so exactly one ends up selected.
				for(EffectContainer element : listaFrames){
					element.setSelected(false);
				}
				for(EffectContainer element : listaFrames){
					if(element.getEffectId() == theFrame.getEffectId()){
						element.setSelected(true);
						break;
					}
				}
				if(theFrame.getEffectId() != 101){
					imgPlaceholderFrame.setVisibility(View.VISIBLE);
					// applyFrame reads theFrame, so it must be assigned before this call.
					imgPlaceholderFrame.setImageBitmap(applyFrame());
				}else{
					imgPlaceholderFrame.setVisibility(View.INVISIBLE);
					theFrame = null;
				}
				
				// Redraws the list so the new selection highlight shows.
				adapterFrame.notifyDataSetChanged();
			}
		});
        
        final HorizontialListView horizontalListView = (HorizontialListView) findViewById(R.id.listViewImgEffects);
        final List<EffectContainer> listaEffectos= generateMainElements();
        final EffectsListAdapter adapter = new EffectsListAdapter(listaEffectos, getApplicationContext());
        horizontalListView.setAdapter(adapter);
        
        ImageView btnEffect = (ImageView)  findViewById(R.id.imEffects);

        final ViewGroup hiddenPanel =(ViewGroup)findViewById(R.id.extra);
        // Effects button: hides the adjust panel and the frame list, then shows the filter list;
        // the three panels share the same area.
        btnEffect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hiddenPanel.getVisibility() == View.VISIBLE){
					hiddenPanel.setVisibility(View.INVISIBLE);
				}
				if(horizontalListViewFrames.getVisibility() == View.VISIBLE){
					horizontalListViewFrames.setVisibility(View.INVISIBLE);
				}
				
				if(horizontalListView.getVisibility() == View.INVISIBLE){
					horizontalListView.setVisibility(View.VISIBLE);
				}
				
			}
		});
        
        ImageView btnFrames = (ImageView)  findViewById(R.id.imFrames);
        btnFrames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hiddenPanel.getVisibility() == View.VISIBLE){
					hiddenPanel.setVisibility(View.INVISIBLE);
				}
				if(horizontalListView.getVisibility() == View.VISIBLE){
					horizontalListView.setVisibility(View.INVISIBLE);
				}
				if(horizontalListViewFrames.getVisibility() == View.INVISIBLE){
					horizontalListViewFrames.setVisibility(View.VISIBLE);
				}
			}
		});
        
        ImageView btnConfig = (ImageView)  findViewById(R.id.imAdjust);
        // Adjust button toggles only the brightness/contrast panel and leaves the lists as they
        // are.
        btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hiddenPanel.getVisibility() == View.VISIBLE){
					hiddenPanel.setVisibility(View.INVISIBLE);
				}else{
					hiddenPanel.setVisibility(View.VISIBLE);

				}
			}
		});
        
        // initialize contrast and bright effects
        initializeExtraEffects();
        // Initialize save and share
        initializeShareSave();
        
        // Filter selection: updates the highlight, then runs the chosen filter off the UI thread
        // while the spinner shows.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final EffectContainer actual = (EffectContainer) parent.getItemAtPosition(position);
				for(final EffectContainer element : listaEffectos){
					element.setSelected(false);
				}
				for(EffectContainer element : listaEffectos){
					if(element.getEffectId() == actual.getEffectId()){
						element.setSelected(true);
						break;
					}
				}
				if(originalImage != null){
					showSpinner();
					 new Thread(new Runnable() {
	                        public void run() {
	                        	// Resetting the bars triggers onProgressChanged with 30, which
	                        	// sets brightValue and contrastValue back to 0, so a new filter
	                        	// starts from neutral adjustments.
	                        	resetSeekbar();
	                        	// A new filter result supersedes any earlier contrast result, so
	                        	// saving must now use filteredBitmap.
	                        	lastStepContrast = false;
	            				// Each id matches the entry built in generateMainElements and uses
	            				// the same style argument as that entry's thumbnail; an unknown id
	            				// leaves filteredBitmap unchanged.
	            				switch (actual.getEffectId()) {
	            				case 1:
	            					filteredBitmap = originalImage;
	            					break;
	            				case 2:
	            					filteredBitmap = toPoster(originalImage);
	            					break;
	            				case 30:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 10);
	            					break;
	            				case 31:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 13);
	            					break;
	            				case 32:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 19);
	            					break;
	            				case 33:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 8);
	            					break;
	            				case 34:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 14);
	            					break;
	            				case 35:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 1);
	            					break;
	            				case 36:
	            					filteredBitmap = BitmapFilter.changeStyle(originalImage, 5);
	            					break;
	            				}
	            				// updating the UI
	            				imgPlaceholder.post(new Runnable() {
	                                public void run() {
	                                	imgPlaceholder.setImageBitmap(filteredBitmap);
	        							closeSpinner();
	        							adapter.notifyDataSetChanged();
	                                }
	                            });
	                        }
	                    }).start();
				}else{
					Toast.makeText(getApplicationContext(), R.string.select_img,Toast.LENGTH_SHORT).show();
				}
			}
		});      
	}
	
	/**
	 * Flattens the current picture and frame into a new bitmap the size of originalImage for
	 * saving.
	 */
	private Bitmap generateFinalImage(){
		Bitmap bmOverlay = Bitmap.createBitmap(
				originalImage.getWidth(), originalImage.getHeight(),originalImage.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		// With ADD onto the fresh, fully transparent bitmap, this leaves every pixel opaque black,
		// so transparent areas of the picture come out black in the JPEG.
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.ADD);

			// no filter nothing was done!
		if(filteredBitmap == null){
			filteredBitmap = originalImage;
		}
		if(this.lastStepContrast){
			canvas.drawBitmap(contrastFilter, 0, 0, null);
		}else{
			canvas.drawBitmap(filteredBitmap, 0, 0, null);
		}

		// The frame drawable is stretched to the full image size without filtering and drawn over
		// the picture; both temporary bitmaps are released right after drawing.
		if(theFrame != null){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), theFrame.getFramePreview());
			Bitmap scaledBm = Bitmap.createScaledBitmap(bm, originalImage.getWidth(), originalImage.getHeight(), false);
			canvas.drawBitmap(scaledBm, 0, 0, null);
			bm.recycle();
			scaledBm.recycle();
		}
		return bmOverlay;
	}
	
	
	/**
	 * Builds the frame list in display order; id 101 is the "no frame" entry and starts selected,
	 * and every other entry carries a drawable that is stretched over the photo.
	 */
	private List<EffectContainer> generarListaFrames(){
		List<EffectContainer> listaFrames = new ArrayList<EffectContainer>();
		EffectContainer noframe = new EffectContainer(101,R.string.noframe);
        noframe.setThumbnail(R.drawable.no_filter);
        noframe.setSelected(true);
        
        EffectContainer frame1 = new EffectContainer(1, R.string.frame1);
        frame1.setThumbnail(R.drawable.frame1small);
        frame1.setFramePreview(R.drawable.frame1);
        
        EffectContainer frame2 = new EffectContainer(2, R.string.frame2);
        frame2.setThumbnail(R.drawable.frame2small);
        frame2.setFramePreview(R.drawable.frame2);
        
        EffectContainer frame3 = new EffectContainer(3, R.string.frame3);
        frame3.setThumbnail(R.drawable.frame3small);
        frame3.setFramePreview(R.drawable.frame3);
        
        EffectContainer frame4 = new EffectContainer(4, R.string.frame4);
        frame4.setThumbnail(R.drawable.frame4small);
        frame4.setFramePreview(R.drawable.frame4);
        
        EffectContainer frame5 = new EffectContainer(5, R.string.frame5);
        frame5.setThumbnail(R.drawable.frame5small);
        frame5.setFramePreview(R.drawable.frame5);
        
        EffectContainer frame6 = new EffectContainer(6, R.string.frame6);
        frame6.setThumbnail(R.drawable.frame6small);
        frame6.setFramePreview(R.drawable.frame6);
        
        EffectContainer frame7 = new EffectContainer(9, R.string.frame9);
        frame7.setThumbnail(R.drawable.modern3small);
        frame7.setFramePreview(R.drawable.modern3);
        
        EffectContainer frame8 = new EffectContainer(11, R.string.frame11);
        frame8.setThumbnail(R.drawable.modern7small);
        frame8.setFramePreview(R.drawable.modern7);
        
        EffectContainer black = new EffectContainer(12, R.string.black);
        black.setThumbnail(R.drawable.black_frame);
        black.setFramePreview(R.drawable.black_frame);
        
        EffectContainer red = new EffectContainer(13, R.string.red);
        red.setThumbnail(R.drawable.red_frame);
        red.setFramePreview(R.drawable.red_frame);
        
        EffectContainer yellow = new EffectContainer(14, R.string.yellow);
        yellow.setThumbnail(R.drawable.yellow_frame);
        yellow.setFramePreview(R.drawable.yellow_frame);
        
        EffectContainer blue = new EffectContainer(15, R.string.blue);
        blue.setThumbnail(R.drawable.blue_frame);
        blue.setFramePreview(R.drawable.blue_frame);
        
        EffectContainer sky = new EffectContainer(16, R.string.sky);
        sky.setThumbnail(R.drawable.sky_frame);
        sky.setFramePreview(R.drawable.sky_frame);
        
        EffectContainer white = new EffectContainer(17, R.string.white);
        white.setThumbnail(R.drawable.white_frame);
        white.setFramePreview(R.drawable.white_frame);
        
        
        listaFrames.add(noframe);
        listaFrames.add(frame1);
        listaFrames.add(frame2);
        listaFrames.add(frame3);
        listaFrames.add(frame4);
        listaFrames.add(frame5);
        listaFrames.add(frame6);
        listaFrames.add(frame7);
        listaFrames.add(frame8);
        listaFrames.add(black);
        listaFrames.add(white);
        listaFrames.add(red);
        listaFrames.add(yellow);
        listaFrames.add(blue);
        listaFrames.add(sky);
		
		return listaFrames;
	}
	
	/**
	 * Builds the filter list with thumbnails computed once, on the UI thread, from a 220x222
	 * scaled copy of the original, so startup time grows with the number of filters.
	 */
	private List<EffectContainer> generateMainElements(){
		List<EffectContainer> listaElementos = new ArrayList<EffectContainer>();
		int wi = 220, hi = 222;
		// Scaling with filtering on keeps the small previews smooth; all filter thumbnails share
		// this one scaled bitmap.
		Bitmap resized = Bitmap.createScaledBitmap(originalImage, wi,hi, true);
		EffectContainer nofilter = new EffectContainer(1,R.string.nofilter);
        nofilter.setPreview(BitmapFactory.decodeResource(getResources(), R.drawable.no_filter));
        nofilter.setSelected(true);
        EffectContainer poster = new EffectContainer(2, R.string.poster);
        poster.setPreview(toPoster(resized));
        EffectContainer sepia = new EffectContainer(30, R.string.sepia);
        sepia.setPreview(BitmapFilter.changeStyle(resized, 10));
        EffectContainer lomo = new EffectContainer(31, R.string.lomo);
        lomo.setPreview(BitmapFilter.changeStyle(resized, 13));
        EffectContainer got = new EffectContainer(32, R.string.gotham);
        got.setPreview(BitmapFilter.changeStyle(resized, 19));
        EffectContainer invert = new EffectContainer(33, R.string.invert);
        invert.setPreview(BitmapFilter.changeStyle(resized, 8));
        EffectContainer hdr = new EffectContainer(34, R.string.hdr);
        hdr.setPreview(BitmapFilter.changeStyle(resized, 14));
        EffectContainer gray = new EffectContainer(35, R.string.gray);
        gray.setPreview(BitmapFilter.changeStyle(resized, 1));
        EffectContainer neon = new EffectContainer(36, R.string.neon);
        neon.setPreview(BitmapFilter.changeStyle(resized, 5));
        
        listaElementos.add(nofilter);
        listaElementos.add(poster);
        listaElementos.add(sepia);
        listaElementos.add(lomo);
        listaElementos.add(gray);
        listaElementos.add(hdr);
        listaElementos.add(invert);
        listaElementos.add(got);
        listaElementos.add(neon);
		return listaElementos;
	}
	
	/**
	 * Draws only the stretched frame onto a transparent bitmap the size of the original, for the
	 * overlay view placed over the picture; needs theFrame to be non-null.
	 */
	private Bitmap applyFrame(){
		    Bitmap bmOverlay = Bitmap.createBitmap(
		      originalImage.getWidth(), originalImage.getHeight(),originalImage.getConfig());
		    Canvas canvas = new Canvas(bmOverlay);
		    Bitmap bm = BitmapFactory.decodeResource(getResources(), theFrame.getFramePreview());
		    Bitmap scaledBm = Bitmap.createScaledBitmap(bm, originalImage.getWidth(), originalImage.getHeight(), false);
		    canvas.drawBitmap(scaledBm, 0, 0, null);
		    bm.recycle();
		    scaledBm.recycle();
		    return bmOverlay;	
	}

	private void showSpinner(){
		theSpinner.setVisibility(View.VISIBLE);
	}
	
	private void closeSpinner(){
		theSpinner.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Wires the brightness and contrast bars, which use 30 as their neutral position, plus the
	 * reset button.
	 */
	private void initializeExtraEffects(){
		final LinearLayout hiddenPanel =(LinearLayout)findViewById(R.id.extraControls);	
		// A no-op click listener makes the panel consume taps.
		hiddenPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallow taps so they don't reach the views below the panel
			}
		});
		
		seekBarContrast = (SeekBar)findViewById(R.id.seekContrast);
		seekBarContrast.setProgress(30);
		seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				applyContrastMethod();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Example: progress 50 gives contrastValue 20, which adjustContrastValue turns
				// into a factor of 3.0.
				contrastValue = progress - 30;
				
			}
		});
		
		seekBarBri = (SeekBar)findViewById(R.id.seekBright);
		seekBarBri.setProgress(30);
		seekBarBri.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				applyContrastMethod();	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				brightValue = progress -30;
			}
		});
		
		// Reset returns both bars to neutral and reapplies, giving factors 1 and 1, so the shown
		// image matches filteredBitmap again.
		ImageButton resetVals = (ImageButton)findViewById(R.id.btnResetVals);
		resetVals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBarBri.setProgress(30);
				seekBarContrast.setProgress(30);
				contrastValue = 0;
				brightValue = 0;
				applyContrastMethod();			
			}
		});
	}
	
	SeekBar seekBarContrast;
	SeekBar seekBarBri;
	
	
	/**
	 * Called from worker threads, so the bar update is moved to the UI thread; the value fields
	 * change only when that runnable runs.
	 */
	private void resetSeekbar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				seekBarBri.setProgress(30);
				seekBarContrast.setProgress(30);
			}
		});
	
	}
	
	/**
	 * Applies the current brightness and contrast factors to filteredBitmap on a background thread
	 * and shows the result.
	 */
	private void applyContrastMethod(){
		showSpinner();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				float brightness = adjustContrastValue(brightValue);
				float contrast = adjustContrastValue(contrastValue);
				if(filteredBitmap == null){
					filteredBitmap = originalImage;
				}
				// The filter works on a packed ARGB int array of the whole image, using the size
				// cached from originalImage.
				int[] src = AndroidUtils.bitmapToIntArray(filteredBitmap);
				contrastFilter = applyContrast(src, mImageWidth,  mImageHeight, contrast, brightness);
				// The flag is set once the result exists, so a save while this thread is still
				// working draws filteredBitmap.
				lastStepContrast = true;
				// updating the UI
				imgPlaceholder.post(new Runnable() {
		            public void run() {
		            	imgPlaceholder.setImageBitmap(contrastFilter);
						closeSpinner();
		            }
		        });
			}
		}).start();
	}
	
	 /**
	  * Runs the library contrast filter on the pixel array and wraps the result in a new ARGB_8888
	  * bitmap of the given size.
	  */
	 private Bitmap applyContrast(int[] src,int width, int height, float contVal, float brightVal){
		  	ContrastFilter contFilter = new ContrastFilter();
		  	contFilter.setBrightness(brightVal);
		  	contFilter.setContrast(contVal);
		    int[] newSrc = contFilter.filter(src, width, height);
		    return Bitmap.createBitmap(newSrc,width, height, Bitmap.Config.ARGB_8888);
	    }
	 /**
	  * Maps a slider offset to a multiplier: 0 gives 1, positives add value/10 and negatives add
	  * value/30. Examples: 10 gives 2.0, -15 gives 0.5, and -30 (bar at 0) gives 0.0.
	  */
	 private float adjustContrastValue(float value){
		 float result;
		 if(value == 0){ 
			 result = 1;
		 }else{
			 if(value > 0){
				 result = value / 10;
				 result++;
			 }else{
				 result = value/30;
				 result++;
			 }
		 }
		 return result;
	 }
	 
	 /**
	  * Both buttons show an interstitial if one is loaded and then write the image; share saves
	  * without a toast and opens the chooser.
	  */
	 private void initializeShareSave(){
		 Button btnSave = (Button) findViewById(R.id.btnSavaA);
	        btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInterstitial();
					saveImageToLocal(true);
				}
			});
	        
	        Button btnShare = (Button) findViewById(R.id.btnShareA);
	        btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInterstitial();
					createShareIntent("image/*", "Hello", false);
				}
			});
	 }

	 
	 /**
	  * Builds a path like Pictures/CartoonCamera/IMG_yyyyMMdd_HHmmss.jpg, creating the folder if
	  * needed. Returns null when the folder cannot be created or for any type other than
	  * MEDIA_TYPE_IMAGE. Two saves within the same second get the same name, and the later write
	  * replaces the earlier file.
	  */
	 private static File getOutputMediaFile(int type){
		 File mediaFile = null;
		 File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                 Environment.DIRECTORY_PICTURES), TAG);
		 if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
			 Log.d(TAG, "failed to create directory");
		 }else{
			 
			 // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        if (type == MEDIA_TYPE_IMAGE){
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            "IMG_"+ timeStamp + ".jpg");
	        } 

		 }
         return mediaFile;
	 }
	 
	 /**
	  * Writes the flattened image as a JPEG at quality 100 and registers it with the media
	  * scanner; mediaF is set only after the write succeeds, which createShareIntent relies on.
	  */
	 private void saveImageToLocal(boolean showMessage){
		 File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
         if (pictureFile == null){
             Log.d(TAG, "Error creating media file, check storage permissions");
             Toast.makeText(getApplicationContext(), R.string.img_not_saved, Toast.LENGTH_LONG).show();
             return;
         } 
         // Any failure while building, writing or closing is caught here; the user gets the "not
         // saved" toast and mediaF stays as it was.
         try {
        	 finalImage = generateFinalImage();
             FileOutputStream fos = new FileOutputStream(pictureFile);
             try {
                 finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                 fos.flush();
             } finally {
                 fos.close();
             }
        	 if(showMessage){
        		Toast.makeText(getApplicationContext(), R.string.img_saved, Toast.LENGTH_LONG).show();
        	 }
        	 mediaF = pictureFile;
        	 // adding picture to gallery so it shows up there
        	 galleryAddPic();
         } catch (Exception e) {
             Log.d(TAG, "File not found: " + e.getMessage());
             Toast.makeText(getApplicationContext(), R.string.img_not_saved, Toast.LENGTH_LONG).show();
         }
	 }
	 
	 /**
	  * Asks the media scanner to index the saved file so it appears in the gallery; mediaF must
	  * already point at that file.
	  */
	 private void galleryAddPic() {
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(mediaF);
	        mediaScanIntent.setData(contentUri);
	        this.sendBroadcast(mediaScanIntent);
	 }
	 
	 /**
	  * Clearing mediaF first lets a failed save be detected after the call, since only a
	  * successful save sets it again.
	  */
	 private void createShareIntent(String fileType, String emailText, boolean showMessage){
		// The image is written to disk before sharing. If the save fails, nothing is shared.
		mediaF = null;
		saveImageToLocal(showMessage);
		if (mediaF == null) {
			return;
		}
	    // Sends the saved JPEG as a file URI stream through the system chooser; emailText is not
	    // used.
	    Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(fileType );
		Uri uri = Uri.fromFile(mediaF);
		share.putExtra(Intent.EXTRA_STREAM, uri );
		startActivity(Intent.createChooser(share, getString(R.string.share_to)));
		}
	 
	 /**
	  * Cartoon effect: blurs the image, finds edges with Canny (thresholds 40 and 60) on the
	  * blurred copy, paints those edge pixels black, then reduces each channel to a few levels.
	  * Returns a new bitmap of the source's size and config and leaves the source untouched.
	  */
	 private Bitmap toPoster(Bitmap source){
		 Bitmap newImage = Bitmap.createBitmap(source.getWidth(), source.getHeight(),source.getConfig());
		 Mat rgba = new Mat();
		 Utils.bitmapToMat(source, rgba);
		 Mat intermediate = new Mat();
		 Size kernelSize = new Size(11,9);
		 
		 // GaussianBlur reads from a clone so it can write back into rgba; with sigma 0 OpenCV
		 // derives the sigma from the 11x9 kernel.
		 Mat blurSource = rgba.clone();
		 Imgproc.GaussianBlur(blurSource, rgba, kernelSize, 0);
		 blurSource.release();
		 Imgproc.Canny(rgba, intermediate, 40, 60);
		 // paint the detected edges black
		 rgba.setTo(new Scalar(0, 0, 0, 255), intermediate);
		 // quantize the colours
		 Core.convertScaleAbs(rgba, intermediate, 15.0/225, 0);
		 // The two saturating scales quantize each channel: 200 becomes round(200*15/225)=13, then
		 // 13*15=195; 255 becomes 17, then 255.
		 Core.convertScaleAbs(intermediate, rgba, 15.0, 0);
		 Utils.matToBitmap(rgba, newImage);
		 rgba.release();
		 intermediate.release();
		return newImage;
	 }
	 
	 /*************************************************/
	 /********ADS ******************/
	 InterstitialAd mInterstitialAd;
	 
	  // Invoke showInterstitial() when you are ready to display an interstitial.
	  public void showInterstitial() {
		// Shows the ad only if one has finished loading; otherwise starts a load so a later save
		// or share can show it, and the current action goes ahead without an ad.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}else{
			requestInterstitialAds();
		}
	    
	  }
	  
	  /**
	   * Loads a new interstitial on the UI thread, only when none is loaded yet, so repeated calls
	   * do not replace a ready ad.
	   */
	  public void requestInterstitialAds(){
		  runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		  if(!mInterstitialAd.isLoaded()){
			  AdRequest adRequestInter = new AdRequest.Builder().build();
		    	mInterstitialAd.loadAd(adRequestInter);
		  }
		         }
		  });
	  }

	 
}
