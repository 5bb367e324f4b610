// Stand-in for JPush's InstrumentedActivity: the base activity the SDK offers; a plain Activity here.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
