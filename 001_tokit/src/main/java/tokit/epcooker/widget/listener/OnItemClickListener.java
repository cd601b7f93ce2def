/*
 * Generic single-method callback that delivers one value of type T.
 */
package tokit.epcooker.widget.listener;

public interface OnItemClickListener<T> {
    public void onSuccess(T deviceFunction);
}
