/*
 * Drives the cases UI from start to finish in Robolectric with native graphics and saves a PNG of
 * each state. It opens the list and waits for its three cases, hides the first through the swipe
 * callback and undoes that through the snackbar. It then opens the first case from the intent its
 * click started, posts a comment and waits for the feed to grow by one. Each waitFor polls an
 * adapter count, so the screenshots follow the data rather than a fixed delay. The fixture's
 * server is stopped in finally, whichever step fails.
 */
package example;

import static com.salesforce.android.cases.ui.ScreensFixture.clickSnackbarAction;
import static com.salesforce.android.cases.ui.ScreensFixture.start;
import static com.salesforce.android.cases.ui.ScreensFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.CasesActivity;
import com.salesforce.android.cases.ui.ScreensFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The case screens against the stand-in case service: the list, a case hidden and restored, one
 * case opened and a comment sent. Each screen is written to target/screens/.
 * Run: mvn -B -o test -Dtest=CaseScreensExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseScreensExample {

    @Test
    public void run() throws Exception {
        ScreensFixture fixture = new ScreensFixture();
        try {
            CasesActivity list = start(fixture.listIntent()).get();
            final RecyclerView cases = list.findViewById(R.id.cases_list_recycler);
            waitFor(() -> cases.getAdapter().getItemCount() == 3);
            shot(list, "cases-list");

            // swipe the first case away, as ItemTouchHelper reports it, then undo
            RecyclerView.ViewHolder first = cases.findViewHolderForAdapterPosition(0);
            // The swipe goes straight to the callback, so no drag gesture is simulated.
            swipe(cases, first);
            waitFor(() -> cases.getAdapter().getItemCount() == 2);
            shot(list, "cases-list-hidden");
            // Passes the root layout, the first child of the content frame, so the snackbar's
            // action can be found and clicked there.
            clickSnackbarAction((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0));
            waitFor(() -> cases.getAdapter().getItemCount() == 3);
            shot(list, "cases-list-restored");

            cases.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The click only records the started intent; the feed screen is then created from it
            // as a second activity.
            Intent open = shadowOf(list).getNextStartedActivity();
            System.out.println("opened case " + open.getStringExtra(CasesActivity.EXTRA_CASE_ID));
            CasesActivity feed = start(open).get();
            final RecyclerView messages = feed.findViewById(R.id.cases_feed_recycler);
            waitFor(() -> messages.getAdapter().getItemCount() > 0);
            shot(feed, "case-feed");

            // The count is taken before the send, so the wait below looks for exactly one new feed
            // item.
            final int before = messages.getAdapter().getItemCount();
            ((EditText) feed.findViewById(R.id.cases_comment_input)).setText("Thanks, any update?");
            ((Button) feed.findViewById(R.id.cases_send_button)).performClick();
            waitFor(() -> messages.getAdapter().getItemCount() == before + 1);
            shot(feed, "case-feed-sent");
        } finally {
            fixture.server.stop();
        }
    }

    private static void swipe(RecyclerView list, RecyclerView.ViewHolder holder) throws Exception {
        // Calls onSwiped on every ItemTouchHelper among the decorations; its callback sits in the
        // private field mCallback, which is read by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(holder, ItemTouchHelper.LEFT);
            }
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height and is filled by drawing the
        // whole window tree into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screens/" + name + ".png");
    }
}
