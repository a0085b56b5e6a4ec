// Stand-in for the legacy support library's FragmentManager (com.android.support, not on the
// served registries). Glide 3.8.0's RequestManagerRetriever names it, so the class must load for
// Glide.with(Activity) to run; the app uses androidx, so nothing ever calls it.
package android.support.v4.app;

/**
 * Support-library fragment manager type that Glide's retriever names.
 */
public class FragmentManager {
}
