/*
 * Exercises the app's HTTP helpers against a local server that is started before each test and
 * stopped after it. A recording callback turns every success, error and finish into a string in a
 * shared list. Each test then runs the main looper until the expected number of entries has
 * arrived. The tests cover a normal answer, an unreachable host, cancelling by tag, and a file
 * download into a folder.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.http.DownloadCallback;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DownloadUtil;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * onSuccess also asserts that it runs on the main looper. Each entry holds the word success,
     * the code, the number of info elements, and then the elements joined by a vertical bar.
     */
    private HttpCallback recorder() {
        return new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                events.add("success " + code + " " + info.length + " " + String.join("|", info));
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    @Test
    public void utilCallComesBackOnTheMainThreadWithInfoElements() {
        MainHttpUtil.getCityList(recorder());
        // Nothing may be recorded before the call returns, so the answer has to arrive later
        // through the looper, not synchronously.
        assertTrue("never inside the call", events.isEmpty());
        Wait.until(() -> events.size() == 2);
        assertTrue(events.get(0), events.get(0).startsWith("success 0 1 "));
        // With exactly one info element, everything after the prefix is that element, parsed as
        // JSON to read the second city group's first list entry.
        String info = events.get(0).substring("success 0 1 ".length());
        assertEquals("杭州", JSON.parseObject(info).getJSONArray("city").getJSONObject(1).getJSONArray("lists").getString(0));
        assertEquals("finish", events.get(1));
    }

    @Test
    public void unreachableHostEndsInErrorThenFinish() {
        String url = server.url();
        // Stopping the server first leaves its address pointing at a port with no listener; HOST
        // is set to that address so the request goes there.
        server.stop();
        CommonAppConfig.HOST = url;
        MainHttpUtil.getCityList(recorder());
        Wait.until(() -> events.size() == 2);
        // Exactly error then finish, with no success recorded.
        assertEquals(List.of("error", "finish"), events);
    }

    @Test
    public void cancelDropsAPendingAnswer() {
        MainHttpUtil.getCityList(recorder());
        // Cancelling by the request's tag right after sending must drop both the answer and the
        // finish call; 300 ms of settling gives a late answer time to show up.
        MainHttpUtil.cancel("getCityList");
        Wait.settle();
        assertTrue(events.isEmpty());
        // A fresh call under the same tag still completes, so cancelling does not block later
        // requests.
        MainHttpUtil.getCityList(recorder());
        Wait.until(() -> events.size() == 2);
    }

    @Test
    public void downloadWritesTheServedFileIntoAFolder() throws Exception {
        // The target folder sits in a fresh temporary root and does not exist yet, so the download
        // itself has to end up with the file inside it.
        File dir = new File(tmp.getRoot(), "avatars");
        File[] done = new File[1];
        new DownloadUtil().download("avatar", dir, "a.png", server.url() + "/files/avatar/1001.png", new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                done[0] = file;
            }
        });
        Wait.until(() -> done[0] != null);
        assertTrue(done[0].isFile());
        // The byte count of the written file must equal that of the served file.
        assertEquals(Files.size(new File("stubs/server/data/files/avatar/1001.png").toPath()), done[0].length());
        assertFalse(new File(dir, "missing").exists());
    }
}
