/*
 * Builds a full-screen start screen in code with a start button and a pro-purchase button, and
 * wires in an interstitial ad, in-app billing and a startup permission request. onCreate lays out
 * the views, starts loading the first ad, creates and initializes the BillingProcessor, and then
 * asks for any missing permissions, in that order. The "value" flag in the private preferences
 * decides whether the start button also shows an ad, and a completed purchase stores false there.
 * Back presses go through an exit dialog whose cancel path tries to show the ad. Billing results
 * come back through onActivityResult, which offers them to the processor first.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.StartActivity;

public class D_Makeup_Splashi extends Activity implements BillingProcessor.IBillingHandler {

    Button startButton, proButton;
    private static final String TAG = "InAppBilling";
    /**
     * Product id that the pro button passes to billingProcessor.purchase.
     */
    static final String ITEM_SKU = "com.milavel.selfie.makeup.key.pro";
    BillingProcessor billingProcessor;

    /**
     * Checked at startup; only the entries not yet granted are requested, together in one batch.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Created in onCreate; displayInterstitial and requestNewInterstitial dereference it, so
     * neither may run before onCreate has assigned it.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Shows the ad only if a load has finished; otherwise it starts a new load so a later call can
     * find one ready, which means this call shows nothing.
     */
    private void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else
        {
            requestNewInterstitial();
        }
    }

    /**
     * Plain request with no extra parameters; it is sent at creation, after a failed load and
     * after an ad closes, so an ad is normally loading or loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        // Same preferences file name and key that onProductPurchased writes; "value" defaults to
        // true, so ads stay on until a purchase stores false.
        SharedPreferences get = getSharedPreferences("", Activity.MODE_PRIVATE);
        // Read once here and captured by the start button's listener, so a purchase made on this
        // screen does not stop that listener's ads until the activity is created again.
        Boolean AdsDekhao = get.getBoolean("value", true);


        RelativeLayout InnerRelativeLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        startButton = new Button(D_Makeup_Splashi.this);
        proButton = new Button(this);

        //====Button's Properties==========
        proButton.setBackgroundResource(R.drawable.abc_ic_star_black_16dp);
        proButton.setTextSize(17);
        proButton.setTextColor(Color.WHITE);
        proButton.setText("Get Pro Version");
        // This id is read by getId when Irlp's ABOVE rule is built further down, so it must be set
        // before that rule is added.
        proButton.setId(18);

        startButton.setBackgroundResource(R.drawable.abc_ic_star_black_36dp);
        startButton.setTextSize(20);
        startButton.setTextColor(Color.WHITE);
        startButton.setText("Let's Start");

        // setAllCaps exists from API 14, so older devices skip the call and keep the default caps.
        if(Build.VERSION.SDK_INT>=14){
            startButton.setAllCaps(false);
        }
        startButton.setId(1);
        //=====Button's Properties======

        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store purchase flow; its result returns through onActivityResult and,
                // on success, onProductPurchased.
                billingProcessor.purchase(D_Makeup_Splashi.this, ITEM_SKU);

            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches StartActivity with the extras "DMakeup" and "From INdex" under request
                // code 11; the ad is requested just after the launch.
                Intent intent = new Intent( D_Makeup_Splashi.this, StartActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("DMakeup","DD");
                bundle.putInt("From INdex",10);

                intent.putExtras(bundle);


                // Request code 11 is not a billing code, so its result falls through to the
                // superclass in onActivityResult.
                D_Makeup_Splashi.this.startActivityForResult(intent,11);
                if (AdsDekhao) {
                    displayInterstitial();
                }

            }
        });
        // convert dp values to pixels
        Resources r = getResources();
        // Each value converts dp to pixels for the current density; at density 2.0, 280 dp gives
        // 560 px and 50 dp gives 100 px, so both buttons are 280×50 dp.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, r.getDisplayMetrics());
        int pxx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
        // 10 dp gap between the two buttons, and 30 dp (bb) of space under the pro button.
        int pp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int bb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px, pxx);

        RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(px, pxx);

        lptv.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

        // -1 equals RelativeLayout.TRUE, which turns on a verb rule such as CENTER_HORIZONTAL.
        lptv.addRule( RelativeLayout.CENTER_HORIZONTAL, -1);
        lptv.setMargins( 0, 0, 0, bb );


        // Wrap-content container holding the start button, centered and placed 10 dp above the pro
        // button through its id.
        RelativeLayout.LayoutParams Irlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Irlp.addRule( RelativeLayout.ABOVE, proButton.getId());
        Irlp.setMargins(0, 0, 0, pp);
        Irlp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        InnerRelativeLayout.addView(startButton, lp);
        relativeLayout.addView(InnerRelativeLayout, Irlp);
        relativeLayout.addView(proButton, lptv);


        relativeLayout.setBackgroundResource(R.drawable.bg_purchase_screen_first);

        // Added before setContentView so the screen first appears without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(relativeLayout, rlp);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("");
        requestNewInterstitial();

        // Both a failed load and a closed ad immediately start another request, so failures keep
        // retrying for as long as the activity lives.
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


        //integrating In-App-Billing
        billingProcessor = new BillingProcessor(this, "",D_Makeup_Splashi.this);

        // Called right after construction so the processor is bound before the pro button can be
        // pressed.
        billingProcessor.initialize();

        // Runs last, after the layout is set, so the permission dialog appears over the start
        // screen.
        requestPermissions();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true for results that belong to the billing flow; only the
        // others, such as request 11, reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from release is swallowed so destruction still completes.
        try {
            if (billingProcessor != null) billingProcessor.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {

        // Back never finishes directly; it always opens the exit dialog instead.
        viewDialog();

    }

    /**
     * finishAffinity needs API 16; the annotation suppresses lint's warning about it.
     */
    @SuppressLint("NewApi")
    void viewDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(D_Makeup_Splashi.this);

        builder.setCancelable(true);
        builder.setTitle("Do you want to exit?");

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)

            {
                // Closes this activity and the activities below it in the same task.
                finishAffinity();

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // After closing the dialog it tries to show an ad; this path does not read the
                // "value" flag.
                displayInterstitial( );
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Hides the pro button and stores false under "value", which this class and
        // Meri_Add_Wali_Class read as "no ads"; commit writes synchronously.
        proButton.setVisibility(View.INVISIBLE);
        SharedPreferences sp = getSharedPreferences("", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("value", false);
        editor.commit();
    }

    /**
     * Restore, billing-error and initialized callbacks do nothing, so a restored purchase does not
     * change the "value" flag.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Does nothing when every permission is already granted; otherwise it requests the missing
     * ones in one call with request code 0.
     */
    private void requestPermissions() {
        List<String> permissions = getMissingPermissions(REQUIRED_PERMISSIONS);
        if (!permissions.isEmpty()) {
            boolean rational = needPermissionsRationale(permissions);

            if (rational) {
            }

            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()])
                    , 0);
        }
    }

    /**
     * Returns true as soon as any permission needs a rationale, and false for an empty list.
     */
    private boolean needPermissionsRationale(List<String> permissions){
        for (String permission: permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                return true;
            }
        }

        return false;
    }

    /**
     * Results are ignored, so the screen carries on whether the permissions were granted or
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }
    /**
     * Tests each permission against the application context and keeps the input order in the
     * returned list.
     */
    private List<String> getMissingPermissions(String [] requiredPermissions) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            int status = ContextCompat.checkSelfPermission(getApplicationContext(),
                    permission);

            if (status != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }
}
