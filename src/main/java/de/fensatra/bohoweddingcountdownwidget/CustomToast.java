package de.fensatra.bohoweddingcountdownwidget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast with a custom layout holding an icon and a text at the bottom of the screen.
 */
public class CustomToast {

    public static void createCustomToast(String text, int resId, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(resId);
        TextView tv = layout.findViewById(R.id.text);
        tv.setText(text);

        // The application context is used so the toast does not depend on the activity's lifetime.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as createCustomToast, but long and with the listener on the root, the image and the
     * text, so a tap anywhere on the toast view reaches it. A toast's window takes no touches, so
     * this one is shown in a popup window over the activity for the length of a long toast.
     */
    public static void createCustomToastWithListner(String text, int resId, Activity activity, final OnCustomToastClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onToastClick();
            }
        };

        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(resId);
        TextView tv = layout.findViewById(R.id.text);
        tv.setText(text);

        final PopupWindow toast = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOnClickListener(clickListener);
        image.setOnClickListener(clickListener);
        tv.setOnClickListener(clickListener);

        toast.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        layout.postDelayed(toast::dismiss, 3500);
    }
}
