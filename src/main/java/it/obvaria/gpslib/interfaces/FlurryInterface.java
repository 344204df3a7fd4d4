/*
 * Declares callbacks for reporting named events with string maps, and errors.
 */
package it.obvaria.gpslib.interfaces;

import java.util.Map;

public interface FlurryInterface {
			void onEvent(String eventId, Map<String, String> map);
			void onError(String errorId, String message, String errorClass);
}
