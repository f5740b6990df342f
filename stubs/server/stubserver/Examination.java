/*
 * Part of the backend stand-in (stubs/server): examination.php, mock exams.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Examination {
}
