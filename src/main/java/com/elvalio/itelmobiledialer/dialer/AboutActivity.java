package com.elvalio.itelmobiledialer.dialer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AboutActivity extends BaseActivity {

    /**
     * App deep link used by openFacebook when the app is usable; the web address below is the
     * fallback.
     */
    private static String facebookPageUrl = "fb://page/100000000000000";

    private static String facebookWebUrl = "https://www.facebook.com/100000000000000";

    private final String googlePlusUrl = "https://plus.google.com/100000000000000000000/about";

    static String facebookPackage = "com.facebook.katana";
    private ImageView rateUsButton;
    private ImageView facebookButton;
    private static int delayMillis = 2*1000;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView dialervesrion = (TextView) findViewById(R.id.dialer_version);
        TextView txtLastSync = (TextView) findViewById(R.id.last_sync_time);

        // The version number is a fixed literal formatted into the resource string, not read from
        // the package.
        dialervesrion.setText(String.format(getString(R.string.application_version_s), "6.9.7"));

        // Formats as day.month.year with a 12-hour clock and AM/PM. The text is set even when the
        // next check hides it.
        txtLastSync.setText("Last sync time: " + new SimpleDateFormat("dd.MM.yyyy hh:mm a").format(new Date(UserSession.getLastSyncTime())));

        // An unset sync time reads as 0, so it and any value up to 100000 ms after the epoch hide
        // the row.
        if (UserSession.getLastSyncTime() <= 100000) {
            txtLastSync.setVisibility(View.GONE);
        }

       TextView txtCopyRight = (TextView) findViewById(R.id.about_copyright_year);

        txtCopyRight.setText("© Example Corp "+ Calendar.getInstance().get(Calendar.YEAR));

        Button checkUpdates = ((Button) findViewById(R.id.about_check_updates));

        checkUpdates.setOnClickListener(new AboutClickListener(this));

        String url = getString(R.string.condition_url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager packMan = this.getPackageManager();
        List<ResolveInfo> resInfo = packMan.queryIntentActivities(intent, 0);

        // Terms and privacy texts become clickable links only when some activity can view the
        // conditions URL. Otherwise they stay plain text, so a tap never fails to resolve.
        if (resInfo.size() > 0) {
            TextView termAndCondition = (TextView) findViewById(R.id.termAndCondition);
            termAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

            TextView privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        rateUsButton = (ImageView) findViewById(R.id.btnRateUs);

        rateUsButton.setOnClickListener(new AppPackageClickListener(this));

        facebookButton = (ImageView) findViewById(R.id.btnFaceBook);

        facebookButton.setOnClickListener(new FacebookPageClickListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the store page for this app's own package name; the View parameter lets it be bound as
     * a layout click handler.
     */
    public void checkForUpdates(View v) {
        openMarket(getPackageName());
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no app handles it.
     * The fallback launch is not guarded and can still throw.
     */
    final void openMarket(final String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public final void openFacebook(String usePackage) {
        Intent facebookIntent;

        // Both checks must pass; a package that is installed but disabled still falls through to
        // the web address. setPackage pins the deep link to that app.
        if (isPackageInstalled(usePackage) && isPackageEnabled(usePackage)) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageUrl));
            facebookIntent.setPackage(usePackage);
        } else {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookWebUrl));
        }

        startActivity(facebookIntent);

    }

    /**
     * The parameter shadows the static field of the same name; a NameNotFoundException means not
     * installed.
     */
    private boolean isPackageInstalled(String facebookPackage) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(facebookPackage, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    private boolean isPackageEnabled(String packageName) {
        try {
            // Reports the enabled flag from ApplicationInfo; an unknown package counts as
            // disabled.
            return getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).enabled;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
    public void onBack(View view)
    {
        onBackPressed();
    }

}
