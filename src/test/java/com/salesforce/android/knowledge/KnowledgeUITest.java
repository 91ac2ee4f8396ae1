/*
 * Runs the knowledge feature end to end under Robolectric against a local KnowledgeServer seeded
 * with one group, a category tree and fourteen articles. Most tests call launch, which builds a
 * configuration with image, CSS and JS providers and creates a UI client. launch then starts the
 * UI from a plain host activity and builds KnowledgeActivity from the intent that produced.
 * Asynchronous work is waited on with await, which polls while idling the main looper, and with
 * value, which reduces an Async to its first result. Analytics events collect in events, and the
 * server's request log shows what was sent.
 */
package com.salesforce.android.knowledge;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.core.KnowledgeClient;
import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.core.model.ArticleList;
import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.core.model.DataCategoryGroupList;
import com.salesforce.android.knowledge.core.model.DataCategoryList;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.core.requests.ArticleDetailRequest;
import com.salesforce.android.knowledge.core.requests.ArticleListRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoriesRequest;
import com.salesforce.android.knowledge.core.requests.DataCategoryGroupListRequest;
import com.salesforce.android.knowledge.ui.ArticleWebView;
import com.salesforce.android.knowledge.ui.ArticleWebViewConfiguration;
import com.salesforce.android.knowledge.ui.KnowledgeImageProvider;
import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.KnowledgeUI;
import com.salesforce.android.knowledge.ui.KnowledgeUIAnalytics;
import com.salesforce.android.knowledge.ui.KnowledgeUIClient;
import com.salesforce.android.knowledge.ui.KnowledgeUIConfiguration;
import com.salesforce.android.knowledge.ui.KnowledgeViewAddition;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.activity.KnowledgeActivity;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.service.common.utilities.control.Async;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.KnowledgeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge part through KnowledgeUI, the client and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeUITest {
    private KnowledgeServer server;
    /**
     * Only event names are kept. The listener is added in setUp and removed in tearDown so that
     * one test's events don't reach the next.
     */
    private final List<String> events = new ArrayList<>();
    private final KnowledgeUIAnalytics.Listener analytics = (event, values) -> events.add(event);
    private Activity host;
    private KnowledgeActivity activity;
    private KnowledgeUIClientImpl ui;
    private KnowledgeClient client;

    @Before
    public void setUp() throws Exception {
        server = KnowledgeServer.start();
        // Builds the category tree: All sits at the top of Support with Billing and Devices below
        // it, and Invoices sits under Billing. The twelve invoice articles go in Invoices and the
        // two device articles in Devices.
        server.addGroup("Support", "Support");
        server.addCategory("Support", null, "All", "All topics");
        server.addCategory("Support", "All", "Billing", "Billing");
        server.addCategory("Support", "Billing", "Invoices", "Invoices");
        server.addCategory("Support", "All", "Devices", "Devices");
        for (int i = 1; i <= 12; i++) {
            server.addArticle("Support", "Invoices", "ka" + i, "Invoice " + i, "Line " + i,
                    "<p>Body " + i + " <a href=\"" + server.endpoint() + "/articles/kb1\">pair</a></p>", 100 - i);
        }
        server.addArticle("Support", "Devices", "kb1", "Pair a device", "Bluetooth", "<p>Hold the button.</p>", 7);
        // kb2 has a null body, which articleWithoutBodyIsNotSupported opens.
        server.addArticle("Support", "Devices", "kb2", "Legacy form", "No body", null, 1);
        KnowledgeUIAnalytics.addListener(analytics);
        // A plain activity hosts the launch and the core clients; the knowledge screens run in
        // KnowledgeActivity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        KnowledgeUIAnalytics.removeListener(analytics);
        server.stop();
        // Restores the default locale, which refusedLanguageFilterIsRetriedWithout changes.
        Locale.setDefault(Locale.US);
    }

    private void launch(KnowledgeViewAddition... additions) throws Exception {
        // The root is group Support, category All, so home lists All's children, Billing and
        // Devices.
        KnowledgeUIConfiguration configuration = KnowledgeUIConfiguration.builder("Support", "All")
                .imageProvider(new KnowledgeImageProvider() {
                    @Override
                    public Drawable getArticleImage(Context context, ArticleSummary article) {
                        return new ColorDrawable(0xFF00AA00);
                    }

                    @Override
                    public Drawable getCategoryImage(Context context, DataCategorySummary category) {
                        return null;
                    }
                })
                .cssProvider(article -> "h1{color:teal}")
                .jsProvider(article -> "window.seen='" + article.getId() + "'")
                .build();
        // client is a separate core client for direct requests; the UI client is given its own
        // KnowledgeClient.
        client = value(KnowledgeClient.create(host, server.endpoint()));
        ui = (KnowledgeUIClientImpl) value(KnowledgeUI.configure(configuration, additions).createClient(KnowledgeClient.create(host, server.endpoint())));
        ui.launch(host);
        // Robolectric only records the intent that launch started, so the test builds
        // KnowledgeActivity from it by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(KnowledgeActivity.class, intent).setup().get();
    }

    /**
     * Registers result, completion and error handlers and waits until completion or error. A
     * failed run or one with no result gives null, which offlineServesTheCacheOnly uses to detect
     * a fetch that found nothing.
     */
    static <T> T value(Async<T> async) throws Exception {
        List<T> out = new ArrayList<>();
        boolean[] done = {false};
        async.o((sender, result) -> out.add(result)).i(sender -> done[0] = true).g((sender, e) -> done[0] = true);
        await(() -> done[0]);
        return out.isEmpty() ? null : out.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 5 ms for up to ten seconds, idling the main looper each round so posted UI work
     * and callbacks run. The assertion fails the test on timeout.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView shown(int id) throws Exception {
        // Waits until the view both exists and is visible before casting it.
        await(() -> find(id) != null && find(id).getVisibility() == View.VISIBLE);
        return (RecyclerView) find(id);
    }

    /**
     * A row's text is its own text when the row is a TextView, otherwise its title child's text,
     * otherwise empty. Only attached child rows are read, so the list can be shorter than the
     * adapter: five texts against six items for Billing.
     */
    private List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            out.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : title != null ? title.getText().toString() : "");
        }
        return out;
    }

    private void click(RecyclerView list, int child) {
        list.getChildAt(child).performClick();
        idle();
    }

    private ArticleWebView openArticle() throws Exception {
        // Opens the first home category, Billing, and then its first row, Invoice 1, and waits
        // until the article web view is visible.
        click(shown(R.id.kb_home_list), 0);
        click(shown(R.id.category_detail_recycler), 0);
        await(() -> find(R.id.article_detail_web_view) != null && find(R.id.article_detail_web_view).getVisibility() == View.VISIBLE);
        return (ArticleWebView) find(R.id.article_detail_web_view);
    }

    @Test
    public void clientLaunchesHomeWithTopCategories() throws Exception {
        launch();
        // Home shows only All's direct children, and the toolbar title is All's label.
        assertEquals(List.of("Billing", "Devices"), texts(shown(R.id.kb_home_list)));
        assertTrue(events.contains("client_created"));
        assertEquals("All topics", ((androidx.appcompat.widget.Toolbar) find(R.id.kb_home_toolbar)).getTitle().toString());
    }

    @Test
    public void categoryShowsFirstArticlesMoreAndSubCategories() throws Exception {
        launch();
        click(shown(R.id.kb_home_list), 0);
        RecyclerView rows = shown(R.id.category_detail_recycler);
        // Billing shows three articles from its subtree, a More articles row and a Categories
        // header.
        assertEquals(List.of("Invoice 1", "Invoice 2", "Invoice 3", "More articles", "Categories"), texts(rows));
        assertEquals(6, rows.getAdapter().getItemCount());
        // Row 3 is More articles, which moves to the article list scene.
        click(shown(R.id.category_detail_recycler), 3);
        assertEquals(KnowledgeScene.SCENE_ARTICLE_LIST, ui.getNavigator().getCurrentScene());
    }

    @Test
    public void articleListPagesUntilTheLastPage() throws Exception {
        launch();
        click(shown(R.id.kb_home_list), 0);
        click(shown(R.id.category_detail_recycler), 3);
        RecyclerView list = shown(R.id.article_list_recycler);
        // The first page yields 11 adapter items and the second yields 12. A further scroll at the
        // end sends no third request, so exactly two requests with pageSize=10 are logged.
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, 3000);
        await(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 3000);
        idle();
        long pages = server.requests.stream().filter(r -> r.contains("pageSize=10")).count();
        assertEquals(2, pages);
        // The article list events appear once each, in this order.
        assertEquals(List.of("article_list_viewed", "article_list_loaded", "article_list_load_more", "article_list_page_loaded"),
                events.stream().filter(e -> e.startsWith("article_list")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void articleRendersBodyWithProvidersAndHeaderImage() throws Exception {
        launch();
        ArticleWebView web = openArticle();
        // The page holds the title as an h1, the body, the CSS from cssProvider and the script
        // from jsProvider, and it is loaded with the server endpoint as its base URL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Invoice 1</h1>"));
        assertTrue(html.contains("<p>Body 1 "));
        assertTrue(html.contains("h1{color:teal}"));
        assertTrue(html.contains("window.seen='ka1'"));
        assertEquals(server.endpoint(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // The image provider's drawable fills the header image.
        assertNotNull(((android.widget.ImageView) find(R.id.article_detail_header_image)).getDrawable());
    }

    @Test
    public void articleLinksOpenArticlesOrTheBrowser() throws Exception {
        launch();
        ArticleWebView web = openArticle();
        // A link to an article on the server opens that article in the app as a new detail screen,
        // so home is no longer the previous scene.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.endpoint() + "/articles/kb1");
        await(() -> ui.getNavigator().isHomePrevious() == false && find(R.id.article_detail_web_view) != web);
        assertEquals(KnowledgeScene.SCENE_ARTICLE_DETAIL, ui.getNavigator().getCurrentScene());
        ArticleWebView second = (ArticleWebView) find(R.id.article_detail_web_view);
        await(() -> shadowOf(second).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("Pair a device"));
        // A link outside the server instead produces an ACTION_VIEW intent for that Uri.
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "https://example.org/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/help"), browser.getData());
    }

    @Test
    public void articleWebViewAsWidget() throws Exception {
        client = value(KnowledgeClient.create(host, server.endpoint()));
        // Uses ArticleWebView on its own, created directly on the host activity with a
        // configuration built from the core client.
        ArticleDetails details = value(ArticleDetailRequest.forArticleId("kb1").fetch(client));
        ArticleWebView web = new ArticleWebView(host, null);
        List<Uri> links = new ArrayList<>();
        web.setOnLinkSelectedListener(new ArticleWebView.OnLinkSelectedListener() {
            public void onArticleSelected(ArticleSummary article) {
            }

            public void onLinkSelected(Uri link) {
                links.add(link);
            }

            public void onError(Throwable error) {
            }
        });
        boolean[] ready = {false};
        // ready is set by the completion handler. The test calls onPageFinished by hand and
        // expects ready to be set afterwards.
        web.loadArticle(details, new ArticleWebViewConfiguration.Builder(client).build()).i(sender -> ready[0] = true);
        // Throws ClassCastException unless the widget is a WebView.
        WebView.class.cast(web);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.endpoint());
        assertTrue(ready[0]);
        // The link reaches onLinkSelected as a Uri.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x");
        assertEquals(List.of(Uri.parse("https://example.org/x")), links);
        // After release, the widget no longer holds article details.
        web.release();
        assertNull(web.getArticleDetails());
    }

    @Test
    public void searchShowsResultsAndEmptyPanelForInvalidSearch() throws Exception {
        launch();
        shown(R.id.kb_home_list);
        find(R.id.kb_home_search).performClick();
        idle();
        EditText query = (EditText) find(R.id.search_query);
        // The one-letter query is sent as q=p and must show the empty panel, not the error panel.
        query.setText("p");
        await(() -> server.requests.stream().anyMatch(r -> r.contains("q=p&")));
        idle();
        assertEquals(View.VISIBLE, find(R.id.search_empty).getVisibility());
        assertEquals(View.GONE, find(R.id.search_error).getVisibility());
        query.setText("blue");
        assertTrue(texts(shown(R.id.search_results)).contains("Pair a device"));
        assertTrue(events.contains("search_results_loaded"));
        // Setting searchFailure to 503 makes the next query show the error panel.
        server.searchFailure = 503;
        query.setText("pairs");
        await(() -> find(R.id.search_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backKeepsScreensAndTheLastBackClosesOnce() throws Exception {
        launch();
        int[] closed = {0};
        // Counts close callbacks to show that the final back press closes exactly once.
        ui.addOnCloseListener(() -> closed[0]++);
        click(shown(R.id.kb_home_list), 0);
        shown(R.id.category_detail_recycler);
        // The first back returns from the category to home with its rows intact; the second
        // finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals(List.of("Billing", "Devices"), texts(shown(R.id.kb_home_list)));
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, closed[0]);
        assertEquals(1, events.stream().filter("closed"::equals).count());
        assertTrue(events.contains("navigated_back"));
    }

    @Test
    public void closeEndsTheClient() throws Exception {
        launch();
        shown(R.id.kb_home_list);
        // close finishes the activity and empties the navigator.
        ui.close();
        assertTrue(activity.isFinishing());
        assertTrue(ui.getNavigator().isEmpty());
        assertTrue(events.containsAll(List.of("closing", "closed")));
    }

    @Test
    public void minimizeAndMaximizeAnArticle() throws Exception {
        launch();
        openArticle();
        // A second activity is set up first so it can show the minimized article after the
        // knowledge activity finishes.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(activity).clickMenuItem(R.id.minimize_menu_item);
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(ui.getMinimizeControl().isMinimized());
        // After a restart, the other activity shows the minimized article's title.
        other.restart();
        TextView title = other.get().findViewById(R.id.minimized_article_title);
        assertEquals("Invoice 1", title.getText().toString());
        ((View) title.getParent().getParent()).performClick();
        assertFalse(ui.getMinimizeControl().isMinimized());
        assertEquals(KnowledgeActivity.class.getName(),
                shadowOf(other.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events.containsAll(List.of("article_minimized", "minimized", "article_maximized", "maximized")));
    }

    @Test
    public void viewAdditionFollowsTheScenes() throws Exception {
        List<String> calls = new ArrayList<>();
        View[] added = {null};
        launch(new KnowledgeViewAddition() {
            public View createView(ViewGroup decorView, Activity activity) {
                View view = added[0] = new TextView(activity);
                view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                return view;
            }

            public void setVisible(View view, boolean visible) {
                calls.add("visible " + visible);
            }

            public boolean isVisible(KnowledgeScene scene) {
                // True only for the home scene, so moving to a category hides the addition and
                // going back shows it again.
                return scene == KnowledgeScene.SCENE_HOME;
            }

            public Animator getShowAnimator(View view) {
                calls.add("show");
                return ValueAnimator.ofInt(0, 1);
            }

            public Animator getHideAnimator(View view) {
                calls.add("hide");
                return ValueAnimator.ofInt(1, 0);
            }
        });
        click(shown(R.id.kb_home_list), 0);
        shown(R.id.category_detail_recycler);
        assertTrue("the addition stays on screen", added[0].isAttachedToWindow());
        activity.onBackPressed();
        idle();
        // Expected sequence: hidden at creation, shown on home, hidden on the category, shown
        // again after back. The view stays attached throughout.
        assertEquals(List.of("visible false", "show", "hide", "show"), calls);
    }

    @Test
    public void coreRequestsForHostApps() throws Exception {
        client = value(KnowledgeClient.create(host, server.endpoint()));
        // Direct core requests without the UI. All has two child categories, and Devices has two
        // articles on one page. Billing's twelve articles exceed pageSize 10, so hasMore is true.
        DataCategoryGroupList groups = value(new DataCategoryGroupListRequest.Builder().fetch(client));
        assertEquals("Support", groups.getGroups().get(0).getName());
        DataCategoryList categories = value(DataCategoriesRequest.forGroupAndCategory("Support", "All").fetch(client));
        assertEquals(2, categories.getCategories().size());
        ArticleList list = value(ArticleListRequest.builder().dataCategory("Support", "Devices").fetch(client));
        assertEquals(2, list.getArticles().size());
        assertFalse(list.hasMore());
        assertTrue(value(ArticleListRequest.builder().dataCategory("Support", "Billing").pageSize(10).fetch(client)).hasMore());
        ArticleDetails details = value(ArticleDetailRequest.fromSummary(list.getArticles().get(0)).fetch(client));
        assertEquals("Ada Author", details.getAuthor().getFullName());
        // Details fetched from a summary must match that summary in a HashSet, so details and
        // summaries share equality and hashing.
        assertTrue("equal summaries hash alike", new HashSet<>(list.getArticles()).contains(details));
    }

    @Test
    public void refusedLanguageFilterIsRetriedWithout() throws Exception {
        // With a Thai default locale, the first search request carries language=th and the next
        // carries no language at all, so exactly two requests are logged.
        Locale.setDefault(new Locale("th", "TH"));
        client = value(KnowledgeClient.create(host, server.endpoint()));
        ArticleList list = value(ArticleListRequest.builder().query("pair a").searchMode(2).fetch(client));
        assertEquals(1, list.getArticles().size());
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(0).contains("language=th"));
        assertFalse(server.requests.get(1).contains("language"));
    }

    @Test
    public void offlineServesTheCacheOnly() throws Exception {
        launch();
        openArticle();
        // No request may be sent after the network is removed.
        int before = server.requests.size();
        ConnectivityManager manager = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // ka1 was viewed before going offline and is served from the cache; ka2 was never loaded
        // and gives null.
        assertEquals("Invoice 1", value(ArticleDetailRequest.forArticleId("ka1").fetch(client)).getTitle());
        assertNull(value(ArticleDetailRequest.forArticleId("ka2").fetch(client)));
        activity.onBackPressed();
        idle();
        // Opening the uncached Invoice 2 shows the offline panel instead.
        click(shown(R.id.category_detail_recycler), 1);
        await(() -> find(R.id.article_detail_offline).getVisibility() == View.VISIBLE);
        assertEquals(before, server.requests.size());
    }

    @Test
    public void articleWithoutBodyIsNotSupported() throws Exception {
        launch();
        // Row 1 on home is Devices, and its second row is expected to be kb2, which has no body,
        // so the not-supported panel shows and the web view is gone.
        click(shown(R.id.kb_home_list), 1);
        click(shown(R.id.category_detail_recycler), 1);
        await(() -> find(R.id.article_detail_not_supported) != null && find(R.id.article_detail_not_supported).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(R.id.article_detail_web_view).getVisibility());
    }
}
