/*
 * Stand-in for the five basin web portals (povodí Ohře, Vltavy, Moravy, Odry, Labe), which cannot
 * be reached from here: the data PortalServer renders its pages from. Basins -> reservoirs (id,
 * name, five elevations) -> readings (date, level text, outflow text). The lists may be changed
 * while the server runs.
 */
package portal;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalData {

	/** Basin indexes as in the app: 0 Ohře, 1 Vltava, 2 Morava, 3 Odra, 4 Labe. */
	public static final int BASINS = 5;

	/** The sample file, relative to the project directory (Maven's working directory). */
	public static final String SAMPLE = "stubs/portal/sample-portal.txt";

	public static class Reading {
		public final long date;
		public final String level, outflow;

		Reading(long date, String level, String outflow) {
			this.date = date;
			this.level = level;
			this.outflow = outflow;
		}
	}

	public static class Reservoir {
		public final String id, name;
		/** m n.m.; 0 is rendered as "-" (not given). */
		public final double crown, overflow, maxLevel, storage, permanent;
		private final List<Reading> readings = new CopyOnWriteArrayList<>();

		Reservoir(String id, String name, double crown, double overflow, double maxLevel, double storage, double permanent) {
			this.id = id;
			this.name = name;
			this.crown = crown;
			this.overflow = overflow;
			this.maxLevel = maxLevel;
			this.storage = storage;
			this.permanent = permanent;
		}

		/** date in epoch ms (the pages show it to the minute); level and outflow as shown, e.g. "394,12". */
		public Reservoir addReading(long date, String level, String outflow) {
			readings.add(new Reading(date, level, outflow));
			return this;
		}

		public List<Reading> newestFirst() {
			List<Reading> out = new ArrayList<>(readings);
			out.sort(Comparator.comparingLong((Reading r) -> r.date).reversed());
			return out;
		}
	}

	private final List<List<Reservoir>> basins = new ArrayList<>();

	public PortalData() {
		for (int i = 0; i < BASINS; i++)
			basins.add(new CopyOnWriteArrayList<>());
	}

	/** Elevations in this order: koruna hráze, kota přelivu, max. hladina, zásobní prostor, stálé nadržení. */
	public Reservoir addReservoir(int basin, String id, String name, double crown, double overflow, double maxLevel, double storage, double permanent) {
		Reservoir r = new Reservoir(id, name, crown, overflow, maxLevel, storage, permanent);
		basins.get(basin).add(r);
		return r;
	}

	/** Reservoirs of a basin in the order added; empty for an unknown basin. */
	public List<Reservoir> reservoirs(int basin) {
		return (basin >= 0 && basin < basins.size()) ? basins.get(basin) : new ArrayList<>();
	}

	/** null when the basin has no such reservoir. */
	public Reservoir reservoir(int basin, String id) {
		for (Reservoir r : reservoirs(basin))
			if (r.id.equals(id))
				return r;
		return null;
	}

	public static PortalData loadSample() throws IOException {
		return load(Paths.get(SAMPLE));
	}

	/**
	 * Reads the plain-text format of sample-portal.txt: "basin N", then "reservoir id|name|five
	 * elevations", each followed by its "reading hoursAgo|level|outflow" lines. Hours are counted
	 * back from the current full hour, so the data always ends near now.
	 */
	public static PortalData load(Path file) throws IOException {
		PortalData data = new PortalData();
		long hour = System.currentTimeMillis() / 3600000L * 3600000L;
		int basin = -1;
		Reservoir r = null;
		try (BufferedReader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int sp = line.indexOf(' ');
				String kind = sp == -1 ? line : line.substring(0, sp);
				String[] f = sp == -1 ? new String[0] : line.substring(sp + 1).split("\\|", -1);
				for (int i = 0; i < f.length; i++)
					f[i] = f[i].trim();
				if (kind.equals("basin") && f.length == 1)
					basin = Integer.parseInt(f[0]);
				else if (kind.equals("reservoir") && f.length == 7 && basin != -1)
					r = data.addReservoir(basin, f[0], f[1], num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]));
				else if (kind.equals("reading") && f.length == 3 && r != null)
					r.addReading(hour - Math.round(Double.parseDouble(f[0]) * 3600000), f[1], f[2]);
				else
					throw new IOException(file + ": bad line: " + line);
			}
		}
		return data;
	}

	private static double num(String s) {
		return s.equals("-") || s.isEmpty() ? 0 : Double.parseDouble(s.replace(',', '.'));
	}

}
