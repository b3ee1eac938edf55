/*
 * Hosts a page-driven UI inside one full-screen activity and links page items to Android services.
 * onCreate picks the phone or tablet layout, sets the static instance, prepares the image loader
 * and starts StartupThread; pages are then laid into rootLayout through applyScreen and
 * attachScreen. Item actions that pick or capture media start other activities with request codes
 * 0 to 3 and park the requesting item in the static imageItem or videoItem, so onActivityResult
 * can hand the result back. Many helpers post runnables to the UI thread, and helpers running
 * elsewhere reach the activity through the static instance.
 */
package com.quaberix.flexcoder2.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.image.loader.cache.util.ImageCacheParams;
import com.image.loader.cache.util.ImageLoader;
import com.quaberix.flexcoder2.action.AlertAction;
import com.quaberix.flexcoder2.action.ConfirmAction;
import com.quaberix.flexcoder2.callbacks.ActivityCallback;
import com.quaberix.flexcoder2.callbacks.ChoiceHandler;
import com.quaberix.flexcoder2.callbacks.ContextMenuListener;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.items.PhotoItem;
import com.quaberix.flexcoder2.map.LocationTracker;
import com.quaberix.flexcoder2.items.MediaPickerItem;
import com.quaberix.flexcoder2.items.PushExtras;
import com.quaberix.flexcoder2.resources.DatabaseHelper;
import com.quaberix.flexcoder2.resources.FileStore;
import com.quaberix.flexcoder2.resources.FontCache;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.ImageCache;
import com.quaberix.flexcoder2.resources.ListStore;
import com.quaberix.flexcoder2.resources.DataSourceRegistry;
import com.quaberix.flexcoder2.resources.PageState;
import com.quaberix.flexcoder2.resources.ServiceClient;
import com.quaberix.flexcoder2.resources.StringUtils;
import com.quaberix.flexcoder2.resources.StyleRegistry;
import com.quaberix.flexcoder2.resources.TableParser;
import com.quaberix.flexcoder2.resources.WebServiceParser;

import java.io.File;

public class DynamicActivity extends FragmentActivity {
	
	/**
	 * Refreshed from the application context in onCreate and again in openMarket.
	 */
	public static String packageName="";
	/**
	 * Start as the raw display size from onCreate; getScreenWidth and getScreenHeight rewrite
	 * them, possibly swapped for the platform, and parseDimension and the scale methods read
	 * whatever was stored last.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Container that every page is laid into; attachScreen empties it before each new layout.
	 */
	RelativeLayout rootLayout;

	private ImageLoader imageLoader;
	/**
	 * Assigned in onCreate; applyScreen, openDocument, notifyCallback, initManagers and
	 * MessageAlertHandler read it, so they must not run before onCreate.
	 */
	public static DynamicActivity instance;	
	private String registrationId=null;
	ActivityCallback callback;
	/**
	 * Item waiting for a video result under request code 2 or 3; kept static so onActivityResult
	 * can reach it.
	 */
	public static MediaPickerItem videoItem;
	/**
	 * Item waiting for a photo result under request code 0 or 1; setImageItem also sets it.
	 */
	public static PhotoItem imageItem;
	/**
	 * Returned by onCreateDialog for any id; showCustomDialog replaces it before showing.
	 */
	private Dialog dialog;
	/**
	 * Both set in onCreate from the platform choice, to "Phone" with "phone/" or "Tablet" with
	 * "tablet/".
	 */
	public static String deviceType = "Phone";
	public static String layoutFolder = "";
	private ItemInfo currentScreen;

	public static  FlexItemView  currentItem(){
		return null;
	}
	
