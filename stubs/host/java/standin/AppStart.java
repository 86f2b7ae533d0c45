/*
 * The start: runs MainActivity in Robolectric, the app's host here, against the AWS stand-in
 * serving stubs/host/sample-tables.json (or the file that -Dtips names). It does the host's part:
 * it runs the services that the app starts and the background work until the screen settles, then
 * prints what the screen shows and writes a picture of the window to target/screen.png. The tests
 * use its helpers to run the app in the same way.
 */
package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavafen.bettingtips.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import dmax.dialog.SpotsDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AwsStandIn.serve(new File(System.getProperty("tips", "stubs/host/sample-tables.json")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> !fetching());
        System.out.println(screen(activity));

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/screen.png");
    }

    /** Whether the "fetching" spinner shows. */
    public static boolean fetching() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SpotsDialog && dialog.isShowing();
    }

    /**
     * Runs the main looper and the services that the app starts until `until` holds and those
     * services have stopped; fails after 30 seconds.
     */
    public static void settle(BooleanSupplier until) throws Exception {
        List<ServiceController<? extends Service>> running = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                // Each start builds a new service instance and passes startId 1, whereas Android
                // re-delivers to a running service and numbers each start.
                running.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
            }
            for (Iterator<ServiceController<? extends Service>> it = running.iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    it.remove();
                }
            }
            if (running.isEmpty() && until.getAsBoolean()) {
                shadowOf(getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle");
            }
            Thread.sleep(20);
        }
    }

    /** What the screen shows: each page, each list row on a line, the dialog on top and the last toast. */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(com.quavafen.bettingtips.R.id.pager);
        out.append("Page shown: ").append(pager.getAdapter().getPageTitle(pager.getCurrentItem())).append('\n');
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            out.append("== ").append(page.getClass().getSimpleName()).append('\n');
            for (String line : texts(page.getView())) {
                out.append("  ").append(line).append('\n');
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(String.join(" | ", texts(dialog.getWindow().getDecorView()))).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** The texts shown in a view tree; a list gives one line a row, its texts joined by " | ". */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = texts(adapter.getView(i, null, list));
                if (!row.isEmpty()) {
                    out.add(String.join(" | ", row));
                }
            }
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
