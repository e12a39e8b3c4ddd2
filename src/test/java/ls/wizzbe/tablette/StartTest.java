/*
 * Checks that the app's single launcher activity ends on a visible login form once its background
 * work has filled in the equipment id. The activity is resolved from the manifest and started with
 * the MAIN intent a launch uses. Context and waiting come from BoxTest, and the drawn window is
 * saved as a PNG before the last check.
 */
package ls.wizzbe.tablette;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import ls.wizzbe.tablette.bo.ServerVO;

import static org.junit.Assert.assertEquals;

/**
 * The start: the host's part only. Resolves the manifest's launcher activity, builds and resumes it,
 * lets its background work run against the stand-in box, and saves a picture of the screen it shows
 * (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BoxTest {

    @Test
    public void launcherShowsLoginFormConnectedToBox() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        List<ResolveInfo> launchers = context().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher is required, so the activity to start is never ambiguous.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() takes the activity through create, start and resume to visible, as a launch
        // does.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        TextView equipment = activity.findViewById(R.id.login_num_equipment);
        // Background work fills in the equipment id later, so the test waits for it rather than
        // reading it at once.
        waitFor("the box's equipment id", () -> equipment.getText().length() > 0);
        assertEquals("http://127.0.0.1", ServerVO.getInstance().getSelectedHost());

        View root = activity.getWindow().getDecorView();
        // The bitmap has real pixels because of the NATIVE graphics mode set on the class.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }
}
