// Stand-in for TutorialView's com.braunster.tutorialview.TutorialActivity (not served): shows each tutorial step of
// the intent over the screen (background colour, a ring around the surrounded view, title and info text, the
// button and the optional skip text), built in code. The button (or, with DISMISS_ON_TOUCH, a tap anywhere) moves
// to the next step and after the last one finishes with RESULT_OK. Skip (and back, when asked) calls the
// SkipTutorialHelper listener and finishes with RESULT_OK.
package com.braunster.tutorialview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;

public class TutorialActivity extends Activity {
    private ArrayList<Tutorial> tutorials;
    private int index;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tutorials = (ArrayList<Tutorial>) getIntent().getSerializableExtra(TutorialIntentBuilder.EXTRA_TUTORIALS);
        show();
    }

    private void show() {
        Tutorial t = tutorials.get(index);
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                int[] origin = new int[2];
                getLocationOnScreen(origin);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3 * density);
                paint.setColor(t.textColor);
                canvas.drawCircle(t.viewX + t.viewWidth / 2f + t.offsetX - origin[0], t.viewY + t.viewHeight / 2f + t.offsetY - origin[1],
                        Math.max(t.viewWidth, t.viewHeight) / 2f + t.radius * density, paint);
            }
        };
        root.setWillNotDraw(false);
        root.setBackgroundColor(t.backgroundColor);

        int side = t.infoTextPosition == Tutorial.INFO_POSITION_CENTER ? Gravity.CENTER_HORIZONTAL
                : t.arrowPosition == TutorialBuilder.ArrowPosition.RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(side);
        texts.setTranslationX(t.infoTextOffsetX);
        texts.setTranslationY(t.infoTextOffsetY);
        TextView title = text(t.title, t.textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, t.textSize);
        texts.addView(title);
        texts.addView(text(t.infoText, t.textColor));
        root.addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, side | Gravity.CENTER_VERTICAL));

        TextView button = text(t.buttonText, t.textColor);
        button.setOnClickListener(v -> next());
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        if (t.skipButtonPosition != 0) {
            TextView skip = text(t.skipText, t.textColor);
            skip.setOnClickListener(v -> skip());
            root.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | t.skipButtonPosition));
        }
        if (t.dismissMode == Tutorial.DISMISS_ON_TOUCH) {
            root.setOnClickListener(v -> next());
        }
        if (getIntent().getBooleanExtra(TutorialIntentBuilder.EXTRA_CHANGE_SYSTEM_UI_COLOR, false)) {
            getWindow().setStatusBarColor(t.backgroundColor);
        }
        setContentView(root);
        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(t.animationDuration);
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(value);
        view.setTextColor(color);
        return view;
    }

    private void next() {
        if (++index < tutorials.size()) {
            show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void skip() {
        if (SkipTutorialHelper.listener != null) {
            SkipTutorialHelper.listener.onSkip();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(TutorialIntentBuilder.EXTRA_SKIP_ON_BACK, false)) {
            skip();
        } else {
            super.onBackPressed();
        }
    }
}
