/*
 * Drives the knowledge base UI end to end under Robolectric against a local test server. It seeds
 * categories and articles, gets a UI client, launches the knowledge activity from a host activity,
 * then walks through home, a category, an article list and its second page, an article, back, and
 * search. screen waits for a list to become visible, prints its rows and whether the contact
 * addition is showing, and saves a screenshot through shoot. await and idle advance the main
 * looper from the test thread between checks. click, find and text are small helpers over the
 * knowledge activity, which walk stores in activity before using them.
 */
package example;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.ui.ArticleWebView;
import com.salesforce.android.knowledge.ui.KnowledgeUI;
import com.salesforce.android.knowledge.ui.KnowledgeUIClient;
import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.KnowledgeUIConfiguration;
import com.salesforce.android.knowledge.ui.KnowledgeViewAddition;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.activity.KnowledgeActivity;
import com.salesforce.android.service.common.utilities.control.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.KnowledgeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The knowledge UI against the stand-in server: home, a category, its article list (two pages),
 * an article, search, and back, with a "Contact support" view addition on the home screen. Prints
 * what each screen shows and writes it to target/screens/.
 * Run: mvn -B test -Dtest=KnowledgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeExample {
    /**
     * Holds the knowledge activity built in walk. Every helper reads it, so it must be set before
     * the first call to screen.
     */
    private Activity activity;

    @Test
    public void walk() throws Exception {
        // The hierarchy is Support → All → Billing → Invoices, plus All → Devices. Each of the
        // twelve invoice articles links to the next one, and i % 12 + 1 wraps the last one back to
        // the first: i = 3 links to ka04, and i = 12 links to ka01. Ids are built by
        // concatenation, so i = 10 gives ka010. The last argument runs downward from 99 to 88 as i
        // rises.
        KnowledgeServer server = KnowledgeServer.start();
        server.addGroup("Support", "Support");
        server.addCategory("Support", null, "All", "All topics");
        server.addCategory("Support", "All", "Billing", "Billing");
        server.addCategory("Support", "Billing", "Invoices", "Invoices");
        server.addCategory("Support", "All", "Devices", "Devices");
        for (int i = 1; i <= 12; i++) {
            server.addArticle("Support", "Invoices", "ka0" + i, "Invoice question " + i,
                    "How to read invoice line " + i, "<p>Every invoice has line " + i + ".</p>"
                            + "<p><a href=\"" + server.endpoint() + "/articles/ka0" + (i % 12 + 1) + "\">Next</a></p>", 100 - i);
        }
        server.addArticle("Support", "Devices", "kb01", "Pair a device", "Bluetooth pairing", "<p>Hold the button.</p>", 7);
        System.out.println("Stand-in server at " + server.endpoint());

        Application app = RuntimeEnvironment.getApplication();
        KnowledgeUIConfiguration configuration = KnowledgeUIConfiguration.builder("Support", "All").build();
        // The one-element array lets the anonymous handler hand the client back. ui[0] is read
        // right after createClient, so the handler must already have run by then; otherwise ui[0]
        // is null and launch throws.
        final KnowledgeUIClient[] ui = new KnowledgeUIClient[1];
        KnowledgeUI.configure(configuration, new ContactAddition()).createClient(KnowledgeClient.create(app, server.endpoint()))
                .o(new Async.ResultHandler<KnowledgeUIClient>() {
                    @Override
                    public void l(Async<?> async, KnowledgeUIClient client) {
                        ui[0] = client;
                    }
                });
        // Under Robolectric, launch only records the intent it starts. The intent is therefore
        // taken from the host's shadow and used to build the knowledge activity, which is then set
        // up and made visible by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ui[0].launch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<KnowledgeActivity> controller =
                Robolectric.buildActivity(KnowledgeActivity.class, intent).setup().visible();
        activity = controller.get();

        RecyclerView home = screen("home", R.id.kb_home_list);
        click(home, 0);
        RecyclerView category = screen("category", R.id.category_detail_recycler);
        click(category, 3);
        RecyclerView list = screen("article-list", R.id.article_list_recycler);
        // Scrolling to the last item and past it is what requests the second page. The wait ends
        // when the adapter holds 12 items of view type 0.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 2000);
        await(() -> articleRows(list) == 12);
        screen("article-list-page-2", R.id.article_list_recycler);
        list.getChildAt(0).performClick();
        idle();
        await(() -> find(R.id.article_detail_web_view) != null && find(R.id.article_detail_web_view).getVisibility() == View.VISIBLE);
        ArticleWebView web = (ArticleWebView) find(R.id.article_detail_web_view);
        System.out.println("article: " + web.getArticleDetails().getTitle());
        // The non-greedy .*? stops at the first closing style tag. Because . does not match line
        // breaks, a style block that spans several lines is left in the output.
        System.out.println("  html: " + shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<style>.*?</style>", ""));
        shoot("article");

        // The three backs undo the three forward steps (article → list → category → home), and the
        // check on the home list confirms the result.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        screen("home-again", R.id.kb_home_list);
        find(R.id.kb_home_search).performClick();
        idle();
        EditText query = (EditText) find(R.id.search_query);
        // The query is a single character first and then becomes "pair" through append. The wait
        // then ends only once the results panel is visible.
        query.setText("p");
        idle();
        System.out.println("search 'p' (too short, the server refuses it): empty panel shown = "
                + (find(R.id.search_empty).getVisibility() == View.VISIBLE));
        query.append("air");
        await(() -> find(R.id.search_results).getVisibility() == View.VISIBLE);
        screen("search", R.id.search_results);
        // The first back leaves search and the second leaves the activity, which is why
        // isFinishing is printed afterwards.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        System.out.println("closed: " + activity.isFinishing());
        System.out.println("requests: " + server.requests);
        server.stop();
    }

    /**
     * Counts the adapter's items rather than the laid-out children, so rows that are off screen
     * count too.
     */
    private int articleRows(RecyclerView list) {
        int rows = 0;
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows += adapter.getItemViewType(i) == 0 ? 1 : 0;
        }
        return rows;
    }

    /**
     * After the list appears, the looper clock is advanced 500 ms so that fade animators can
     * finish. The addition counts as shown only when it is attached, shown and at an alpha of
     * exactly 1, which means the fade-in has ended. Only the children currently laid out are
     * printed.
     */
    private RecyclerView screen(String name, int listId) throws Exception {
        await(() -> find(listId) != null && find(listId).getVisibility() == View.VISIBLE);
        RecyclerView list = (RecyclerView) find(listId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View addition = activity.getWindow().getDecorView().findViewWithTag("contact");
        System.out.println(name + ": (view addition \"Contact support\" shown: "
                + (addition != null && addition.isShown() && addition.getAlpha() == 1f) + ")");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + text(list.getChildAt(i)));
        }
        shoot(name);
        return list;
    }

    /** A view addition shown on the home screen only; it fades in and out as the scenes change. */
    private static class ContactAddition implements KnowledgeViewAddition {
        @Override
        public View createView(ViewGroup decorView, Activity activity) {
            TextView view = new TextView(activity);
            view.setTag("contact");
            view.setText("Contact support");
            view.setPadding(24, 16, 24, 16);
            view.setTextColor(0xFFFFFFFF);
            view.setBackgroundColor(0xFF00695C);
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            return view;
        }

        @Override
        public void setVisible(View view, boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isVisible(KnowledgeScene scene) {
            return scene == KnowledgeScene.SCENE_HOME;
        }

        /**
         * The show animator makes the view visible before fading it in from alpha 0, so the fade
         * can be seen. The hide animator sets GONE only when the animation ends, so the view stays
         * visible while it fades out.
         */
        @Override
        public Animator getShowAnimator(View view) {
            view.setVisibility(View.VISIBLE);
            return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        }

        @Override
        public Animator getHideAnimator(final View view) {
            Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            return animator;
        }
    }

    /**
     * A TextView, including an EditText, returns its own text. A group joins its children's texts
     * recursively and puts " | " only between non-empty parts, so children with "A", "" and "B"
     * give "A | B". Any other view gives an empty string.
     */
    private String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                out.append(out.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
            }
        }
        return out.toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and this
     * line then throws NullPointerException.
     */
    private void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Draws the whole window at its current size, so it only works after the activity has been
     * laid out.
     */
    private void shoot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/knowledge-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before each step and throws AssertionError once 10 seconds of
     * wall-clock time have passed. The 10 ms sleep gives the server and other threads time to
     * answer between looper steps.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
