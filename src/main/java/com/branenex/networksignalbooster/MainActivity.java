/*
 * Runs a single screen that plays a ten-second "boost" on a gauge while it briefly flips the
 * device's network settings and then puts them back. A boost starts when the banner ad request
 * ends, whether it loads or fails. On first launch a welcome dialog comes first, and its button
 * starts the boost instead. Tapping the gauge also starts one, and the shared isRunning flag keeps
 * two boosts from overlapping. The "first" and "isWilling" flags in the "PREFS" preferences decide
 * whether the welcome dialog and the rating dialog after each boost appear.
 */
package com.branenex.networksignalbooster;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.codeandmagic.android.gauge.GaugeView;

/**
 * All state lives in instance fields. Each new instance rereads the preferences in onCreate and
 * asks for a fresh banner.
 */
public class MainActivity extends AppCompatActivity {
	
	/**
	 * Its target is set to the elapsed 100 ms steps of a boost, so it climbs from 0 toward about
	 * 99 over ten seconds.
	 */
	public GaugeView mGaugeView1;
	/**
	 * Set at the start of runOperations and cleared in the timer's onFinish. Every path that
	 * starts a boost checks it first.
	 */
	public boolean isRunning = false;
	private WifiManager wifiManager;
	/**
	 * Shown in order, one per status step of the timer, which comes every 20 ticks (two seconds).
	 */
	String[] statements = {"Initializing...","Preparing Environment...","Refreshing Network..."
			, "Reseting phone modem..." , "Almost done..." , "Finalizing..."};
	/**
	 * Built in code rather than in the layout, and added to the RelativeLayout in onCreate.
	 */
	private AdView admob;
	TextView text;
	String first = "Network Signal Booster is now Ready to serve you. Have a great day";
	/**
	 * Message of the dialog shown after a boost, only while isWilling is true.
	 */
	String congrats = "Congratulations you have successfully run Signal Booster!" +
			"If Signal Booster helped you to get better signal kindly rate Signal Booster to show your delight.Thank You";
	/**
	 * Message of the dialog reached through the "Not working" button.
	 */
	String plea = "Oh boy, is it really not working for you? This is really embarassing."+
	"*Sigh* I've been working on this for hours and hours and trying to make" +
	" this work on all devices ,"+
	"however due to very diverse and ridiculous amounts of android devices around the world it is so hard to please 'em all. \n"+
	"\nI apologise on this and hope you will continue to support my other apps,I'm sure some of them you'll find usefull." +
	"Feel free to contact me if you need help or anything! :)";
	/**
	 * Mirrors the "isWilling" preference, which defaults to true. It gates the rating dialog at
	 * the end of each boost.
	 */
	boolean isWilling;
	/**
	 * Mirrors the "first" preference, which stays true until the welcome dialog's button is
	 * pressed.
	 */
	boolean firstrun;
	/**
	 * Kept so onDestroy can cancel a boost still running. It is null until the first boost.
	 */
	private CountDownTimer timer;
	private StartAppAd startAppAd = new StartAppAd(this);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppAd.init(this, "YOUR_DEVELOPER_ID" , "YOUR_APP_ID");
		setContentView(R.layout.activity_main);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0A9CE0")));
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		mGaugeView1 = findViewById(R.id.gauge_view1); 
		mGaugeView1.setTargetValue(1);
		mGaugeView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isRunning)
					{
						runOperations();
						showToast("Network Boost started!");
					}
				else
					showToast("Network refresh in progress please wait...");
			
			}
		});
		
		
		text = findViewById(R.id.text);
		// Both flags default to true, so a fresh install shows the welcome dialog and, after the
		// boost, the rating dialog.
		firstrun = getSharedPreferences("PREFS", MODE_PRIVATE).getBoolean("first", true);
        isWilling = getSharedPreferences("PREFS", MODE_PRIVATE).getBoolean("isWilling", true);
        
		admob = new AdView(this);
        admob.setAdUnitId(getResources().getString(R.string.admob_id));
        admob.setAdSize(AdSize.BANNER);
        RelativeLayout layout = findViewById(R.id.layout);
        layout.addView(admob);
        
		// Both outcomes of the ad request lead to the same step, so the boost does not depend on
		// the ad succeeding.
		admob.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(firstrun)
		            launchFirstRunDialog();
		            else if(!isRunning)
					runOperations();	
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	            if(firstrun)
		            launchFirstRunDialog();
		            else if(!isRunning)
					runOperations();
			}
		});
		
		// The listener is attached before the request, so its callbacks are in place when the load
		// ends.
		admob.loadAd(new AdRequest.Builder().build());
		
		// Placeholder until the first status step of the timer replaces it.
		text.setText("Checking Network requirements please be patient.");
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the StartApp ad, then goes through this activity's onBackPressed, which
				// closes the screen.
				startAppAd.showAd();
		        startAppAd.loadAd();
		        startAppAd.onBackPressed();
		        onBackPressed();
			}
		});
		
		findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rating also clears isWilling, so the rating dialog stops appearing after boosts.
				rateOnPlaystore();
			}
		});
		
		
		
		
	}
	
	private  void showToast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Broadcasts a request for a home-screen shortcut that reopens this activity, then shows the
	 * welcome dialog.
	 */
	private void launchFirstRunDialog() {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(this, getClass().getName());
		// NEW_TASK with CLEAR_TOP makes the shortcut bring this activity to the top of a task
		// rather than stacking a copy.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("someParameter", "HelloWorld");
		
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Signal Booster"); 
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
		  Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon));
		
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(addIntent);
		
			final AlertDialog.Builder bd = new AlertDialog.Builder(this);
			 bd.setTitle("Attention");
			bd.setMessage(first);
			// This is the only button. Closing the dialog with back skips this handler, so "first"
			// stays true and the dialog returns on the next launch.
			bd.setNeutralButton("Thanks !", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// commit writes synchronously, so the flag is stored before the boost
						// begins.
						MainActivity.this.getSharedPreferences("PREFS", MODE_PRIVATE).edit().putBoolean("first", false).commit();
						firstrun = false;
						if(!isRunning)
						runOperations();
							}
					
			});
			bd.show();
	}
	
	/**
	 * Refreshes the network once up front, then drives the gauge and status text from a ten-second
	 * timer.
	 */
	private void runOperations() {
		isRunning = true;
		refreshNetwork();
		// Runs 10000 ms with a tick every 100 ms, so elapsedSteps runs from 0 up to about 99.
		timer = new  CountDownTimer(10000, 100) {
			int count = 0;
			@Override
			public void onTick(long leftTimeInMilliseconds) {
				int mTotal = 10000;
				// For example, with 7960 ms left, (10000 - 7960) / 100 = 20, which is a multiple
				// of 20, so a status step runs. With 7860 ms left the result is 21 and only the
				// gauge moves.
				long elapsedSteps = (mTotal - leftTimeInMilliseconds)/100;
				if((elapsedSteps%20)==0) {
					// nextInt(180) gives a buzz of 0 to 179 ms on each status step.
					vibrate(new Random().nextInt(180));
					// This bound keeps the index inside the statements.
					if(count < statements.length)
					text.setText(statements[count]);
					// At most five status steps fit, at steps 0, 20, 40, 60 and 80.
					count++;
				}
				mGaugeView1.setTargetValue(elapsedSteps);
				// count stays 0 only until the first status step, so every tick before that
				// refreshes the network again.
				if(count == 0)
					refreshNetwork();
			}
			
			@Override
			public void onFinish() {
				if(isWilling){
					launchSecondDialog();
				}
				text.setText("Finished!");
				vibrate(300);
				// Cleared last, so a gauge tap or dialog can start a new boost only after the text
				// and vibration are done.
				isRunning = false;
			}
		}.start();
	}
	
	private void vibrate(long milliseconds) {
		Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibs.vibrate(milliseconds);
	}
	
	/**
	 * Each setting is flipped and at once flipped back with no wait, so it ends in the state it
	 * started in.
	 */
	@SuppressLint("NewApi")
	private void refreshNetwork() {
		// Below API 17 the airplane-mode setting is flipped and put back, each change announced by
		// broadcast. From API 17 on, data and Wi-Fi are each toggled and then put back.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				// Falls back to 0 (off) when the setting is absent.
				boolean isEnabled = Settings.System.getInt(
						getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				Settings.System.putInt(getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
				Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
				intent.putExtra("state", !isEnabled);
				sendBroadcast(intent);
				Settings.System.putInt(getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, isEnabled ? 1 : 0);
				// Reuses the same intent and overwrites its state extra, so the second broadcast
				// carries the restored value.
				intent.putExtra("state", isEnabled);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 1 means data was on and has just been turned off, so the step below turns it on
			// again. 0 means the reverse. If reading the state fails, isMobileDataEnabled reports
			// off, so data is turned on and then off.
			int toDataTurnOn ; 
			 if(isMobileDataEnabled()) {
				turnOnDataConnection(false, this);
				toDataTurnOn = 1;
			}else {
					turnOnDataConnection(true, this);
					toDataTurnOn = 0;
			}
				
			 int toTurnWifiOn ;
			 // Same scheme for Wi-Fi: 1 means it was on and has been switched off.
			 if(wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
					toTurnWifiOn = 1;
				}else {
					wifiManager.setWifiEnabled(true);
					toTurnWifiOn = 0;
				}
		       
		       // Restores run in the same call right after the toggles. The results of
		       // turnOnDataConnection are ignored.
		       if(toDataTurnOn == 1) {
					turnOnDataConnection(true, this);
				}else if(toDataTurnOn ==0) {
					turnOnDataConnection(false, this);
				}
		       if(toTurnWifiOn == 1) {
		    	   wifiManager.setWifiEnabled(true);
		    }else if(toTurnWifiOn ==0){
		    	   wifiManager.setWifiEnabled(false);
		    }	
		}   
	}
	
	
	// switch mobile data on or off through hidden system APIs
	boolean turnOnDataConnection(boolean ON, Context context)
	{
	    // Reports whether every reflective step completed without an exception.
	    boolean switched = false;

	    try
	    {
	        // Only exactly API 8 goes through the telephony service. Every other level goes
	        // through ConnectivityManager.
	        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO)
	        {

	            TelephonyManager dataManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	            Class<?> dataManagerClass = Class.forName(dataManager.getClass().getName());
	            // getITelephony is not public, so it is looked up as a declared method and made
	            // accessible.
	            Method dataMtd = dataManagerClass.getDeclaredMethod("getITelephony");
	            dataMtd.setAccessible(true);
	            Object telephonyService = dataMtd.invoke(dataManager); // Get the internal ITelephony object

	            Class<?> telephonyServices = Class.forName(telephonyService.getClass().getName());   //ITelephony Class

	            Method telephonyEnableDataConStatus;
	            if(ON)
	            {
	                // The no-argument method name is chosen by ON.
	                telephonyEnableDataConStatus = telephonyServices.getDeclaredMethod("enableDataConnectivity");
	            }
	            else
	            {
	                telephonyEnableDataConStatus = telephonyServices.getDeclaredMethod("disableDataConnectivity");
	            }
	            telephonyEnableDataConStatus.setAccessible(true);
	            telephonyEnableDataConStatus.invoke(telephonyService);

	        }
	        else
	        {
	            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            Class<?> conmanClass = Class.forName(conman.getClass().getName());

	            // The private mService field holds the manager's internal service object, which
	            // carries setMobileDataEnabled.
	            final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
	            iConnectivityManagerField.setAccessible(true);
	            Object iConnectivityManager = iConnectivityManagerField.get(conman);
	            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName()); //IConnectivityManager Class

	            // Boolean.TYPE matches the primitive boolean parameter. ON is autoboxed when the
	            // method is invoked.
	            final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	            setMobileDataEnabledMethod.setAccessible(true);
	            setMobileDataEnabledMethod.invoke(iConnectivityManager, ON);
	        }

	        // Reached only when neither branch threw.
	        switched = true;

	    }
	    catch(Exception e)
	    {
	        // Any lookup, access or invocation failure lands here and is only logged.
	        switched = false;
	        Log.e("Mobile Data Switch", "error turning on/off data");
	    }
	    return switched;
	}
	
	//check for mobile data status
	boolean isMobileDataEnabled(){
		   // Stays false when the hidden getter is missing or throws.
		   boolean mobileDataEnabled = false; // Assume disabled
		   ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   try {
		      Class<?> cmClass = Class.forName(cm.getClass().getName());
		      Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
		      method.setAccessible(true); // Make the method callable
		      // get the setting for "mobile data"
		      mobileDataEnabled = (Boolean)method.invoke(cm);
		   } catch (Exception e) {
		    // Some problem accessible private API
		   }
		   return mobileDataEnabled;
		}
	
	private void rateOnPlaystore(){
         // Tries the store app's market URI first. If no activity handles it, the web page for the
         // same package opens instead.
         Uri uri = Uri.parse("market://details?id=" + getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
         try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
              startActivity(new Intent(Intent.ACTION_VIEW,
            		  Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
         }
        // Either way the user has gone to rate, so isWilling is stored and mirrored as false. If
        // the fallback also throws, this step is not reached.
        getSharedPreferences("PREFS", MODE_PRIVATE).edit().putBoolean("isWilling", false).commit();
        isWilling = false;
        
	}
	
	/**
	 * Shown at the end of a boost while isWilling holds. Its three buttons lead to rating, the
	 * plea dialog, or nothing.
	 */
	private void launchSecondDialog() {
		final AlertDialog.Builder bd = new AlertDialog.Builder(this);
		 bd.setTitle("Help us out !");
		 bd.setMessage(congrats);
		 bd.setPositiveButton("Rate 5 stars!", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				rateOnPlaystore();
			}
		});
		 bd.setNegativeButton("Not working", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					launchPleaDialog();
				}
		});
		 bd.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes true to the preference only. The isWilling field is left as it is.
					getSharedPreferences("PREFS", MODE_PRIVATE).edit().putBoolean("isWilling", true).commit();
					
				}
		});
		 bd.show();
	}
	
	
	protected void launchPleaDialog() {
		final AlertDialog.Builder bd = new AlertDialog.Builder(this);
		 bd.setTitle("Just a moment!");
		 bd.setMessage(plea);
		 bd.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
		                 Uri packageURI = Uri.parse("package:"+MainActivity.class.getPackage().getName());
		                 // ACTION_DELETE with a package: URI opens the system uninstall prompt for
		                 // that package.
		                 Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		                 startActivity(uninstallIntent);
		              } catch(Exception e) {
		                 e.printStackTrace();
		              }
				}
		});
		 bd.setNegativeButton("Contact me!", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Stores and mirrors isWilling as false, so the rating dialog stops appearing,
					// then opens a mailto link in a mail app.
					MainActivity.this.getSharedPreferences("PREFS", MODE_PRIVATE).edit().putBoolean("isWilling", false).commit();
					isWilling = false;
					startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@developer.example")));
				}
		});
		 bd.setNeutralButton("I'm kidding its Working", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Goes through rateOnPlaystore, which also clears isWilling.
					rateOnPlaystore();
					dialog.dismiss();
					
				}
		});
		 bd.show();
	}

	@Override
	public void onBackPressed() {
		// Preloads the next StartApp ad with an empty listener, then lets that SDK handle back
		// before the default handling finishes the activity.
		startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
            }
            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		// The banner is paused before the activity pauses and resumed after it resumes.
		admob.pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		admob.resume();
	}
	@Override
	protected void onDestroy() {
		// The banner and a running boost's timer end before the activity's own teardown.
		admob.destroy();
		// timer is null when no boost ever started.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
	
	
	
}
