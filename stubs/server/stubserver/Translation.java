/*
 * Part of the backend stand-in (stubs/server): translation.php, translation practice.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Translation {
    private final PracticeSets sets = new PracticeSets("4", "translation.json", "1", "2", "3");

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
