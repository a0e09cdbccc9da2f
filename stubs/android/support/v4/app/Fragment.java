/*
 * Stand-in for the support library's Fragment, which no registry here serves: it hands on to the
 * platform's android.app.Fragment, which does the work, so hosts use the platform FragmentManager.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
