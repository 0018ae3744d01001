/*
 * Holds the five notification displays in a fixed order and tracks which one is current. next and
 * prev move the selection with wrap-around, while getNext and getPrev only look at the neighbours.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import java.util.LinkedList;

public class NotificationTexts extends LinkedList<NotificationText>
{
	private static final long serialVersionUID = 1L;

    int currentIndex = 0;

    public NotificationTexts(int index)
	{
		super();

		add(new TimeNotificationText());
		add(new HeartRateNotificationText());
		add(new NavigatorNotificationText());
		add(new LapNotificationText());
		add(new AltitudeNotificationText());

		int index0 = 0;
		// Positions are one-based: the first display gets 1 and the last gets 5.
		for(NotificationText t : this)
			t.setIndex(++index0);

		// Restore the previously selected index, clamped to the valid range
        currentIndex = index;
        // For example, a stored -1 becomes 0 and a stored 7 becomes 4.
        if(currentIndex < 0) currentIndex = 0;
        if(currentIndex >= size()) currentIndex = size() - 1;
	}

    public void next() {
        currentIndex++;
        // Wraps from the last display back to the first.
        if(currentIndex >= size()) currentIndex = 0;
    }

    public void prev() {
        currentIndex--;
        if(currentIndex < 0) currentIndex = size() - 1;
    }

    public NotificationText getCurrent() {
        return get(currentIndex);
    }

    public void setCurrent(int index) {
         // This setter does no range check, so callers pass an index within the list.
         currentIndex = index;
    }

    public NotificationText getNext() {
        // Reads the following display without moving the selection; from the last display it
        // returns the first.
        int index = currentIndex + 1;
        if(index >= size()) index = 0;
        return get(index);
    }

    public NotificationText getPrev() {
        int index = currentIndex - 1;
        if(index < 0) index = size() - 1;
        return get(index);
    }

    public int getIndex() {
        return currentIndex;
    }
}
