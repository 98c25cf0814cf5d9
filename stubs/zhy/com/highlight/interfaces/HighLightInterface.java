// Stand-in for the guide-overlay library's listener holder.
package zhy.com.highlight.interfaces;

public class HighLightInterface {

    /** Called when the guide is tapped. */
    public interface OnClickCallback {
        void onClick();
    }
}
