/*
 * Callbacks for the start, change and end of a magnifier gesture.
 */
package com.selverel.haircolor.magnifier;

import com.selverel.math.Vector2D;

public interface MagnifierDelegate {

    public void onStarted(Vector2D offset, float strength);

    public void onChanged(Vector2D offset, float strength);

    public void onEnded();
}
