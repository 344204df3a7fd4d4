package it.obvaria.bikeactivitylib.utils;

import android.content.res.Resources;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.MapTrackUtilsBean;

public class MapTrackUtils {

	double fineDiff = 0.1;
	double flatDiff = 0.25;
	Resources rsc;

	public enum EnumDirection {up, down, flat, none};

	public MapTrackUtils(Resources rsc) {
		
		this.rsc = rsc;
		
	}

	/**
	 * Chooses a segment colour from the elevation change between two points; d is the previous
	 * segment's direction and the returned bean carries the new one for the next call.
	 */
	public MapTrackUtilsBean getColor(EnumDirection d, double elePtNew, double elePtOld) {

		boolean down = false;
		boolean up = false;

		MapTrackUtilsBean mtub = new MapTrackUtilsBean();

		int ColoreSalita = -65536;  // default Color.RED
		int ColoreDiscesa = rsc.getColor(R.color.green);
		int ColoreFlat = -256; // default Color.YELLOW
		
		// A change of flatDiff or less counts as flat, so the direction can only become up or down
		// above this threshold.
		if (Math.abs(elePtNew - elePtOld) > flatDiff) {
			
			//non è piatto
			if (elePtNew > elePtOld) {
				
				//sta salendo
				
				if (d == EnumDirection.up) {
					
					//stava già salendo, lo lascio salire quindi utilizzo il rosso
					
					mtub.setColor(ColoreSalita);
					
				} else {
					
					//non stava già salendo, lo disegno in arancione
					
					mtub.setColor(rsc.getColor(R.color.orange));

				}
				
				up = true;
				
			} else {
				
				//sta scendendo, utilizzo il verde
				
				mtub.setColor(ColoreDiscesa);
				
				down = true;
				
			}
			
		} else {
			
			//sono in piano; se la differenza supera fineDiff coloro un pezzo di salita o discesa
			
			mtub.setColor(ColoreFlat);
			
			// Within the flat band, a change above fineDiff only tints the colour; the direction
			// stays flat.
			if (elePtNew > elePtOld) {
				
				//sto andando dal piatto verso la salita
				
				if (Math.abs(elePtNew - elePtOld) > fineDiff) {
					
					mtub.setColor(rsc.getColor(R.color.orange));
					
				}
				
			} else if (elePtNew < elePtOld) {
				
				//sto andando dal piatto verso la discesa
				
				if (Math.abs(elePtNew - elePtOld) > fineDiff) {
					
					mtub.setColor(rsc.getColor(R.color.green));

				}
				
			}
			
		}

		if (up) {
			
			mtub.setDirection(EnumDirection.up);
			
		} else if (down) {
			
			mtub.setDirection(EnumDirection.down);
			
		} else {
			
			mtub.setDirection(EnumDirection.flat);
			
		}
		
		return mtub;
		
	}

}
