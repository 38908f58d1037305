/*
 * Stand-in for the five basin web portals (povodí Ohře, Vltavy, Moravy, Odry, Labe), which cannot
 * be reached from here: a local HTTP server on 127.0.0.1 that renders, from PortalData, the pages
 * the app's parsers read. Basin i lives under http://127.0.0.1:PORT/povodi<i>/ and serves every
 * page kind (the basin type is the app's setting):
 *   SmartPhone/Stanice.aspx        reservoir links (type 1, StationLinkParser)
 *   SmartPhone/Mereni.aspx?<id>    measurement table page (type 1, MeasurementTableParser)
 *   stanice.htm                    StaniceSelect station select (other types, StationListParser)
 *   mereni_<id>.htm                measurement list page (other types, MeasurementListParser)
 * Readings newest first, dates "dd.MM.yyyy HH:mm" in the default zone. Unknown page, basin or
 * reservoir: 404.
 *
 * Run by hand with the sample data: java portal.PortalServer [port]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PortalServer {

	private final PortalData data;
	private final int port;
	private HttpServer server;

	public PortalServer(PortalData data) {
		this(data, 0);
	}

	/** port 0: any free port. */
	public PortalServer(PortalData data, int port) {
		this.data = data;
		this.port = port;
	}

	public PortalData data() {
		return data;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The value for NadrzeActivity.povodiUrls[i]; ends with "/". */
	public String basinUrl(int i) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/povodi" + i + "/";
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String page = render(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
		byte[] body = (page != null ? page : "<html><body>404 Nenalezeno</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(page != null ? 200 : 404, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** null for anything unknown. */
	private String render(String path, String query) {
		if (!path.startsWith("/povodi"))
			return null;
		int slash = path.indexOf('/', 7);
		if (slash == -1)
			return null;
		int basin;
		try {
			basin = Integer.parseInt(path.substring(7, slash));
		}
		catch (NumberFormatException e) {
			return null;
		}
		if (basin < 0 || basin >= PortalData.BASINS)
			return null;
		String rest = path.substring(slash + 1);

		if (rest.equals("SmartPhone/Stanice.aspx"))
			return linkList(basin);
		if (rest.equals("stanice.htm"))
			return selectList(basin);
		if (rest.equals("SmartPhone/Mereni.aspx") && query != null) {
			// the app asks for Mereni.aspx?<id>, the link list points to Mereni.aspx?<id>&amp;z=vse
			String id = query.endsWith("&z=vse") ? query.substring(0, query.length() - 6) : query;
			PortalData.Reservoir r = data.reservoir(basin, id);
			return r == null ? null : tablePage(r);
		}
		if (rest.startsWith("mereni_") && rest.endsWith(".htm")) {
			PortalData.Reservoir r = data.reservoir(basin, rest.substring(7, rest.length() - 4));
			return r == null ? null : listPage(r);
		}
		return null;
	}

	private static String head(String title) {
		return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n";
	}

	private String linkList(int basin) {
		StringBuilder sb = new StringBuilder(head("Nádrže"));
		sb.append("<h1>Nádrže</h1>\n<ul id=\"ContentPlaceHolder1_StaniceBL\">\n");
		for (PortalData.Reservoir r : data.reservoirs(basin))
			sb.append("<li><a href=\"Mereni.aspx?").append(esc(r.id)).append("&amp;z=vse\">").append(esc(r.name)).append("</a></li>\n");
		return sb.append("</ul>\n</body>\n</html>\n").toString();
	}

	private String selectList(int basin) {
		StringBuilder sb = new StringBuilder(head("Nádrže"));
		sb.append("<form name=\"stanice\" action=\"stanice.htm\">\n");
		// the app's parser needs this exact tag and skips the first option
		sb.append("<select name=\"StaniceSelect\" class=text1 onChange=\"javascript:Zmena(this.form.StaniceSelect);this.form.StaniceSelect.value='nic'\">\n");
		sb.append("<option value=\"nic\">-- vyberte nádrž --</option>\n");
		for (PortalData.Reservoir r : data.reservoirs(basin))
			sb.append("<option value=\"").append(esc(r.id)).append("\">").append(esc(r.name)).append("</option>\n");
		return sb.append("</select>\n</form>\n</body>\n</html>\n").toString();
	}

	/** Table layout (type 1): elevations, then the measurement grid with a header row. */
	private static String tablePage(PortalData.Reservoir r) {
		StringBuilder sb = new StringBuilder(head(r.name));
		sb.append("<h1>").append(esc(r.name)).append("</h1>\n");
		sb.append("<table class=\"tabulkaStaniceMereni\" cellspacing=\"0\">\n");
		String[][] levels = {
			{"korunaHrazeLbl", "Kóta koruny hráze", elevation(r.crown)},
			{"kotaPrelivuLbl", "Kóta přelivu", elevation(r.overflow)},
			{"maxRetHladinaLbl", "Max. retenční hladina", elevation(r.maxLevel)},
			{"hladZasProstLbl", "Hladina zásobního prostoru", elevation(r.storage)},
			{"hladStalNadtLbl", "Hladina stálého nadržení", elevation(r.permanent)}
		};
		for (String[] l : levels)
			sb.append("<tr><td>").append(l[1]).append("</td><td><span id=\"").append(l[0]).append("\">")
				.append(l[2].equals("-") ? "-" : l[2] + " [m n.m.]").append("</span></td></tr>\n");
		sb.append("</table>\n");
		sb.append("<table cellspacing=\"0\" cellpadding=\"3\" rules=\"all\" border=\"1\" id=\"MereniGrid\">\n");
		sb.append("<tr><th>Datum a čas</th><th>Hladina [m n.m.]</th><th>Odtok [m3/s]</th></tr>\n");
		SimpleDateFormat f = dateFormat();
		for (PortalData.Reading m : r.newestFirst())
			sb.append("<tr><td class=\"bunkaGridu\">").append(f.format(m.date))
				.append("</td><td class=\"bunkaGridu\"><span id=\"hladinaLbl\">").append(esc(m.level))
				.append("</span></td><td class=\"bunkaGridu\"><span id=\"odtokLbl\">").append(esc(m.outflow))
				.append("</span></td></tr>\n");
		return sb.append("</table>\n</body>\n</html>\n").toString();
	}

	/** List layout (other types), as MeasurementListParser reads it. */
	private static String listPage(PortalData.Reservoir r) {
		StringBuilder sb = new StringBuilder(head(r.name));
		sb.append("<h1>").append(esc(r.name)).append("</h1>\n");
		sb.append("<table class=\"seznamMereni\">\n");
		sb.append("<tr><th>Datum a čas</th><th>Hladina [m n.m.]</th><th>Odtok [m3/s]</th></tr>\n");
		SimpleDateFormat f = dateFormat();
		for (PortalData.Reading m : r.newestFirst())
			sb.append("<tr><td class=\"datum\">").append(f.format(m.date))
				.append("</td><td class=\"hladina\">").append(esc(m.level))
				.append("</td><td class=\"odtok\">").append(esc(m.outflow)).append("</td></tr>\n");
		sb.append("</table>\n");
		sb.append("<table class=\"kotyNadrze\">\n");
		sb.append("<tr><th>Koruna hráze [m n.m.]</th><td id=\"korunaHraze\">").append(elevation(r.crown)).append("</td></tr>\n");
		sb.append("<tr><th>Kóta přelivu [m n.m.]</th><td id=\"kotaPrelivu\">").append(elevation(r.overflow)).append("</td></tr>\n");
		sb.append("<tr><th>Max. hladina [m n.m.]</th><td id=\"maxHladina\">").append(elevation(r.maxLevel)).append("</td></tr>\n");
		sb.append("<tr><th>Zásobní prostor [m n.m.]</th><td id=\"zasobniProstor\">").append(elevation(r.storage)).append("</td></tr>\n");
		sb.append("<tr><th>Stálé nadržení [m n.m.]</th><td id=\"staleNadrzeni\">").append(elevation(r.permanent)).append("</td></tr>\n");
		return sb.append("</table>\n</body>\n</html>\n").toString();
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
	}

	/** Decimal comma, "-" for 0 (not given). */
	private static String elevation(double v) {
		return v == 0 ? "-" : String.format(Locale.US, "%.2f", v).replace('.', ',');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		PortalServer s = new PortalServer(PortalData.loadSample(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.start();
		for (int i = 0; i < PortalData.BASINS; i++)
			System.out.println(s.basinUrl(i));
	}

}
