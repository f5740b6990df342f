/*
 * Part of the backend stand-in (stubs/server): write.php, writing practice.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Write {
    /** WriteHomeActivity shows skill1 … skill4 for the item subtypes 4, 2, 1 and 3. */
    private final PracticeSets sets = new PracticeSets("3", "write.json", "4", "2", "1", "3");

    public Object getList(Req req) {
        return sets.getList(req);
    }

    public Object submitAnswer(Req req) {
        return sets.submitAnswer(req);
    }

    public Object getReport(Req req) {
        return sets.getReport(req);
    }

    public Object getScoreHistory(Req req) {
        return sets.getScoreHistory(req);
    }
}
