package lorsavo.scrape;

/**
 * Stránku s měřením nádrže se nepodařilo stáhnout (chyba připojení).
 */
public class HladinyFetchException extends Exception {

	public HladinyFetchException() {
		super();
	}

}
