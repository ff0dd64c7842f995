package org.jalmeza.leaderboards.board;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

import org.jalmeza.leaderboards.Leaderboards;
import org.jalmeza.leaderboards.api.RegisterStatProvidersEvent;
import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.StatContext;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.compat.EconomicsCompat;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.hologram.HologramManager;
import org.jalmeza.leaderboards.mannequin.MannequinManager;
import org.jalmeza.leaderboards.manual.BoardFiles;
import org.jalmeza.leaderboards.stats.BuiltInProviders;
import org.jalmeza.leaderboards.stats.PlayerNames;
import org.jalmeza.leaderboards.stats.VanillaStatProvider;

/**
 * Central registry of boards and the <b>throttled refresh engine</b>:
 * a full recompute every {@code refreshIntervalTicks}, reading at most {@code scanFilesPerTick}
 * offline stats files per server tick, so it never freezes the game. Results are kept as snapshots.
 */
public final class LeaderboardManager {
	private LeaderboardManager() {}

	public static final Set<String> RESERVED = Set.of("list", "remove", "objects", "refresh", "reload", "manual", "emote");
	/**
	 * One to 32 characters of lowercase letters, digits or underscore.
	 */
	private static final Pattern ID = Pattern.compile("[a-z0-9_]{1,32}");

	private static final Map<String, StatProvider> PROVIDERS = new LinkedHashMap<>();
	/** Programmatically registered providers, kept across reloads. */
	private static final List<StatProvider> EXTERNAL = new ArrayList<>();
	private static final Map<String, Snapshot> SNAPSHOTS = new HashMap<>();

	private static boolean running = false;
	private static int countdown = 0;
	private static RefreshJob job;

	public static void init(MinecraftServer server) {
		running = true;
		SNAPSHOTS.clear();
		job = null;
		rebuildProviders();
		// The first refresh waits for firstRefreshDelayTicks instead of running on the first tick.
		countdown = LeaderboardsConfig.get().firstRefreshDelayTicks;
	}

	public static void shutdown() {
		running = false;
		job = null;
		PROVIDERS.clear();
		SNAPSHOTS.clear();
	}

	/** Rebuild the providers and drop snapshots that no longer have a provider. */
	public static void reload(MinecraftServer server) {
		rebuildProviders();
		// Snapshots of boards that disappeared are discarded.
		SNAPSHOTS.keySet().retainAll(PROVIDERS.keySet());
		// Drops any half-finished job so startRefresh is not refused and the new providers are
		// used.
		job = null; // restart immediately so the fresh data applies now
		startRefresh(server);
	}

	private static void rebuildProviders() {
		PROVIDERS.clear();
		BuiltInProviders.create().forEach(LeaderboardManager::add);
		BoardFiles.loadAll().forEach(LeaderboardManager::add);
		if (ModList.get().isLoaded("economics")) {
			try {
				add(EconomicsCompat.provider());
			} catch (Throwable t) {
				Leaderboards.LOGGER.error("[Leaderboards] Economics is installed but its API could not be used", t);
			}
		}
		// External providers come after built-in and file boards, so they replace any board with
		// the same id.
		EXTERNAL.forEach(LeaderboardManager::add);
		// Fired on every rebuild, so listeners re-register each time instead of only once.
		NeoForge.EVENT_BUS.post(new RegisterStatProvidersEvent(LeaderboardManager::add));
	}

	private static void add(StatProvider p) {
		String id = p.id();
		if (id == null || !ID.matcher(id).matches() || RESERVED.contains(id)) {
			Leaderboards.LOGGER.warn("[Leaderboards] Ignoring board with invalid id '{}' (use [a-z0-9_], max 32, not a reserved word)", id);
			return;
		}
		if (PROVIDERS.containsKey(id)) {
			Leaderboards.LOGGER.warn("[Leaderboards] Board '{}' is already registered; the newer one replaces it", id);
		}
		// Last registration wins; the LinkedHashMap keeps the replaced id at its original
		// position.
		PROVIDERS.put(id, p);
	}

	/** Register a provider that is kept across reloads; applied at once while running. */
	public static void registerExternal(StatProvider p) {
		EXTERNAL.add(p);
		// When not running, the provider is applied by the next init's rebuild.
		if (running) add(p);
	}

	/** Register a provider by id; rejects invalid or duplicate ids. */
	public static boolean register(StatProvider p) {
		// Unlike add(), duplicates are refused here, and the provider is not kept in EXTERNAL, so
		// a reload drops it.
		if (!isValidId(p.id()) || PROVIDERS.containsKey(p.id())) return false;
		add(p);
		return true;
	}

	/** Remove a board and everything attached to it (snapshot, holograms, mannequins). */
	public static void unregister(MinecraftServer server, String id) {
		PROVIDERS.remove(id);
		SNAPSHOTS.remove(id);
		HologramManager.removeBoard(server, id);
		MannequinManager.removeBoard(server, id);
	}

	public static boolean isValidId(String id) {
		return id != null && ID.matcher(id).matches() && !RESERVED.contains(id);
	}

	public static StatProvider provider(String id) {
		return PROVIDERS.get(id);
	}

	public static Collection<String> ids() {
		// Live view of the registry; it changes on reload or unregister.
		return PROVIDERS.keySet();
	}

	/** All registered providers, in registration order (built-in boards first). */
	public static Collection<StatProvider> providers() {
		return PROVIDERS.values();
	}

	public static Snapshot snapshot(String id) {
		return SNAPSHOTS.get(id);
	}

	public static void tick(MinecraftServer server) {
		if (!running) return;
		if (job != null) {
			job.step();
			return;
		}
		// The countdown only runs while no job is active, and startRefresh resets it when a job
		// begins, so the next refresh starts refreshIntervalTicks ticks after the previous one
		// finished.
		if (--countdown <= 0) startRefresh(server);
	}

