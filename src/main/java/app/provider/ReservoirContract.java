/*
 * Defines a base content Uri identical to the other contract classes' base, one Uri extending it
 * by a path segment, and a ten-name column array.
 */
package app.provider;

import android.net.Uri;

public abstract class ReservoirContract {
	public static final Uri contentUri=Uri.parse("content://cz.calvotra.lorsavo.provider");
	//Cesty
	public static final Uri reservoirsUri=Uri.withAppendedPath(contentUri,"nadrze");
	
	//Projekce
	public static final String[] reservoirProjection={"_id","id_povodi","id_nadrz","nazev","informace_stazeny","koruna_hraze","kota_prelivu","max_hladina","zasobni_prostor","stale_nadrzeni"};   	
}
