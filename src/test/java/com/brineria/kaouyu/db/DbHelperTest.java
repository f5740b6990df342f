/*
 * Exercises the application's DbHelper on ReadSelectedAnswer rows: a batch save and a single save,
 * a full search, searches by one column, a delete by two columns, and a drop that leaves searches
 * empty.
 */
package com.brineria.kaouyu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.ReadSelectedAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private static ReadSelectedAnswer answer(String itemId, String parentId, String option) {
        ReadSelectedAnswer answer = new ReadSelectedAnswer();
        answer.setItem_id(itemId);
        answer.setParent_id(parentId);
        answer.setOption_id(option);
        return answer;
    }

    @Test
    public void savedRowsAreFoundByCriteriaAndRemoved() {
        // Uses the helper held by the running application, not a new instance.
        DbHelper db = LocalApplication.getInstance().dbHelper;
        assertTrue(db.saveAll(Arrays.asList(answer("11", "1", "A"), answer("12", "1", "B"))));
        assertTrue(db.save(answer("21", "2", "C")));

        // Three rows: items 11 and 12 under parent 1, and item 21 under parent 2.
        assertEquals(3, db.search(ReadSelectedAnswer.class).size());
        assertEquals("B", db.searchOne(ReadSelectedAnswer.class, "item_id", "12").getOption_id());
        assertEquals(2, db.searchList(ReadSelectedAnswer.class, "parent_id", "1").size());
        // A search with no match gives null rather than throwing.
        assertNull(db.searchOne(ReadSelectedAnswer.class, "item_id", "99"));

        // Both column/value pairs must match, so only item 11 under parent 1 is removed.
        db.deleteCriteria(ReadSelectedAnswer.class, "item_id", "11", "parent_id", "1");
        assertNull(db.searchOne(ReadSelectedAnswer.class, "item_id", "11"));
        assertEquals(2, db.search(ReadSelectedAnswer.class).size());

        assertTrue(db.drop(ReadSelectedAnswer.class));
        // After the drop, a search returns an empty list instead of failing.
        assertEquals(0, db.search(ReadSelectedAnswer.class).size());
    }
}