	/** Begin a refresh now (no-op if one is already running). */
	public static boolean startRefresh(MinecraftServer server) {
		if (job != null) return false;
		countdown = LeaderboardsConfig.get().refreshIntervalTicks;
		job = new RefreshJob(server);
		return true;
	}

	public static boolean isRefreshing() {
		return job != null;
	}

	/** Replace one provider's snapshot on the spot. */
	public static void refreshNow(MinecraftServer server, StatProvider p) {
		// The context carries no scanned offline stats, only what the provider computes itself.
		SNAPSHOTS.put(p.id(), compute(server, p, new StatContext(server, Map.of())));
		HologramManager.refreshAll(server);
		MannequinManager.onSnapshotsUpdated(server); // holograms and mannequins change together
	}

	/** Turn a provider's values into a sorted, zero-filtered, capped snapshot (names resolved). */
	private static Snapshot compute(MinecraftServer server, StatProvider p, StatContext ctx) {
		List<StatEntry> all = new ArrayList<>(p.compute(ctx));
		// Without includeZero, negative values are dropped as well as zeros.
		if (!p.includeZero()) all.removeIf(e -> e.value() <= 0);
		Comparator<StatEntry> cmp = Comparator.comparingDouble(StatEntry::value);
		all.sort(p.ascending() ? cmp : cmp.reversed());

		int max = LeaderboardsConfig.get().maxTopCount;
		// Copied so the snapshot does not hold a view of the full list; with max 10 and 4 entries,
		// all 4 are kept.
		List<StatEntry> top = new ArrayList<>(all.subList(0, Math.min(max, all.size())));
		for (int i = 0; i < top.size(); i++) {
			StatEntry e = top.get(i);
			// Names are resolved only for kept entries, so lookups are bounded by maxTopCount.
			if (e.name() == null || e.name().isBlank()) top.set(i, e.withName(PlayerNames.resolve(server, e.uuid())));
		}
		return new Snapshot(List.copyOf(top), System.currentTimeMillis());
	}

	/** One in-progress refresh: online players, then every offline stats file, within a per-tick budget. */
	private static final class RefreshJob {
		private final MinecraftServer server;
		private final List<VanillaStatProvider> vanilla = new ArrayList<>();
		private final Map<StatProvider, Map<UUID, Double>> scanned = new HashMap<>();
		private final Set<UUID> online = new HashSet<>();
		private final Deque<Path> pending = new ArrayDeque<>();

		RefreshJob(MinecraftServer server) {
			this.server = server;
			// Vanilla boards are fixed when the job starts; a board added mid-job is still
			// computed in finish() but has no scanned values.
			for (StatProvider p : PROVIDERS.values()) {
				if (p instanceof VanillaStatProvider v) {
					vanilla.add(v);
					scanned.put(v, new HashMap<>());
				}
			}
			// With no vanilla boards the queue stays empty, so the first step() calls finish() at
			// once.
			if (vanilla.isEmpty()) return; // nothing needs stats files
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				online.add(player.getUUID());
				extract(player.getUUID(), player.getStats()); // live counter
			}
			Path dir = server.getWorldPath(LevelResource.PLAYER_STATS_DIR);
			if (Files.isDirectory(dir)) {
				try (Stream<Path> s = Files.list(dir)) {
					s.filter(p -> p.getFileName().toString().endsWith(".json")).forEach(pending::add);
				} catch (Exception e) {
					Leaderboards.LOGGER.error("[Leaderboards] Could not list the stats folder", e);
				}
			}
		}

		void step() {
			int budget = LeaderboardsConfig.get().scanFilesPerTick;
			while (budget-- > 0 && !pending.isEmpty()) {
				Path file = pending.poll();
				String name = file.getFileName().toString();
				UUID id;
				try {
					// Only names ending in ".json" are queued, so dropping the last 5 characters
					// leaves the bare name, e.g. "<uuid>.json" becomes "<uuid>".
					id = UUID.fromString(name.substring(0, name.length() - 5));
				} catch (IllegalArgumentException e) {
					continue; // not a player stats file
				}
				// Online players were already read from their live counter, which may be newer
				// than their file on disk.
				if (online.contains(id)) continue; // already counted live
				try {
					// Creating the counter parses the file once; all providers read that one object.
					extract(id, new ServerStatsCounter(server, file.toFile()));
				} catch (Exception e) {
					Leaderboards.LOGGER.warn("[Leaderboards] Could not read stats file {}", name, e);
				}
			}
			if (pending.isEmpty()) finish();
		}

		private void extract(UUID id, StatsCounter counter) {
			for (VanillaStatProvider p : vanilla) {
				try {
					double v = p.extract(counter);
					// Zero and negative values are never stored, so those players are simply
					// absent from the scanned map.
					if (v > 0) scanned.get(p).put(id, v);
				} catch (Exception e) {
					Leaderboards.LOGGER.warn("[Leaderboards] Stat extraction failed for board {}", p.id(), e);
				}
			}
		}

		private void finish() {
			// Cleared first so the refresh counts as done even if a board or a hologram update
			// throws below.
			job = null;
			StatContext ctx = new StatContext(server, scanned);
			for (StatProvider p : PROVIDERS.values()) {
				try {
					SNAPSHOTS.put(p.id(), compute(server, p, ctx));
				} catch (Exception e) {
					Leaderboards.LOGGER.error("[Leaderboards] Board '{}' failed to compute; keeping its previous snapshot", p.id(), e);
				}
			}
			HologramManager.refreshAll(server);
			MannequinManager.onSnapshotsUpdated(server);
			Leaderboards.LOGGER.info("[Leaderboards] Refreshed {} boards", PROVIDERS.size());
		}
	}
}
