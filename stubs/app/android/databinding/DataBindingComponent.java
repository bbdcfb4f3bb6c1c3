// Stand-in for the data binding runtime's DataBindingComponent (android.databinding), which no
// registry serves. The app sets no component of its own, so it is an empty type.
package android.databinding;

public interface DataBindingComponent {
}
