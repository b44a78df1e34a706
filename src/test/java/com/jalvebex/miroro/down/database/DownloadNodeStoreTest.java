package com.jalvebex.miroro.down.database;

import static org.junit.Assert.assertEquals;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.down.bean.DownloadNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game download table (newdown.db through greenDAO): active rows, pause-all, status updates. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNodeStoreTest {

    @Before
    public void setUp() {
        KasConfigManager.application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DownloadDatabase.getInstance().close();
    }

    private static DownloadNode node(String id, int status) {
        DownloadNode n = new DownloadNode();
        n.id = id;
        n.taskId = "task-" + id;
        n.title = "Game " + id;
        n.status = status;
        return n;
    }

    @Test
    public void finishedRowsStayOutOfActiveAndPauseAll() {
        DownloadNodeStore store = new DownloadNodeStore();
        store.insert2(node("a", 3));
        store.insert2(node("b", 8));
        store.insert2(node("c", 1));
        assertEquals(3, store.listAll().size());
        assertEquals(2, store.countActive());

        store.pauseAll();
        assertEquals(7, store.findByTaskId("task-a").status);
        assertEquals(7, store.findByTaskId("task-c").status);
        assertEquals(8, store.findByTaskId("task-b").status);

        store.updateStatusById("a", 6);
        assertEquals(6, store.findByTaskId("task-a").status);

        store.deleteAll();
        assertEquals(0, store.countActive());
    }

    /** A game added after another was removed gets a row of its own (its miId is the key and the notice id). */
    @Test
    public void gameAddedAfterARemovalIsStored() {
        DownloadNodeStore store = new DownloadNodeStore();
        DownloadNode a = node("a", 7);
        store.insert2(a);
        store.insert2(node("b", 7));
        store.remove(a);
        store.insert2(node("c", 1));
        assertEquals(2, store.listAll().size());
        assertEquals(1, store.findByTaskId("task-c").status);
        store.deleteAll();
    }
}
