/*
 * Opens TopBbsDataActivity for article 1. It checks that the web view loads the server's article
 * page, that full progress swaps the loading view for the bottom area, and that the related links
 * come from the server. Clicking a related link starts another TopBbsDataActivity with that link's
 * id and finishes the current one.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvebex.util.DensityUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The top article (TopBbsDataActivity, extra TopId): the page and its related links. */
@RunWith(RobolectricTestRunner.class)
public class TopBbsDataActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void theArticleAndItsRelatedLinks() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopBbsDataActivity.class).putExtra("TopId", "1");
		TopBbsDataActivity top = Robolectric.buildActivity(TopBbsDataActivity.class, intent).setup().get();
		WebView page = top.findViewById(R.id.txt_html);
		// The Robolectric web view renders nothing, so the test fetches the recorded URL itself to
		// show that the server serves the article page.
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://" + DensityUtil.SERVER_Host + ":" + DensityUtil.HTTP_Port + "/TopBBS/ViewTopBBS.aspx?id=1", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("五一假期出行指南"));
		}
		// the web view reports the page loaded: the related links show under it
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		// Idles so that work posted by the progress callback runs before the visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, top.findViewById(R.id.layout_bom).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.load_web).getVisibility());

		LinearLayout related = top.findViewById(R.id.layout_relevant);
		// The links load separately in the background. Two children means both related articles
		// arrived, in the server's order.
		Host.waitFor(() -> related.getChildCount() == 2);
		assertEquals("雨天行车注意事项", ((TextView) related.getChildAt(0)).getText().toString());
		assertEquals("市区新增电子警察点位", ((TextView) related.getChildAt(1)).getText().toString());
		related.getChildAt(1).performClick();
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(TopBbsDataActivity.class.getName(), next.getComponent().getClassName());
		// The second link carries id 3, not 2, so the extra holds the article's server id rather
		// than its position in the list.
		assertEquals("3", next.getStringExtra("TopId"));
		assertTrue(top.isFinishing());
	}
}
