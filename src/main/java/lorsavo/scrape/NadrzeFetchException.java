package lorsavo.scrape;

/**
 * Seznam nádrží povodí se nepodařilo stáhnout (chyba připojení).
 */
public class NadrzeFetchException extends Exception {

	public NadrzeFetchException() {
		super();
	}

}
