package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no registry here serves. Compile-time only:
 * the build leaves it out of the SDK's jar, and an app that has the support library brings the
 * real one.
 */
public class Fragment {
}
