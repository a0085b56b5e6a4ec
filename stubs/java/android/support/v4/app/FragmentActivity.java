// Stand-in for the legacy support library's FragmentActivity (com.android.support, not on the
// served registries). Glide 3.8.0 names it in its with(...) overloads; the app uses androidx, so
// nothing ever hands Glide one of these. It is an Activity as the real one is, so that Glide's
// RequestManagerRetriever, which hands its getApplicationContext() on as a Context, verifies.
package android.support.v4.app;

/**
 * Support-library activity type that Glide's overloads name.
 */
public class FragmentActivity extends android.app.Activity {
}
