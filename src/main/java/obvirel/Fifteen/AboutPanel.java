/*
 * Shows and removes an overlay on the game view that holds the app version and a tappable support
 * email link. showAbout inflates the layout, fills in both texts, adds the overlay and fades it
 * in. hideAbout fades it out and removes it, and acts only while a panel is held, so a second hide
 * does nothing.
 */
package obvirel.Fifteen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutPanel
{
        private View aboutView = null;

        public void showAbout(Activity activity, ViewGroup gameView)
        {
            aboutView = activity.getLayoutInflater().inflate(R.layout.about_layout, null);
            TextView verView = aboutView.findViewById(R.id.about_version);
            try {
                // The shown text is the version label followed by the package versionName; if the
                // package lookup fails, the view keeps the text it was inflated with.
                verView.setText(activity.getResources().getString(R.string.about_version) + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TextView supportEmail = aboutView.findViewById(R.id.about_support);
            // The link is a mailto address with a preset subject, and it is shown as the address
            // itself.
            String s = "<a href=\"mailto:" + activity.getString(R.string.about_email) + "?subject=" + activity.getString(R.string.about_subject) + "\">" + activity.getString(R.string.about_email) + "</a>";
            supportEmail.setText(Html.fromHtml(s));
            supportEmail.setMovementMethod(LinkMovementMethod.getInstance());
            gameView.addView(aboutView);
            ViewAnimations.fadeIn(aboutView);
        }

        public void hideAbout(ViewGroup gameView)
        {
            if (aboutView != null) {
                ViewAnimations.fadeOutAndRemove(aboutView, gameView);
                aboutView = null;
            }
        }
}
