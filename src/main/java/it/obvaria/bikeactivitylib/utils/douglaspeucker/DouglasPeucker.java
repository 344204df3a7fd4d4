/*
 * Declares a public class with no fields or methods, so it carries no state or behavior.
 */
package it.obvaria.bikeactivitylib.utils.douglaspeucker;

public class DouglasPeucker {

}
