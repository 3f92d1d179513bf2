/*
 * Robolectric tests for two video components in isolation: the episode grid adapter and the
 * preload manager. The grid test hosts the adapter in a six-column RecyclerView inside a plain
 * activity and checks paging, the current-episode marker, lock icons and click routing. The
 * preload test starts its own StandInServer, preloads a sample file into the next slot and a
 * missing file into the previous slot, and follows each slot through its ready, playing, paused,
 * cancelled and failed states.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.Wait;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.video.adapter.EpisodeGridAdapter;
import com.pelbelia.video.utils.VideoPreloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpisodePartsTest {

    @Test
    public void episodeGridShowsAPageOfThirtyWithTheirStates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        List<Boolean> unlocked = new ArrayList<>();
        // Only the first three of the forty episodes are unlocked.
        for (int i = 0; i < 40; i++) unlocked.add(i < 3);
        // This is page 0 of 40 episodes with episode 2 current. A page holds 30, so it shows
        // episodes 1 to 30.
        EpisodeGridAdapter adapter = new EpisodeGridAdapter(a, 0, 2, 40, unlocked);
        List<String> clicks = new ArrayList<>();
        adapter.setOnEpisodeClickListener(new EpisodeGridAdapter.OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(int episodeNumber) {
                clicks.add("play " + episodeNumber);
            }

            @Override
            public void onLockedEpisodeClick(int episodeNumber) {
                clicks.add("locked " + episodeNumber);
            }
        });
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new GridLayoutManager(a, 6));
        rv.setAdapter(adapter);
        a.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        assertEquals(30, adapter.getItemCount());
        // Position 1 is episode 2, the current one, so it shows the playing indicator.
        View current = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) current.findViewById(R.id.tv_episode_number)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.view_playing_indicator).getVisibility());
        // Position 4 is episode 5, beyond the three unlocked episodes, so it shows a lock and its
        // click goes to onLockedEpisodeClick.
        View locked = rv.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_lock).getVisibility());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        locked.performClick();
        assertEquals(Arrays.asList("play 1", "locked 5"), clicks);
        // Page 1 of 40 holds the remaining 10 episodes, 31 to 40; this constructor takes no unlock
        // list.
        assertEquals(10, new EpisodeGridAdapter(a, 1, 2, 40).getItemCount());
    }

    @Test
    public void preloadIsReadyAtTheFirstFrameAndSlotsFollowTheCalls() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        VideoPreloadManager manager = new VideoPreloadManager(a);
        manager.attachToWindow();
        int[] ready = {-1};
        // Records the position of the slot that became ready. It stays 7 after the failed preload
        // below, because that slot never becomes ready.
        manager.setCallback((slot, position, player, view) -> ready[0] = position);
        com.pelbelia.server.StandInServer server = com.pelbelia.TestServer.start();
        VideoBean bean = new VideoBean();
        bean.setHref(server.url() + "/files/video/sample.mp4");
        manager.preload(VideoPreloadManager.SLOT_NEXT, 7, bean);
        // Preloading is asynchronous, so no ready slot exists right after the call.
        assertNull(manager.getReadySlot(VideoPreloadManager.SLOT_NEXT));
        Wait.until(() -> ready[0] == 7);
        VideoPreloadManager.PreloadSlot slot = manager.getReadySlot(VideoPreloadManager.SLOT_NEXT);
        // A ready slot keeps its player paused until it is resumed.
        assertFalse(slot.player.isPlaying());
        manager.resumePreloaded(VideoPreloadManager.SLOT_NEXT);
        // Resuming plays with sound, and pausing returns the slot to READY and mutes it again, so
        // a preloaded player is silent unless it is resumed.
        assertEquals(VideoPreloadManager.PreloadSlot.STATE_PLAYING, slot.state);
        assertTrue(slot.player.isPlaying());
        assertFalse(slot.player.isMute());
        manager.pausePreloaded(VideoPreloadManager.SLOT_NEXT);
        assertEquals(VideoPreloadManager.PreloadSlot.STATE_READY, slot.state);
        assertTrue(slot.player.isMute());
        manager.cancelSlot(VideoPreloadManager.SLOT_NEXT);
        // After cancelSlot the next slot has no ready player.
        assertNull(manager.getReadySlot(VideoPreloadManager.SLOT_NEXT));

        VideoBean missing = new VideoBean();
        missing.setHref(server.url() + "/files/video/missing.mp4");
        manager.preload(VideoPreloadManager.SLOT_PREV, 8, missing);
        // The previous slot reports its position at once while loading, then -1 after the missing
        // file fails.
        assertEquals(8, manager.getPreloadedPosition(VideoPreloadManager.SLOT_PREV));
        Wait.until(() -> manager.getPreloadedPosition(VideoPreloadManager.SLOT_PREV) == -1);
        assertEquals(7, ready[0]);
        manager.release();
        // The server is stopped here because this class has no tearDown.
        server.stop();
    }
}