	/**
	 * Stores the push payload first, then fires the active or passive push event on the page whose
	 * id is PageState's currentPageId, but only if the bundle has at least one key. An empty
	 * bundle is still stored and fires nothing. Any exception, such as null extras or no current
	 * page, is swallowed.
	 */
	public static void dispatchBundleEvent(Bundle extras, boolean active){
		
		try {
			PushExtras.instance.store(extras);
			
			if(extras.keySet().size()>0){
				if(active){
					PageState.instance.findScreenById(PageState.instance.currentPageId).fireEvent(EventBinding.onPushActiveStateEvent);
				}else{
					PageState.instance.findScreenById(PageState.instance.currentPageId).fireEvent(EventBinding.onPushPassiveStateEvent);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Ignores the id and returns whatever dialog showCustomDialog stored last, or null if none was
	 * stored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    return dialog;
	}

	AsyncTask task;
	private ContextMenuListener contextMenuListener;
	
	public PageState screenManager;
	Handler handler;
	static ProgressDialog progressDialog;

	
	/**
	 * Posts ReloadPageRunnable to the UI thread, so callers on any thread may use it.
	 */
	public final void reloadPage(){
		runOnUiThread(new ReloadPageRunnable(this));
	}

	/**
	 * Maps an alignment word to a Gravity constant, case-sensitively: the vertical axis accepts
	 * Center, Top and Bottom, the horizontal axis accepts Center, Left and Right, and anything
	 * else gives -1. For example, ("Top", false) returns -1. A null align throws
	 * NullPointerException.
	 */
	public static int parseGravity(String align,boolean vAlign){
		
		if(vAlign){
			if(align.compareTo("Center")==0){
				return Gravity.CENTER_VERTICAL;
			}else if(align.compareTo("Top")==0){
				return Gravity.TOP;	
			}else if(align.compareTo("Bottom")==0){
				return Gravity.BOTTOM;	
			}else{
				return -1;
			}

		}else{
			
			if(align.compareTo("Center")==0){
				return Gravity.CENTER_HORIZONTAL;
			}else if(align.compareTo("Left")==0){
				return Gravity.LEFT;	
			}else if(align.compareTo("Right")==0){
				return Gravity.RIGHT;	
			}else{
				return -1;
			}
		}
	}

	/**
	 * Inverse of parseGravity: (Gravity.TOP, true) gives "Top", while combined flags or a value
	 * from the other axis give an empty string.
	 */
	public static String formatGravity(int align,boolean vAlign){

		if(vAlign){
			if(align == Gravity.CENTER_VERTICAL){
				return "Center";
			}else if(align == Gravity.TOP){
				return "Top";	
			}else if(align == Gravity.BOTTOM){
				return "Bottom";	
			}else{
				return "";
			}

		}else{
			
			if(align == Gravity.CENTER_HORIZONTAL){
				return "Center";
			}else if(align == Gravity.LEFT){
				return "Left";	
			}else if(align == Gravity.RIGHT){
				return "Right";	
			}else{
				return "";
			}
		}
	}
		
	public final void showCustomDialog(Dialog customDialog){
		dialog = customDialog;
		// drops the dialog kept under id 1, so onCreateDialog hands over this one
		removeDialog(1);
		showDialog(1);


	}

	/**
	 * Wraps a plain-text ACTION_SEND intent in a chooser so the user picks the receiving app.
	 */
	public final void shareText(String text){
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT,text); 
		startActivity(Intent.createChooser(shareIntent, "Share using"));
	}
	
	public final ImageLoader getImageLoader(){
		return imageLoader;
	}

	/**
	 * Opens this package's details page through a market URI; the flags keep that screen out of
	 * the history and clear it when the task is reset.
	 */
	public final void openMarket(){

		packageName = this.getApplicationContext().getPackageName();

		final String urlString = "market://details?id=" + packageName;

		Intent intent = new  Intent(Intent.ACTION_VIEW,Uri.parse(urlString ));
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY | android.content.Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET) ;

		startActivity(intent); 
	}


	/**
	 * Swaps the shown page. A null screen is ignored. A different previous page first gets
	 * onAction, then the root is emptied and the new page lays itself out. Attaching the same page
	 * again skips onAction but still rebuilds the layout.
	 */
	public final void attachScreen(final ItemInfo screen){
			if(screen!=null){
				if(currentScreen!=null && currentScreen!=screen){
					currentScreen.onAction();
				}
				if(rootLayout!=null){
					rootLayout.removeAllViews();
				}
				screen.layoutInto(rootLayout);
				currentScreen = screen;
			}
	}

	
	/**
	 * Converts a size string to pixels. A plain integer is returned unchanged, so "120" gives 120.
	 * Suffixed values scale against the screen: %w by width over the base width, %h through
	 * scaleY, %dw by the shorter side over the short-side base, and %dh by the longer side over
	 * the long-side base. An unknown suffix, a bad number or null gives 0.
	 */
	public final int parseDimension(String text){
		
		int dimension = 0;
		
		try {
			
			dimension = Integer.parseInt(text);
			
		} catch (Exception e1) {
			
			try {
				
				if(text.endsWith("%w")){
					
					dimension = Integer.parseInt(text.substring(0, text.length()-2)) * screenWidth / StringUtils.getBaseWidth();
					
				}else if(text.endsWith("%h")){
					
					dimension = scaleY(Integer.parseInt(text.substring(0, text.length()-2)));
					
				}else if(text.endsWith("%dw")){
					
					int dWidth = Integer.parseInt(text.substring(0, text.length()-3));
					// On a 1280x720 landscape screen "50%dw" uses the shorter side, 720, giving
					// 50*720/getShortSideBase().
					if(screenWidth>screenHeight){
						
						dimension  =  dWidth * screenHeight / StringUtils.getShortSideBase();
						
					}else {
						
						dimension  =  dWidth * screenWidth / StringUtils.getShortSideBase();
					}
					
				}else if(text.endsWith("%dh")){
					
					int dHeight = Integer.parseInt(text.substring(0, text.length()-3));
					if(screenWidth<screenHeight){
						
						dimension  =  dHeight * screenHeight / StringUtils.getLongSideBase();
						
					}else {
						
						dimension  =  dHeight * screenWidth / StringUtils.getLongSideBase();
					}			
				}
			} catch (Exception e) {}
		}
		
		return dimension;
	}
	
	/**
	 * Multiplies before dividing, so integer division truncates only once; on a screen twice the
	 * base height, orig 10 gives 20.
	 */
	public final int scaleY(int orig)
	{
		return screenHeight * orig / StringUtils.getBaseHeight();
	}
	
	/**
	 * Scales against the longer screen side with a fixed base of 1280: on a 1920x1080 screen orig
	 * 100 gives 1920*100/1280 = 150, and on a 720x1280 portrait screen it stays 100.
	 */
	public final int scaleByWidth(int orig)
	{
		if(screenWidth>screenHeight){
			
			return screenWidth * orig / 1280;
					
		}else {

			return screenHeight *  orig / 1280;

		}
	}
	
	/**
	 * The cast sits in a try, so an item of another type leaves the earlier videoItem in place;
	 * the chooser's result returns under request code 3.
	 */
	public final void pickVideo(final FlexItemView item){
		
		try {
			videoItem = (MediaPickerItem)item;
		} catch (Exception e) {}
		
		Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Video"), 3);
	}
	
	/**
	 * Same pattern for images, under request code 1; onActivityResult resolves the returned URI to
	 * a file and loads it into imageItem.
	 */
	public final void pickImage(final FlexItemView item){
		
		try {
			imageItem = (PhotoItem) item;
		} catch (Exception e) {}
		
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
	}
	
	/**
	 * Starts ACTION_CALL for the number; if no activity handles it, the exception is swallowed and
	 * nothing happens.
	 */
	public final void dialPhone(String phoneNumber) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {}

	}
	
