// Stand-in for the showcase-view library's GuideView, which no registry serves: shows a title over
// the screen by the target view; a touch anywhere removes it and calls the listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final View target;

    private GuideView(Context context, String title, View target, GuideListener listener) {
        super(context);
        this.target = target;
        // A plain dim backdrop here, whereas the library also highlights the target view.
        setBackgroundColor(0xB3000000);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setPadding(32, 16, 32, 16);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null)
                listener.onDismiss(target);
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        target.getLocationInWindow(location);
        getChildAt(0).setY(location[1] + target.getHeight());
    }

    public void show() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        private final Context context;
        private String title;
        private View target;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        /** Only DismissType.anywhere exists here. */
        public Builder setDismissType(DismissType type) {
            // The argument is ignored here, since every view dismisses on any touch.
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, title, target, listener);
        }
    }
}
