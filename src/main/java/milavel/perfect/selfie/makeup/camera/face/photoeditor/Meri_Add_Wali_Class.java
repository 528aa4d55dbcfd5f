/*
 * Wraps an interstitial ad for whichever context creates it, and shows ads only while the shared
 * "value" flag is true. The constructor reads the flag, resets both counters, creates the ad,
 * starts loading it with a retry listener, and then runs MK_Library. Callers then choose a rate:
 * ADD_Chalao tries an ad on every call, ADD_Chalao_Counter on every second call and
 * ADD_Chalao_Counter3 on every third call.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;

public class Meri_Add_Wali_Class {
    private Context mContext;
    public Meri_Add_Wali_Class (Context mcontext)
    {

        mContext = mcontext;
        AdsCount = true;
        AdsCount2=0;
        SharedPreferences get = mcontext.getSharedPreferences("", Activity.MODE_PRIVATE);
        AdsDekhao = get.getBoolean("value", true);

        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("");

            requestNewInterstitial();

            // Failed loads and closed ads both start a new request straight away, so an ad is
            // usually loading or ready.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    requestNewInterstitial();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            Toast.makeText(mContext, "requesting", Toast.LENGTH_SHORT);

            MK_Library();
        }
    }
    Boolean AdsDekhao;
    InterstitialAd mInterstitialAd;

    private void displayInterstitial() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else
        {
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        mInterstitialAd.loadAd(adRequest);
    }
    int AdsCount2;
    Boolean AdsCount;
    String FB_ID;
    /**
     * Base64-encodes the UTF-8 package name (DEFAULT flags add a trailing line break) and tests it
     * against a literal; one branch only logs it, while the other logs it and kills the process
     * 100 ms later.
     */
    public void MK_Library(){


        FB_ID = mContext.getPackageName();
        byte[] data = new byte[0];
        try {
            data = FB_ID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String MK_Lib= Base64.encodeToString(data, Base64.DEFAULT);

        if(MK_Lib.contains("") ) {
            Log.d("REGG_OUT", MK_Lib);
        }
        else
        {

            Log.d("REGG_IN", MK_Lib);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if(Build.VERSION.SDK_INT>=16)
                    {
                        ((Activity) mContext).finishAffinity();
                    }
                    else
                    {
                        ((Activity) mContext).finish();
                    }
                    System.exit(0);
                }
            }, 100);
        }

    }

    /**
     * Tries an ad on every call while the flag is true.
     */
    public void ADD_Chalao(){
        if (AdsDekhao) {
            displayInterstitial();

            Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);
        }
    }
    /**
     * AdsCount starts true and flips after each call, so the 1st, 3rd and 5th calls try an ad and
     * the calls in between skip it.
     */
    public void ADD_Chalao_Counter(){
        if (AdsDekhao) {
            if (AdsCount) {
                displayInterstitial();

                Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);
            }
            if (AdsCount) {
                AdsCount = false;
            } else {
                AdsCount = true;
            }
        }
    }
    /**
     * AdsCount2 runs 0→1→2→0, showing only at 0, so calls 1, 4 and 7 try an ad.
     */
    public void ADD_Chalao_Counter3(){
        if (AdsDekhao) {
            if (AdsCount2==0) {
                displayInterstitial();

                Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);
            }
            if (AdsCount2==2) {
                AdsCount2 = 0;
            } else {
                AdsCount2++;
            }
        }
    }
}
