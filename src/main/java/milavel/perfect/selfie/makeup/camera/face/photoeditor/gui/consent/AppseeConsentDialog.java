/*
 * Shows a consent dialog fragment with a title and logo from a utility class, a second text line
 * whose tail is a link that calls PrivacyLinks.open, and up to three buttons. Callers set the
 * actions through the chained setters before show() adds the fragment. onCreateView then inflates
 * the layout, binds the views, and fills the header, the link line and the buttons in that order,
 * because each step writes into views that bindViews must have found first. Each button runs its
 * action and then dismisses the dialog, and a button whose action is null is hidden. onStart
 * stretches the window and clears its background once the dialog exists.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.consent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.PrivacyLinks;

public class AppseeConsentDialog
        extends AppCompatDialogFragment {

    private ImageView logoView;
    private TextView secondTextView;
    private TextView firstButton;
    private TextView titleView;
    private TextView secondButton;
    private TextView thirdButton;

    /**
     * Callbacks set by the chained setters. Each stays null until it is set, and a null action
     * hides its button in setupButtons.
     */
    private ConsentAction secondAction;
    private ConsentAction firstAction;
    private ConsentAction thirdAction;

    /**
     * Button codes 1 to 3 in display order. setupButtons fills this with the default order 1, 2, 3
     * while it is still null.
     */
    private List<Integer> buttonOrder;

    public interface ConsentAction {
        void run();
    }

    public AppseeConsentDialog setFirstAction(ConsentAction first) {
        this.firstAction = first;
        return this;
    }

    public AppseeConsentDialog setSecondAction(ConsentAction second) {
        this.secondAction = second;
        return this;
    }

    public AppseeConsentDialog setThirdAction(ConsentAction third) {
        this.thirdAction = third;
        return this;
    }

    /**
     * Maps a button code to its callback: 1 gives secondAction, 2 gives thirdAction and 3 gives
     * firstAction, so the setter names do not match the code numbers. Any other code gives null,
     * which hides that button.
     */
    private ConsentAction getButtonAction(int action) {
        switch (action) {
            case 1: {
                return this.secondAction;
            }
            case 2: {
                return this.thirdAction;
            }
            case 3: {
                return this.firstAction;
            }
        }
        return null;
    }

    /**
     * Label resource for the same codes as getButtonAction, so code 1 pairs the ok label with
     * secondAction. Returns -1 for any other code.
     */
    private int getButtonLabel(int action) {
        switch (action) {
            case 1: {
                return R.string.appsee_ok_btn;
            }
            case 2: {
                return R.string.appsee_no_btn;
            }
            case 3: {
                return R.string.appsee_pay_btn;
            }
        }
        return -1;
    }

    private List<Integer> createButtonOrder() {
        List<Integer> button = new ArrayList<>();
        button.add(1);
        button.add(2);
        button.add(3);
        return button;
    }

    /**
     * Position i of buttonOrder picks the label and the action of the i-th button view. With the
     * default order, the first button gets the ok label and secondAction, the second gets the no
     * label and thirdAction, and the third gets the pay label and firstAction.
     */
    private void setupButtons() {
        if (this.buttonOrder == null) {
            this.buttonOrder = createButtonOrder();
        }
        // The list must hold three codes, because positions 0 to 2 are read and unboxed below.
        Integer[] buttons = new Integer[3];
        this.buttonOrder.toArray(buttons);

        // The label is set even when the button ends up hidden.
        this.firstButton.setText(getButtonLabel(buttons[0]));
        final ConsentAction action0 = getButtonAction(buttons[0]);
        if (action0 != null) {
            // The action runs first and dismiss() follows, whatever the action did.
            this.firstButton.setOnClickListener(v -> {
               action0.run();
               dismiss();
            });
        } else {
            firstButton.setVisibility(View.GONE);
        }
        this.secondButton.setText(getButtonLabel(buttons[1]));
        final ConsentAction action1 = getButtonAction(buttons[1]);
        if (action1 != null) {
            this.secondButton.setOnClickListener(v -> {
               action1.run();
               dismiss();
            });
        } else {
            secondButton.setVisibility(View.GONE);
        }
        this.thirdButton.setText(getButtonLabel(buttons[2]));
        final ConsentAction action2 = getButtonAction(buttons[2]);
        if (action2 != null) {
            this.thirdButton.setOnClickListener(v -> {
               action2.run();
               dismiss();
            });
        } else {
            thirdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onStart, after onCreateDialog has built the dialog that getDialog() returns. The
     * value -1 for width and height is the framework's MATCH_PARENT, so the window fills the
     * screen. The dim of 0.7 darkens what lies behind it, and the transparent drawable removes the
     * window's default background.
     */
    private void applyWindowLayout() {
        Window win = this.getDialog().getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = -1;
            lp.height = -1;
            lp.dimAmount = 0.7f;
            win.setAttributes(lp);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static AppseeConsentDialog newInstance() {
        return new AppseeConsentDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowLayout();
    }

    /**
     * Adds the fragment under a fixed tag and commits directly. The commit is asynchronous, so the
     * dialog appears once the transaction runs.
     */
    public void show(androidx.fragment.app.FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, "appsee_consent");
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back does not take the default dialog path. It calls dismiss(), just as the buttons do after
        // running their action.
        AppCompatDialog dialog = new AppCompatDialog(getContext(), this.getTheme()) {
            @Override
            public void onBackPressed() {
                AppseeConsentDialog.this.dismiss();
            }
        };
        Window win = dialog.getWindow();
        if (win != null) {
            win.getDecorView().setSystemUiVisibility(3846);
        }
        // The no-title feature is requested before any content is set, which is when the window
        // still accepts it.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Finds every view that the later setup steps write into. It must run first in onCreateView,
     * or those fields stay null.
     */
    private void bindViews(View themeView) {
        this.titleView = (TextView) themeView.findViewById(R.id.title);
        this.logoView = (ImageView) themeView.findViewById(R.id.logo);
        this.secondTextView = (TextView) themeView.findViewById(R.id.text_second);
        this.firstButton = (TextView) themeView.findViewById(R.id.first_button);
        this.secondButton = (TextView) themeView.findViewById(R.id.second_button);
        this.thirdButton = (TextView) themeView.findViewById(R.id.third_button);
    }

    /**
     * Joins the two strings with one space and links only the tail. For a start text of 10
     * characters, the link runs from index 11 to the end. LinkMovementMethod makes the span
     * respond to taps, and a highlight color of 0 is transparent, so a tap leaves no highlight.
     */
    private void setupSecondLine(Context ctx) {
        final String startText = ctx.getString(R.string.appsee_second_line_start);
        final String secondLine = startText + " " + ctx.getString(R.string.appsee_second_line_end);
        final Spannable span = this.createLink(secondLine, startText.length() + 1, secondLine.length(), ctx);
        this.secondTextView.setText(span);
        this.secondTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.secondTextView.setHighlightColor(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View themeView = inflater.inflate(R.layout.fmt_appsee_consent_dialog, container, false);
        this.bindViews(themeView);
        this.bindHeader(themeView.getContext());
        this.setupSecondLine(themeView.getContext());
        this.setupButtons();
        return themeView;
    }

    /**
     * The title and the logo are looked up with the application context rather than the view's
     * context.
     */
    private void bindHeader(Context context) {
        Context ctx = context.getApplicationContext();
        String textTitle = AppseeConsentUtils.getTitle(ctx);
        this.titleView.setText(textTitle);
        Bitmap bitmapLogo = AppseeConsentUtils.getLogo(ctx);
        this.logoView.setImageBitmap(bitmapLogo);
    }

    /**
     * Covers the range from start up to finish with a click span that calls PrivacyLinks.open for
     * this fragment, and with a primary-color span. Both spans use flags 0.
     */
    private Spannable createLink(String text, int start, int finish, Context context) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                PrivacyLinks.open(AppseeConsentDialog.this);
            }
        }, start, finish, 0);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), start, finish, 0);
        return span;
    }
}
