/*
 * Defines the same base content Uri as the other contracts, one Uri appending a path segment to
 * it, and an eleven-name column array.
 */
package app.provider;

import android.net.Uri;

public abstract class WatchContract {
	public static final Uri contentUri=Uri.parse("content://cz.calvotra.lorsavo.provider");
	//Cesty
	public static final Uri watchUri=Uri.withAppendedPath(contentUri,"sledovani");
	//Projekce
	public static final String[] watchProjection={"_id","id_povodi","id_nadrz","nazev_nadrze","hladina","odtok","posledni_kontrola","notifikace","typ_prekroceni","poradi","nacitani"};
}