	/**
	 * File targeted by the last captureImage call, read back when request code 0 returns.
	 */
	public File captureFile = null;

	/**
	 * Records video with the camera app under request code 2. The duration must parse as an
	 * integer, otherwise the limit stays 30, so "abc" gives 30. Quality 0 asks for low quality.
	 */
	public final void captureVideo(FlexItemView item,String duration){
		
			int dur = 30;
		
			try {
				videoItem = (MediaPickerItem) item;
			} catch (Exception e) {}
		
			try {
				dur = Integer.parseInt(duration);
			} catch (Exception e1) {}
			
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,dur);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2048);
			startActivityForResult(intent, 2);
	}
	
	/**
	 * ImageCaptureActivity writes a new jpg under /sdcard/quaberix/, which onCreate creates. The
	 * path goes in the "url" extra and the item id in "requestCode", and the result returns under
	 * request code 0. The item must not be null, because its id is read.
	 */
	public final void captureImage(FlexItemView item){
		
			try {
				imageItem = (PhotoItem) item;
			} catch (Exception e) {}
		
			String path = "/sdcard/quaberix/"+StringUtils.newFileName()+".jpg";
			captureFile = new File(path);

			Intent intent = new Intent(this,ImageCaptureActivity.class);
			Bundle params = new Bundle();
			params.putInt("requestCode",item.getId());
			params.putString("url",path);
			intent.putExtras(params);
			startActivityForResult(intent, 0);
	}

	/**
	 * Requests the page's orientation for Sensor, Landscape or Portrait and leaves other values
	 * unchanged. It then posts ApplyScreenRunnable through the static instance. A null screen does
	 * nothing.
	 */
	public final void applyScreen(final ItemInfo screen)  {
		
		if(screen!=null){
			if(screen.orientationType.compareTo("Sensor")==0){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
			}else if(screen.orientationType.compareTo("Landscape")==0){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(screen.orientationType.compareTo("Portrait")==0){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			instance.runOnUiThread(new ApplyScreenRunnable(this,screen));

		}
	}
	/**
	 * Re-reads the display size. For the tablet platform it swaps so width is the longer side, so
	 * 800x1280 becomes 1280x800. For the phone platform it swaps so width is the shorter side.
	 */
	private void updateScreenSize(){
		
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			
		if(AppConfig.platformName==("Tablet")){
			if(screenWidth<screenHeight){
				int width = screenWidth;
				screenWidth = screenHeight;
				screenHeight = width;
			}
		}else if(AppConfig.platformName==("Phone")){
			if(screenWidth>screenHeight){
				int width = screenWidth;
				screenWidth = screenHeight;
				screenHeight = width;
			}
		}
	}
		
	/**
	 * Stores the item statically, then posts ImageItemRunnable on the UI thread.
	 */
	public final void setImageItem(PhotoItem item){
		imageItem = item;
		runOnUiThread(new ImageItemRunnable(this));
	}
	
	/**
	 * Shows a titled list dialog; ListChoiceListener receives the handler together with the items
	 * array.
	 */
	public final void showListDialog(final String[] items,String title,final ChoiceHandler handler){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
			
		builder.setItems(items, new ListChoiceListener(this,handler,items));

		builder.create();
		builder.show();
		
	}

	public final void setContextMenuListener(ContextMenuListener listener){
		this.contextMenuListener = listener;
	}

	public final void setCallback(ActivityCallback callback){
		this.callback = callback;
	}
	

	public final void openDocument(final String url){
		instance.runOnUiThread(new OpenDocumentRunnable(this,url));
	}	

	/**
	 * With featureTwoOn, the callback runs at once on the calling thread and is skipped when none
	 * was set. Otherwise NotifyCallbackRunnable is posted to the UI thread.
	 */
	public final void notifyCallback(final String callbackName){
		
		if(AppConfig.featureTwoOn){
			
			if(callback != null){
				callback.onCallback(callbackName);
			}
			
		}else{
			
			instance.runOnUiThread(new NotifyCallbackRunnable(this,callbackName));
			
		}
	}
	
	/**
	 * Not cancelable, so back presses or outside touches cannot close it and the user must press
	 * one of the two buttons; each button's listener receives the action.
	 */
	public final void showConfirm(final ConfirmAction action,final String title,final String message,final String trueText,final String falseText){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(trueText, new ConfirmPositiveListener(this,action));
		builder.setNegativeButton(falseText, new ConfirmNegativeListener(this,action));

		AlertDialog alert =  builder.create();
		alert.show();
	
	}
	
	/**
	 * Single-button variant: the positive button is the only way to close it, and it passes the
	 * action to AlertButtonListener.
	 */
	public final void showAlert(final AlertAction action,final String title,final String message,final String buttonText){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(buttonText, new AlertButtonListener(this,action));


		AlertDialog alert = builder.create();
		alert.show();
		
	}

	/**
	 * Posts ShowMessageRunnable so it can be called from a background thread.
	 */
	public final void showMessage(final String text){
		runOnUiThread(new ShowMessageRunnable(this,text));
     }

	/**
	 * Shows the alert from a fresh thread that runs its own looper through ThreadLooperTask; a
	 * failure to start the thread is swallowed.
	 */
	public final void showMessageAsync(final String title,final String message){
		
		try {
			Thread task = new Thread(new ThreadLooperTask(this,message,title));
			task.start();
		} catch (Exception e) {}
	}
	
	public final void setRegistrationId(String id){
		
		registrationId = id;
	}
	
	/**
	 * Never returns null; an unknown registration gives an empty string.
	 */
	public final String getRegistrationId(){
		
		return (registrationId!=null) ? registrationId : "";
	}
	
	
	
	/**
	 * Stores the raw display width. Unless the current page's orientation is Sensor,
	 * updateScreenSize then rewrites both fields for the platform. Without a page manager or a
	 * page, the raw width is returned.
	 */
	public final int getScreenWidth(){
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		try {
			if(screenManager.getCurrentPage().orientationType.compareTo("Sensor")!=0){
				updateScreenSize();
			}
		} catch (Exception e) {}
		
		return screenWidth;
	}
	
	/**
	 * Mirror of getScreenWidth for the height field.
	 */
	public final int getScreenHeight(){
		
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	
		try {
			if(screenManager.getCurrentPage().orientationType.compareTo("Sensor")!=0){
				updateScreenSize();
			}
		} catch (Exception e) {}
		
		return screenHeight;
	}

	/**
	 * Launches VideoPlayerActivity with the address in the "url" extra.
	 */
	public final void playVideo(String url){
	
		Intent intent = new Intent(this,VideoPlayerActivity.class);
		Bundle params = new Bundle();
		params.putString("url", url);
		intent.putExtras(params);
		startActivity(intent);
	}
	
	/**
	 * Creates the shared managers; only IdCounter, DatabaseHelper, ListStore and PageState are
	 * kept in fields. LocationTracker receives the static instance, so this must run after
	 * onCreate has assigned it.
	 */
	public final void initManagers(){
 
		idCounter = new IdCounter();
		new FontCache();
		new FileStore(this);
		new ServiceClient();
		new WebServiceParser();
		new TableParser();
		dbManager = new DatabaseHelper();
		new StyleRegistry(); 
		new DataSourceRegistry();
		listStore = new  ListStore();
		screenManager = new PageState(this);
		new LocationTracker(instance);
		new ImageCache();
	}
	
    /**
     * Registered for AppConfig.displayMessageAction in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new DisplayMessageReceiver(this);
	
    public IdCounter idCounter;
    public ListStore listStore;
	private DatabaseHelper dbManager;
	
	/**
	 * register broadcast receiver and register device to google cloud messaging service
	 * initialize ImageLoader instance
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Window features are set before super.onCreate and setContentView, because a window
    	// feature cannot be requested once content exists.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		super.onCreate(savedInstanceState);
		
        GCMRegistrar.a(this);	
		registerReceiver(receiver, new IntentFilter(AppConfig.displayMessageAction));
        
        final String registrationId = GCMRegistrar.d(this);
        
        // An empty id from GCMRegistrar.d leads to the two-argument GCMRegistrar.a call with
        // AppConfig.projectNumber; otherwise the id is kept in the field.
        if (registrationId.equals("")) {
          GCMRegistrar.a(this,AppConfig.projectNumber);
        } else {
          this.registrationId = registrationId;
        }
        
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		packageName = this.getApplicationContext().getPackageName();	
        instance = this;
		// A Universal build decides by screen size class, so LARGE or XLARGE counts as a tablet;
		// any other platform name decides directly, and only "Tablet" means a tablet.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean deviceSizeBased = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isTablet;
        if (AppConfig.platformName.compareTo("Universal")!=0){
			isTablet = AppConfig.platformName.compareTo("Tablet")==0;
        }else {
        	isTablet = deviceSizeBased;
        }

        if(isTablet){
        	setContentView(LayoutIds.tabletMain);
        	layoutFolder = "tablet/";
        	deviceType = "Tablet";
        }else{
			setContentView(LayoutIds.phoneMain);
        	layoutFolder = "phone/";
        	deviceType = "Phone";
        }
        // The background comes from the getBackgroundDrawable hook, which gives null unless a
        // subclass overrides it; onRootLayoutReady then lets a subclass adjust rootLayout before
        // any page is added.
        RelativeLayout parent = (RelativeLayout) findViewById(ViewIds.rootLayout);
        parent.setBackgroundDrawable(getBackgroundDrawable());
        
		rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
		rootLayout.setDrawingCacheEnabled(true);
		this.onRootLayoutReady(rootLayout);
		
		// Holds the photos written by captureImage; a failure to create it is ignored.
		try {
			(new File("/sdcard/quaberix/")).mkdirs();
		} catch (Exception e) {}	
		
		try {
			(new File("/quaberix/")).mkdirs();
		} catch (Exception e) {}	
		
        DisplayMetrics displayMetrics = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
	    int height = displayMetrics.heightPixels;  
	    int imageSize = displayMetrics.widthPixels;  
	    // half of the longer screen side
	    if (imageSize <= height) 
	    	imageSize = height;  
	    imageSize /= 2;
	    ImageCacheParams cacheParams = new ImageCacheParams(this, "images"); 
		// A tenth of the app's memory class in bytes; a 64 MB class gives round(0.1*64*1048576) =
		// 6710886.
		cacheParams.memoryCacheSize = Math.round(0.1f * ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024.0f * 1024.0f);
		imageLoader = new ImageLoader(this,imageSize); 
		imageLoader.addCache(getSupportFragmentManager(), cacheParams);
		// Started last, once the instance, layout and loader all exist.
		new StartupThread(this).start();
	}
	
	protected void onRootLayoutReady(RelativeLayout rootLayout){}
    
	protected Drawable getBackgroundDrawable(){
		return null;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	
    	// The back key fires the current page's back event and returns false without calling
    	// super; all other keys get the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		ItemInfo page = screenManager.getCurrentPage();
    		if (page != null) {
				page.fireEvent(EventBinding.onBackButtonPressedEvent);
			}
			
    		return false;
    		
    	}else{
    		
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration configuration){
    	super.onConfigurationChanged(configuration);
    	 
    	// Resizes and re-lays out the current page to the new dimensions; errors such as a missing
    	// page are swallowed.
    	try {
			screenManager.getCurrentPage().resizeAndRelayout(this.getScreenWidth(),this.getScreenHeight());
			screenManager.getCurrentPage().page.setSize(this.getScreenWidth(),this.getScreenHeight());
			screenManager.getCurrentPage().relayout();
		} catch (Exception e) {}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Request codes: 0 is a photo from ImageCaptureActivity in captureFile, 1 is a picked
		// image, 2 is recorded video, 3 is picked video, and the barcode scanner has its own code.
		if(resultCode==RESULT_OK){

    		if(requestCode==0){
    			try {
				   	imageItem.loadFromFile(captureFile);
				   	
				   	Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
				   	sendBroadcast(intent);
				   	
    			} catch (Exception e) {}
		   
    		}else if(requestCode==1){
    			try {
    				Uri selectedFile = data.getData();
    				 
    				// StringUtils.resolvePath turns the returned content URI into a file path.
    				File file = new File(StringUtils.resolvePath(selectedFile));
    			   	imageItem.loadFromFile(file);
    			   	
    			} catch (Exception e) {
    				// as on cancel, the photo item's On Error
    				if (imageItem != null) imageItem.fireError();
    			}
    			
    		}else if(requestCode==2 || requestCode == 3){
                
                // Recorded and picked videos both pass the returned URI to videoItem.
                Uri selectedFile = data.getData();
                videoItem.setVideoUri(selectedFile);
    		}else if(requestCode==com.quaberix.flexcoder2.items.BarcodeItem.REQUEST_CODE){
    			com.quaberix.flexcoder2.items.BarcodeItem.onScanResult(data);
    		}
    		
    	}else if(resultCode == RESULT_CANCELED && requestCode < 2){ 
    		try {
    			imageItem.fireError();
    			
			} catch (Exception e) {}   		
    	}
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item){

		// Consumes the selection only when a listener was set; returning false otherwise lets the
		// system go on handling it.
		if (contextMenuListener != null){
			contextMenuListener.onItemSelected(item);
			return true;
		}else{
			return false;
		}
	}
    
    @Override
	protected void onPause() {
    	
    	super.onPause();
    	
		// Pauses and flushes the image loader, then lets the current page release its resources;
		// onResume reverses both steps, and a missing page is ignored.
		if (null != imageLoader) {
			imageLoader.setPaused(true);
			imageLoader.flush();
		}
		
    	try {
    		screenManager.getCurrentPage().onRelease();
    	} catch (Exception e) {}

	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		if (null != imageLoader) {
			imageLoader.setPaused(false);
		}
		
		try {
			screenManager.getCurrentPage().onPrepare();
		} catch (Exception e) {}
	}
    
    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
    	
		// Cancels any pending task, unregisters the receiver and calls GCMRegistrar.b before
		// super.onDestroy; the image loader is closed last.
		if (task != null) {
			task.cancel(true);
		}

      unregisterReceiver(receiver);
      GCMRegistrar.b(getApplicationContext());

      super.onDestroy();
      
	  if (null != imageLoader) {
		  imageLoader.close();
	  }
    }
}
