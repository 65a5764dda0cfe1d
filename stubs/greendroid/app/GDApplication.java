// Stand-in for the GreenDroid library's greendroid.app.GDApplication: a plain Application base class.
package greendroid.app;

import android.app.Application;

/**
 * The body is empty: the real GDApplication also offers helpers such as getImageCache and
 * getHomeActivityClass, which this class lacks.
 */
public class GDApplication extends Application {
}
