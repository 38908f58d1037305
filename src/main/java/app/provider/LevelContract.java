/*
 * Defines a base content Uri, two Uris that each extend it by one path segment, and two arrays of
 * column names.
 */
package app.provider;

import android.net.Uri;

public abstract class LevelContract {
    public static final Uri contentUri=Uri.parse("content://cz.calvotra.lorsavo.provider");

    //Cesty
    public static final Uri levelsUri=Uri.withAppendedPath(contentUri,"hladiny");
    public static final Uri reservoirLevelsUri=Uri.withAppendedPath(contentUri,"hladinyNadrze");

    //Projekce
    public static final String[] levelProjection={"_id","id_nadrz","datum","hladina","odtok"};
    /**
     * Repeats the five names of levelProjection in the same order, then adds five more.
     */
    public static final String[] levelProjectionExtended={"_id","id_nadrz","datum","hladina","odtok","koruna_hraze","kota_prelivu","max_hladina","zasobni_prostor","stale_nadrzeni"};
}
