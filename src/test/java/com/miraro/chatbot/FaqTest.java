/*
 * Checks AlertListAdapter with the keyword "points". After two rows are loaded, an empty update is
 * expected to leave both rows. The first row's text is expected to carry a span at each of the
 * keyword's two matches, found regardless of case.
 */
package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.miraro.chatbot.alert.AlertListAdapter;
import com.miraro.chatbot.faq.model.FaqItem;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Test
    public void rowsHighlightEveryKeywordAndAnEmptyListKeepsThem() {
        // The keyword is static, so it is set before any row is built.
        AlertListAdapter.keyword = "points";
        AlertListAdapter adapter = new AlertListAdapter(RuntimeEnvironment.getApplication());
        adapter.updateItems(Arrays.asList(new FaqItem("Points buy rewards; spend points"), new FaqItem("Other")));
        adapter.updateItems(Collections.emptyList());
        assertEquals(2, adapter.getCount());

        Spanned row = (Spanned) ((TextView) adapter.getView(0, null, null)).getText();
        assertEquals("Points buy rewards; spend points", row.toString());
        ForegroundColorSpan[] spans = row.getSpans(0, row.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, row.getSpanStart(spans[0]));
        // 26 is where the lowercase "points" starts in that row.
        assertEquals(26, row.getSpanStart(spans[1]));
    }
}
