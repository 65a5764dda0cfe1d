/*
 * A view that toggles a delete control, carries an id and reports deletes.
 */
package com.selverel.haircolor.activities.modelselectoractivity.interfaces;

public interface DeletableView {
    public void showDelete();
    public void dismissDelete();

    public void setId(Object id);

    public void setDelegate(DeletableViewDelegate delegate);
}
