/*
 * Adds no members, so it behaves exactly as VediTracciaSuMappaV2 does.
 */
package it.obvaria.bikeactivitylib.tracce;

public class VediTracciaSuMappaV2Portrait extends VediTracciaSuMappaV2 {
}
