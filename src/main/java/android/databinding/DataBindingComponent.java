package android.databinding;

/**
 * The app's binding component: its binding adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
