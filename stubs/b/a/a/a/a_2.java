// Stand-in for the guide-overlay library's listener holder (its short names kept).
package b.a.a.a;

public class a_2 {

    /** Called when the guide is tapped. */
    public interface a_3 {
        void a();
    }
}
