// Stand-in for the wheel widget's OnWheelChangedListener (kankan.wheel.widget), which no
// registry serves.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** Called when the wheel's current item changes from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
