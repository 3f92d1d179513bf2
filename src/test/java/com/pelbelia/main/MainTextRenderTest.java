/*
 * Verifies that MainTextRender.renderImMsg joins a name and an action with a space and colors only
 * the part after the name.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pelbelia.main.utils.MainTextRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTextRenderTest {

    @Test
    public void greysTheActionAfterTheName() {
        Spanned text = (Spanned) MainTextRender.renderImMsg("小明", "赞了你的作品");
        assertEquals("小明 赞了你的作品", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF969696, spans[0].getForegroundColor());
        // The name 小明 has length 2, so index 2 is the separating space; the single span runs from
        // that space to the end of the text.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }
}
