/*
 * One-method callback that receives the name of the service a user picked.
 */
package listener;

public interface ServiceSelectListener {
    void onServiceSelected(String service);
}
