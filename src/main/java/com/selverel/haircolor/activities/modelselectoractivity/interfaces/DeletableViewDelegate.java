/*
 * Receives the deleted view and the id it carries.
 */
package com.selverel.haircolor.activities.modelselectoractivity.interfaces;

import android.view.View;

public interface DeletableViewDelegate {
    public void onDelete(View self, Object id);
}
