package it.obvaria.bikeactivitylib.interfaces;

/**
 * Receiver for messages posted through HandleMessageActivities; the same gotMessage contract as
 * the gpslib interface, kept as its own type so the two relays stay apart.
 */
public interface HandleMessageInterface extends it.obvaria.gpslib.interfaces.HandleMessageInterface {
}
