/*
 * Robolectric tests for the news list, a single post's screen, and the main screen's news check.
 * Each test starts from the AppConfig globals written in setUp, which point the news API at the
 * shared test server. A test builds the list activity, then polls with await until the
 * asynchronous reply has filled the recycler, and only then asserts. Row clicks are read back as
 * the next started intent from the activity's shadow, and that intent can be launched through
 * AppTestSupport.start.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.NewsListActivity;
import com.rensavio.Activities.ReadNewsActivity;
import com.snapvpn.client.R;

import app.ui.NewsAdapter;
import com.squareup.picasso.PicassoProvider;
import config.AppConfig;
import utils.ApiRequestFactory;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void setUp() throws Exception {
        // The static AppConfig fields outlive a single test, so each one is overwritten here
        // whatever an earlier test left behind; the list activity requests the NewsAPI URL.
        AppConfig.settings = new JSONObject().put("AppVersion", "102").put("NewsAPI", server().baseUrl() + "news");
        AppConfig.startupData = new JSONObject().put("Devices", 1);
        // One service holding one server entry gives the main screen in the last test a list to
        // read.
        AppConfig.services = new JSONObject("{\"cisco\":[{\"id\":1,\"Address\":\"127.0.0.1:1\",\"Flag\":\"de\",\"ServerName\":\"Germany\"}]}");
        AppConfig.selectedService = null;
        AppConfig.selectedCountryId = -1;
        Robolectric.setupContentProvider(PicassoProvider.class); // the platform starts the manifest's provider; Robolectric does not
    }

    /**
     * setup() runs the activity through its lifecycle, but the news reply arrives later, so
     * callers must await before touching rows.
     */
    private static NewsListActivity list() { return Robolectric.buildActivity(NewsListActivity.class).setup().get(); }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test
    public void listShowsItemsAndARowOpensThePost() {
        NewsListActivity a = list();
        RecyclerView rc = a.findViewById(R.id.rc_news);
        // Two rows are expected because the test server's news reply holds two posts; rows exist
        // only after that reply is bound.
        await(() -> rc.getChildCount() == 2);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        View first = rc.findViewHolderForAdapterPosition(0).itemView, second = rc.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New servers in the Netherlands", text(first, R.id.txtTitle));
        assertEquals("2026-12-01", text(first, R.id.txtPublishTime));
        assertEquals("Welcome to Example VPN", text(second, R.id.txtTitle));
        // The first post's featured image has loaded, while the second keeps the placeholder; the
        // placeholder is identified through the shadow's createdFromResId, since a drawable
        // carries no resource id itself.
        assertNotNull(((ImageView) first.findViewById(R.id.imgFeatured)).getDrawable());
        assertEquals(R.drawable.placeholder, shadowOf(((ImageView) second.findViewById(R.id.imgFeatured)).getDrawable()).getCreatedFromResId());

        // A row click starts the post screen and passes the post's own URL under "Url" and its
        // header image URL under "Header".
        first.performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(server().baseUrl() + "news/2", read.getStringExtra("Url"));
        assertEquals(server().baseUrl() + "media/x.png", read.getStringExtra("Header"));
        ReadNewsActivity post = (ReadNewsActivity) AppTestSupport.start(read);
        // The post screen fetches its content asynchronously, so the test waits for a title before
        // comparing.
        await(() -> post.titleText.length() > 0);
        assertEquals("New servers in the Netherlands", post.titleText.getText().toString());
        assertTrue(post.contentText.getText().toString().startsWith("Two new servers in the Netherlands"));
        // Each back button finishes only its own activity: first the post, then the list.
        post.findViewById(R.id.btnBack).performClick();
        assertTrue(post.isFinishing());
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecycledRowShowsItsItemWhenTheMediaHasNoThumbnail() throws Exception {
        NewsListActivity a = list();
        RecyclerView rc = a.findViewById(R.id.rc_news);
        await(() -> rc.getChildCount() == 2);
        // Appending to the adapter's news array without a notify call leaves the RecyclerView
        // unaware of the item; the holder is bound by hand below instead.
        NewsAdapter adapter = (NewsAdapter) rc.getAdapter();
        // The featured media entry has an empty sizes object, so this item offers no thumbnail
        // URL.
        adapter.news.put(new JSONObject("{\"date\":\"2026-12-02T09:00:00\",\"title\":{\"rendered\":\"No thumbnail\"},"
                + "\"_links\":{\"self\":[{\"href\":\"u3\"}]},\"_embedded\":{\"wp:featuredmedia\":[{\"media_details\":{\"sizes\":{}}}]}}"));
        // One holder is bound to position 0 and then to position 2, as recycling would do; the
        // later bind must replace the title and the link from the earlier one.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(rc, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 2);
        assertEquals("No thumbnail", text(row.itemView, R.id.txtTitle));
        // The date keeps only its date part: "2026-12-02T09:00:00" is shown as "2026-12-02".
        assertEquals("2026-12-02", text(row.itemView, R.id.txtPublishTime));
        row.itemView.performClick();
        // The click's Url comes from the item's _links.self[0].href, which is "u3" here.
        assertEquals("u3", shadowOf(a).getNextStartedActivity().getStringExtra("Url"));
    }

    @Test
    public void aReplyThatIsNoArrayOrNoAnswerClosesTheList() throws Exception {
        // The news/1 path answers with a single post rather than an array, and the list then
        // finishes.
        AppConfig.settings.put("NewsAPI", server().baseUrl() + "news/1");
        NewsListActivity a = list();
        await(a::isFinishing);
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening, so
        // requests to it fail to connect.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        AppConfig.settings.put("NewsAPI", "http://127.0.0.1:" + port + "/news");
        NewsListActivity b = list();
        await(b::isFinishing);
        // The post screen likewise finishes when its URL cannot be reached.
        Intent post = new Intent(b, ReadNewsActivity.class).putExtra("Url", "http://127.0.0.1:" + port + "/news/1");
        Activity c = Robolectric.buildActivity(ReadNewsActivity.class, post).setup().get();
        await(c::isFinishing);
    }

    @Test
    public void theMainScreenNewsCheckChangesNothing() {
        AppTestSupport.hostServices();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main screen texts are captured before the news check completes.
        List<String> before = AppTestSupport.texts(m);
        // The OkHttp dispatcher reporting no running calls means the news request has ended;
        // idling the main looper then runs whatever its reply posted, so the second snapshot sees
        // the final state.
        await(() -> ApiRequestFactory.getHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, AppTestSupport.texts(m));
        assertFalse(m.isFinishing());
    }
}
