package emp.promotorapp.framework.UI;

import android.app.Activity;

/**
 * 空Activity
 *
 */
public class EmptyActivity extends Activity {

}
