/*
 * Static helpers shared across the SDK: version and device checks, resource lookup, HTTP stream
 * fetching, country and language detection, scan-area geometry, barcode-type name mapping, SHA-256
 * hashing, and builders for email, web, dial, SMS and contact intents. Many methods catch their
 * own failures and return false, null, -1 or a fallback value instead of throwing. The only shared
 * state is buildVersion, set once at class load, which picks the API-specific path in
 * setLockedOrientation, getInputStreamFromUrl and prepare_Contact. getAreas builds on
 * getViewFinder and the camera resolution, prepare_Contact builds on parse_vCard, and
 * setLockedOrientation returns the earlier orientation for restoreOrientation.
 */
package com.ralvenia.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.camera.CameraUtilsAPI8;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.premium.contact.ContactCreator;
import com.ralvenia.sdk.premium.geoloc.AbstractLocationService;
import com.garvofen.vcp.Databyte;
import com.garvofen.vcp.VcpParser;
import com.garvofen.vcp.VcpParser.VcpResult;
import com.garvofen.vcp.VcpParser.VcpVCard;
import com.garvofen.vcp.VcpParser.VcpVCardVersion;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SdkUtils {
	
	/**
	 * Landscape viewfinder sizes in pixels, used by getViewFinder for small screens, for exact
	 * reference sizes and, through the 3:2 ratio of the MAX pair, for the width on larger screens.
	 */
	private final static int MIN_FRAME_WIDTH_LANDSCAPE = 180;
	private final static int MIN_FRAME_HEIGHT_LANDSCAPE = 120;
 
	private final static int NOR_FRAME_WIDTH_LANDSCAPE = 240;
	private final static int NOR_FRAME_HEIGHT_LANDSCAPE = 180;
	
	private final static int MAX_FRAME_WIDTH_LANDSCAPE = 360;
	private final static int MAX_FRAME_HEIGHT_LANDSCAPE = 240;
	
	/**
	 * Millisecond units: ONE_HOUR is 3,600,000, so the geolocation age limit of 2 * ONE_HOUR is
	 * 7,200,000 ms.
	 */
	private final static int ONE_SECOND = 1000;
	private final static int ONE_MINUTE = ONE_SECOND * 60;
	private final static int ONE_HOUR = ONE_MINUTE * 60;

    /**
     * Platform API level, first parsed from the Build.VERSION.SDK string so it holds a value even
     * if the reflective read below fails; every API-specific branch in this class compares against
     * it.
     */
    public static int buildVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
    static {
        // Try static initializer for API 8.
        try {
            // SDK_INT is read by reflection so the class still loads where that field is absent;
            // any failure leaves the parsed value in place.
            Field f = android.os.Build.VERSION.class.getField("SDK_INT");
            f.setAccessible(true);
            buildVersion = f.getInt(android.os.Build.VERSION.class);
        } catch (Throwable ne) {
        }
    }

    /**
     * Check if a background RalveNia service is running
     * @param context
     * @param service The name of the RalveNia service
     * @return true if found, false otherwise
     */
    public static boolean isServiceEnabled(Context context, String service){
    	// Looks at no more than 100 running services and reports a match only when the component
    	// string contains both the given name and this app's package and the service was
    	// explicitly started; an entry that throws during the check is skipped.
    	ActivityManager mngr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningServiceInfo> list = mngr.getRunningServices(100);
    	String packageName = context.getPackageName();
    	for(int i=0;i<list.size();i++){
    		try{
    			if((list.get(i).service.toString().contains(service) && 
    					list.get(i).started)&&(list.get(i).service.toString().contains(packageName)))
    				return true;
    		}
    		catch(Exception e){
    		}
    	}
    	return false;
    }
    
    /**
     * Sends an email with the text content
     * @param context
     * @param to An array of recipients
     * @param subject
     * @param text
     * @return true if intent has been started, false otherwise
     */
    public static boolean sendEmail(Context context,String[] to,String subject,String text)
    {
        // The first attempt targets email apps through the message/rfc822 type; if starting it
        // throws, such as when no activity handles that type, the same message is retried as
        // text/plain. False means both attempts failed. NEW_TASK lets a non-Activity context start
        // it.
        try {
        	Intent msg = new Intent(android.content.Intent.ACTION_SEND);
        	msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	msg.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        	msg.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        	msg.putExtra(android.content.Intent.EXTRA_TEXT, text);
        	msg.setType("message/rfc822");
        	context.startActivity(msg);
        	return true;
        } catch (Throwable t){
	        try {
	        	Intent msg = new Intent(android.content.Intent.ACTION_SEND);
	        	msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	msg.putExtra(android.content.Intent.EXTRA_EMAIL, to);
	        	msg.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        	msg.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        	msg.setType("text/plain");
	        	context.startActivity(msg);
	        	return true;
	        } catch (Throwable t1){ }
        }
		return false;
    }
    
    /**
     * Counterpart of setLockedOrientation: passing back the value it returned undoes the lock.
     */
    public static void restoreOrientation(final Activity activity,final int orientation)
    {
    	activity.setRequestedOrientation(orientation);
    }
    
    public static int setLockedOrientation(final Activity activity)
    {
        // From API 8 the locking is delegated; the code below serves older platforms that only
        // offer Display.getOrientation.
        if (buildVersion >= 8)
            return CameraUtilsAPI8.setLockedOrientation(activity);

        // Captured before any change so the caller can restore it later.
        int orientation = activity.getRequestedOrientation();
        Configuration config = activity.getResources().getConfiguration();

        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getOrientation();
        
        // With no rotation the lock is applied only when the configuration orientation is
        // undefined, and the display size decides: 320x480 gives PORTRAIT, while 480x320 and a
        // square 480x480 give LANDSCAPE. In every other case at rotation 0 the requested
        // orientation is left unchanged.
        if (rotation == Surface.ROTATION_0) {
            if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
                if (display.getWidth() == display.getHeight())
                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else if (display.getWidth() < display.getHeight())
                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_270) {
        	// Every rotated state, whether 90, 180 or 270 degrees, locks to landscape.
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_90) {
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_180) {
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        return orientation;
    }
    
    /**
     * Returns the string resource attached to a ressource tag_name
     * @param context
     * @param ressource_tag_name
     * @return the string, or the tag name otherwise
     */
    public static String getRessourceStringFromTag(Context context,String ressource_tag_name)
    {
    	// Defaults to the tag itself, so a tag with no matching string resource (getIdentifier
    	// yields 0 and getString then throws) comes back unchanged.
    	String res = ressource_tag_name;
    	try{
    		Resources ressources = context.getResources();
    		res = ressources.getString(ressources.getIdentifier(ressource_tag_name,
    				"string", context.getPackageName()));
    	}
    	catch(Throwable t){
    		return res;
    	}
    	return res;
    }
    
    /**
     * Returns a resource_id attached to a ressource tag_name
     * @param context
     * @param ressource_tag_name
     * @param ressource_type
     * @return the resource_id, -1 otherwise
     */
    public static int getRessourceId(Context context,String ressource_tag_name,String ressource_type)
    {
    	// A name that is not found makes getIdentifier return 0; -1 comes back only when the
    	// lookup itself throws, such as with a null context.
    	try{
    		Resources ressources = context.getResources();
    		return ressources.getIdentifier(ressource_tag_name,
    				ressource_type, context.getPackageName());
    	}
    	catch(Throwable t){
    		return -1;
    	}
    }
    
    /**
     * Gets a stream content from an URL
     * @param url
     * @return An InputStream 
     */
    public static InputStream getInputStreamFromUrl(String url)
    {
    	// Up to three attempts are made; the loop stops at the first non-null stream, and null is
    	// returned if all three fail. The caller owns the returned stream and must close it.
    	InputStream content = null;
    	int count = 0;
    	while(content==null && count<3)
    	{
			// Up to API 8 the Apache client is used, on newer platforms HttpURLConnection with
			// 30-second connect and read timeouts; on failure each branch releases its connection
			// before the next attempt.
			if (buildVersion <= 8) 
    		{
	    		HttpClient httpclient = new DefaultHttpClient();
		    	try {
		    		HttpResponse response = httpclient.execute(new HttpGet(URI.create(url)));
			    	content = response.getEntity().getContent();
		    	} catch (Throwable t) { httpclient.getConnectionManager().shutdown(); }
    		}
    		else
    		{
	    		HttpURLConnection cnx = null;
	    		try {
	        		URL pictureUrl = new URL(url);
	        		cnx = (HttpURLConnection) pictureUrl.openConnection();
	        		cnx.setConnectTimeout(30000);
	        		cnx.setReadTimeout(30000);
	        		cnx.connect();
	        		// getInputStream throws for HTTP error statuses of 400 and above, which counts
	        		// as a failed attempt and leads to a retry.
	        		content = cnx.getInputStream();
	        		
	    		} catch (Throwable t) { if (cnx != null) cnx.disconnect(); }
    		}
	   		count++;
    	}
    	return content;
    }

    /**
     * Falls back to the default locale's country when there is no recent fix, geocoding finds
     * nothing or geocoding throws; every result is lower-cased, e.g. "FR" becomes "fr".
     */
    private static String requestGeolocForCountryCode(Context context) {
        LocationManager mlocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location location;

        location = AbstractLocationService.getBestLocation(mlocManager);

        Geocoder gcd = new Geocoder(context,Locale.getDefault());

        List<Address> addresses = null;

        // The location is only geocoded when it is at most two hours old
        if ((location == null)||(Math.abs(System.currentTimeMillis() - location.getTime()) > (2 * ONE_HOUR)))
            return Locale.getDefault().getCountry().toLowerCase();
         else {
            try {
                // Only the single nearest address is requested; its country code decides the
                // result.
                addresses = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses.size() > 0)
                    return addresses.get(0).getCountryCode().toLowerCase();
                else
                    return Locale.getDefault().getCountry().toLowerCase();

            } catch (Throwable e1) {
                return Locale.getDefault().getCountry().toLowerCase();
            }
        }
    }

    /**
     * Gets a language code from the current device locale
     * @param context
     * @return
     */
    public static String getLanguage(Context context)
    {
    	// Language and country joined by an underscore, e.g. "fr_FR"; a locale with no country
    	// gives "fr_".
    	Locale loc = context.getResources().getConfiguration().locale;
    	return loc.getLanguage()+"_"+loc.getCountry();
    }
    
    /**
     * Gets a country_code from the GSM network, from the last known location or from its current device locale
     * @param context
     */
    public static String getCountryCode(Context context)
    {
    	// Checked in order: a null context returns the locale country; an absent or unknown SIM, a
    	// non-GSM phone, or an empty network ISO each fall back to geolocation; otherwise the
    	// network's country ISO is returned lower-cased.
    	String countryCode = Locale.getDefault().getCountry().toLowerCase();
    	if (context == null) 
    		return countryCode;
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) 
    		return requestGeolocForCountryCode(context);
    	if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) 
    		return requestGeolocForCountryCode(context);
    	else {
    		// This is the country of the network the phone is registered on, which can differ from
    		// the SIM's country while roaming.
    		countryCode = manager.getNetworkCountryIso().toLowerCase();
    		if (countryCode.equals("")) 
    			return requestGeolocForCountryCode(context);
    		return countryCode;
    	}
    }
    
    /**
     * Builds the viewfinder frame and corresponding cropping rects 
     * according to precomputed android screen framebuffer sizes
     * @param enlarge true to enlarge the cropping area, false to not
     * @param divisor divisor used to enlarge frame 
     * @return 4 Rects [cropping area in the preview frame], [viewfinder in the preview frame],
     * [cropping area on the screen], [cropping area oriented to the screen]
     */
    public static Rect[] getAreas(Context context,boolean enlarge,int divisor)
    {
    	// Entries stay null if any step throws, e.g. a divisor of 0 with enlarge set raises
    	// ArithmeticException, which is caught below; callers must check for null elements.
    	Rect[] areas = new Rect[4];
    	
    	try
	    {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			  Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			
			// The viewfinder is sized for half the display height plus 100: a 480x800 portrait
			// display asks getViewFinder for 480x500 and gets (60,130)-(420,370).
			final int CIRCLE_SIZE = 100;
			Rect context_viewfinder = getViewFinder(width, height/2 + CIRCLE_SIZE);
			
			boolean portrait_mode = (width < height);
			
	    	Rect rect_screen_to_view_from_finder = new Rect( 0,0, width, height );
	    	
			// Preview frame size of the camera; every rect below is scaled between this size and
			// the screen size.
			Rect to_crop_full = CameraManager.Instance().getCameraResolution();
	    	
	    	// Without enlarge, this full-frame copy is what ends up as areas[0].
	    	Rect rect_to_crop_full_to_view_from_finder = new Rect(to_crop_full);
			  rect_screen_to_view_from_finder = new Rect( rect_screen_to_view_from_finder );
			
    		// In portrait the x and y coordinates of the viewfinder and screen rects are swapped
    		// before scaling, so the example (60,130)-(420,370) becomes (130,60)-(370,420) and the
    		// screen becomes 800x480.
    		if (portrait_mode)
    		{
    			context_viewfinder = new Rect( context_viewfinder.top,
					context_viewfinder.left,
					context_viewfinder.bottom,
					context_viewfinder.right );	
    			
    			rect_screen_to_view_from_finder = new Rect( rect_screen_to_view_from_finder.top,
					rect_screen_to_view_from_finder.left,
					rect_screen_to_view_from_finder.bottom,
					rect_screen_to_view_from_finder.right );
    		}
    		
    		// Scales the viewfinder from screen to preview-frame pixels with integer division;
    		// with a 640x480 preview the example gives left 130*640/800=104, top 60*480/480=60,
    		// right 370*640/800=296, bottom 420.
    		Rect context_viewfinder_in_preview_frame = new Rect( 
    				context_viewfinder.left * to_crop_full.width() / rect_screen_to_view_from_finder.width(),		    				
    				context_viewfinder.top * to_crop_full.height() / rect_screen_to_view_from_finder.height(),
    				context_viewfinder.right * to_crop_full.width() / rect_screen_to_view_from_finder.width(),
    				context_viewfinder.bottom * to_crop_full.height() / rect_screen_to_view_from_finder.height()
    				);
    		
    		// Enlarging grows each side by width/divisor or height/divisor and then clips to the
    		// preview frame: with divisor 4 the example gains 48 across and 90 down, giving
    		// (56,-30)-(344,510), clipped to (56,0)-(344,480).
    		if(enlarge){
	
	           Rect new_ctx_vfiner_in_preview_frame = new Rect(
	        		   context_viewfinder_in_preview_frame.left - ((context_viewfinder_in_preview_frame.width() / divisor)),
	        		   context_viewfinder_in_preview_frame.top - ((context_viewfinder_in_preview_frame.height() / divisor)),
	        		   context_viewfinder_in_preview_frame.right + ((context_viewfinder_in_preview_frame.width() / divisor)),
	        		   context_viewfinder_in_preview_frame.bottom + ((context_viewfinder_in_preview_frame.height() / divisor))
	                   );
	       	
	           new_ctx_vfiner_in_preview_frame.intersect(new Rect(0, 0, to_crop_full.width(), to_crop_full.height()));
	           
	           rect_to_crop_full_to_view_from_finder = new_ctx_vfiner_in_preview_frame;
    		}
    		Rect rect_to_crop_full_to_finegrain = new Rect( rect_to_crop_full_to_view_from_finder );
    		// Maps the crop rect back to screen pixels, subtracting 1 so right and bottom name the
    		// last covered pixel; the enlarged example becomes (70,0)-(429,479), then
    		// (0,70)-(479,429) after the portrait swap.
    		Rect rect_to_crop_full_to_finegrain_to_view = new Rect( rect_to_crop_full_to_finegrain.left * rect_screen_to_view_from_finder.width() / to_crop_full.width(),
    					rect_to_crop_full_to_finegrain.top * rect_screen_to_view_from_finder.height() / to_crop_full.height(),
    					rect_to_crop_full_to_finegrain.right * rect_screen_to_view_from_finder.width() / to_crop_full.width() - 1,
    					rect_to_crop_full_to_finegrain.bottom * rect_screen_to_view_from_finder.height() / to_crop_full.height() - 1
    					);
    		
    		if( portrait_mode ){
    			rect_to_crop_full_to_finegrain_to_view = new Rect( rect_to_crop_full_to_finegrain_to_view.top,
    					rect_to_crop_full_to_finegrain_to_view.left, 
    					rect_to_crop_full_to_finegrain_to_view.bottom,
    					rect_to_crop_full_to_finegrain_to_view.right );
    		}
    		// areas[3] is the crop rect with x and y swapped back in portrait, while areas[0]
    		// stays in preview-frame axes.
    		Rect rect_to_crop_full_to_preview;
    		if( !portrait_mode )
    			rect_to_crop_full_to_preview = new Rect( rect_to_crop_full_to_view_from_finder );
    		else
    			rect_to_crop_full_to_preview = new Rect( rect_to_crop_full_to_view_from_finder.top, 
    					rect_to_crop_full_to_view_from_finder.left,
    					rect_to_crop_full_to_view_from_finder.bottom,
    					rect_to_crop_full_to_view_from_finder.right );
    		
    		areas[0] = rect_to_crop_full_to_view_from_finder;
    		areas[1] = context_viewfinder_in_preview_frame;
    		areas[2] = rect_to_crop_full_to_finegrain_to_view;
    		areas[3] = rect_to_crop_full_to_preview;
	    }
	    catch(Exception e){ e.printStackTrace(); }
    	return areas;
    }
    
    /**
     * Returns a Barcode Type according to a string
     * @param type The string version
     * @return a BarcodeType
     */
    public static BarcodeType getBarcodeTypeFromString(String type){
    	// Matching ignores case, and an unrecognised or null string yields UNKNOWN, e.g. "QR"
    	// gives QRCODE.
    	BarcodeType result = BarcodeType.UNKNOWN;
    	if("1d".equalsIgnoreCase(type))
    		result = BarcodeType.BARCODE_1D;
    	else if("nfc".equalsIgnoreCase(type))
    		result = BarcodeType.NFC;
    	else if("qr".equalsIgnoreCase(type))
    		result = BarcodeType.QRCODE;
    	else if("dm".equalsIgnoreCase(type))
    		result = BarcodeType.DATAMATRIX;
    	return result;
    }
    
    @Deprecated
    public static String getBarcodeTypeString(BarcodeType type){
    	// Inverse of getBarcodeTypeFromString for the four known types; UNKNOWN gives "unknown",
    	// and a null type throws from the switch.
    	switch(type){
	    	case BARCODE_1D:
	     		return "1d";
	     	case QRCODE:
	     		return "qr";
	     	case DATAMATRIX:
	     		return "dm";
	     	case NFC:
	     		return "nfc";
	    }
    	return "unknown";
    }

    /**
     * Builds finder rect  
     * @param screenWidthP
     * @param screenHeightP
     * @return
     */
    public static Rect getViewFinder(int screenWidthP, int screenHeightP) 
    { 
        int width, height;
        
        int MIN_FRAME_WIDTH = MIN_FRAME_WIDTH_LANDSCAPE, MIN_FRAME_HEIGHT = MIN_FRAME_HEIGHT_LANDSCAPE, 
        NOR_FRAME_WIDTH = NOR_FRAME_WIDTH_LANDSCAPE, NOR_FRAME_HEIGHT = NOR_FRAME_HEIGHT_LANDSCAPE, 
        MAX_FRAME_WIDTH = MAX_FRAME_WIDTH_LANDSCAPE, MAX_FRAME_HEIGHT = MAX_FRAME_HEIGHT_LANDSCAPE;

        // Portrait: height is 120 below a 480 screen height, 180 at exactly 480, else half the
        // screen width; width is 180 below a 320 screen width, 240 at exactly 320, else 1.5 times
        // the height. E.g. 480x800 gives 360x240, centred at (60,280)-(420,520).
        if (screenWidthP < screenHeightP) {
            height = (screenHeightP >= 480)?(screenHeightP==480?NOR_FRAME_HEIGHT:(screenWidthP/2)):MIN_FRAME_HEIGHT;
            width = (screenWidthP < 320)?MIN_FRAME_WIDTH:(screenWidthP != 320?(height * MAX_FRAME_WIDTH/MAX_FRAME_HEIGHT):(NOR_FRAME_WIDTH));

            int leftOffset = (screenWidthP - width) / 2;
            int topOffset = (screenHeightP - height) / 2;
            return new Rect(leftOffset, topOffset, leftOffset + width,
                    topOffset + height);
        }
        
        {
	        // Landscape and square screens: height is 120 below 320, 180 at exactly 320 or 360,
	        // else half the screen height; width is 180 below 480, 240 at exactly 480, else 1.5
	        // times the height. E.g. 800x480 gives 360x240, centred at (220,120)-(580,360).
	        height = (screenHeightP >= 320)?(screenHeightP==320?NOR_FRAME_HEIGHT:(screenHeightP==360?NOR_FRAME_HEIGHT:(screenHeightP/2))):MIN_FRAME_HEIGHT;
	        width = (screenWidthP < 480)?MIN_FRAME_WIDTH:(screenWidthP != 480?(height * MAX_FRAME_WIDTH/MAX_FRAME_HEIGHT):(NOR_FRAME_WIDTH));
        }

        // Centres the frame; integer division rounds odd margins down.
        int leftOffset = (screenWidthP - width) / 2;
        int topOffset = (screenHeightP - height) / 2;
        return new Rect(leftOffset, topOffset, leftOffset + width,
                topOffset + height);
    }
    
    /**
     * Encodes a request to SHA-256
     * @param request
     * @return
     */
    public static String hashRequest(String request) {
		// Digest of the request's UTF-8 bytes, rendered as 64 lowercase hex characters.
		MessageDigest md = null;
        byte[] digest = (byte[])null;

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            digest = md.digest(request.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteToHex(digest);
	}
	
	private static String byteToHex(byte[] b) {
		// Each byte is masked to 0-255 and padded to two digits, e.g. 0x0A becomes "0a" and -1
		// becomes "ff"; a null array yields null.
		if(b == null)return null;
		StringBuffer sb = new StringBuffer(b.length * 2);
	    for (int i = 0; i < b.length; i++) {
	      int v=b[i] & 0xFF;
	      if (v<16) sb.append("0");
	      sb.append( Integer.toString(v, 16));
	    }
	    return sb.toString();
	}
	
	public static boolean haveInternet(Context ctx)	 {

	    // Only an active network that reports itself connected counts; whether the internet is
	    // actually reachable is not tested.
	    NetworkInfo info = ((ConnectivityManager) ctx
	            .getSystemService(Context.CONNECTIVITY_SERVICE))
	            .getActiveNetworkInfo();

	    if (info == null || !info.isConnected()) {
	        return false;
	     }
	        
	    return true;
	}
	
	public static boolean hasPhoneAvailable(Context ctx)
	{
		TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager or PHONE_TYPE_NONE, as on devices without a cellular radio,
		// means no phone.
		return !(manager == null || manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE);
	}
	
	public static Intent prepare_web(Context ctx,String url)
	{
		// ACTION_VIEW on the parsed address lets the system pick a handler; NEW_TASK allows a
		// non-Activity context to start it, and the TYPE extra tags the kind of intent as the
		// other prepare_ builders do.
		Uri uripage=Uri.parse(url);
	    Intent intent_web=new Intent(Intent.ACTION_VIEW,uripage).
	    			setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
	    			putExtra("TYPE", "WEB");
	    return intent_web;
	}
	
	public static Intent prepare_webApp(Context ctx,Class<?> activityClass,String url)
	{
		// Explicit intent to the given in-app activity, which receives the address in the "url"
		// extra.
		Intent intent_web=new Intent(ctx, activityClass).
			setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
			putExtra("url",url).
			putExtra("TYPE", "WEB");
		return intent_web;
	}
	
	public static Intent prepare_Call(String number){		
		// ACTION_DIAL only opens the dialer with the number filled in; the number is appended
		// without URI encoding.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
			putExtra("TYPE", "TELEPHONY");
		return callIntent;
	}

    public static Intent prepare_Contact(Activity ctx, Object vcpData, String defaultName, Class<?> activityClass) {
        Intent intent = null;

        // With an activity class on API 5 or later, ContactCreator builds the intent directly,
        // getting the activity class only for raw vCard strings. Otherwise a string is parsed here
        // first. Data of any other type returns null on both paths.
        if (activityClass != null && buildVersion >= 5) {
            if (vcpData instanceof String)
                intent = ContactCreator.getInstance().prepareIntent(ctx, (String)vcpData, activityClass);
            else if (vcpData instanceof VcpParser.VcpVCard)
                intent = ContactCreator.getInstance().prepareIntent(ctx, (VcpParser.VcpVCard)vcpData);
            else
                return null;

        }
        else {
            VcpParser.VcpVCard vcpVCard = null;
            if (vcpData instanceof String)
                vcpVCard = parse_vCard((String)vcpData);
            else if (vcpData instanceof VcpParser.VcpVCard)
                vcpVCard = (VcpParser.VcpVCard)vcpData;
            else
                return null;

            // When the card parsed but has no name and a default is given, the default is appended
            // as FN, the card is reassembled as vCard 2.1 into instance[0] and parsed back into
            // the same object so it carries the new name.
            if (vcpVCard != null && vcpVCard.FirstProperty != null){
                VcpParser parser = new VcpParser();
                String fn = ContactCreator.getName(parser, vcpVCard);
                if (fn == null || fn.equals("")) {
                    if(defaultName != null){
                        Databyte[] instance = new Databyte[1];
                        ContactCreator.appendNameToVcardFN(parser, vcpVCard, defaultName);
                        parser.VcpAssemblyVCard(vcpVCard, VcpVCardVersion.VcpVCardVersion21, instance);
                        parser.VcpParseVCard(instance[0].getBytes(), vcpVCard);
                    }
                }
            }

            // Also reached with a null card when parsing failed; TYPE is added only if
            // ContactCreator returns an intent.
            intent = ContactCreator.getInstance().prepareIntent(ctx, vcpVCard);
        }

        if(intent != null){
            intent.putExtra("TYPE", "CONTACT");
        }

        return intent;
    }
	
	public static Intent prepare_SMS_MMS(String number,String body)
	{
		Intent intent_msg = null;
			
		try{
			// Two handsets, each matched by brand, device and model together, get their own form:
			// the first carries the body URI-encoded in the sms: URI query, the second uses
			// ACTION_VIEW with the sms_body extra. All others use ACTION_SENDTO with sms_body and
			// compose_mode extras.
			if( Build.BRAND.equalsIgnoreCase("blur") && Build.DEVICE.equalsIgnoreCase("motus") && 
				   Build.MODEL.equalsIgnoreCase("MB300") )
			{
				intent_msg = new Intent();
				intent_msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_msg.setAction(Intent.ACTION_SENDTO);
				intent_msg.setData(Uri.parse("sms:"
				        + number
				        + "?body=" + Uri.encode(body)));
				intent_msg.putExtra("TYPE", "SMS/MMS");
			}
			else if( Build.BRAND.equalsIgnoreCase("Dell") && Build.DEVICE.equalsIgnoreCase("Dell_Grappa") && 
			   Build.MODEL.equalsIgnoreCase("Dell Aero") ) 
			{
				intent_msg = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + number)).
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_msg.putExtra("sms_body", body);
				intent_msg.putExtra("compose_mode", true);
				   
				intent_msg.putExtra("TYPE", "SMS/MMS");
			}
			else
			{
				intent_msg = new Intent(Intent.ACTION_SENDTO,Uri.parse("sms:" + number)).
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_msg.putExtra("sms_body", body);
				intent_msg.putExtra("compose_mode", true);
				   
				intent_msg.putExtra("TYPE", "SMS/MMS");
			}
		}
		catch(Exception e){
		}
		// An exception caught above leaves whatever was built so far, or null if nothing was.
		return intent_msg;
	}
	
	/**
	 * A simple method to parse a VCard syntax
	 * @param The VCard String
	 * @return The VcpVCard representing everything parsed or null if invalid
	 */
	public static VcpVCard parse_vCard(String vcpCard)
	{
		// Bytes come from the platform default charset. Null is returned when parsing throws,
		// reports anything but success, or yields no properties, e.g. for a null string.
		VcpParser parser = new VcpParser();
		VcpVCard output = new VcpVCard();
		try{
			VcpResult result = parser.VcpParseVCard(vcpCard.getBytes(), output);
			if((VcpResult.VcpResultSuccess == result) && (output.FirstProperty != null))
				return output;
		}
		catch(Throwable t){
		
		}
		return null;
	}
	
	/**
	 * Gets a name from an VCard object
	 * @param vcard
	 * @return The name or an empty string
	 */
	public static String getNameFromVCard(VcpVCard vcard){
        // Null or property-less cards give an empty string without creating a parser.
        if ((vcard == null)|| (vcard.FirstProperty == null)) 
        	return "";
        VcpParser parser = new VcpParser();
        return ContactCreator.getName(parser, vcard);
	}

}
