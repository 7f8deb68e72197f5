/*
 * Splash screen that loads typefaces, asks for location permission, and after a two-second
 * CountDownTimer opens MainActivity with a "type" extra of "splash", fading across and finishing
 * itself. Permission results show a toast when denied or empty and set mPermissionProcessed when
 * granted. For the two location codes, a result that arrives while mTimerTaskFinished is true also
 * starts MainActivity the same way. The timer is kept in mTimer so that onDestroy can cancel it.
 */
package org.gallanix.beherenow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import org.gallanix.beherenow.global.Globals;

public class SplashActivity extends Activity {

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "SplashActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; each
     * must differ so that results can be told apart.
     */
    public static int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
    public static int PERMISSIONS_REQUEST_INTERNET = 3;
    public static int PERMISSIONS_REQUEST_ACCESS_WIFI_STATE = 4;
    public static int PERMISSIONS_REQUEST_CHANGE_NETWORK_STATE = 6;
    public static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 7;
    public static int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 8;
    public static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 9;
    
    public static int PERMISSIONS_REQUEST_CALL = 10;
    
    /**
     * True once location access is known to be available, either already held at check time or
     * granted in a result.
     */
    private boolean mPermissionProcessed = false;
    private boolean mTimerTaskFinished = false;
    private CountDownTimer mTimer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

	    // The list adapters read their fonts from Globals, so the typefaces are loaded here at
	    // launch.
	    Globals.initTypeFaces(SplashActivity.this);

		initData();

	    checkPermissions();
	    
	    {	
			// 2000 ms in total with 1000 ms ticks; onTick does nothing, and only onFinish acts.
			CountDownTimer timer = new CountDownTimer(2000, 1000) {
	
			     public void onTick(long millisUntilFinished) {
			     }
	
			     public void onFinish() {
			    		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
					    bundle.putString("type", "splash");
					    intent.putExtras(bundle);
						startActivity(intent);
						// The transition is set right after startActivity so it applies to this
						// switch; finish drops the splash from the back stack, so Back does not
						// return to it.
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						finish();	
			    }
			};
			timer.start();
			mTimer = timer;
	    }
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash screen before the timer ends must not open MainActivity.
		mTimer.cancel();
		super.onDestroy();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	// An interrupted request delivers empty results; treat it as denied
    	if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {			
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(SplashActivity.this, "If you deny this permission, you can’t use some of application’s features!", Toast.LENGTH_SHORT).show();
			}else
				mPermissionProcessed = true;
			
			// Same hand-off as the timer's onFinish, taken only if mTimerTaskFinished is already
			// true.
			if (mTimerTaskFinished) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
			    bundle.putString("type", "splash");
			    intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();	
			}
		}else if (requestCode == PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {			
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(SplashActivity.this, "If you deny this permission, you can’t use some of application’s features!", Toast.LENGTH_SHORT).show();
			}else
				mPermissionProcessed = true;
			
			if (mTimerTaskFinished) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
			    bundle.putString("type", "splash");
			    intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();	
			}
		}else if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {			
			// The storage codes only show a toast on denial; they neither touch
			// mPermissionProcessed nor start MainActivity.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(SplashActivity.this, "Until you grant the permission, you can't use some of the application's features!", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {			
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(SplashActivity.this, "Until you grant the permission, you can't use some of the application's features!", Toast.LENGTH_SHORT).show();
			}
		}
    }
	
	public void checkPermissions(){
		mPermissionProcessed = false;
		
		// This branch runs only when CALL_PHONE already reports granted; a result for
		// PERMISSIONS_REQUEST_CALL matches no branch in onRequestPermissionsResult and is ignored.
		if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") 
                == PackageManager.PERMISSION_GRANTED) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
		             requestPermissions(new String[]{"android.permission.CALL_PHONE"},
		                            SplashActivity.PERMISSIONS_REQUEST_CALL);
			}
		} 
		
		// A request is made only when neither location permission is held; holding either one
		// counts as processed in the else branch.
		if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED 
				&& ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			// Inside this block fine location is already known to be missing, so the fine-location
			// request is the one made.
			if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				mPermissionProcessed = false;
				// requestPermissions exists only from API 23 (M); on older releases permissions
				// are granted at install, so nothing is asked.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			             requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
			                            SplashActivity.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
				}
		    }else if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED){
				mPermissionProcessed = false;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			             requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
			                            SplashActivity.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
				}
			}
	    } else {
	    	mPermissionProcessed = true;
        }
	}
	
	public void registBroadcastReceiver(){
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };
	}

    private boolean checkPlayServices() {
        return true;
    }
	
    public void getInstanceIdToken() {
    }
	private void initData() {
	}

}
