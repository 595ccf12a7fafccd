package com.dorvanix.unicornradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.WebFragment;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Small helpers shared by the screens. The static ones need no state; the others are reached
 * through getInstance().
 */
public class CommonCode {

    /**
     * Created lazily by getInstance. The class has no instance fields, so one shared object serves
     * every caller.
     */
    private static CommonCode commonCode;

    /**
     * synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized CommonCode getInstance() {
        if (commonCode == null)
            commonCode = new CommonCode();
        return commonCode;
    }

    public static String getString(int resId) {
        // Resolves through the application context, so no Activity is needed.
        return AppController.getInstance().getString(resId);
    }

    public static boolean isTablet(Context context) {
        // R.bool.isTablet is picked by resource qualifiers, so the answer follows the given
        // context's configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(int resId, Context context) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Makes a one-line text scroll when it is too long.
     */
    public static void setMarque(TextView textView) {
        // A marquee only runs on a single-line view that is selected. -1 repeats it forever, and
        // setSelected(true) starts it without focus.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String md5encryption(String text) {
        return DigestUtils.md5Hex(text);
    }

    /**
     * Phone action bar on inner screens: hides the first three items (right bar, twitter,
     * facebook) and shows the fourth. Tablets keep their menu.
     */
    public void handleOptionMenu(Menu menu) {
        // The menu must have at least four items, or getItem throws IndexOutOfBoundsException.
        // Tablets are left untouched.
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    /**
     * Opens the url in a WebFragment in mainFrameLayout: replacing the content on tablets, on top
     * of it on phones, on the "MENU_STACK" back stack.
     */
    public void openWebFragmentWith(FragmentManager fragmentManager, String title, String url) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("type", "0");
        webFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first pair plays when the fragment is added or replaced, the second pair when the
        // back stack pops it.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        if (Desing.isTabletDevice())
            fragmentTransaction.replace(R.id.mainFrameLayout, webFragment);
        else
            fragmentTransaction.add(R.id.mainFrameLayout, webFragment);
        // Back pops this transaction and restores what mainFrameLayout showed before.
        fragmentTransaction.addToBackStack("MENU_STACK").commit();
    }

    /**
     * Opens a YouTube video (a full URL or a bare video id) in the YouTube app or the browser,
     * starting startMillis into it.
     */
    public void openYouTubeURL(Activity activity, String url, int startMillis) {
        // A null or empty url opens nothing.
        if (url == null || url.isEmpty())
            return;
        String videoUrl = url.contains("://") ? url : "https://www.youtube.com/watch?v=" + url;
        // Whole seconds, truncated: 65500 ms -> t=65, joined with & when a query exists, e.g.
        // watch?v=abc&t=65. Values under 1000 give t=0.
        if (startMillis > 0)
            videoUrl += (videoUrl.contains("?") ? "&" : "?") + "t=" + (startMillis / 1000);
        // When no app can handle the URL nothing opens, and the exception is only logged.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The system share sheet with a plain text.
     */
    public void openDefaultShareOptionWith(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time, titled with the subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void displayAlertMessage(String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
