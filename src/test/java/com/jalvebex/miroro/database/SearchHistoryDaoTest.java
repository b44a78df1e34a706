package com.jalvebex.miroro.database;

import static org.junit.Assert.assertEquals;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.data.SimpleRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The search history (search.db): newest first, one row a word, at most 20 rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    @Before
    public void setUp() {
        KasConfigManager.application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SearchHistoryDao.release();
    }

    private static SimpleRecord search(String word, long time) {
        SimpleRecord r = new SimpleRecord();
        r.name = word;
        r.value = "";
        r.amount = time;
        return r;
    }

    @Test
    public void keepsTwentyNewestAndMovesRepeatsToTop() {
        for (int i = 1; i <= 22; i++) {
            SearchHistoryDao.updateSearchHistory(search("word" + i, i));
        }
        SearchHistoryDao dao = (SearchHistoryDao) SearchHistoryDao.getInstance();
        ArrayList<SimpleRecord> list = dao.getSearchHistory();
        assertEquals(20, list.size());
        assertEquals("word22", list.get(0).name);
        assertEquals("word3", list.get(19).name);

        SearchHistoryDao.updateSearchHistory(search("word5", 100));
        list = dao.getSearchHistory();
        assertEquals(20, list.size());
        assertEquals("word5", list.get(0).name);
        assertEquals("word22", list.get(1).name);
    }
}
