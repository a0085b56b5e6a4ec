// Stand-in for the legacy support library's Fragment (com.android.support, not on the served
// registries). Glide 3.8.0 was built against it and names it in its with(...) overloads; the app
// uses androidx, so nothing ever hands Glide one of these.
package android.support.v4.app;

/**
 * Support-library fragment type that Glide's overloads name.
 */
public class Fragment {
}
