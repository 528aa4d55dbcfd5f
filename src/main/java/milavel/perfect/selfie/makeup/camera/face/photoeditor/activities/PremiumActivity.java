/*
 * Runs the premium subscription screen: a looping pager of promotional backgrounds, three
 * selectable plan cards, and buttons that buy or restore a subscription. onCreate creates a
 * BillingManager, stores it in the shared EditorSession with this activity as its listener, and
 * then wires the views. Card taps update selectedPlan, which purchaseSubscription maps to a
 * product id. Billing results come back through the BillingListener callbacks, which set
 * EditorSession's premium flag and show a toast. A confirmed purchase returns RESULT_OK with a
 * "purchased" extra once that toast is dismissed.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidpagecontrol.PageControl;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.ImagePagerAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.loopviewpager.LoopingViewPager;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

/**
 * Handles clicks for every interactive view through the single onClick switch, and receives
 * billing callbacks from the BillingManager that onCreate creates.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {

    private LoopingViewPager viewPager;
    private PageControl pageIndicator;
    private ImagePagerAdapter pagerAdapter;
    private ImageView premiumItemImage;
    private TextView premiumItemText;
    private ConstraintLayout oneMonthCard, oneYearCard, halfYearCard;
    private ImageView oneMonthChecked, oneYearChecked, halfYearChecked;
    private View oneMonthLine, oneYearLine, halfYearLine;
    private ImageView oneYearTotal;
    private ImageView backButton;
    private TextView restoreText;
    private ImageView arrowLeft, arrowRight;

    /**
     * One background per pager page; its length sets the page count that the arrow navigation
     * wraps around.
     */
    private int[] backgroundResIds = {
            R.drawable.bg_premium_1,
            R.drawable.bg_premium_2,
            R.drawable.bg_premium_3,
            R.drawable.bg_premium_4
    };

    /**
     * Indexed by the pager position in onPageSelected, so it must keep the same length and order
     * as backgroundResIds.
     */
    private int[] iconResIds = {
            R.drawable.icon_ad_free,
            R.drawable.icon_access_premium_features,
            R.drawable.icon_save_images_in_full_hd,
            R.drawable.icon_premium_amazing
    };

    /**
     * Paired by index with iconResIds; each page shows the icon and title at the same position.
     */
    private int[] titleResIds = {
            R.string.premium_ad_free,
            R.string.premium_features,
            R.string.premium_full_hd,
            R.string.premium_amazing
    };

    /**
     * Must run after setContentView, because every findViewById here reads from the inflated
     * layout.
     */
    void initViews() {
        premiumItemImage = findViewById(R.id.iv_premium_item);
        premiumItemText = findViewById(R.id.tv_premium_item);

        oneMonthCard = findViewById(R.id.cnst_one_month_premium);
        oneYearCard = findViewById(R.id.cnst_one_year_premium);
        halfYearCard = findViewById(R.id.cnst_half_year_premium);

        oneMonthChecked = findViewById(R.id.iv_one_month_checked);
        oneYearChecked = findViewById(R.id.iv_one_year_checked);
        halfYearChecked = findViewById(R.id.iv_half_year_checked);

        oneMonthLine = findViewById(R.id.vw_line_one_month);
        oneYearLine = findViewById(R.id.vw_line_one_year);
        halfYearLine = findViewById(R.id.vw_line_half_year);

        oneYearTotal = findViewById(R.id.iv_one_year_total);

        // Runs after the card, check, line and total views are found, because selectPlan styles
        // all of them; plan 1 (one year) starts selected.
        selectPlan(1);

        pageIndicator = findViewById(R.id.pageIndicatorView);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ImagePagerAdapter(this, backgroundResIds);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached only after the adapter is set, so it sees the pager's pages.
        pageIndicator.setViewPager(viewPager);

        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The icon and title under the pager follow the selected page; a position outside
                // 0..3 would throw ArrayIndexOutOfBoundsException here.
                premiumItemImage.setImageResource(iconResIds[position]);
                premiumItemText.setText(titleResIds[position]);
            }

            // Scroll progress is not used; only settled page changes update the text and icon.
            @Override
            public void onPageScrolled(int position, float positionOffset) {
            }
        });

        backButton = findViewById(R.id.iv_back);
        restoreText = findViewById(R.id.tv_restore);

        arrowLeft = findViewById(R.id.iv_arrow_left_premium);
        arrowRight = findViewById(R.id.iv_arrow_right_premium);

        oneMonthCard.setOnClickListener(this);
        oneYearCard.setOnClickListener(this);
        halfYearCard.setOnClickListener(this);
        backButton.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        // The purchase button is not kept in a field; onClick matches it by its id alone.
        findViewById(R.id.ll_purchase).setOnClickListener(this);
    }

    /**
     * Adds the array length before taking the modulo so the index never goes negative, for example
     * current 0 with 4 pages gives (0 - 1 + 4) % 4 = 3, the last page.
     */
    void showPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        int previousItem = (currentItem - 1 + backgroundResIds.length) % backgroundResIds.length;
        viewPager.setCurrentItem(previousItem);
    }

    /**
     * Wraps forward from the last page to the first, for example current 3 with 4 pages gives (3 +
     * 1) % 4 = 0, with a smooth scroll.
     */
    void showNextPage() {
        int currentItem = viewPager.getCurrentItem();
        int nextItem = (currentItem + 1) % backgroundResIds.length;
        viewPager.setCurrentItem(nextItem, true);
    }

    /**
     * Maps selectedPlan to a product id: 1 is the yearly id, 2 the half-year id, and 0 or any
     * other value keeps the monthly id.
     */
    void purchaseSubscription() {
        // The monthly subscription is used unless another plan is selected
        String productId = "milavel.perfect.selfie.makeup.camera.face.photoeditor.month.subscription";

        if(selectedPlan == 1) {
            productId = "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.subscription";
        } else if(selectedPlan == 2) {
            productId = "milavel.perfect.selfie.makeup.camera.face.photoeditor.half.year.subscription";
        }

        // Goes through the manager stored in EditorSession, so it relies on onCreate having
        // created that manager; the result arrives later through the listener callbacks.
        EditorSession.getInstance().billingManager.purchase(this, productId);
    }

    /**
     * The outcome of a restore is reported asynchronously through the BillingListener callbacks,
     * not returned here.
     */
    void restorePurchases() {
        EditorSession.getInstance().billingManager.restorePurchases();
    }

    /**
     * Runs when the billing manager reports the premium state, for example after a restore. The
     * state is written to the shared session before any UI work, so a toast failure cannot leave
     * the flag stale.
     */
    @Override
    public void onPremiumStatusChanged(boolean isPremium) {
        boolean bool;
        if (isPremium) {
            bool = true;
        } else {
            bool = false;
        }
        EditorSession.getInstance().premium = bool;
        try {
            SuperActivityToast toast = SuperActivityToast.create(this, new Style(), 1);
            toast.setText(getString(isPremium ? R.string.premium_message : R.string.premium_no_purchase));
            toast.setDuration(2000);
            toast.setFrame(2);
            // The toast text and color both depend on isPremium, so the two outcomes look
            // different.
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(isPremium ? "4CAF50" : "F44336"));
            // Only a premium result closes the screen, and only after the toast is dismissed,
            // handing RESULT_OK and a "purchased" extra to the caller; a non-premium result leaves
            // the user on this screen.
            toast.setOnDismissListener((view, token) -> {
                if (isPremium ) {
                    Intent result = new Intent();
                    result.putExtra("purchased", true);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            toast.setAnimations(4);
            toast.show();

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void onPurchaseSuccess() {
        EditorSession.getInstance().premium = true;
        try {
            SuperActivityToast toast = SuperActivityToast.create(this, new Style(), 1);
            toast.setText(getString(R.string.premium_message));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            toast.setOnDismissListener((view, token) -> {
                Intent result = new Intent();
                result.putExtra("purchased", true);
                setResult(RESULT_OK, result);
                finish();
            });
            toast.setAnimations(4);
            toast.show();

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void onBillingError(int errorCode) {
        try {
            SuperActivityToast toast = SuperActivityToast.create(this, new Style(), 1);
            toast.setText(getString(R.string.in_app_billing_error) + " error code: " + BillingErrorMessages.getMessage(errorCode));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            toast.setAnimations(4);
            toast.show();

        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }


    @Override
    public void onBillingReady() {
    }

    /**
     * Holds the current plan: 0 monthly, 1 yearly, 2 half-year; it is read by
     * purchaseSubscription.
     */
    private int selectedPlan;

    /**
     * Each branch marks one card active and the other two inactive: its outline, check mark and
     * line color. The yearly total image is active only for plan 1. A value outside 0..2 changes
     * no views but is still stored.
     */
    void selectPlan(int plan) {
        if(plan == 0) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);

            oneMonthChecked.setVisibility(View.VISIBLE);
            oneYearChecked.setVisibility(View.GONE);
            halfYearChecked.setVisibility(View.GONE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_inactive);
        } else if(plan == 1) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);

            oneMonthChecked.setVisibility(View.GONE);
            oneYearChecked.setVisibility(View.VISIBLE);
            halfYearChecked.setVisibility(View.GONE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_active);
        } else if(plan == 2) {
            oneMonthCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            oneYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_inactive);
            halfYearCard.setBackgroundResource(R.drawable.bg_premium_card_outline_active);

            oneMonthChecked.setVisibility(View.GONE);
            oneYearChecked.setVisibility(View.GONE);
            halfYearChecked.setVisibility(View.VISIBLE);

            oneMonthLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            oneYearLine.setBackgroundColor(getResources().getColor(R.color.premium_inactive_color));
            halfYearLine.setBackgroundColor(getResources().getColor(R.color.premium_active_color));

            oneYearTotal.setImageResource(R.drawable.bg_premium_one_year_total_inactive);
        }

        // Stored after the styling, so purchaseSubscription always reads the last value passed in,
        // even an unmapped one.
        this.selectedPlan = plan;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // The billing manager is created and initialized before initViews, so its callbacks may
        // arrive while the screen is still being wired.
        BillingHelper.register(this);
        // Replaces any manager already in the shared session with one bound to this activity as
        // both context and listener.
        EditorSession.getInstance().billingManager = new BillingManager(this, this);
        EditorSession.getInstance().billingManager.initialize();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tears down the session's manager on exit; the session field itself is not cleared here.
        super.onDestroy();
        if (EditorSession.getInstance().billingManager != null) {
            EditorSession.getInstance().billingManager.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards purchase-flow results to the billing manager when one exists; its boolean
        // result does not change what happens next.
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the billing manager consume purchase flow results
        if (EditorSession.getInstance().billingManager != null && EditorSession.getInstance().billingManager.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each registered view id to its action; ids not listed, which this activity does not
        // register, fall through and do nothing.
        switch (v.getId()) {

            case R.id.iv_back:
                this.finish();
                break;
            case R.id.cnst_one_month_premium:
                selectPlan(0);
                break;
            case R.id.cnst_one_year_premium:
                selectPlan(1);
                break;
            case R.id.cnst_half_year_premium:
                selectPlan(2);
                break;
            case R.id.ll_purchase:
                purchaseSubscription();
                break;
            case R.id.tv_restore:
                restorePurchases();
                break;
            case R.id.iv_arrow_left_premium:
                showPreviousPage();
                break;
            case R.id.iv_arrow_right_premium:
                showNextPage();
                break;
        }
    }
}
