/*
 * Runs the shared choice-page flows against translation practice, started from the hub's
 * translation row: a full set through the result and report, and a submit with one item left
 * empty.
 */
package com.brineria.kaouyu.activity.translation;

import static com.brineria.kaouyu.activity.ChoicePages.practiseASet;
import static com.brineria.kaouyu.activity.ChoicePages.startPractice;
import static com.brineria.kaouyu.activity.ChoicePages.submitUnfinished;

import com.brineria.kaouyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationJobTest {

    @Test
    public void practiceASetThenTheResultAndTheReportShowIt() throws Exception {
        practiseASet(start(), TranslationResultActivity.class, TranslationHomeActivity.class);
    }

    @Test
    public void submittingWithAnItemLeftEmptySendsNothing() throws Exception {
        submitUnfinished(start());
    }

    /**
     * Opens translation_ll from the hub, then TranslationHomeActivity, then
     * TranslationMainActivity, and returns the practice screen.
     */
    private static TranslationMainActivity start() throws Exception {
        return startPractice(R.id.translation_ll, TranslationHomeActivity.class, TranslationMainActivity.class);
    }
}
